// Stand-in for XPopup (not served): the builder and the confirm popup that the app uses.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}

object XPopup {
    class Builder(private val context: Context) {
        private var width = 0

        fun ᠮ(width: Int) = apply { this.width = width }

        fun <T : BasePopupView> asCustom(popup: T) = popup.also { it.popupWidth = width }

        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelText: CharSequence?, confirmText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean, bindLayoutId: Int
        ) = asCustom(object : CenterPopupView(context) {
            // A bindLayoutId of 0 is inflated as given here, whereas XPopup's confirm popup falls
            // back to its own built-in confirm layout when the id is 0.
            override fun getImplLayoutId() = bindLayoutId

            override fun onCreate() {
                bind("tv_title", title)
                bind("tv_content", content)
                bind("tv_cancel", cancelText).apply {
                    if (isHideCancel) visibility = View.GONE
                    setOnClickListener { dismiss(); cancelListener?.onCancel() }
                }
                bind("tv_confirm", confirmText).setOnClickListener { dismiss(); confirmListener?.onConfirm() }
            }

            private fun bind(name: String, text: CharSequence?): TextView =
                popupImplView.findViewById<TextView>(resources.getIdentifier(name, "id", context.packageName))
                    .apply { if (!text.isNullOrEmpty()) setText(text) }
        })
    }
}
