// Stand-ins for the ad SDKs (not rebuilt here): banners, flow dialogs and the splash show a plain
// "广告" card, and a reward ad "plays" and rewards at once.
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jingling.common.bean.RewardVideoParam
import com.jingling.common.event.DpRewardEven
import com.jingling.common.event.RewardEvent
import org.greenrobot.eventbus.EventBus

class AdConfig(val adPosition: String)

object AdSwitchConfig {
    val instance get() = this
    var isDialog_bottom_ad_switch = true
}

object AdManager {
    fun showBanner(activity: Activity, container: ViewGroup, config: AdConfig) {
        container.removeAllViews()
        container.addView(TextView(activity).apply { text = "广告 · ${config.adPosition}" })
    }

    fun showSplash(splash: View, onEnd: () -> Unit) = splash.postDelayed({
        splash.visibility = View.GONE
        onEnd()
    }, 1000)
}

object AdCleaner {
    fun getInstance() = this
    fun clear() = Unit
}

object DialogHelper {
    fun showFlowDialog(activity: Activity, id: Int, onConfirm: () -> Unit = {}, onCancel: () -> Unit = {}) {
        AlertDialog.Builder(activity).setMessage("广告 · 信息流 $id").setCancelable(false)
            .setPositiveButton("查看") { _, _ -> onConfirm() }
            .setNegativeButton("关闭") { _, _ -> onCancel() }.show()
    }
}

interface RewardAdCallback {
    fun onProgress(progress: Float, msg: String)
    fun onError(msg: String)
}

class RewardAdRequest(activity: Activity, val type: Int) {
    var adType = 0
        private set
    var listener: RewardAdCallback? = null
        private set

    fun setParams(adType: Int, extra: String, scene: String) {
        this.adType = adType
    }

    fun setCallback(callback: RewardAdCallback) {
        listener = callback
    }

    fun build() = this
}

class RewardAdListener(private val request: RewardAdRequest) {
    fun onReward() = EventBus.getDefault().post(RewardEvent(request.type, request.adType))
    fun onError(msg: String) = request.listener?.onError(msg)
}

object RewardVideoUtils {
    fun showRewardVideo(activity: Activity, param: RewardVideoParam) {
        if (!activity.isFinishing) EventBus.getDefault().post(DpRewardEven(param.position, "0"))
    }
}
