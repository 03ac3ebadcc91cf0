/*
 * Hosts two tabs, drama and coins, each backed by a fragment that is created once and afterwards
 * only hidden or shown. A splash ad runs first, with App.splashShow raised until it finishes, and
 * then a HomeEvent is posted. The activity stays on EventBus from onCreate to onDestroy so it can
 * receive ShowPopEvent. Pressing back asks for confirmation before the activity finishes.
 */
package com.brivalio.v.show

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.ui.dialog.ExitToRetainDialog
import com.brivalio.v.show.ui.fragment.DPDramaVideoFragment2
import com.brivalio.v.show.ui.fragment.GoldCoinFragment
import com.jingling.common.app.App
import com.jingling.common.app.appVm
import com.jingling.common.event.HomeEvent
import com.jingling.common.event.ShowPopEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AdManager
import unnamed.SpHelper

class MainActivity : FragmentActivity() {
    /**
     * Lazy, so findViewById runs after setContentView; the list order fixes tab indexes 0 and 1
     * and the "tab$i" fragment tags.
     */
    private val tabs by lazy { listOf<View>(findViewById(R.id.tabDrama), findViewById(R.id.tabCoin)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered before the splash callback can post anything; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        App.instance.splashShow = true
        // The splash callback clears the flag before posting HomeEvent, so receivers see
        // splashShow as false.
        AdManager.showSplash(findViewById(R.id.splash)) {
            App.instance.splashShow = false
            EventBus.getDefault().post(HomeEvent())
        }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        select(0)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ExitToRetainDialog(this@MainActivity, "再看一集吧，确定要退出吗？") { finish() }.show()
            }
        })
    }

    /**
     * Selects one tab. Every other tab's fragment is hidden if it exists, and the chosen fragment
     * is shown, or added under "tab$index" on first use. This way fragments keep their state
     * across tab switches.
     */
    private fun select(index: Int) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            val fragment = fm.findFragmentByTag("tab$i")
            when {
                i != index -> fragment?.let(tx::hide)
                fragment != null -> tx.show(fragment)
                else -> tx.add(R.id.container, if (i == 0) DPDramaVideoFragment2() else GoldCoinFragment(), "tab$i")
            }
        }
        // commitNow applies the transaction at once, so the next findFragmentByTag already sees a
        // newly added fragment.
        tx.commitNow()
    }

    /** A new user who has not had the new-user packet gets the reward ad (0); everyone else goes on (3). */
    @Subscribe
    fun onShowPop(event: ShowPopEvent) {
        // Nothing happens when show is false.
        if (event.show) appVm().sdkInitResult.value = if (SpHelper.getBoolean("KEY_NEW_USER_RED")) 3 else 0
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
