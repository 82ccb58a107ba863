package ua.ralsalia.oratory.util

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * A grid with as many columns of columnWidthPx as the width inside the paddings holds, at least
 * one. The count is worked out again whenever the width changes, e.g. on rotation.
 */
class GridAutofitLayoutManager(context: Context, private val columnWidthPx: Int) : GridLayoutManager(context, 1) {

    private var lastWidth = 0

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (width > 0 && width != lastWidth) {
            lastWidth = width
            spanCount = Math.max(1, (width - paddingLeft - paddingRight) / columnWidthPx)
        }
        super.onLayoutChildren(recycler, state)
    }
}
