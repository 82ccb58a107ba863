// Stand-in for the DiscreteScrollView library (not served): a horizontal RecyclerView pager that
// settles one page at a time and applies its item transformer to the children while scrolling.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RecyclerView(context, attrs) {

    private var itemTransformer: ScaleTransformer? = null
    private val snapHelper = PagerSnapHelper()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
        clipToPadding = false
    }

    fun setItemTransformer(transformer: ScaleTransformer) {
        itemTransformer = transformer
        applyItemTransformer()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Pages are laid out afresh for the new width, and onLayout centres them again.
        setPadding(0, paddingTop, 0, paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Side padding of half the free width lets the first and last page settle in the centre.
        if (childCount > 0) {
            val side = (width - getChildAt(0).width) / 2
            if (side >= 0 && side != paddingLeft) {
                val centred = getChildAdapterPosition(snapHelper.findSnapView(layoutManager)!!)
                setPadding(side, paddingTop, side, paddingBottom)
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(centred, 0)
                super.onLayout(changed, l, t, r, b)
            }
        }
        applyItemTransformer()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyItemTransformer()
    }

    /** Gives each child its offset from the centre in child widths: 0 centred, -1/1 a page away. */
    private fun applyItemTransformer() {
        val transformer = itemTransformer ?: return
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.width == 0) continue
            val childCentre = (child.left + child.right) / 2f
            transformer.transformItem(child, ((childCentre - centre) / child.width).coerceIn(-1f, 1f))
        }
    }
}
