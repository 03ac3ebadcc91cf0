/*
 * Two dialogs for the withdrawal flow. The first offers one fast withdrawal through
 * Server.rtaWithdraw and reports either success or exit. The second confirms the amount received.
 */
package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.brivalio.v.server.Server
import com.jingling.common.bean.WithdrawResult
import unnamed.ToastUtils

object TargetWithdrawDialog {
    fun show(activity: Activity, onSuccess: (WithdrawResult) -> Unit, onExit: () -> Unit) {
        // Not cancelable, so the user must choose, and every path ends in exactly one of onSuccess
        // or onExit.
        AlertDialog.Builder(activity).setTitle("恭喜获得提现机会").setMessage("你已获得一次极速提现资格，立即到账").setCancelable(false)
            .setPositiveButton("立即提现") { _, _ ->
                val result = Server.rtaWithdraw()
                // On failure the server's message is toasted before onExit runs.
                if (result.success) onSuccess(result) else {
                    ToastUtils.show(result.msg)
                    onExit()
                }
            }
            .setNegativeButton("放弃") { _, _ -> onExit() }.show()
    }
}

object WithdrawSuccessDialog {
    fun show(activity: Activity, result: WithdrawResult, type: Int, gold: Int, onDismiss: () -> Unit) {
        // onDismiss runs on every close, whether from the button or from back.
        AlertDialog.Builder(activity).setTitle("提现成功").setMessage("${result.money}元已到账")
            .setPositiveButton("好的", null).setOnDismissListener { onDismiss() }.show()
    }
}
