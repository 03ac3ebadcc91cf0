/*
 * Small app-wide helpers over shared state. AppData.config holds the logged-in configuration that
 * LoginUtils reads, and toasts and preferences go through App.instance. The rest wrap the
 * main-thread handler, logging, screen metrics, popups, web page jumps, a reward count, a coin
 * animation and a click aspect.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import com.jingling.common.app.App
import com.jingling.common.webview.WebViewActivity
import com.lxj.xpopup.XPopup
import org.aspectj.lang.ProceedingJoinPoint

class UserData(val isNew: Int, val juji_id: Long)

class AppConfigBean(
    var kf_url: String?, var userData: UserData?, var isZfb_rta_switch: Boolean,
    var isRta_is_tx: Boolean, var isIs_rta_target: Boolean, var isBlock: Boolean
)

object AppData {
    /**
     * Must be assigned before LoginUtils or any other reader touches it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: AppConfigBean
}

class DPInitEvent(private val ready: Boolean) {
    fun isReady() = ready
}

interface RewardCallback {
    fun onClaimReward()
    fun onCircleFinished()
}

abstract class DelayedTask : Runnable

object ThreadUtils {
    /**
     * Each call posts to a new Handler on the main looper, so the task runs on the UI thread after
     * delay milliseconds.
     */
    @JvmStatic
    fun postDelayed(task: DelayedTask, delay: Long) = Handler(Looper.getMainLooper()).postDelayed(task, delay)
    fun runOnUiThreadDelayed(task: DelayedTask, delay: Long) = postDelayed(task, delay)
}

object LoginUtils {
    @JvmStatic
    fun isLogin() = AppData.config.userData != null
    @JvmStatic
    fun canProceed() = isLogin()
}

object ToastUtils {
    @JvmStatic
    fun showToast(msg: String) = toast(msg, Toast.LENGTH_SHORT)
    fun showShort(msg: String) = toast(msg, Toast.LENGTH_SHORT)
    fun showLong(msg: String) = toast(msg, Toast.LENGTH_LONG)
    fun show(msg: String) = toast(msg, Toast.LENGTH_SHORT)
    private fun toast(msg: String, length: Int) = Toast.makeText(App.instance, msg, length).show()
}

object LogUtils2 {
    @JvmStatic
    fun debug(tag: String, msg: String) = Log.d(tag, msg)
    @JvmStatic
    fun info(tag: String, msg: String) = Log.i(tag, msg)
    fun log(tag: String, msg: String) = Log.d(tag, msg)
}

object ScreenUtils {
    @JvmStatic
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
    @JvmStatic
    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}

object PopupUtils {
    fun createBuilder(activity: Activity) = XPopup.Builder(activity)
}

object SpHelper {
    /**
     * This is a getter, so every access fetches the private "sp" preferences file from
     * App.instance; writes use apply, which saves to disk asynchronously.
     */
    private val sp get() = App.instance.getSharedPreferences("sp", Context.MODE_PRIVATE)
    fun getBoolean(key: String, def: Boolean = false) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}
typealias SpUtils = SpHelper

class JumpHelper {
    fun jump(url: String?, activity: Activity?) = WebViewActivity.start(activity, url, "", false)

    companion object {
        val instance = JumpHelper()
    }
}

object DramaRewardCount {
    /**
     * Counts whole hundreds of gold, held between 1 and 5: 50 gives 1, 250 gives 2 and 16000 gives
     * 5.
     */
    fun count(gold: Int) = (gold / 100).coerceIn(1, 5)
}

object CoinAnimHelper {
    fun update(coin: View, target: View, activity: Activity, ybTarget: View, progress: Float) {
        if (activity.isFinishing) return
        val from = IntArray(2).also(coin::getLocationInWindow)
        val to = IntArray(2).also((if (target.isShown) target else ybTarget)::getLocationInWindow)
        // The location in the window includes the current translation, so adding that translation
        // back measures from the untranslated position. The animation then runs from zero
        // translation to progress times that distance, so 0.5 stops halfway.
        val dx = to[0] - from[0] + coin.translationX
        val dy = to[1] - from[1] + coin.translationY
        coin.translationX = 0f
        coin.translationY = 0f
        coin.visibility = View.VISIBLE
        coin.animate().translationX(dx * progress).translationY(dy * progress).setDuration(400)
            .withEndAction { coin.visibility = View.INVISIBLE }
    }
}

object AspectDispatcher {
    @JvmStatic
    fun aspectOf() = this
    fun handleClick(joinPoint: ProceedingJoinPoint) {
        // Only proceeds, so the advised call runs unchanged.
        joinPoint.proceed()
    }
}
