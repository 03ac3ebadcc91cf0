/*
 * List adapters for the drama feed and the coin withdrawal options. Both bind text only, and the
 * coin adapter takes its highlight from each item's own selected flag.
 */
package com.brivalio.v.show.adapter

import android.app.Activity
import com.brivalio.v.show.R
import com.brivalio.v.show.model.DPDramaModel
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jingling.common.model.videoshow.RedPaperModel

class DPDramaVideoAdapter(activity: Activity?) : BaseMultiItemQuickAdapter<DPDramaModel, BaseViewHolder>() {
    init {
        // Type 11 marks the first drama of each page and type 10 the rest, as set in
        // DPDramaViewModel2; both currently use the same layout.
        addItemType(10, R.layout.item_dpdrama)
        addItemType(11, R.layout.item_dpdrama)
    }

    override fun convert(holder: BaseViewHolder, item: DPDramaModel) {
        val drama = item.drama() ?: return
        holder.setText(R.id.tvTitle, drama.title).setText(R.id.tvEpisode, "共${drama.total}集")
    }
}

class GoldCoinAdapter : BaseQuickAdapter<RedPaperModel.Result.LList.UserYb, BaseViewHolder>(R.layout.item_gold_coin) {
    override fun convert(holder: BaseViewHolder, item: RedPaperModel.Result.LList.UserYb) {
        holder.setText(R.id.tvMoney, "${item.money}元")
        // Selection lives in the model, so a caller must call setSelect and then notify the
        // adapter before the highlight changes.
        holder.itemView.isSelected = item.isSelect()
    }
}
