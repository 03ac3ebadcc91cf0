/*
 * Backs the gold-coin page. It holds the LiveData the binding observes and runs withdrawal,
 * captcha and account-binding calls against Server, posting results here or on the shared app view
 * model. Red-paper data is loaded on creation and again after each withdrawal, and it arrives
 * through appVm().redPaperResult.
 */
package com.brivalio.v.show.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivalio.v.server.Server
import com.jingling.common.app.appVm
import com.jingling.common.bean.VerifyResult
import unnamed.AlipayAuth
import unnamed.SpUtils
import unnamed.ToastUtils

class RedPaperViewModel : ViewModel() {
    val userYbNum = MutableLiveData<String>()
    val yuanText = MutableLiveData<String>()
    val ybGuiZeUrl = MutableLiveData<String>()
    /**
     * Starts with Wechat selected and withdrawal disabled.
     */
    val wechatChecked = MutableLiveData(true)
    val withdrawEnabled = MutableLiveData(false)
    /**
     * Setting a URL here asks the page to open it.
     */
    val jumpRequest = MutableLiveData<String>()
    val yiDunVerifyResult = MutableLiveData<VerifyResult>()

    init {
        loadRedPaper()
    }

    /** Answers arrive on the next main-loop pass, as a network answer would, after the page observes. */
    private fun loadRedPaper() {
        // The result goes to the shared app view model, so every observer of redPaperResult gets
        // it, not only this page.
        Handler(Looper.getMainLooper()).post { appVm().redPaperResult.value = Server.redPaper() }
    }

    fun verifyCaptchaResult(validate: String?, captchaId: String) {
        yiDunVerifyResult.value = Server.verifyCaptcha(validate, captchaId)
    }

    /**
     * The token is dropped; both entry points run the same check.
     */
    fun validateCaptcha(validate: String?, token: String?, captchaId: String) = verifyCaptchaResult(validate, captchaId)

    fun loginWechat(appId: String, appSecret: String, code: String, grantType: String) {
        // Only code reaches the server; on failure no flag is stored and no success event fires.
        if (!Server.loginWechat(code)) return ToastUtils.showShort("微信授权失败")
        SpUtils.putBoolean("IS_SUCCESS_WECHAT", true)
        appVm().wechatSuccess.value = true
    }

    fun alipayAuth() {
        if (!Server.loginAlipay(AlipayAuth.auth())) return ToastUtils.showShort("支付宝授权失败")
        SpUtils.putBoolean("IS_SUCCESS_ALIPAY", true)
        appVm().alipaySuccess.value = true
    }

    fun loginYiDun(token: String, accessToken: String) {
        // Success sets withDrawFlag; failure only shows a toast.
        if (Server.loginPhone(token, accessToken)) appVm().withDrawFlag.value = true else ToastUtils.showShort("一键验证失败")
    }

    fun withdraw(type: String, id: String, payChannel: String, extra: String) {
        // Only id, and whether payChannel equals "1", reach the server. The message is shown on
        // both success and failure, then the data reloads.
        ToastUtils.showShort(Server.withdraw(id, payChannel == "1").msg)
        loadRedPaper()
    }
}
