/*
 * Builds an AlertDialog from the sign-in bean and keeps a reference to it, so that attach can
 * dismiss it. instance() makes a new helper on every call, so attach and show must be called on
 * the same instance.
 */
package com.brivalio.v.show.signin

import android.app.Activity
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.brivalio.v.server.Server
import com.jingling.common.bean.NewerSevenSignInBean
import unnamed.ToastUtils

/** The seven-day sign-in dialog. Its callback gets 1 when today is signed and 3 when it closes. */
class SignInHelper private constructor() {
    /**
     * The most recent dialog shown; each call to show replaces it.
     */
    private var dialog: AlertDialog? = null

    fun attach(fragment: Fragment) {
        // The dialog is dismissed on ON_DESTROY so it does not outlive the fragment.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog?.dismiss()
        })
    }

    fun show(activity: Activity, fragment: Fragment, bean: NewerSevenSignInBean, cancelable: Boolean, callback: (Int) -> Unit) {
        // Returns early when the fragment is not added, and then the callback is never called.
        if (!fragment.isAdded) return
        // Lines are marked as signed by index: with signedDays 1, only the first day carries the
        // mark.
        val days = bean.days.mapIndexed { i, money -> "第${i + 1}天  ${money}元${if (i < bean.signedDays) "  已签" else ""}" }
        dialog = AlertDialog.Builder(activity).setTitle("七日签到").setMessage(days.joinToString("\n")).setCancelable(cancelable)
            .apply {
                // The sign button exists only while today is unsigned. A null signIn result gives
                // no toast and no callback of 1.
                if (!bean.todaySigned) setPositiveButton("立即签到") { _, _ ->
                    Server.signIn()?.let {
                        ToastUtils.show("签到成功 +${it}元")
                        callback(1)
                    }
                }
            }
            .setNegativeButton("关闭", null).setOnDismissListener { callback(3) }.show()
    }

    companion object {
        fun instance() = SignInHelper()
    }
}
