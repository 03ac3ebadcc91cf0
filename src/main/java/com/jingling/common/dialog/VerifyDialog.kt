/*
 * A plain dialog whose cancelability is fixed at construction and whose content view is supplied
 * afterwards through bindContentView.
 */
package com.jingling.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View

class VerifyDialog(activity: Activity, cancelable: Boolean) : Dialog(activity) {
    init {
        setCancelable(cancelable)
    }

    fun bindContentView(view: View) = setContentView(view)
}
