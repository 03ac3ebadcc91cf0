/*
 * Plain data holders passed between the server layer and the screens.
 */
package com.jingling.common.bean

/**
 * days holds one amount per day, and signedDays counts how many days from the start are already
 * signed.
 */
class NewerSevenSignInBean(val days: List<Double>, val signedDays: Int, val todaySigned: Boolean)
class BottomADParam(val show: Boolean, val position: String, extra: String)
data class HomePageBean(val zqj_time: Int, val zqj_num: Int, val circles_num: Int, val zj_kai_guan: Int)
class RtaTargetBean(val is_rta_target: Boolean)
class RedPacketBean(val hongbao_gold: String)
class WithdrawResult(val success: Boolean, val money: Double, val msg: String)
class VerifyResult(val result: Boolean?)
/**
 * jiShu is mutable so that DPDramaDetailFragment can add newly unlocked episodes.
 */
class DramaUnlockInfo(val jiShu: MutableSet<Int>, val unlockCount: Int, val unlockCountDes: String, val tip: String)

class RewardVideoParam {
    /**
     * The fields are JvmField and also have setters, so callers can use either.
     */
    @JvmField var position = 0
    @JvmField var type = 0
    fun setPosition(p: Int) { position = p }
    fun setType(t: Int) { type = t }
}
