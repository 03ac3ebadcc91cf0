// Stand-ins for outside services (not rebuilt here): the WeChat and Alipay sign-in SDKs and the
// phone one-tap login hand out one-time tokens that the server stand-in checks; analytics logs.
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.brivalio.v.server.Server
import com.jingling.common.app.appVm

class WechatHelper {
    fun login(activity: Activity?) {
        if (activity != null) appVm().wechatAuthCode.value = Server.issueToken("wechat")
    }

    companion object {
        val instance = WechatHelper()
    }
}

object AlipayAuth {
    fun auth(): String = Server.issueToken("alipay")
}

object QuickLogin {
    fun prefetch(context: Context, onReady: () -> Unit) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) onReady()
    }

    fun onePass(activity: Activity, onToken: (String, String) -> Unit) {
        AlertDialog.Builder(activity).setTitle("本机号码一键登录")
            .setPositiveButton("一键登录") { _, _ -> onToken(Server.issueToken("phone"), "access") }
            .setNegativeButton("取消", null).show()
    }
}

class Analytics {
    fun onEvent(context: Context?, event: String) = Log.i("Analytics", event)
    fun onPageStart(context: Context?, page: String) = Log.i("Analytics", "start $page")
    fun onPageEnd(context: Context?, page: String) = Log.i("Analytics", "end $page")

    companion object {
        @JvmField
        val instance = Analytics()
        fun getInstance() = instance
    }
}
typealias StatisticsHelper = Analytics
typealias StatisticsUtils = Analytics
