/*
 * Wraps an inflated layout holding a scrolling text view and a text switcher, and forwards theme,
 * size, speed, font, play state and listeners to that scrolling view. The constructor inflates the
 * layout, applies the white theme and wires the paste button to pasteBtnClickListener. setText
 * then fills the text, flips the switcher and sets filled.
 */
package ua.ralsalia.oratory.flow.widget.view.page

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.text_page_view.view.*
import ua.ralsalia.oratory.R

class TextPageViewKt @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val inflater: LayoutInflater? by lazy { LayoutInflater.from(context) }
    
    /**
     * Set to true by setText and never reset in this class.
     */
    var filled = false

    var pasteBtnClickListener: (() -> Unit)? = null
    
    init {
        // Inflates into this FrameLayout first, because every later use of scroll_text or
        // btn_paste depends on the inflated views.
        inflater?.inflate(R.layout.text_page_view, this)
        
        setTheme("WHITE")

        btn_paste.setOnClickListener {
            pasteBtnClickListener?.invoke()
        }
    }


    fun setTheme(theme: String?) {

        // Only "WHITE" and "DARK" change the colour; null or any other string leaves the current
        // colour as it is.
        when (theme) {
            "WHITE" -> scroll_text.setTextColor(ContextCompat.getColor(context, R.color.header_color))
            "DARK" -> scroll_text.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    fun enableInfiniteScroll(enable: Boolean) {
        scroll_text.setInfiniteScroll(enable)
    }

    fun setSize(sizePx: Float) {
        // Scales the argument by screen density before applying it as pixels, so 10 on a density
        // of 2.0 becomes 20 px.
        scroll_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx * resources.displayMetrics.density)
    }

    fun setSizeRangeForMarquee(minTextSize: Int, maxTextSize: Int) {
        scroll_text.setSizeRange(minTextSize, maxTextSize)
    }

    fun setSpeed(speed: Float) {
        scroll_text.speed = speed
    }

    fun play(play:Boolean){
        if (play){
            scroll_text.startAutoScrolling()
        } else {
            scroll_text.stopAutoScrolling()
        }
    }

    /**
     * Enables pinch Text Resizing for given view according to provided params
     *
     * @param enable  - enable or not
     */
    fun enablePinchTextResizing(enable: Boolean) {
        scroll_text.pinchTextResizingEnabled = enable
    }

    /**
     * Set callback called on new text size after resizing
     *
     * @param callback  - callback to notify after resizing
     */
    fun setResizeCallback(callback: Handler.Callback) {
        scroll_text.setResizeCallback(callback)
    }

    fun setText(text: String) {
        scroll_text.text = text
        // Advances the switcher by one child on each call.
        text_switcher.showNext()
        filled = true
    }

    fun getTextSize() : Int = scroll_text.textSize.toInt()

    fun isScrolling() : Boolean = scroll_text.isScrollingStarted()

    /**
     * Scales by ten and truncates, so a speed of 1.25 reports 12.
     */
    fun getTextSpeed() : Int = (scroll_text.getSpeed() * 10).toInt()

    fun setOnScrollStopListener(listener: () -> Unit) {
        scroll_text.setStopScrollListener(Handler.Callback {
            listener.invoke()
            // Returning false tells the Handler callback contract that the message was not fully
            // handled.
            return@Callback false
        })
    }

    fun setFont(font: Typeface?) {
        // A null typeface is ignored and the current one is kept.
        if (font != null) {
            scroll_text.typeface = font
        }
    }
}
