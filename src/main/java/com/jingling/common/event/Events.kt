/*
 * Event classes passed through EventBus, plus one ad-type constant.
 */
package com.jingling.common.event

object AdTypes {
    const val DRAMA = 7
}

class HomeEvent
class ShowPopEvent(val show: Boolean)
class DpRewardEven(val scene: Int, val adEcpm: String)

class RewardEvent(val type: Int, private val adType: Int) {
    /**
     * adType is read only through adType().
     */
    fun adType() = adType
}
