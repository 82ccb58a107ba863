/*
 * Inflates the minimized widget layout into a clickable frame and hands each non-null touch event
 * to an optional listener.
 */
package ua.ralsalia.oratory.flow.widget.button

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import ua.ralsalia.oratory.R

class MinimizedWidgetViewKt constructor(context: Context) : FrameLayout(context) {

    var touchListener: ((MotionEvent) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.minimized_widget, this)
        isClickable = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The listener sees the event before normal handling and cannot consume it.
        event?.apply { touchListener?.invoke(this) }
        return super.onTouchEvent(event)
    }
}
