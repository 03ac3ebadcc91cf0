/*
 * Shows watch history as a horizontal strip of fixed-width cards. The view owns its adapter and
 * gets its data only through setList. Item clicks are passed to a listener set from outside,
 * together with the drama and its position.
 */
package com.brivalio.reward.show.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.bytedance.sdk.dp.DPDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The default cardWidth of 0 leaves each item at its layout width; a positive value overrides the
 * width in pixels.
 */
class DramaHistoryAdapter(private val cardWidth: Int = 0) : BaseQuickAdapter<DPDrama, BaseViewHolder>(R.layout.item_dpdrama) {
    override fun convert(holder: BaseViewHolder, item: DPDrama) {
        if (cardWidth > 0) holder.itemView.layoutParams.width = cardWidth
        // The episode line shows the drama's index field as the episode reached.
        holder.setText(R.id.tvTitle, item.title).setText(R.id.tvEpisode, "看到第${item.index}集")
    }
}

class DramaHistoryRecycerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    interface OnPlayListener {
        fun onPlay(item: DPDrama, index: Int)
    }

    /**
     * 120 dp turned into pixels: at density 3.0 the cards are 360 px wide.
     */
    private val historyAdapter = DramaHistoryAdapter((120 * resources.displayMetrics.density).toInt())
    private var playListener: OnPlayListener? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = historyAdapter
        // Clicks made before a listener is set are dropped by the safe call.
        historyAdapter.setOnItemClickListener { _, _, position -> playListener?.onPlay(historyAdapter.getItem(position), position) }
    }

    fun setList(list: MutableList<DPDrama>) = historyAdapter.setList(list)

    fun setOnDpdrameItemPlayListener(listener: OnPlayListener) {
        playListener = listener
    }
}
