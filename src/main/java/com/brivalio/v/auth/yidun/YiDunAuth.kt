/*
 * Wraps QuickLogin: the number is prefetched first, then a one-pass login runs. The resulting
 * tokens are published on the shared app view model rather than returned.
 */
package com.brivalio.v.auth.yidun

import android.app.Activity
import com.jingling.common.app.YiDunAuthEvent
import com.jingling.common.app.appVm
import unnamed.QuickLogin

/** Phone one-tap verification: `startAuth` pre-fetches the number (and shows the login when asked). */
class YiDunAuth private constructor() {
    fun startAuth(activity: Activity, showWhenReady: Boolean) = QuickLogin.prefetch(activity) {
        if (showWhenReady) showAuthDialog(activity)
    }

    /**
     * Nothing is returned here; observers of appVm().yiDunAuthEvent receive the token pair.
     */
    fun showAuthDialog(activity: Activity) = QuickLogin.onePass(activity) { token, accessToken ->
        appVm().yiDunAuthEvent.value = YiDunAuthEvent(token, accessToken)
    }

    companion object {
        val instance = YiDunAuth()
    }
}
