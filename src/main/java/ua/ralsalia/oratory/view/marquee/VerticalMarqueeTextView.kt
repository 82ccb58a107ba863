package ua.ralsalia.oratory.view.marquee

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * A text view that scrolls its text upward by itself: every 16 ms, about a frame, a step as long
 * as the time passed.
 *
 * scrollY is the scroll position: 0 shows the text from its first line, -height puts the text just
 * below the bottom edge, and the text has passed once scrollY reaches the end of the text. There
 * scrolling stops and the stop listener is told, or, with infinite scroll, the text starts again
 * from below.
 */
class VerticalMarqueeTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Tens of dp per second: 2.5 moves the text 25 dp a second. setSpeed(Int) takes the 0..100
     * setting, so 25 gives 2.5.
     */
    @get:JvmName("speedValue")
    var speed = 0f

    /**
     * While on, a pinch changes the text size within setSizeRange and reports the new size.
     */
    var pinchTextResizingEnabled = false

    private var scrolling = false
    private var infiniteScroll = false
    private var stopScrollListener: Handler.Callback? = null
    private var resizeCallback: Handler.Callback? = null
    private var minTextSize = 0
    private var maxTextSize = Int.MAX_VALUE
    private var lastFrameTime = 0L
    // The fraction of a pixel left over from the previous frames.
    private var pendingPixels = 0f

    private val frame = object : Runnable {
        override fun run() {
            if (!scrolling) return
            val now = SystemClock.uptimeMillis()
            pendingPixels += speed * 10 * resources.displayMetrics.density * (now - lastFrameTime) / 1000f
            lastFrameTime = now
            val step = pendingPixels.toInt()
            pendingPixels -= step
            val y = scrollY + step
            if (y < textEnd()) {
                scrollTo(scrollX, y)
            } else if (infiniteScroll) {
                scrollTo(scrollX, -height)
            } else {
                scrollTo(scrollX, textEnd())
                stopAutoScrolling()
                stopScrollListener?.handleMessage(Message.obtain())
                return
            }
            postDelayed(this, FRAME_MS)
        }
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val size = (textSize * detector.scaleFactor).coerceIn(minTextSize.toFloat(), maxTextSize.toFloat())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // arg1 carries the new text size in pixels.
            resizeCallback?.handleMessage(Message.obtain().apply { arg1 = textSize.toInt() })
        }
    })

    /**
     * Where the text has passed the top edge: its last line is above the view.
     */
    private fun textEnd() = totalPaddingTop + (layout?.height ?: 0)

    fun getSpeed(): Float = speed

    fun setSpeed(speed: Int) {
        this.speed = speed / 10f
    }

    /**
     * The size in pixels, as the text size setting is kept.
     */
    fun setSizeOfText(size: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    /**
     * Pixels, the bounds of a pinch.
     */
    fun setSizeRange(min: Int, max: Int) {
        minTextSize = min
        maxTextSize = max
    }

    fun setResizeCallback(callback: Handler.Callback) {
        resizeCallback = callback
    }

    fun setStopScrollListener(listener: Handler.Callback) {
        stopScrollListener = listener
    }

    fun setInfiniteScroll(infinite: Boolean) {
        infiniteScroll = infinite
    }

    fun scrollToPosition(position: Int) {
        scrollTo(scrollX, position)
    }

    /**
     * Text that has already passed starts again from below.
     */
    fun startAutoScrolling() {
        if (scrolling) return
        if (scrollY >= textEnd()) scrollTo(scrollX, -height)
        scrolling = true
        lastFrameTime = SystemClock.uptimeMillis()
        postDelayed(frame, FRAME_MS)
    }

    fun stopAutoScrolling() {
        scrolling = false
        removeCallbacks(frame)
    }

    fun isScrollingStarted() = scrolling

    /**
     * TextView puts its text back at the top when it measures it, or lays it out anew, and it
     * needs no scrolling; the marquee keeps its own scroll position.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val y = scrollY
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        scrollTo(scrollX, y)
    }

    override fun onPreDraw(): Boolean {
        val y = scrollY
        val result = super.onPreDraw()
        scrollTo(scrollX, y)
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pinchTextResizingEnabled) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        return true
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}
