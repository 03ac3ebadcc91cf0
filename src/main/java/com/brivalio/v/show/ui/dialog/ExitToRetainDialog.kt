/*
 * Asks the user to confirm leaving, using XPopup's confirm popup drawn with the
 * dialog_exit_to_retain layout. show() builds and shows that separate confirm popup and returns it
 * rather than this view, and its confirm action calls dismiss() and then confirmCallback.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint

import androidx.fragment.app.FragmentActivity

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R

/**
 * @param context 上下文
 * @param title   描述文案
 * @param confirmCallback 退出确认事件
 */
@SuppressLint("ViewConstructor")
class ExitToRetainDialog(
    context: FragmentActivity,
    private val title: String,
    private val confirmCallback: () -> Unit
) :
    CenterPopupView(context) {

    override fun show(): BasePopupView {
        return XPopup.Builder(context)
            .asConfirm(
                title, "", "", "",
                {
                    dismiss()
                    confirmCallback()
                }, null, false, R.layout.dialog_exit_to_retain
            ).also {
                it.show()
            }
    }
}
