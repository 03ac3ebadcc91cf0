/*
 * Tests the drama home page with the sign-in popup off and the new-user packet already taken, so
 * no dialog covers the page at start. launchHome sets that server state and the user data before
 * launching. opened reads the next started activity as its class name followed by the requested
 * string extras.
 */
package com.brivalio.v.show

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.server.Server
import com.brivalio.v.show.adapter.DPDramaVideoAdapter
import com.brivalio.v.show.ui.fragment.DPDramaDetailFragment
import com.brivalio.v.show.ui.fragment.DPDramaHistoryFragment
import com.brivalio.v.show.ui.fragment.DPDramaVideoFragment2
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.google.gson.Gson
import com.jingling.common.webview.WebViewActivity
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.AppData
import unnamed.UserData

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    private val host = BaseReplaceFragmentActivity::class.java.name

    private fun launchHome(): MainActivity {
        Server.current.run { signPopSwitch = false; packetTaken = true; gold = 1.5 }
        // AppData.config must already exist at this point; only its user data is replaced.
        AppData.config.userData = UserData(1, 0)
        return launch()
    }

    private fun MainActivity.opened(vararg extras: String) =
        shadowOf(this).nextStartedActivity.run { listOf(component!!.className) + extras.map(::getStringExtra) }

    private fun RecyclerView.tap(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun list() {
        val a = launchHome()
        val page = a.supportFragmentManager.fragments[0] as DPDramaVideoFragment2
        val rv = a.findViewById<RecyclerView>(R.id.rvDrama)
        val adapter = rv.adapter as DPDramaVideoAdapter
        val srl = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The no-more-data flag is private, so the test reads it by reflection.
        val flag = SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData").apply { isAccessible = true }
        val state = { adapter.data.map { it.drama()!!.id } to flag.getBoolean(srl) }
        // The first page holds ids 1001 to 1008; two load-mores reach 1020 and set the flag.
        assertEquals((1001L..1008L).toList() to false, state())
        repeat(2) { page.onLoadMore(srl); idle() }
        assertEquals((1001L..1020L).toList() to true, state())
        // Positions 1 and 17 have span size 2, and position 2 has span size 1.
        assertEquals(listOf(2, 1, 2), listOf(1, 2, 17).map((rv.layoutManager as GridLayoutManager).spanSizeLookup::getSpanSize))
        page.onRefresh(srl)
        idle()
        assertEquals(8, adapter.data.size)
        // Adapter position 2 opens data item 1, so the data starts one position into the list.
        rv.tap(2)
        val json = Gson().toJson(adapter.getItem(1).drama())
        assertEquals(listOf(host, DPDramaDetailFragment::class.java.name, json), a.opened("fragment_class", "key_drama"))
    }

    @Test
    fun header() {
        val a = launchHome()
        val v = { id: Int -> a.findViewById<View>(id) }
        assertEquals(View.GONE, v(R.id.layoutLastWatch).visibility)
        // Gold of 1.5 shows with two decimals. 7.3 is the sum of the seven sign-in amounts: 0.3 +
        // 0.5 + 0.8 + 1.0 + 1.2 + 1.5 + 2.0.
        assertEquals(listOf("1.50金币", "6000元宝", "7.3元"), listOf(R.id.tvGold, R.id.tvYbGold, R.id.tvSignMoney).map { (v(it) as TextView).text.toString() })
        assertEquals(View.VISIBLE, v(R.id.ivSignIcon).visibility)
        v(R.id.tvSignIn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1 to View.GONE, Server.current.signedDays to v(R.id.gp_sign_in).visibility)
        // Playing episode 2 through the SDK records it as last watched; resuming the page
        // refreshes the header, which then shows it and hides the sign icon.
        DPSdk.factory().createDramaPlayer(a, DPDrama(1003, "t", 34)).play(2)
        launched.last().pause().resume()
        idle()
        assertEquals(View.VISIBLE to View.GONE, v(R.id.layoutLastWatch).visibility to v(R.id.ivSignIcon).visibility)
        (v(R.id.rlLastWatch) as RecyclerView).tap(0)
        assertEquals(listOf(host, Gson().toJson(DPDrama(1003, "t", 34, 2))), a.opened("key_drama"))
        v(R.id.tvMore).performClick()
        assertEquals(listOf(host, DPDramaHistoryFragment::class.java.name), a.opened("fragment_class"))
        v(R.id.ivCustomservice).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // The customer-service url is the server's kfUrl.
        assertEquals(listOf(WebViewActivity::class.java.name, "https://example.com/kf"), a.opened("url"))
    }
}
