/*
 * A floating Android widget view that inflates the oratory_widget layout, turns button, seek bar
 * and touch input into calls on a WidgetViewContractKt.Presenter, and exposes setters the
 * presenter calls back to drive a VerticalMarqueeTextView, a config panel and the widget's size. A
 * presenter must be attached through addPresenter before input arrives, since most listeners
 * dereference it with !!. The demo flag makes most controls ignore input, while the config done
 * and cancel buttons still act. The parent size is cached in sizeOfParent until refreshParentSize
 * clears it, and destroy cancels the signal, unsubscribes the presenter and quits the font thread.
 */
package ua.ralsalia.oratory.flow.widget.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.HandlerThread
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import android.widget.ViewSwitcher

import io.reactivex.Flowable

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.oratory_widget.view.*

import ua.ralsalia.oratory.FontQuery
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.view.marquee.VerticalMarqueeTextView

class WidgetView : FrameLayout, WidgetViewContractKt.View {

    /**
     * NONE makes openConfigPanel show child 0 of panel_switcher with pinch resizing off; any other
     * value shows child 1 with pinch resizing on.
     */
    enum class ConfigType {
        NONE,
        Size,
        Speed
    }

    companion object {
        /**
         * Uses the one-argument constructor, which attaches no presenter, so addPresenter here is
         * the only wiring; it also calls subscribe before the view is returned.
         */
        fun getInstance(context: Context, presenter:WidgetViewContractKt.Presenter):WidgetView {
            val view =  WidgetView(context)
            view.addPresenter(presenter)
            return view
        }
    }


    /**
     * Its Boolean result becomes the return value of the widget_bar touch listener; when it is
     * null the event is reported as not handled.
     */
    var circleTouchListener: ((event: MotionEvent) -> Boolean)? = null
    /**
     * Invoked for every touch on the right resize handle outside demo mode, before the presenter
     * receives the same event.
     */
    var resizeRightTouchListener: ((event: MotionEvent) -> Unit)? = null
    var resizeLeftTouchListener: ((event: MotionEvent) -> Unit)? = null
    var minimizeClickListener: (() -> Unit)? = null
    var maximizeClickListener: (() -> Unit)? = null
    var closeClickListener: (() -> Unit)? = null
    /**
     * Cached parent size; null means getParentSize will read the parent again.
     */
    var sizeOfParent: Size? = null

    /**
     * Reads the parent's size at once and also posts a second read, so a call made before layout,
     * when width and height can still be 0, is replaced by the real size after the pending layout
     * pass.
     */
    override fun getParentSize(): Size {
        if (sizeOfParent == null) {
            val parent = parent as View
            parent.post {
                sizeOfParent = Size(parent.width, parent.height)
            }
            sizeOfParent = Size(parent.width, parent.height)
        }
        return sizeOfParent as Size
    }

    /**
     * When true, close, minimize, maximize, resize, bar drag, play, speed and size controls ignore
     * input.
     */
    var demo = false

    /**
     * Swaps the maximize icon and hides the right resize handle while maximized; INVISIBLE keeps
     * the handle's space in the layout.
     */
    var maximized by Delegates.observable(false) { _, _, new ->
        btn_maximize.setImageResource(if (new) R.drawable.ic_arrow_collapse else R.drawable.ic_arrow_expand)
        btn_resize_right.visibility = if (new) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Order matters: the presenter is stored first, so anything subscribe triggers can already
     * reach this view through setView.
     */
    override fun addPresenter(presenter: WidgetViewContractKt.Presenter) {
        this.presenter = presenter
        presenter.setView(this)
        presenter.subscribe()
    }

    /**
     * Set in initUI to a Handler on the "fonts" thread; destroy quits its looper, which ends that
     * thread.
     */
    private var fontHandler: Handler? = null

    var presenter: WidgetViewContractKt.Presenter? = null

    override fun loadFont(query: FontQuery) {
    }

    /**
     * Used by getInstance(), which sets the presenter with addPresenter() right after creating the view.
     */
    constructor(context: Context) : super(context)

    /**
     * only needed when you create the widget view in xml, otherwise there is no reason to use it, use another constructor instead
     * @see WidgetView#constructor(context: Context)
     */
    constructor(context: Context?, attributeSet: AttributeSet) : super(context, attributeSet) {
        // Inflated from XML there is no way to pass a presenter, so a WidgetViewPresenterKt is
        // created and subscribed here.
        this.addPresenter(WidgetViewPresenterKt())
    }

    /**
     * The field is marked as needing API 16, and destroy checks the SDK version before cancelling
     * it.
     */
    @RequiresApi(16)
    private val cancellationSignal = CancellationSignal()

    override fun initUI() {
        // Passing this as root attaches the inflated children to this FrameLayout, which lets the
        // synthetic ids such as btn_close resolve.
        LayoutInflater.from(context).inflate(R.layout.oratory_widget, this)
        this.isDrawingCacheEnabled=true
        val thread = HandlerThread("fonts")
        thread.start()
        fontHandler = Handler(thread.looper)

        findViewById<SeekBar>(R.id.seek_config).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Raw progress is forwarded unshifted, so the presenter gets the offset from
                // range.first; the fromUser flag is ignored, so progress set by
                // setupConfigPanelSeekBar is forwarded too.
                presenter!!.seekBarProgressChanged(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })

        btn_close.setOnClickListener {
            if (!demo) closeClickListener?.invoke()
        }

        btn_minimize.setOnClickListener {
            if (!demo) {
                // Scrolling is stopped through the presenter before the minimize listener runs.
                presenter?.scrollStopped()
                minimizeClickListener?.invoke()
            }
        }

        btn_maximize.setOnClickListener {
            if (!demo) maximizeClickListener?.invoke()
        }


        // Raw screen coordinates are used so the values do not shift as the widget moves or
        // resizes under the finger; returning true on ACTION_DOWN is what keeps the MOVE and UP
        // events coming.
        btn_resize_right.setOnTouchListener { _, event ->
            if (!demo) {
                val x = event.rawX
                val y = event.rawY

                resizeRightTouchListener?.invoke(event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        Log.i("Resize", "Down")
                        presenter!!.resizeActionDown(x, y)
                        return@setOnTouchListener true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        Log.i("Resize", "Move")
                        presenter!!.resizeActionMove(x, y)
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP -> {
                        Log.i("Resize", "Up")
                        presenter!!.resizeActionUp(x, y)
                        return@setOnTouchListener true
                    }
                }
            }
            // Reached in demo mode and for actions like ACTION_CANCEL, which the presenter never
            // receives.
            false
        }

        findViewById<RelativeLayout>(R.id.widget_bar).setOnTouchListener { _, event ->
            if (!demo) circleTouchListener?.invoke(event) ?: false
            else false
        }

        btn_play.setOnClickListener {
            if (!demo) presenter!!.playPauseBtnClicked()
        }

        btn_text_speed.setOnClickListener {
            if (!demo) presenter!!.speedBtnClicked()
        }

        btn_text_size.setOnClickListener {
            if (!demo) presenter!!.sizeBtnClicked()
        }

        // Done and cancel have no demo check, unlike the other buttons.
        btn_done.setOnClickListener {
            presenter!!.doneConfigBtnClicked()
        }

        btn_cancel.setOnClickListener {
            presenter!!.cancelConfigBtnClicked()
        }

        // The marquee reports the end of scrolling through this callback; returning false marks
        // the message as not handled.
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setStopScrollListener(Handler.Callback {
            presenter!!.scrollStopped()
            return@Callback false
        })

        // The widget starts hidden, so whatever displays it must set visibility later.
        visibility = View.INVISIBLE
    }

    override fun getMarqueeHeight(): Int {
        return findViewById<VerticalMarqueeTextView>(R.id.marquee).height
    }

    override fun openConfigPanel(type: ConfigType) {
        // Child 0 is the normal bar and child 1 the config panel, matching ConfigType as described
        // above.
        panel_switcher.displayedChild = if (type == ConfigType.NONE) 0 else 1
        enablePinchTextResizing(type != ConfigType.NONE)
        when (type) {
            ConfigType.Size -> {
                panel_icon.setImageResource(R.drawable.ic_format_size_black_24dp)
            }

            ConfigType.Speed -> {
                panel_icon.setImageResource(R.drawable.ic_directions_run_black_24dp)
            }
            else -> {}
        }
    }

    override fun showClipboardIsEmptyMessage() {
        Toast.makeText(context, R.string.nothing_to_paste, Toast.LENGTH_SHORT).show()
    }

    override fun pasteTextInCurrentPage(text: String) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setText(text)
    }

    override fun changeSizeOfText(newSize: Int) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setSizeOfText(newSize)
    }

    override fun setFont(font: Typeface) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setTypeface(font)
    }

    override fun changeSpeedOfText(newSpeed: Int) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setSpeed(newSpeed)
    }

    override fun setupConfigPanelSeekBar(range: IntRange, progress: Int) {
        // SeekBar always starts at 0, so max is the width of the range and the position is the
        // value less range.first: a range of 10..50 gives max 40, and 30 shows at 20.
        findViewById<SeekBar>(R.id.seek_config).max = range.last - range.first
        findViewById<SeekBar>(R.id.seek_config).progress = progress - range.first
    }

    override fun setScrollPosition(scrollPosition: Int) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).scrollToPosition(scrollPosition)
    }

    override fun playText(play: Boolean) {
        if(play){
            findViewById<VerticalMarqueeTextView>(R.id.marquee).startAutoScrolling()
        }
        else {
            findViewById<VerticalMarqueeTextView>(R.id.marquee).stopAutoScrolling()
        }


    }

    /**
     * The Flowable emits once, right after visibility has changed, so a subscriber can chain work
     * after the switch.
     */
    override fun showPanel(show: Boolean): Flowable<Any> {
        findViewById<ViewSwitcher>(R.id.panel_switcher).visibility = if (show) View.VISIBLE else View.INVISIBLE
        return Flowable.just(true)
    }

    override fun getCurrentScrollPosition(): Int {
        // The marquee's scrollY is the value setScrollPosition takes back.
        return findViewById<VerticalMarqueeTextView>(R.id.marquee).scrollY
    }

    override fun enableInfiniteScroll(enable: Boolean) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setInfiniteScroll(enable)
    }

    override fun enablePinchTextResizing(enable: Boolean) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).pinchTextResizingEnabled = enable
    }

    override fun changeConfigPanelIconToSize() {
        findViewById<AppCompatImageView>(R.id.panel_icon).setImageResource(R.drawable.ic_format_size_black_24dp)
        // Only the size icon gets this padding, and changeConfigPanelIconToSpeed leaves the
        // padding as it was.
        val padding = this.resources.getDimensionPixelSize(R.dimen.widget_bar_icon_padding)
        findViewById<AppCompatImageView>(R.id.panel_icon).setPadding(padding, padding, padding, padding)
    }

    override fun changeConfigPanelIconToSpeed() {
        findViewById<AppCompatImageView>(R.id.panel_icon).setImageResource(R.drawable.ic_directions_run_black_24dp)
    }

    override fun changePlayPauseState(play: Boolean) {
        if (!play) {
            findViewById<AppCompatImageView>(R.id.btn_play).setImageResource(R.drawable.ic_play_arrow_black_24dp)
        } else {
            findViewById<AppCompatImageView>(R.id.btn_play).setImageResource(R.drawable.ic_pause_black_24dp)
        }
    }

    /**
     * Float sizes are truncated toward zero, so 120.9 becomes 120, and unlike setSize the
     * presenter is not notified.
     */
    override fun changeSize(width: Float, height: Float) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.widget_root).layoutParams
        layoutParams.width = width.toInt()
        layoutParams.height = height.toInt()
        findViewById<ConstraintLayout>(R.id.widget_root).layoutParams = layoutParams
    }

    override fun getMeasuredSize(): Size {
        return Size(this.measuredWidth, this.measuredHeight)
    }

    /**
     * After the new layout params are applied, the presenter is told through sizeChanged.
     */
    override fun setSize(width: Int, height: Int) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.widget_root).layoutParams
        layoutParams.width = width
        layoutParams.height = height
        findViewById<ConstraintLayout>(R.id.widget_root).layoutParams = layoutParams
        presenter!!.sizeChanged()
    }

    /**
     * Whether scrolling stops is left to the presenter.
     */
    fun stopScrollIfNeeded() {
        presenter!!.stopScrollRequested()
    }

    /**
     * Clears the cache so getParentSize reads the parent again and posts a new deferred read.
     */
    override fun refreshParentSize() {
        sizeOfParent = null
        this.getParentSize()
    }

    fun destroy() {
        // The version check keeps cancel from running below Jelly Bean, where CancellationSignal
        // is not available.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && !cancellationSignal.isCanceled){
            cancellationSignal.cancel()
        }
        presenter!!.unsubscribe()
        fontHandler?.looper?.quit()
    }

    /**
     * Start text goes through the presenter instead of straight to the marquee, as the setText doc
     * asks.
     */
    fun putStartText(text: String) {
        presenter!!.startTextReceived(text)
    }

    /**
     * sets opacity of the widget background, which is color with alpha. Color can be set only by theme if needed,
     * but opacity can be accessed from the widget. [opacity] must be inserted from 0 to 255
     * (255 means pure color, 0 means 100% transparent widget background)
     * @see #setOpacityInPercents(int)
     */
    override fun setOpacity(opacity: Int) {
        val background = findViewById<ConstraintLayout>(R.id.widget_root).background
        background.alpha=opacity //alpha must be set from 0 to 255
    }


    /**
     * Percent is scaled by 2.55 and truncated, so 50 gives alpha 127.
     */
    fun setOpacityInPercents(opacity: Int) {
        val background = findViewById<ConstraintLayout>(R.id.widget_root).background
        background.alpha = fromPercentsTo255(opacity)
    }

    private fun fromPercentsTo255(percent:Int):Int{
        return (percent*2.55f).toInt()
    }

    /**
     * sets theme which include color of the widget's background and color of the widget's text
     * @param theme theme to use
     */
    fun setTheme(theme: Theme) {
        // The cast needs widget_root's background to be a GradientDrawable; SRC_IN paints the
        // theme color only where the shape already draws, so its outline and any alpha set through
        // setOpacity stay as they were.
        val background = findViewById<ConstraintLayout>(R.id.widget_root).background as GradientDrawable
        background.setColorFilter(ContextCompat.getColor(context, theme.backgroundColorId), PorterDuff.Mode.SRC_IN)
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setTextColor(ContextCompat.getColor(context, theme.textColorId))
    }

    fun pasteDemoText() {
        // The flag is set before presenter.demo runs, so input is already blocked while the demo
        // text is shown.
        demo = true
        presenter!!.demo()
    }

    /**
     * Sets text to the widget. Call ONLY {@link WidgetView#putStartText(String)}
     * NEVER USE IT
     */
    fun setText(text: String) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setText(text)
    }

    fun setInfiniteScroll(enable:Boolean) {
        findViewById<VerticalMarqueeTextView>(R.id.marquee).setInfiniteScroll(enable)
    }

    fun setLeftSide(left:Boolean) {
    }

}
