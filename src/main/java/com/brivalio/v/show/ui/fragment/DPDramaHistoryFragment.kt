/*
 * Shows watch history in a three-column grid and reloads it from the SDK on every resume. Tapping
 * an item opens DPDramaDetailFragment in a host activity, with the drama passed as JSON.
 */
package com.brivalio.v.show.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.reward.show.ui.view.DramaHistoryAdapter
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.ToastUtils

class DPDramaHistoryFragment : Fragment() {
    /**
     * The card width is 0, so items keep their layout width inside the grid cells.
     */
    private val historyAdapter = DramaHistoryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = historyAdapter
            historyAdapter.setOnItemClickListener { _, _, position ->
                BaseReplaceFragmentActivity.start(
                    DPDramaDetailFragment(), requireActivity(),
                    bundleOf("key_drama" to GsonUtils.toJson(historyAdapter.getItem(position))), null
                )
            }
        }

    override fun onResume() {
        super.onResume()
        // Page 1, up to 100 items, fetched on every resume, so progress changed on the detail
        // screen shows on return.
        DPSdk.factory().getDramaHistory(1, 100, object : IDPWidgetFactory.DramaCallback {
            // On error the current list stays as it is and a toast shows msg.
            override fun onError(code: Int, msg: String?) = ToastUtils.show("加载失败：$msg")
            override fun onSuccess(dramas: List<DPDrama>?, extra: MutableMap<String, Any>?) = historyAdapter.setList(dramas)
        })
    }
}
