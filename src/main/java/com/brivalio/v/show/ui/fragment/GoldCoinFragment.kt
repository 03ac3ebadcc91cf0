/*
 * Runs a withdrawal screen where the user picks an amount from a three-column grid and pays out to
 * WeChat or Alipay. Server data arrives through the shared view model's redPaperResult, which
 * fills the grid, preselects the first option and copies its verification settings into fields.
 * Item clicks overwrite those same fields. A withdraw click checks balance and daily count, makes
 * sure the chosen payment account is authorized, then startWithdrawFlow picks captcha
 * verification, phone-number one-tap verification or a direct submit. A successful captcha check,
 * confirmed through yiDunVerifyResult, continues to the phone step or to submitWithdraw.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.jingling.common.app.AppConfig
import com.jingling.common.app.shareViewModel
import com.jingling.common.dialog.VerifyDialog
import com.jingling.common.model.videoshow.RedPaperModel
import com.jingling.mvvm.base.BaseDbFragment
import com.jingling.mvvm.ext.setGridAdapter
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brivalio.v.auth.yidun.YiDunAuth
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.GoldCoinAdapter
import com.brivalio.v.show.databinding.FragmentGoldCoinBinding
import com.brivalio.v.show.viewmodel.RedPaperViewModel
import me.hgj.jetpackmvvm.ext.view.gone
import unnamed.AdConfig
import unnamed.AdManager
import unnamed.AdSwitchConfig
import unnamed.JumpHelper
import unnamed.LogUtils2
import unnamed.SpUtils
import unnamed.StatisticsHelper
import unnamed.ToastUtils
import unnamed.WechatHelper

class GoldCoinFragment : BaseDbFragment<RedPaperViewModel, FragmentGoldCoinBinding>() {

    private val goldCoinAdapter by lazy { GoldCoinAdapter() }

    private val tag = "GoldCoinFragment"
    /**
     * Blocks repeat calls of YiDunAuth.startAuth made through startYiDunAuth with showDialog
     * false, so that path starts auth at most once per fragment instance.
     */
    private var authRequested = false
    override fun layoutId(): Int = R.layout.fragment_gold_coin

    /*上次设置的列表内容，用于判断是否需要重新设置数据*/
    private var lastUserYbText = ""

    //已选择的提现金额id
    private var selectedId = ""

    //已选择的提现金额
    private var selectedMoney: Double = 0.0

    /*选中金额是否低于0.3元*/
    private var lowBalance = false

    //易盾验证的Id
    private var captchaId = ""

    //易盾验证码监听
    private var captchaListener: CaptchaListener? = null
    /**
     * Holds the selected option's mode. "MODE_CAPTCHA" selects the captcha mode, and any other
     * value selects the intelligent no-sense mode.
     */
    private var verifyMode = ""
    /**
     * The listener is built once and later passed into the captcha configuration, so this must run
     * before startCaptchaVerify or the captcha starts with a null listener. The null check keeps
     * an existing listener when initData runs again.
     */
    override fun initData() {
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onReady() {
                    LogUtils2.log(tag, "YiDunVerify onReady")
                }

                // The validate value goes to the server even when it is empty, so
                // yiDunVerifyResult decides the outcome. The local branch below only logs and
                // shows a toast.
                override fun onValidate(result: String?, validate: String?, msg: String?) {
                    LogUtils2.log(tag, "YiDunVerify result = $result validate = $validate msg = $msg")

                    //将validate发送到服务端进行二次验证，判断是否验证成功
                    mViewModel.verifyCaptchaResult(validate, captchaId)
                    //如果验证结果成功,则
                    if (!TextUtils.isEmpty(validate)) {
                        LogUtils2.log(tag, "YiDunVerify 验证成功 ")
                    } else {
                        LogUtils2.log(tag, "YiDunVerify 验证失败 ")
                        ToastUtils.showShort("验证失败")
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    LogUtils2.log(tag, "YiDunVerify code = $code msg = $msg")
                }

                // Close types are only logged, and any type other than the three listed is
                // ignored.
                override fun onClose(closeType: Captcha.CloseType?) {
                    if (closeType == Captcha.CloseType.USER_CLOSE) {
                        LogUtils2.log(tag, "YiDunVerify onClose 用户关闭验证码 ")
                    } else if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                        LogUtils2.log(tag, "YiDunVerify onClose 校验通过，流程自动关闭 ")
                    } else if (closeType == Captcha.CloseType.TIP_CLOSE) {
                        LogUtils2.log(tag, "YiDunVerify onClose loading关闭")
                    }
                }
            }
        }
    }

    private var verifyPhone = false
    private var verifyCaptcha = false
    private var balanceYuan = 0.0
    private var remainingPayCount = 0
    /**
     * permissionLauncher is registered here because it must exist before
     * requestPhoneStatePermission can launch it. If the permission is already granted, auth starts
     * in advance without showing its UI.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.click = ClickHandler()
        mDatabind.vm = mViewModel
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) ToastUtils.showLong("缺少该权限可能导致一键验证失败!")
            // This runs whether or not permission was granted. Because showDialog is false, it
            // does nothing once authRequested is already true.
            startYiDunAuth(false, true)
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            startYiDunAuth(false, false)
        }
        initRecyclerView()
    }

    //注册各项数据观察
    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        super.createObserver()
        // A passed captcha leads to phone verification when the selected option also needs it, so
        // options can require both checks in sequence.
        mViewModel.yiDunVerifyResult.observe(viewLifecycleOwner) {
            if (it.result == true) {
                if (verifyPhone) requestPhoneStatePermission() else submitWithdraw()
            } else ToastUtils.showShort("验证失败")
        }
        shareViewModel().redPaperResult.observeInFragment(this) {
            if (!isFragmentDestroy()) {
                // An empty list returns early, which also keeps the data[0] and userYbList[0]
                // reads below in range.
                if (it.lList.userYbList.isEmpty()) return@observeInFragment
                verifyCaptcha = it.isVerifyCaptcha
                mViewModel.userYbNum.value = it.userYbNum
                mViewModel.yuanText.value = "≈${it.ybToYuan}元"
                mViewModel.ybGuiZeUrl.value = it.ybGuiZeUrl
                balanceYuan = it.ybToYuan.toDouble()        // 保存元宝折合的金额
                remainingPayCount = it.payNum2              // 保存当日剩余支付次数
                // 列表变化时才更新适配器
                if (lastUserYbText != it.lList.userYbList.toString()) {
                    lastUserYbText = it.lList.userYbList.toString()
                    goldCoinAdapter.setList(it.lList.userYbList)
                    goldCoinAdapter.data[0].setSelect(true)
                    goldCoinAdapter.notifyDataSetChanged()
                    // 设置第一项为默认选中项，保存完整金额模型
                    selectedUserYb = it.lList.userYbList[0]
                    selectedId = it.lList.userYbList[0].id.toString()
                    selectedMoney = it.lList.userYbList[0].money
                    captchaId = it.lList.userYbList[0].captchaId
                    verifyMode = it.lList.userYbList[0].verifyMode
                    verifyPhone = it.lList.userYbList[0].isVerifyPhone == 1
                    updateBalanceState(it.lList.userYbList[0].money)
                }
            }
        }

        //监听授权的code
        shareViewModel().wechatAuthCode.observeInFragment(this) {
            if (!isFragmentDestroy()) {
                //处理授权后的回调操作
                mViewModel.loginWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", it, "authorization_code")
            }
        }

        mViewModel.jumpRequest.observe(viewLifecycleOwner) {
            if (!isFragmentDestroy()) {
                JumpHelper.instance.jump(it, activity)
            }
        }

        // Forwards validate, token and captchaId from shared captcha events to the server-side
        // check.
        shareViewModel().yiDunVerifyEvent.observeInFragment(this) { event ->
            if (!isFragmentDestroy()) {
                mViewModel.validateCaptcha(event.validate, event.token, event.captchaId)
            }
        }
        shareViewModel().yiDunAuthEvent.observeInFragment(this) {
            if (!isFragmentDestroy()) mViewModel.loginYiDun(it.token, it.accessToken)
        }
        // Submits only while the stored "IS_RED_PAPER_WITH_DRAW" flag is false.
        // requestPhoneStatePermission writes false before auth starts.
        shareViewModel().withDrawFlag.observeInFragment(this) {
            if (!SpUtils.getBoolean("IS_RED_PAPER_WITH_DRAW")) submitWithdraw()
        }

    }

    /** 被选中的提现金额项 */
    private var selectedUserYb: RedPaperModel.Result.LList.UserYb? = null
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    // 提现入口处理，根据开关和安全验证控制行为
    private fun startWithdrawFlow() {
        // The captcha check takes precedence over phone verification. Options where isBig() is
        // true first show the explanation dialog, with 2 meaning captcha and 1 meaning phone.
        if (verifyCaptcha) {
            if (selectedUserYb != null && selectedUserYb!!.isBig()) {
                // 显示提示弹窗，点击后进行易盾安全验证
                showVerifyDialog(2)
            } else {
                // 直接进行验证码安全验证
                startCaptchaVerify()
            }
        } else if (verifyPhone) {
            // 进行手机号一键验证
            if (selectedUserYb != null && selectedUserYb!!.isBig()) {
                // 显示提示弹窗，点击后进行手机号一键验证
                showVerifyDialog(1)
            } else {
                requestPhoneStatePermission()
            }
        } else {
            // 直接提交提现
            submitWithdraw()
        }
    }

    // 提交提现
    private fun submitWithdraw() {
        // Channel 1 is sent when WeChat is checked, otherwise 2. For example, wechatChecked false
        // sends "2" as the channel together with selectedId.
        var payChannel = 2
        if (mViewModel.wechatChecked.value == true) payChannel = 1
        mViewModel.withdraw("2", selectedId, payChannel.toString(), "")
        lastUserYbText = ""
    }

    /**
     * The captcha uses the captchaId and verifyMode of the currently selected option, so it must
     * run after a selection has been made.
     */
    private fun startCaptchaVerify() {
        // 进行验证码安全验证
        val configuration = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .size("small")
            .mode(if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
            .listener(captchaListener)
            .timeout(10000)
            .debug(AppConfig.instance.isDebug()) // 是否打开调试日志
            .build(mActivity)
        Captcha.getInstance().init(configuration).validate()
    }

    // 请求手机号一键验证权限
    private fun requestPhoneStatePermission() {
        // If the fragment is not attached to an activity, nothing happens and the stored flag
        // stays unchanged.
        activity?.let {
            SpUtils.putBoolean("IS_RED_PAPER_WITH_DRAW", false)
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                startYiDunAuth(true, true)
            } else {
                permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
            }
        }
    }

    // 开启易盾认证，支持显示弹窗和请求权限
    private fun startYiDunAuth(showDialog: Boolean, showWhenReady: Boolean) {
        // showDialog true always shows the auth dialog regardless of authRequested. Otherwise auth
        // is started only on the first call.
        activity?.let {
            if (showDialog) {
                YiDunAuth.instance.showAuthDialog(it)
            } else if (!authRequested) {
                YiDunAuth.instance.startAuth(it, showWhenReady)
                authRequested = true
            }
        }
    }

    /**
     * A from value of 2 leads to the captcha, and any other value leads to phone verification. The
     * message text is the HTML in yzsm from the latest redPaperResult.
     */
    private fun showVerifyDialog(from: Int) {
        if (isFragmentDestroy()) return
        val verifyDialog = VerifyDialog(mActivity, true)
        verifyDialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(mActivity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = view.findViewById<Button>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        val flAdContainer = view.findViewById<FrameLayout>(R.id.fl_ad_container)

        // 对话框底部广告，受开关控制
        if (AdSwitchConfig.instance.isDialog_bottom_ad_switch) {
            AdManager.showBanner(
                mActivity, flAdContainer, AdConfig(adPosition = "安全验证弹窗底部")
            )
        } else {
            flAdContainer.gone()
        }

        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        tvMsg.text = Html.fromHtml(shareViewModel().redPaperResult.value?.yzsm, Html.FROM_HTML_MODE_COMPACT)
        verifyBtn.setOnClickListener {
            verifyDialog.dismiss()
            if (from == 2) {
                /*进行验证码验证*/
                startCaptchaVerify()
            } else {
                /*申请权限进行一键验证*/
                requestPhoneStatePermission()
            }
        }
        closeIv.setOnClickListener {
            verifyDialog.dismiss()
        }
        verifyDialog.bindContentView(view)
        if (!verifyDialog.isShowing) verifyDialog.show()
    }

    // 根据金额控制选中微信/支付宝选项的显示状态
    private fun updateBalanceState(money: Double) {
        // Amounts under 0.3 disable withdrawal and uncheck WeChat. For example, after selecting
        // 0.2, selecting 0.5 enables withdrawal and sets wechatChecked false again. Going from 0.5
        // to 1.0 keeps the user's channel choice.
        if (money < 0.3) {
            mViewModel.wechatChecked.value = false
            mViewModel.withdrawEnabled.value = false
            lowBalance = true
        } else {
            if (lowBalance) {
                mViewModel.wechatChecked.value = false
            }
            mViewModel.withdrawEnabled.value = true
            lowBalance = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        // Three columns per row.
        mDatabind.rvRedPaper.setGridAdapter(GridLayoutManager(context, 3), goldCoinAdapter, false)

        // Copies the clicked option's settings into the same fields the first-load preselection
        // sets in createObserver, so the two blocks must stay in sync.
        goldCoinAdapter.setOnItemClickListener { _, _, position ->
            // 保存完整的选中金额模型
            selectedUserYb = goldCoinAdapter.data[position]

            selectedId = goldCoinAdapter.data[position].id.toString()
            selectedMoney = goldCoinAdapter.data[position].money
            captchaId = goldCoinAdapter.data[position].captchaId
            verifyMode = goldCoinAdapter.data[position].verifyMode
            verifyPhone = goldCoinAdapter.data[position].isVerifyPhone == 1

            updateBalanceState(goldCoinAdapter.data[position].money)

            // Clears every item before selecting one, so at most one option shows as selected.
            for (i in 0 until goldCoinAdapter.data.size) {
                goldCoinAdapter.data[i].setSelect(false)
            }
            goldCoinAdapter.data[position].setSelect(true)
            goldCoinAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Bound to the layout as click. Its methods are the screen's button handlers.
     */
    inner class ClickHandler {
        //提交提现
        fun onWithdrawClick() {
            // An empty selectedId means no list has loaded yet, so the click is ignored.
            if (TextUtils.isEmpty(selectedId)) return
            // 埋点统计
            StatisticsHelper.instance.onEvent(AppConfig.instance, "yuanbaodrawout_click")

            // 余额不足检查
            if (selectedMoney > balanceYuan) {
                // Compares the option's amount with the balance in yuan. For example, a 1.0 option
                // against a 0.8 balance stops here with a toast.
                ToastUtils.showShort("元宝不足")
                return
            }
            // 次数限制检查
            if (remainingPayCount <= 0) {
                // remainingPayCount comes from payNum2, so a value of 0 or less blocks the click.
                ToastUtils.showShort("今日付款次数超过限制，请明日再来！")
                return
            }
            // Called directly rather than through startYiDunAuth, so authRequested does not stop
            // it.
            YiDunAuth.instance.startAuth(mActivity, false)

            // 微信/支付宝授权处理
            if (mViewModel.wechatChecked.value == true) {
                // Authorization counts as done if either the stored flag or the shared live value
                // is true. Otherwise this click ends after starting the WeChat login, and
                // startWithdrawFlow is not called on that path.
                val loginSuccess = SpUtils.getBoolean("IS_SUCCESS_WECHAT")
                if (!loginSuccess && shareViewModel().wechatSuccess.value != true) {
                    WechatHelper.instance.login(activity)
                } else {
                    startWithdrawFlow()
                }
            } else {
                // Mirrors the WeChat check for Alipay. Without an earlier success, alipayAuth is
                // started and the click ends there.
                val aliPaySuc = SpUtils.getBoolean("IS_SUCCESS_ALIPAY")
                if (!aliPaySuc && shareViewModel().alipaySuccess.value != true) {
                    mViewModel.alipayAuth()
                } else {
                    startWithdrawFlow()
                }
            }
        }

        //选择微信
        fun selectWechat() {
            mViewModel.wechatChecked.value = true
        }

        //选择支付宝
        fun selectAlipay() {
            mViewModel.wechatChecked.value = false
        }

    }
}
