/*
 * Tests the drama detail page and its floating reward badge. page hosts the detail fragment for
 * drama 42, which has 20 episodes, at a given episode and does not idle afterwards. badge finds
 * the badge among the views added to the activity's window manager. rewardView builds a
 * DpRewardDramaView whose callbacks append "claim" or "circle" to a list, so tests can check their
 * order.
 */
package com.brivalio.v.show

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.reward.show.ui.view.DpRewardDramaView
import com.brivalio.v.server.Server
import com.brivalio.v.show.ui.fragment.DPDramaDetailFragment
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.jingling.common.bean.HomePageBean
import com.jingling.common.widget.CustomCircleProgressBar
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.RewardCallback

@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTest() {
    private fun page(index: Int): Activity = launch(BaseReplaceFragmentActivity::class.java, Intent()
        .putExtra("fragment_class", DPDramaDetailFragment::class.java.name)
        .putExtra("key_drama", GsonUtils.toJson(DPDrama(42, "剧", 20, index))), 0)

    private fun badge(a: Activity) = (shadowOf(a.windowManager) as ShadowWindowManagerImpl).views
        .firstNotNullOf { it.findViewById<View>(R.id.contentLay) }

    private fun rewardView(a: Activity, calls: MutableList<String>, bean: HomePageBean) = DpRewardDramaView(a, object : RewardCallback {
        override fun onClaimReward() { calls += "claim" }
        override fun onCircleFinished() { calls += "circle" }
    }).apply { initData(bean) }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun badge() {
        val a = page(1)
        val b = badge(a)
        val ring = b.findViewById<CustomCircleProgressBar>(R.id.progressbar)
        b.performClick()
        assertEquals("转满3圈即可领取奖励哦～", ShadowToast.getTextOfLatestToast())
        a.window.decorView.tap(R.id.btnPlay)
        // One tap followed by 11 seconds leaves the ring at 0; after the second tap, every 11
        // seconds completes one of the three circles.
        idle(110)
        assertEquals(0, ring.progress)
        a.window.decorView.tap(R.id.btnPlay)
        for (i in 1..3) idle(110).also { assertEquals("$i/3", b.text(R.id.progressNumTv)) }
        val gold = Server.current.gold
        // With three circles done, a click claims the reward: the counter restarts at 0/3 and
        // keeps running, and the server adds 100 gold.
        b.performClick()
        assertEquals("0/3", b.text(R.id.progressNumTv))
        idle(110)
        assertEquals("1/3", b.text(R.id.progressNumTv))
        assertEquals(gold + 100, Server.current.gold, 0.0)
    }

    @Test
    fun unlock() {
        val v = page(5).window.decorView
        val player = { (v.findViewById<ViewGroup>(R.id.playerContainer).getChildAt(0) as TextView).text.toString() }
        assertEquals("剧", v.text(R.id.tvTitle))
        // Past episode 5, the last free one on this server, next pauses playback and shows the
        // unlock prompt; closing the prompt removes it, and the next try shows it again.
        v.tap(R.id.btnNext)
        assertEquals("第5集/共20集 已暂停", player())
        v.tap(R.id.ivClose)
        assertNull(v.findViewById(R.id.btnWatchAd))
        v.tap(R.id.btnNext)
        assertEquals("观看一段广告解锁3集", v.text(R.id.tvUnlockCountDes))
        // Watching the ad unlocks 3 episodes, 6 to 8, so two more taps on next reach episode 8,
        // and the SDK history keeps episode 8.
        v.tap(R.id.btnWatchAd)
        assertNull(v.findViewById(R.id.btnWatchAd))
        assertEquals("第6集/共20集 播放中", player())
        repeat(2) { v.tap(R.id.btnNext) }
        assertEquals("第8集/共20集 播放中", player())
        var history: List<DPDrama>? = null
        DPSdk.factory().getDramaHistory(1, 1, object : IDPWidgetFactory.DramaCallback {
            override fun onError(code: Int, msg: String?) = fail(msg)
            override fun onSuccess(dramas: List<DPDrama>?, extra: MutableMap<String, Any>?) { history = dramas }
        })
        // A tenth of a second lets the history callback arrive.
        idle(1)
        assertEquals(listOf(DPDrama(42, "剧", 20, 8)), history)
    }

    @Test
    fun setDpStatusRules() {
        val a = launch(Activity::class.java)
        val calls = mutableListOf<String>()
        val view = rewardView(a, calls, HomePageBean(1, 2, 0, 0))
        // Feeds each status in order and then clicks the badge; the three rounds together must
        // give circle, claim, circle in that order.
        fun tapAfter(vararg s: Int) = s.forEach(view::setDpStatus).also { badge(a).performClick() }
        tapAfter(2, 2)
        tapAfter(4, 2, 0, 1)
        tapAfter(-1, 2)
        assertEquals(listOf("circle", "claim", "circle"), calls)
    }

    @Test
    fun resetAndDestroyStopTheTimers() {
        val calls = mutableListOf<String>()
        val view = rewardView(launch(Activity::class.java), calls, HomePageBean(1, 2, 0, 1))
        // In seconds: a first 1 runs 0.5 s before -1, and a second 1 runs 1.1 s with no circle by
        // then. After 3 and 4, 6 s bring one circle. A third 1 runs 1.1 s, and after destroy a
        // further 6 s bring none.
        view.setDpStatus(1).also { idle(5) }
        view.setDpStatus(-1)
        view.setDpStatus(1).also { idle(6) }
        assertEquals(listOf<String>(), calls)
        idle(5)
        view.setDpStatus(3)
        view.setDpStatus(4).also { idle(60) }
        assertEquals(listOf("circle"), calls)
        view.setDpStatus(1).also { idle(11) }
        view.destroy().also { idle(60) }
        assertEquals(listOf("circle"), calls)
    }

    @Test
    fun dragMovesTheBadgeAndKeepsItThere() {
        val a = page(1)
        val root = badge(a).rootView
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE)) badge(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, 300f, 0))
        // For a touch at (100, 300), x is the screen width minus 100 minus half the badge root's
        // width, and y is 300 minus half its height minus 25. A 1080 px screen with a 200 by 100
        // root gives (880, 225).
        val at = a.resources.displayMetrics.widthPixels - 100 - root.measuredWidth / 2 to 300 - root.measuredHeight / 2 - 25
        fun params() = (badge(a).rootView.layoutParams as WindowManager.LayoutParams).run { x to y }
        assertEquals(at, params())
        // Pausing and resuming must not move the badge back.
        launched.last().pause().resume()
        assertEquals(at, params())
    }
}
