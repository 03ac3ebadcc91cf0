/*
 * Delivers both reward reports and episode unlock results from the server through the same
 * LiveData.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivalio.v.server.Server
import com.jingling.common.bean.drama.DramaRedBean
import unnamed.ToastUtils

class DramaRedViewModel : ViewModel() {
    private val unlockResult = MutableLiveData<DramaRedBean?>()

    fun unlockResult() = unlockResult

    fun reportReward(type: String, ratio: String, gold: String, adEcpm: String, extra: String) {
        // Only adEcpm is passed to the server.
        unlockResult.value = Server.reportReward(adEcpm)
    }

    fun unlockDrama(type: String, adEcpm: String, redId: String, extra: String, dramaId: String, episodes: String) {
        // A null answer shows a toast and leaves unlockResult unchanged. dramaId must parse as a
        // Long, or toLong throws NumberFormatException.
        unlockResult.value = Server.unlockDrama(adEcpm, redId, dramaId.toLong(), episodes) ?: return ToastUtils.show("解锁失败")
    }
}
