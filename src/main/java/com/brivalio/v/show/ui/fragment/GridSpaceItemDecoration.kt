/*
 * Adds an even 4 dp gap around every item, skipping the adapter's header rows.
 */
package com.brivalio.v.show.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

class GridSpaceItemDecoration(context: Context, private val adapter: BaseQuickAdapter<*, *>) : RecyclerView.ItemDecoration() {
    private val space = (4 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Positions below headerLayoutCount are headers and get no offset. With one header,
        // position 0 gets none and position 1 gets space on all four sides; at density 2.0 that
        // space is 8 px.
        if (parent.getChildAdapterPosition(view) >= adapter.headerLayoutCount) outRect.set(space, space, space, space)
    }
}
