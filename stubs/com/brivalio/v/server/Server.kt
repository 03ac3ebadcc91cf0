// Stand-in for the app's server (not reachable here): one in-memory record per device, and every
// answer is computed from that record and the request. The outside services (WeChat, Alipay, phone
// one-tap, captcha) hand out one-time tokens here that the server checks.
package com.brivalio.v.server

import com.jingling.common.bean.DramaUnlockInfo
import com.jingling.common.bean.HomePageBean
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.bean.RedPacketBean
import com.jingling.common.bean.RtaTargetBean
import com.jingling.common.bean.VerifyResult
import com.jingling.common.bean.WithdrawResult
import com.jingling.common.bean.drama.DramaHomeBean
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.model.videoshow.RedPaperModel
import unnamed.AppConfigBean
import unnamed.UserData
import java.time.LocalDate
import java.util.UUID

object Server {
    class Option(val id: Int, val money: Double, val phone: Boolean, val big: Boolean)

    /** A user is new at the first login only. */
    class User {
        var isNew = 1
        var gold = 0.0
        var yb = 6000
        var packetTaken = false
        var signedDays = 0
        var lastSignDay: LocalDate? = null
        var payDay: LocalDate? = null
        var paidToday = 0
        var wechat = false
        var alipay = false
        var verified = false
        var rtaPaid = false
        val unlocked = HashMap<Long, MutableSet<Int>>()
        var kfUrl: String? = "https://example.com/kf"
        var jujiId = 1001L
        var rtaSwitch = false
        var rtaTarget = false
        var flowDialogSwitch = 1
        var signPopSwitch = true
        var backFrequency = 3
        var verifyCaptcha = false
        var payLimit = 3
        val options = mutableListOf(Option(1, 0.1, false, false), Option(2, 0.3, false, false), Option(3, 0.5, true, false), Option(4, 1.0, true, true))
    }

    private val users = HashMap<String, User>()
    private val tokens = HashSet<String>()
    lateinit var current: User
        private set

    private val signMoney = listOf(0.3, 0.5, 0.8, 1.0, 1.2, 1.5, 2.0)
    private const val YB_PER_YUAN = 10000
    private const val RTA_MONEY = 0.3
    private const val FREE_EPISODES = 5
    private const val UNLOCK_COUNT = 3

    fun issueToken(service: String) = "$service:${UUID.randomUUID()}".also { tokens += it }

    fun checkToken(service: String, token: String?) = token != null && token.startsWith("$service:") && tokens.remove(token)

    fun login(device: String): AppConfigBean {
        current = users.getOrPut(device) { User() }
        return current.run {
            AppConfigBean(kfUrl, UserData(isNew, jujiId), rtaSwitch, rtaPaid, rtaTarget, false).also { isNew = 0 }
        }
    }

    fun home() = current.run {
        DramaHomeBean(
            gold, "金币", yb, "元宝", lastSignDay != LocalDate.now(), "%.1f".format(signMoney.sum()),
            flowDialogSwitch, signPopSwitch, backFrequency
        )
    }

    fun signInInfo() = current.run {
        if (signedDays >= signMoney.size) null else NewerSevenSignInBean(signMoney, signedDays, lastSignDay == LocalDate.now())
    }

    fun signIn(): Double? = current.run {
        if (lastSignDay == LocalDate.now() || signedDays >= signMoney.size) return null
        val money = signMoney[signedDays++]
        lastSignDay = LocalDate.now()
        yb += (money * YB_PER_YUAN).toInt()
        money
    }

    fun rtaCheck() = current.run { RtaTargetBean(rtaTarget && !rtaPaid) }

    fun rtaWithdraw() = current.run {
        if (!rtaTarget || rtaPaid) WithdrawResult(false, 0.0, "已领取过")
        else WithdrawResult(true, RTA_MONEY, "提现成功").also { rtaPaid = true }
    }

    fun newUserPacket(): RedPacketBean? = current.run {
        if (packetTaken) return null
        packetTaken = true
        gold += 3000
        RedPacketBean("3000")
    }

    fun homePage() = HomePageBean(10, 3, 0, 1)

    fun claimCircleReward() = current.run { gold += 100; 100 }

    fun unlockInfo(dramaId: Long) = DramaUnlockInfo(
        unlocked(dramaId).toMutableSet(), UNLOCK_COUNT, "观看一段广告解锁<font color='#FF3B30'>$UNLOCK_COUNT</font>集", "已免费观看前${FREE_EPISODES}集"
    )

    private fun unlocked(dramaId: Long) = current.unlocked.getOrPut(dramaId) { (1..FREE_EPISODES).toMutableSet() }

    fun reportReward(adEcpm: String) = DramaRedBean(true, issueToken("red"), adEcpm, null)

    fun unlockDrama(adEcpm: String, redId: String, dramaId: Long, episodes: String): DramaRedBean? {
        if (!checkToken("red", redId)) return null
        val set = unlocked(dramaId).apply { addAll(episodes.split(",").map { it.trim().toInt() }) }
        return DramaRedBean(false, redId, adEcpm, set.toMutableSet())
    }

    fun redPaper() = current.run {
        val list = options.map {
            RedPaperModel.Result.LList.UserYb(it.id, it.money, "captcha-${it.id}", if (it.big) "MODE_CAPTCHA" else "MODE_INTELLIGENT_NO_SENSE", if (it.phone) 1 else 0, it.big)
        }
        RedPaperModel.Result(
            RedPaperModel.Result.LList(list), verifyCaptcha, yb.toString(), "%.2f".format(yb.toDouble() / YB_PER_YUAN),
            "https://example.com/rules", payLimit - paidToday(), "为保障账户安全，提现前需完成<b>安全验证</b>。"
        )
    }

    private fun paidToday() = current.run { if (payDay == LocalDate.now()) paidToday else 0 }

    fun verifyCaptcha(validate: String?, captchaId: String) =
        VerifyResult(checkToken("captcha:$captchaId", validate).also { if (it) current.verified = true })

    fun loginWechat(code: String) = checkToken("wechat", code).also { if (it) current.wechat = true }

    fun loginAlipay(authCode: String?) = checkToken("alipay", authCode).also { if (it) current.alipay = true }

    fun loginPhone(token: String, accessToken: String) =
        (checkToken("phone", token) && accessToken.isNotEmpty()).also { if (it) current.verified = true }

    fun withdraw(id: String, wechat: Boolean): WithdrawResult = current.run {
        val option = options.firstOrNull { it.id.toString() == id } ?: return WithdrawResult(false, 0.0, "提现金额不存在")
        val cost = (option.money * YB_PER_YUAN).toInt()
        val error = when {
            if (wechat) !this.wechat else !alipay -> "请先授权${if (wechat) "微信" else "支付宝"}"
            (verifyCaptcha || option.phone) && !verified -> "请先完成安全验证"
            cost > yb -> "元宝不足"
            paidToday() >= payLimit -> "今日付款次数超过限制，请明日再来！"
            else -> null
        }
        if (error != null) return WithdrawResult(false, 0.0, error)
        yb -= cost
        paidToday = paidToday() + 1
        payDay = LocalDate.now()
        verified = false
        WithdrawResult(true, option.money, "提现成功，${option.money}元已到账")
    }
}
