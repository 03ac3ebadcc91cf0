// Stand-in for the captcha SDK (not served): the no-sense mode passes at once, the puzzle mode asks
// in a dialog; a pass hands out a one-time validate token that the server stand-in checks.
package com.netease.nis.captcha

import android.app.AlertDialog
import android.content.Context
import com.brivalio.v.server.Server

interface CaptchaListener {
    fun onReady()
    fun onValidate(result: String?, validate: String?, msg: String?)
    fun onError(code: Int, msg: String?)
    fun onClose(closeType: Captcha.CloseType?)
}

class CaptchaConfiguration private constructor(
    val context: Context, val captchaId: String, val mode: ModeType, val listener: CaptchaListener?
) {
    enum class ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    class Builder {
        private var captchaId = ""
        private var mode = ModeType.MODE_CAPTCHA
        private var listener: CaptchaListener? = null

        fun captchaId(id: String) = apply { captchaId = id }
        /**
         * Size, timeout and debug are taken and dropped here, while the NetEase captcha SDK uses
         * them for the captcha view's size, its load timeout and debug logging.
         */
        fun size(size: String) = this
        fun mode(mode: ModeType) = apply { this.mode = mode }
        fun listener(listener: CaptchaListener?) = apply { this.listener = listener }
        fun timeout(millis: Long) = this
        fun debug(debug: Boolean) = this
        fun build(context: Context) = CaptchaConfiguration(context, captchaId, mode, listener)
    }
}

class Captcha private constructor() {
    enum class CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE }

    private lateinit var config: CaptchaConfiguration

    fun init(configuration: CaptchaConfiguration) = apply { config = configuration }

    fun validate() {
        val listener = config.listener
        listener?.onReady()
        val pass: () -> Unit = {
            listener?.onValidate("true", Server.issueToken("captcha:${config.captchaId}"), "")
            listener?.onClose(CloseType.VERIFY_SUCCESS_CLOSE)
        }
        if (config.mode == CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE) return pass()
        AlertDialog.Builder(config.context).setTitle("拖动滑块完成拼图").setCancelable(false)
            .setPositiveButton("完成") { _, _ -> pass() }
            .setNegativeButton("关闭") { _, _ -> listener?.onClose(CloseType.USER_CLOSE) }.show()
    }

    companion object {
        private val instance = Captcha()
        fun getInstance() = instance
    }
}
