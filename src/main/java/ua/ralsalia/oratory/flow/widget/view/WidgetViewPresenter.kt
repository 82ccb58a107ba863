/*
 * Presents a resizable scrolling-text widget. It reads text size, speed and opacity from the
 * preferences repo, pushes them to the attached view, and turns button, seek-bar and resize-touch
 * callbacks into view calls. Observable delegates on the text size, speed, play state and config
 * type do most of the work, so assigning any of them immediately updates the view. setView must
 * run before subscribe and before any resize callback, because several paths dereference the view
 * with !!. Repository event listeners start when the presenter is constructed, join the disposable
 * set on subscribe, and are disposed by unsubscribe together with the premium observer.
 */
package ua.ralsalia.oratory.flow.widget.view

import android.arch.lifecycle.Observer
import android.util.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.properties.Delegates

import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.FontChangedEvent
import ua.ralsalia.oratory.FontQuery
import ua.ralsalia.oratory.OpacityChangedEvent
import ua.ralsalia.oratory.PremiumOwnedEvent
import ua.ralsalia.oratory.ThemeChangedEvent
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import ua.ralsalia.oratory.core.repositories.SystemRepo

class WidgetViewPresenterKt : WidgetViewContractKt.Presenter {

    /**
     * Scroll offset saved when the speed preview starts paused text, and restored when the preview
     * ends.
     */
    internal var scrollPositionBeforePreview: Int = 0

    /**
     * Read fresh from the view on every access; throws if no view has been set.
     */
    private val currentSize: Size
        get() {
            return view!!.getMeasuredSize()
        }

    /**
     * Start-of-gesture size and touch point, recorded by resizeActionDown; resizeActionMove adds
     * the finger's offset from that point to this size.
     */
    private var heightBeforeResize: Int = 0
    private var initTouchX: Float = 0f
    private var initTouchY: Float = 0f
    private var widthBeforeResize: Int = 0

    private val subscriptions: CompositeDisposable by lazy { CompositeDisposable() }
    private val events: EventsRepo by lazy { EventsRepo }
    private val resources: ResourcesRepo = ResourcesRepo
    private val preferences: PreferencesRepo = PreferencesRepo
    private val system: SystemRepo = SystemRepo

    private var fontChangedListener: Disposable = events.listen(FontChangedEvent::class.java).subscribe {
    }
    /**
     * Opacity is stored as a percentage and converted to the 0–255 range before it reaches the
     * view; the theme listener below reapplies the same opacity.
     */
    private var opacityChangedListener: Disposable = events.listen(OpacityChangedEvent::class.java)
            .subscribe {
                view?.setOpacity(fromPercentsTo255(preferences.opacity))
            }
    private var themeChangedListener: Disposable = events.listen(ThemeChangedEvent::class.java)
            .subscribe {
                view?.setOpacity(fromPercentsTo255(preferences.opacity))
            }
    /**
     * Losing premium resets opacity and theme to the standard values from resources.
     */
    private var premiumOwnedListener: Disposable = events.listen(PremiumOwnedEvent::class.java)
            .subscribe { event ->
                if (!event.owned) {
                    applyStandardPrefs()
                }
            }

    private var view: WidgetViewContractKt.View? = null

    /**
     * Every assignment forwards the value to the view, even when it equals the old one.
     */
    internal var speedOfText: Int by Delegates.observable(0) {
        _, _, newValue -> view?.changeSpeedOfText(newValue)
    }
        private set

    internal var sizeOfText: Int by Delegates.observable(0) {
        _, _, newValue -> view?.changeSizeOfText(newValue)
    }
        private set

    /**
     * Every assignment calls playText, so the view's play button and scrolling follow this flag.
     */
    internal var isTextPlaying: Boolean by Delegates.observable(false) {
        _, _, newValue ->
        playText(newValue)
    }
        private set

    /**
     * Assigning opens the matching panel and primes its seek bar with the range and the current
     * value; NONE still calls openConfigPanel, which is how cancel and done close the panel.
     */
    private var currentConfigType
            : WidgetView.ConfigType by Delegates.observable(WidgetView.ConfigType.NONE) {
        _, _, type ->
        view?.openConfigPanel(type)
        when (type) {
            WidgetView.ConfigType.Size -> view?.setupConfigPanelSeekBar(IntRange(Constants.SIZE_MIN_PROGRESS, Constants.SIZE_MAX_PROGRESS), sizeOfText)
            WidgetView.ConfigType.Speed -> {
                view?.setupConfigPanelSeekBar(IntRange(Constants.SPEED_MIN_PROGRESS, Constants.SPEED_MAX_PROGRESS), speedOfText)
                view?.enableInfiniteScroll(true)
                Log.i("L", "text is playing BEFORE: ${isTextPlaying}")
                // The preview plays paused text by calling playText directly and leaves
                // isTextPlaying false, so onSpeedConfigEnded knows to stop it again and restore
                // the saved position.
                if (isTextPlaying == false) {
                    playText(true)
                    scrollPositionBeforePreview = view?.getCurrentScrollPosition() ?: 0
                }
            }
            WidgetView.ConfigType.NONE -> {}

        }
    }

    internal fun playText(play: Boolean) {
        view?.changePlayPauseState(play)
        view?.playText(play)
    }

    /**
     * Stops playback only when the preview started it; text that was already playing keeps
     * scrolling.
     */
    private fun onSpeedConfigEnded() {
        view?.enableInfiniteScroll(false)
        Log.i("L", "text is playing AFTER: ${isTextPlaying}")
        if (isTextPlaying == false) {
            playText(false)
            view?.setScrollPosition(scrollPositionBeforePreview)
        }
    }

    /**
     * Discards the previewed value by reloading the stored preference, which the observable
     * delegate pushes back to the view.
     */
    override fun cancelConfigBtnClicked() {
        when (currentConfigType) {
            WidgetView.ConfigType.Size -> sizeOfText = preferences.getTextSize().toInt()
            WidgetView.ConfigType.Speed -> {
                onSpeedConfigEnded()
                speedOfText = preferences.getTextSpeed().toInt()
            }
            WidgetView.ConfigType.NONE -> {}
        }
        currentConfigType = WidgetView.ConfigType.NONE
    }

    /**
     * Persists the previewed value; preferences hold floats, while the seek bar works in ints.
     */
    override fun doneConfigBtnClicked() {
        when (currentConfigType) {
            WidgetView.ConfigType.Size -> preferences.setTextSize(sizeOfText.toFloat())
            WidgetView.ConfigType.Speed -> {
                preferences.setTextSpeed(speedOfText.toFloat())
                onSpeedConfigEnded()
            }
            WidgetView.ConfigType.NONE -> {}
        }
        currentConfigType = WidgetView.ConfigType.NONE
    }

    val premiumObserver = Observer<Boolean> {
        // A null value counts as not premium.
        premium -> if (premium?: false == false) {
        applyStandardPrefs()
    }

    }

    override fun pasteBtnClicked() {
        system.getTextFromClipboard().subscribe {
            text ->
            if (text.isNullOrEmpty()) {
                view?.showClipboardIsEmptyMessage()
            } else {
                view?.pasteTextInCurrentPage(text)
            }
        }
    }

    override fun demo() {
        startTextReceived(resources.getLoremText())
    }

    override fun speedBtnClicked() {
        currentConfigType = WidgetView.ConfigType.Speed
    }

    override fun sizeBtnClicked() {
        currentConfigType = WidgetView.ConfigType.Size
    }

    /**
     * Size and speed are loaded before the listeners are added, and each assignment pushes its
     * value to the view.
     */
    override fun subscribe() {
        view?.initUI()

        sizeOfText = preferences.getTextSize().toInt()
        speedOfText = preferences.getTextSpeed().toInt()

        view?.setOpacity(fromPercentsTo255(preferences.opacity))


        preferences.isPremiumUser.observeForever(premiumObserver)

        subscriptions.add(opacityChangedListener)
        subscriptions.add(themeChangedListener)
        subscriptions.add(premiumOwnedListener)
        subscriptions.add(fontChangedListener)
    }

    private fun applyStandardPrefs() {
        preferences.opacity = resources.standardOpacity
        preferences.theme = resources.standardTheme
        view?.setOpacity(fromPercentsTo255(preferences.opacity))
    }

    override fun startTextReceived(text: String) {
        view?.pasteTextInCurrentPage(text)
    }

    override fun stopScrollRequested() {
        // Guarded so an already stopped widget gets no extra playText(false) call; scrollStopped
        // below sets the flag unconditionally.
        if (isTextPlaying) {
            isTextPlaying = false
        }
    }

    private fun getFontQuery(fontName: String): FontQuery {
        when (fontName) {
            "roboto-slab" -> return FontQuery.ROBOTO_SLAB
            "roboto-slab-light" -> return FontQuery.ROBOTO_SLAB_LIGHT
            "roboto-light" -> return FontQuery.ROBOTO_LIGHT
            "roboto" -> return FontQuery.ROBOTO
            else -> return FontQuery.ROBOTO
        }
    }

    override fun setView(view: WidgetViewContractKt.View) {
        this.view = view
    }

    /**
     * Pauses the view's scrolling without touching isTextPlaying, so resizeActionUp can resume it.
     */
    override fun resizeActionDown(x: Float, y: Float) {
        initTouchX = x
        initTouchY = y
        heightBeforeResize = currentSize.height
        widthBeforeResize = currentSize.width
        view?.refreshParentSize()
        if (isTextPlaying) {
            view?.playText(false)
        }
    }

    override fun scrollStopped() {
        isTextPlaying = false
    }

    // Restarts playback so the view picks up its new size
    override fun sizeChanged() {
        if (isTextPlaying) {
            isTextPlaying = false
            isTextPlaying = true
        }
    }


    override fun resizeActionMove(x: Float, y: Float) {
        // Example: with width 300 at touch x=100, a finger at x=150 gives w=350; inside a parent
        // 320 wide this is clamped to 320.
        var w = widthBeforeResize.toFloat() + (x - initTouchX)
        var h = heightBeforeResize.toFloat() + (y - initTouchY)

        val minimalSize = resources.getMinimalWidgetSize()
        val parentSize = view!!.getParentSize()

        val tooShort = h < minimalSize.height
        val tooNarrow = w < minimalSize.width
        val tooTall = h > parentSize.height
        val tooWide = w > parentSize.width

        if (tooShort)
            h = minimalSize.height.toFloat()
        if (tooNarrow)
            w = minimalSize.width.toFloat()

        // Parent bounds are applied after the minimum, so when the parent is smaller than the
        // minimal size, the parent size wins.
        if (tooTall)
            h = parentSize.height.toFloat()
        if (tooWide)
            w = parentSize.width.toFloat()
        view?.changeSize(w, h)
    }

    override fun resizeActionUp(x: Float, y: Float) {
        view?.changeSize(currentSize.width.toFloat(), currentSize.height.toFloat())
        // If the scroll position has run past the marquee height, for example height 200 and
        // position 250, the position is set to -200.
        if (view!!.getMarqueeHeight() - view!!.getCurrentScrollPosition() < 0) {
            view!!.setScrollPosition(-view!!.getMarqueeHeight())
        }
        if (isTextPlaying) {
            view?.playText(true)
        }
    }

    override fun seekBarProgressChanged(progress: Int) {
        when (currentConfigType) {
            // The seek bar counts from zero, so progress 0 maps to the minimum constant.
            WidgetView.ConfigType.Size -> sizeOfText = progress + Constants.SIZE_MIN_PROGRESS
            WidgetView.ConfigType.Speed -> speedOfText = progress + Constants.SPEED_MIN_PROGRESS
            WidgetView.ConfigType.NONE -> {}
        }
    }

    override fun playPauseBtnClicked() {
        isTextPlaying = !isTextPlaying
    }

    override fun unsubscribe() {
        preferences.isPremiumUser.removeObserver(premiumObserver)
        // clear disposes the listeners but keeps the set itself usable.
        subscriptions.clear()
    }

    private fun fromPercentsTo255(percent: Int): Int {
        // Example: 50 percent gives 127.5, which is truncated to 127; 100 gives 255.
        return (percent * 2.55f).toInt()
    }
}
