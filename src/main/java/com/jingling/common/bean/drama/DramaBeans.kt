/*
 * Response shapes for the drama home page and for reward or unlock results.
 */
package com.jingling.common.bean.drama

class DramaHomeBean(
    val gold: Double?, val gold_dan_wei: String, val ybgold: Int, val ybgold_dan_wei: String,
    val sign_icon_switch: Boolean?, val sign_total_money: String, val qidong_chaping_switch: Int?,
    val sign_pop_switch: Boolean?, val frequency_back_drama_play: Int?
)

class DramaRedBean(val getRedId: Boolean, val red_id: String?, val adEcpm: String?, val jiShu: MutableSet<Int>?) {
    /**
     * Not a constructor value; it starts at 0.
     */
    var unlockCount = 0
}
