/*
 * Tests the withdrawal tab against the in-memory Server. open launches the app, dismisses the
 * startup dialogs and switches to the coin tab. tap asserts that a view is shown and enabled,
 * clicks it, then idles for one second.
 */
package com.brivalio.v.show

import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.server.Server
import com.jingling.common.app.YiDunVerifyEvent
import com.jingling.common.app.appVm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawTest : AppTest() {
    private lateinit var activity: MainActivity

    private fun tap(v: View) { assertTrue(v.isShown && v.isEnabled); v.performClick(); idle(10) }
    private fun tap(id: Int) = tap(activity.findViewById<View>(id))
    private fun item(i: Int) = activity.findViewById<RecyclerView>(R.id.rvRedPaper).getChildAt(i)
    private fun yb() = activity.findViewById<TextView>(R.id.tvYbNum).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun open() {
        activity = launch()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tap(R.id.tabCoin)
    }

    @Test
    fun withdrawsWithWechatAndPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        open()
        assertEquals("6000", yb())
        assertFalse(activity.findViewById<View>(R.id.btnWithdraw).isEnabled)
        // Item 2 is the 0.5 yuan option, which needs phone verification and costs 5000 yb.
        tap(item(2))
        assertTrue(item(2).isSelected && !item(0).isSelected)
        tap(R.id.tvWechat)
        // With WeChat chosen, the first withdraw tap leads to WeChat authorization; the second tap
        // asks for confirmation.
        tap(R.id.btnWithdraw)
        assertTrue(Server.current.wechat)
        tap(R.id.btnWithdraw)
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("提现成功，0.5元已到账", toast())
        // 6000 - 0.5 × 10000 = 1000 left.
        assertEquals(1000, Server.current.yb)
        assertEquals("1000", yb())
        // After a successful withdrawal the selection returns to the first option.
        assertTrue(item(0).isSelected && !item(2).isSelected)
    }

    @Test
    fun refusesWithoutSubmitting() {
        Server.current.verifyCaptcha = true
        Server.current.payLimit = 0
        open()
        tap(item(3))
        // Item 3, at 1.0 yuan, costs 10000 yb, more than the 6000 held.
        tap(R.id.btnWithdraw)
        assertEquals("元宝不足", toast())
        tap(item(1))
        // Item 1 costs 3000, which is affordable, but a limit of 0 payouts refuses it.
        tap(R.id.btnWithdraw)
        assertEquals("今日付款次数超过限制，请明日再来！", toast())
        // A captcha token the server never issued fails verification; yb stays at 6000, so nothing
        // was paid.
        appVm().yiDunVerifyEvent.value = YiDunVerifyEvent("bogus", "t", "captcha-1")
        idle()
        assertEquals("验证失败", toast())
        assertEquals(6000, Server.current.yb)
    }
}
