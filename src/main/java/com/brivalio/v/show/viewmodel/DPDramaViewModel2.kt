/*
 * Holds the drama home page state as LiveData: home data, history, paged lists and pop-up
 * triggers. Paging goes through load, which checks the SDK, requests a page and posts a
 * DramaPageState. page remembers the last page loaded. refreshing, set by the page, blocks
 * load-more until a load finishes.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivalio.v.server.Server
import com.brivalio.v.show.model.DPDramaModel
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.bean.RedPacketBean
import com.jingling.common.bean.RtaTargetBean
import com.jingling.common.bean.drama.DramaHomeBean

/**
 * The result of one page load: success, whether it replaces the list (first page only), the items,
 * and whether more pages follow.
 */
class DramaPageState(
    private val success: Boolean, private val refresh: Boolean, private val items: List<DPDramaModel>, private val more: Boolean
) {
    fun isSuccess() = success
    fun isRefresh() = refresh
    fun list() = items
    fun hasMore() = more
}

class DPDramaViewModel2 : ViewModel() {
    val homeData = MutableLiveData<DramaHomeBean?>()
    val historyList = MutableLiveData<List<DPDrama>?>()
    val dramaPage = MutableLiveData<DramaPageState?>()
    val sdkInitResult = MutableLiveData<Boolean>()
    val rtaTarget = MutableLiveData<RtaTargetBean?>()
    val sevenDaySignIn = MutableLiveData<NewerSevenSignInBean?>()
    val newUserRedPacket = MutableLiveData<RedPacketBean?>()
    /**
     * Changes only on success, so a failed load-more retries the same next page.
     */
    private var page = 1
    /**
     * Cleared whenever any load completes or fails.
     */
    private var refreshing = false

    fun refreshHome() {
        homeData.value = Server.home()
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    fun loadFirstPage() {
        load(1)
        // The history fetch runs on its own, and the empty handler ignores its errors.
        DPSdk.factory().getDramaHistory(1, HISTORY_SIZE, callback({}) { dramas, _ -> historyList.value = dramas })
    }

    /** A load-more while a refresh is on its way is dropped, so pages are not appended to the old list. */
    fun loadDramaList() {
        // A dropped load-more is reported as failed with more set to true, so paging stays open
        // for later attempts.
        if (refreshing) dramaPage.value = DramaPageState(false, false, emptyList(), true) else load(page + 1)
    }

    private fun load(next: Int) {
        // The shared failure path clears refreshing and posts an empty failed state, marked as a
        // refresh when next is 1.
        val failed = {
            refreshing = false
            dramaPage.value = DramaPageState(false, next == 1, emptyList(), true)
        }
        // Without a started SDK no request is made; observers are told through sdkInitResult, and
        // then the failure path runs.
        if (!DPSdk.isStartSuccess()) {
            sdkInitResult.value = false
            return failed()
        }
        DPSdk.factory().requestAllDrama(next, PAGE_SIZE, callback(failed) { dramas, extra ->
            refreshing = false
            page = next
            // The first drama of each page is the wide card.
            val models = dramas.mapIndexed { i, drama -> DPDramaModel(drama, if (i == 0) 11 else 10) }
            // has_more must be exactly Boolean true; a missing key or any other value ends paging.
            dramaPage.value = DramaPageState(true, next == 1, models, extra?.get("has_more") == true)
        })
    }

    /**
     * Adapts two lambdas to the SDK callback; a null drama list becomes an empty one.
     */
    private fun callback(onError: () -> Unit, onSuccess: (List<DPDrama>, Map<String, Any>?) -> Unit) =
        object : IDPWidgetFactory.DramaCallback {
            override fun onError(code: Int, msg: String?) = onError()
            override fun onSuccess(dramas: List<DPDrama>?, extra: MutableMap<String, Any>?) = onSuccess(dramas.orEmpty(), extra)
        }

    fun requestSignPop() {
        sevenDaySignIn.value = Server.signInInfo()
    }

    fun checkRtaWithdraw() {
        rtaTarget.value = Server.rtaCheck()
    }

    fun onRewardGranted() {
        newUserRedPacket.value = Server.newUserPacket()
    }

    companion object {
        /**
         * 8 dramas per page and 10 history items per request.
         */
        const val PAGE_SIZE = 8
        const val HISTORY_SIZE = 10
    }
}
