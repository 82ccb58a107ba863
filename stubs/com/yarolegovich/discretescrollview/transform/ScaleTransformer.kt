// Stand-in for the DiscreteScrollView library's ScaleTransformer and Pivot (not served): scales a
// page by its distance from the pager's centre, around the chosen pivot.
package com.yarolegovich.discretescrollview.transform

import android.view.View

class Pivot {
    enum class X(private val fraction: Float) {
        CENTER(0.5f);

        fun setOn(view: View) {
            view.pivotX = view.width * fraction
        }
    }

    enum class Y(private val fraction: Float) {
        CENTER(0.5f), BOTTOM(1f);

        fun setOn(view: View) {
            view.pivotY = view.height * fraction
        }
    }
}

class ScaleTransformer private constructor(
        private val maxScale: Float,
        private val minScale: Float,
        private val pivotX: Pivot.X,
        private val pivotY: Pivot.Y) {

    /** [position] is the offset from the centre in pages, -1..1: max scale at 0, min at ±1. */
    fun transformItem(item: View, position: Float) {
        pivotX.setOn(item)
        pivotY.setOn(item)
        val scale = maxScale - (maxScale - minScale) * Math.abs(position)
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var maxScale = 1f
        private var minScale = 0.8f
        private var pivotX = Pivot.X.CENTER
        private var pivotY = Pivot.Y.CENTER

        fun setMaxScale(scale: Float) = apply { maxScale = scale }
        fun setMinScale(scale: Float) = apply { minScale = scale }
        fun setPivotX(pivot: Pivot.X) = apply { pivotX = pivot }
        fun setPivotY(pivot: Pivot.Y) = apply { pivotY = pivot }
        fun build() = ScaleTransformer(maxScale, minScale, pivotX, pivotY)
    }
}
