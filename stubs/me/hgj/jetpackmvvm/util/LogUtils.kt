// Stand-in for JetpackMvvm (not served): debug log.
package me.hgj.jetpackmvvm.util

import android.util.Log

object LogUtils {
    /**
     * This always logs, whereas JetpackMvvm's debugInfo logs only while its log switch is on.
     */
    fun debugInfo(msg: String) = Log.d("JetpackMvvm", msg)
}
