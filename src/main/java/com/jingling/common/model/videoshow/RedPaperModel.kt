/*
 * Nested shape of the red-paper response: a result with a list of withdrawal options and account
 * fields.
 */
package com.jingling.common.model.videoshow

class RedPaperModel {
    class Result(
        val lList: LList, val isVerifyCaptcha: Boolean, val userYbNum: String, val ybToYuan: String,
        val ybGuiZeUrl: String, val payNum2: Int, val yzsm: String
    ) {
        class LList(val userYbList: List<UserYb>) {
            data class UserYb(
                val id: Int, val money: Double, val captchaId: String, val verifyMode: String,
                val isVerifyPhone: Int, val is_big: Boolean
            ) {
                /**
                 * Kept outside the constructor, so it starts false and is not part of the data
                 * class's equals or hashCode.
                 */
                private var selected = false
                fun isSelect() = selected
                fun setSelect(select: Boolean) { selected = select }
                fun isBig() = is_big
            }
        }
    }
}
