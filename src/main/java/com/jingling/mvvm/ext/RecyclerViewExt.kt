/*
 * Sets a grid layout manager, an adapter and the nested-scroll flag on a RecyclerView in one call,
 * and returns that view.
 */
package com.jingling.mvvm.ext

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setGridAdapter(
    layoutManager: GridLayoutManager, adapter: RecyclerView.Adapter<*>, nestedScroll: Boolean
) = apply {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = nestedScroll
}
