/*
 * A center popup that can fill a container with a banner ad, and that removes itself from EventBus
 * when dismissed.
 */
package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.jingling.common.bean.BottomADParam
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.EventBus
import unnamed.AdConfig
import unnamed.AdManager

open class BaseCenterPopup(private val activity: Activity) : CenterPopupView(activity) {
    fun loadBottomAd(container: ViewGroup, param: BottomADParam) {
        // When param.show is false the container is hidden and no ad is requested.
        if (param.show) AdManager.showBanner(activity, container, AdConfig(param.position)) else container.visibility = View.GONE
    }

    override fun onDismiss() {
        // The isRegistered check skips unregistering for popups that never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
