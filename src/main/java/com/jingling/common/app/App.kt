/*
 * Application setup and app-wide shared state. On start it keeps a device id in preferences, logs
 * in with that id to fill AppData.config, and starts the drama SDK, which posts a DPInitEvent with
 * the outcome. A single lazily created AppViewModel, reached through appVm, shareViewModel or
 * AppKT, carries results between screens.
 */
package com.jingling.common.app

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivalio.v.server.Server
import com.bytedance.sdk.dp.DPSdk
import com.jingling.common.model.videoshow.RedPaperModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import unnamed.AppData
import unnamed.DPInitEvent

/**
 * Both aliases name App itself.
 */
typealias AppState = App
typealias AppConfig = App

class App : Application() {
    val appViewModel by lazy { AppViewModel() }
    /**
     * True while the splash ad is shown; MainActivity raises and clears it.
     */
    var splashShow = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        val sp = getSharedPreferences("app", MODE_PRIVATE)
        // Generated once and stored under "device", so later launches reuse the same id.
        val device = sp.getString("device", null) ?: UUID.randomUUID().toString().also { sp.edit().putString("device", it).apply() }
        // Login runs synchronously in onCreate, before the SDK is started.
        AppData.config = Server.login(device)
        DPSdk.start(this) { ready -> EventBus.getDefault().post(DPInitEvent(ready)) }
    }

    fun isBlock() = AppData.config.isBlock
    fun isSplashShow() = splashShow
    /**
     * Reads the debuggable flag from the application info.
     */
    fun isDebug() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    companion object {
        /**
         * Set in onCreate; reading it before that throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }
}

class YiDunVerifyEvent(val validate: String?, val token: String?, val captchaId: String)
class YiDunAuthEvent(val token: String, val accessToken: String)

class AppViewModel : ViewModel() {
    /**
     * Receives 0 or 3 from MainActivity.onShowPop.
     */
    val sdkInitResult = EventLiveData<Int>()
    val redPaperResult = EventLiveData<RedPaperModel.Result>()
    val wechatAuthCode = EventLiveData<String>()
    val yiDunVerifyEvent = EventLiveData<YiDunVerifyEvent>()
    val yiDunAuthEvent = EventLiveData<YiDunAuthEvent>()
    val withDrawFlag = EventLiveData<Boolean>()
    val wechatSuccess = EventLiveData<Boolean>()
    val alipaySuccess = EventLiveData<Boolean>()
    val homeState = MutableLiveData<Int>()
    val homeTime = MutableLiveData<Long>()
}

object AppKT {
    /**
     * Needs App.instance, so it cannot be used before Application.onCreate has run.
     */
    fun sharedVm() = App.instance.appViewModel
}

fun Fragment.shareViewModel() = AppKT.sharedVm()
fun appVm() = AppKT.sharedVm()
