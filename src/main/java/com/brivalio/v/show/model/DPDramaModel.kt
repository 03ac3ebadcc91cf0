/*
 * Pairs a drama with its item type for the multi-type feed adapter: 11 for the first item of a
 * page, 10 for the rest.
 */
package com.brivalio.v.show.model

import com.bytedance.sdk.dp.DPDrama
import com.chad.library.adapter.base.entity.MultiItemEntity

class DPDramaModel(private val drama: DPDrama, override val itemType: Int) : MultiItemEntity {
    fun drama(): DPDrama? = drama
}
