// Stand-in for XPopup (not served): a popup is a view laid over the activity's content.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    lateinit var popupImplView: View
    var popupWidth = 0

    open fun getImplLayoutId() = 0
    open fun onCreate() {}
    protected open fun onDismiss() {}
    fun isShow() = parent != null

    open fun show(): BasePopupView {
        if (isShow()) return this
        if (registry.currentState == Lifecycle.State.INITIALIZED) {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(popupImplView, LayoutParams(if (popupWidth > 0) popupWidth else LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            setBackgroundColor(0x80000000.toInt())
            isClickable = true
            registry.currentState = Lifecycle.State.CREATED
            onCreate()
        }
        (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        registry.currentState = Lifecycle.State.RESUMED
        return this
    }

    /**
     * Removes the popup at once and calls onDismiss straight away, unlike XPopup, which first
     * plays its dismiss animation and calls onDismiss only after it ends.
     */
    open fun dismiss() {
        if (!isShow()) return
        (parent as ViewGroup).removeView(this)
        registry.currentState = Lifecycle.State.DESTROYED
        onDismiss()
    }
}

open class CenterPopupView(context: Context) : BasePopupView(context)
