/*
 * End-to-end runs against the in-memory Server across two app starts: a new user's first launch,
 * then the same user starting again with the rta flags on.
 */
package com.brivalio.v.show

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.v.server.Server
import com.bytedance.sdk.dp.DPDrama
import com.jingling.common.app.App
import com.jingling.common.event.AdTypes
import com.jingling.common.event.RewardEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChainTest : AppTest() {
    /**
     * Closes the "七日签到" dialog, which opens on launch, with its negative button.
     */
    private fun firstLaunch() = launch().also { answer("七日签到", DialogInterface.BUTTON_NEGATIVE) }

    @Test
    fun newUserGetsThePacketOnceAndTheDramaOpened() {
        val activity = firstLaunch()
        assertEquals("恭喜获得剧集免费观看资格", ShadowToast.getTextOfLatestToast())
        assertEquals("3000.00金币", activity.findViewById<TextView>(R.id.tvGold).text)
        val opened = shadowOf(activity).nextStartedActivity
        // Drama 1001 is the jujiId that the server hands to the user.
        assertEquals(1001L, GsonUtils.fromJson(opened.getStringExtra("key_drama"), DPDrama::class.java).id)
        // A drama reward event must leave the server gold at the 3000 from the packet.
        EventBus.getDefault().post(RewardEvent(16000, AdTypes.DRAMA))
        idle()
        assertEquals(3000.0, Server.current.gold, 0.0)
    }

    @Test
    fun returningUserSeesFlowDialogRtaWithdrawalAndBackCounter() {
        // Takes the drama page started on first launch, then answers the next for-result start
        // with RESULT_OK.
        shadowOf(firstLaunch()).run { nextStartedActivity; receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, null) }
        destroyLaunched()
        Server.current.rtaSwitch = true
        Server.current.rtaTarget = true
        // Running App.onCreate again makes the app start over with the changed server flags.
        App.instance.onCreate()
        val activity = launch()
        answer("广告 · 信息流 10011")
        answer("恭喜获得提现机会")
        answer("提现成功")
        answer("七日签到", DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(3000.0, Server.current.gold, 0.0)
        val list = activity.findViewById<RecyclerView>(R.id.rvDrama)
        // Makes two round trips to the drama at position 1, each answered with RESULT_OK; the
        // 10010 dialog must follow them.
        repeat(2) {
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            idle()
        }
        answer("广告 · 信息流 10010")
    }
}
