/*
 * Presents a floating widget shown by a service. On subscribe it styles the view from stored
 * preferences and attaches the minimized widget to the right wall; if start text was set
 * beforehand, it also centers and opens the full widget. The view reports drags, resize handles,
 * clicks, trash drops, side and orientation changes, and the presenter turns them into clamped
 * positions and sizes that it sends back to the view. All geometry is read live from the view, and
 * most calculations dereference sizeOfWindow with !!, so the view must know its window size before
 * any event arrives. Open/close animation subscriptions live in one composite that unsubscribe
 * clears.
 */
package ua.ralsalia.oratory.flow.service

import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import ua.ralsalia.oratory.WidgetServiceStoppedEvent
import ua.ralsalia.oratory.core.model.Orientation
import ua.ralsalia.oratory.core.model.Position
import ua.ralsalia.oratory.core.model.Side
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import kotlin.properties.Delegates

class WidgetServicePresenterKt(val view: WidgetServiceContractKt.View) : WidgetServiceContractKt.Presenter, AnkoLogger {
    override fun setSuggestion(b: Boolean) {

    }

    private val widgetPosition: Position
        get() = view.widgetPosition

    private val minimizedWidgetPosition: Position
        get() = view.minimizedWidgetPosition

    /**
     * Nullable, but every use here dereferences it with !!, so reading it before the view has
     * measured its window throws.
     */
    private val sizeOfWindow: Size?
        get() = view.sizeOfWindow

    private val sizeOfWidget: Size
        get() = view.sizeOfWidget

    private val sizeOfMinimizedWidget: Size
        get() = view.sizeOfMinimizedWidget
    /**
     * Widget top-left captured at bar touch-down; the move handler adds the finger's travel since
     * that moment to it.
     */
    private var initialWidgetCircleX: Int = 0
    private var initialWidgetCircleY: Int = 0
    /**
     * Raw touch point at bar touch-down, truncated to Int.
     */
    private var initWidgetCircleTouchX: Int = 0
    private var initWidgetCircleTouchY: Int = 0


    /**
     * Set through setStartText before subscribe; only a non-null value makes subscribe open the
     * widget centered.
     */
    var text: String? = null
    /**
     * Filled by maximizeWidget and cleared by maximizeCancelRequest; orientationChanged and
     * maximizeCancelRequest dereference them with !!, so they must be set whenever the view
     * reports it is maximized.
     */
    private var preMaximizedPosition: Position? = null
    private var preMaximizedSize: Size? = null

    private var prevWindowSize: Size? = null
    /**
     * Size and position the widget had in the other orientation; each orientation change applies
     * them and then stores the current ones for the next change.
     */
    internal var prevOrientSize: Size? = null
    internal var prevOrientPosition: Position? = null


    private val subscriptions by lazy { CompositeDisposable() }


    private val events: EventsRepo = EventsRepo
    private val resources: ResourcesRepo = ResourcesRepo
    private val preferences: PreferencesRepo = PreferencesRepo

    /**
     * Delegates.observable runs the handler on every assignment, even one with an unchanged value,
     * so each set replays an open or close animation.
     */
    var widgetOpened: Boolean by Delegates.observable(false) { _, _, newValue ->
        info("Widget opened: ${newValue}")
        openWidget(newValue)
    }

    /**
     * Also read when placing the minimized widget after a rotation.
     */
    var widgetSide: Side by Delegates.observable(Side.Right) { _, _, newValue ->
        view.setWidgetSideLayout(newValue)
    }

    /**
     * Evaluated once, on first use in subscribe, with the window size at that moment. Example:
     * window 1080 wide, minimized widget 150 wide gives x = 930, with the y that centers it
     * vertically.
     */
    private val startMinimizedWidgetPosition: Position by lazy { Position(calculateRightPositionForMinWidget(), getCenterForMinWidget().y) }


    override fun subscribe() {
        view.startOrientationListening()
        view.initViews()
        view.setWidgetTheme(preferences.getTheme())
        view.setWidgetTextSpeed(preferences.getTextSpeed())
        view.setWidgetTextSize(preferences.getTextSize())
        view.setWidgetOpacity(preferences.getOpacity())
        view.setWidgetFont(preferences.getFont())

        // Attached only after the views are created and styled.
        view.attachViewsToWindow(startMinimizedWidgetPosition)

        text?.let {
            view.putTextInWidget(it)
            view.changeWidgetPosition(getStartPositionForWidget())
            openWidget(true)
        }

        view.showForegroundNotification()

    }

    /**
     * Example: window 1080x1920 with a standard size of 600x400 gives (240, 760).
     */
    private fun getStartPositionForWidget(): Position {
        val standardWidgetSize = resources.getStandardWidgetSize()
        val x = sizeOfWindow!!.width / 2 - standardWidgetSize.width / 2
        val y = sizeOfWindow!!.height / 2 - standardWidgetSize.height / 2
        return Position(x, y)
    }

    override fun setStartText(text: String?) {
        this.text = text
    }


    /**
     * Clearing disposes pending animation subscriptions, so their completion callbacks cannot run
     * against views that are removed next.
     */
    override fun unsubscribe() {
        this.subscriptions.clear()
        view.removeAllViewsFromWindow()
        view.hideForegroundNotification()
        view.stopOrientationListening()

    }


    override fun minimizedWidgetOverTrash() {
        view.stopService()
        events.post(WidgetServiceStoppedEvent())
    }

    override fun minimizedWidgetReleased() {
        view.hideTrashView()
        // The view decides whether snapping is needed.
        view.moveMinimizedWidgetToNearestWallIfNeeded()
    }

    override fun minimizedWidgetClicked() {
        view.hideTrashView()
        // Assignment goes through the observable delegate, which plays the matching animation.
        widgetOpened = !widgetOpened
    }


    override fun minimizedWidgetDragged(x: Int, y: Int) {
        view.moveMinimizedWidget(x, y)
        view.showTrashView()
    }

    /**
     * The vertical placement is kept as a percentage of window height. Example: y 960 in a
     * 1920-high window is 50%, which becomes 540 in a 1080-high window.
     */
    override fun orientationChanged(orientation: Orientation) {

        val widgetSizeBeforeChange = Size(sizeOfWidget.width, sizeOfWidget.height)
        val widgetPositionBeforeChange = Position(widgetPosition.x, widgetPosition.y)

        // While maximized, the live size and position equal the window, so the saved pre-maximize
        // values stand in for the widget's real geometry.
        if (view.isMaximized) {
            widgetSizeBeforeChange.width = preMaximizedSize!!.width
            widgetSizeBeforeChange.height = preMaximizedSize!!.height

            widgetPositionBeforeChange.x = preMaximizedPosition!!.x
            widgetPositionBeforeChange.y = preMaximizedPosition!!.y
        }


        val coordinateYBeforeOrientationChange = if (widgetOpened) widgetPositionBeforeChange.y else minimizedWidgetPosition.y

        val percentTopBeforeOrient = coordinateYBeforeOrientationChange / (sizeOfWindow!!.height / 100.0f)


        // Must follow the percentage calculation, which needs the old window height.
        view.refreshWindowSize()


        // On the first rotation there is no stored state, so the widget is centered in the new
        // window using its current size.
        if (prevOrientPosition == null) {
            prevOrientPosition = getCenterForSize(widgetSizeBeforeChange)
        }
        if (prevOrientSize == null) {
            // Falls back to the standard size only when the widget overflows the new window in
            // both width and height.
            prevOrientSize = if (isSizeBiggerThanWindowInPosition(widgetSizeBeforeChange, prevOrientPosition!!)) {
                resources.getStandardWidgetSize()
            } else {
                Size(widgetSizeBeforeChange.width, widgetSizeBeforeChange.height)
            }
        }

        val newTopPosition = Math.round(percentTopBeforeOrient * (sizeOfWindow!!.height / 100.0f))


        // Copies are taken because the stored pair is overwritten only after it has been applied
        // below.
        val sizeForNextChange = Size(widgetSizeBeforeChange.width, widgetSizeBeforeChange.height)
        val positionForNextChange = Position(widgetPositionBeforeChange.x, widgetPositionBeforeChange.y)

        view.setWidgetSize(prevOrientSize!!)
        view.changePositionAndSizeForWidgetWrapper(prevOrientPosition!!, prevOrientSize!!)
        // Re-maximizing records the restored values as the pre-maximize geometry and then fills
        // the new window.
        if (view.isMaximized) {
            maximizeWidget(prevOrientSize!!, prevOrientPosition!!)
        }

        prevOrientSize = sizeForNextChange
        prevOrientPosition = positionForNextChange



        // Keeps the minimized widget against its side's wall at the new window width; while the
        // widget is minimized its y keeps its share of the window height.
        view.moveMinimizedWidget(calculateMinimizedWidgetXForCurrentSide(), if (widgetOpened) minimizedWidgetPosition.y else newTopPosition)
    }


    /**
     * Uses the non-short-circuit and, so both sides are evaluated and both must hold. Example:
     * window 1080x1920, size 800x500 at (400, 100): 1200 > 1080 holds, 600 > 1920 fails, result
     * false.
     */
    private fun isSizeBiggerThanWindowInPosition(size: Size, position: Position): Boolean {
        return (size.width + position.x > sizeOfWindow!!.width) and (size.height + position.y > sizeOfWindow!!.height)
    }

    /**
     * Stretches the wrapper from the widget's top-left to the window's bottom-right so the widget
     * has room to grow during the drag.
     */
    override fun widgetResizeRightTouchDown(rawX: Float, rawY: Float) {
        val topLeftPosition = widgetPosition

        val wrapWidth = sizeOfWindow!!.width - widgetPosition.x
        val wrapHeight = sizeOfWindow!!.height - widgetPosition.y
        view.changePositionAndSizeForWidgetWrapper(topLeftPosition, Size(wrapWidth, wrapHeight))
    }

    /**
     * The screenshot is placed before the live view moves into the resize wrapper, so the wrapper
     * is never shown empty.
     */
    override fun widgetResizeLeftTouchDown(rawX: Float, rawY: Float) {
        val wrapHeight = sizeOfWindow!!.height - widgetPosition.y
        view.prepareResizeWrapperPositionAndSize(widgetPosition, Size(-1, wrapHeight))
        view.makeScreenshotOfWidgetViewPlaceItToWidgetWrapper()
        view.moveWidgetViewFromWidgetWrapperToResizeWrapper()
    }


    override fun widgetResizeRightTouchMove(rawX: Float, rawY: Float) {
    }

    override fun widgetResizeLeftTouchMove(rawX: Float, rawY: Float) {
        view.removeScreenshotWidgetViewIfNeeded()

    }


    /**
     * Shrinks the wrapper back to the widget's final bounds.
     */
    override fun widgetResizeRightTouchUp() {
        view.changePositionAndSizeForWidgetWrapper(widgetPosition, sizeOfWidget)
    }

    /**
     * Aligns the widget's right edge with the window's right edge. Example: window width 1080,
     * widget width 600 gives x = 480.
     */
    override fun widgetResizeLeftTouchUp() {
        view.makeWidgetViewScreenshotForResizeWrapper()
        val x = sizeOfWindow!!.width - sizeOfWidget.width
        val y = widgetPosition.y
        val position = Position(x, y)

        view.changePositionAndSizeForWidgetWrapper(position, sizeOfWidget)
        view.moveWidgetViewFromResizeToWidgetWrapper()
    }

    override fun widgetBarTouchDown(rawX: Float, rawY: Float) {

        val widgetPosition = widgetPosition
        initialWidgetCircleX = widgetPosition.x
        initialWidgetCircleY = widgetPosition.y


        initWidgetCircleTouchX = rawX.toInt()
        initWidgetCircleTouchY = rawY.toInt()
    }

    /**
     * Example: start (100, 200), touch down at (300, 500), move to (350, 450) gives (150, 150),
     * then each axis is clamped to 0 through window size minus widget size.
     */
    override fun widgetBarTouchMove(rawX: Float, rawY: Float) {
        val x = initialWidgetCircleX + (rawX - initWidgetCircleTouchX).toInt()
        var y = initialWidgetCircleY + (rawY - initWidgetCircleTouchY).toInt()

        if (y < 0) {
            y = 0
        }
        val maxY = sizeOfWindow!!.height - sizeOfWidget.height
        if (y > maxY) {
            y = maxY
        }
        val nonNegativeX = if (x >= 0) x else 0
        val maxX = sizeOfWindow!!.width - sizeOfWidget.width
        val newX =
                if (nonNegativeX > maxX)
                    maxX else nonNegativeX

        view.changeWidgetPosition(Position(newX, y))
    }

    override fun widgetBarTouchUp() {

    }

    override fun minimizeButtonClicked() {
        widgetOpened = false
    }

    /**
     * Same shutdown as dropping the minimized widget on the trash.
     */
    override fun closeBtnClicked() {
        view.stopService()
        events.post(WidgetServiceStoppedEvent())
    }

    override fun sideChanged(side: Side) {
        widgetSide = side
    }


    private fun fitWidgetSize(currentSize: Size): Size {
        val size = Size(currentSize.width, currentSize.height)
        if (sizeOfWindow!!.width < currentSize.width) {
            size.width = sizeOfWindow!!.width
        }
        if (sizeOfWindow!!.height < currentSize.height) {
            size.height = sizeOfWindow!!.height
        }
        return size
    }


    /**
     * when covers both Side values, so it needs no else branch.
     */
    private fun calculateMinimizedWidgetXForCurrentSide(): Int {
        return when (widgetSide) {
            Side.Left -> 0
            Side.Right -> calculateRightPositionForMinWidget()
        }
    }

    private fun calculateRightPositionForMinWidget(): Int = sizeOfWindow!!.width - sizeOfMinimizedWidget.width

    private fun getCenterForSize(size: Size): Position {
        val x = sizeOfWindow!!.width / 2 - size.width / 2
        val y = sizeOfWindow!!.height / 2 - size.height / 2
        return Position(x, y)
    }

    private fun getCenterForWidget(): Position {
        val x = sizeOfWindow!!.width / 2 - sizeOfWidget.width / 2
        val y = sizeOfWindow!!.height / 2 - sizeOfWidget.height / 2
        return Position(x, y)
    }

    private fun getCenterForMinWidget(): Position {
        val x = sizeOfWindow!!.width / 2 - sizeOfMinimizedWidget.width / 2
        val y = sizeOfWindow!!.height / 2 - sizeOfMinimizedWidget.height / 2
        return Position(x, y)
    }


    /**
     * Requires an earlier maximizeWidget; both saved values are dereferenced with !!.
     */
    override fun maximizeCancelRequest() {
        view.setWidgetSize(preMaximizedSize!!)
        view.changePositionAndSizeForWidgetWrapper(preMaximizedPosition!!, preMaximizedSize!!)
        preMaximizedSize = null
        preMaximizedPosition = null
        view.maximize(false)
    }

    override fun maximizeRequest() {
        maximizeWidget()

    }

    /**
     * With no arguments it snapshots the live geometry; the size is copied into a new Size, and
     * the position is stored as given.
     */
    private fun maximizeWidget(size: Size = sizeOfWidget, position: Position = widgetPosition) {
        preMaximizedPosition = position
        preMaximizedSize = Size(size.width, size.height)
        view.setWidgetSize(sizeOfWindow!!)
        view.changePositionAndSizeForWidgetWrapper(Position(0, 0), sizeOfWindow!!)
        view.maximize(true)
    }


    /**
     * The minimized widget is shown only after the close animation completes, and hidden only
     * after the open animation completes.
     */
    internal fun openWidget(open: Boolean) {
        if (!open) {
            subscriptions.add(view.invokeWidgetCloseAnimation().subscribe({
                view.showMinimizedWidget()
            }))
        } else {
            subscriptions.add(view.invokeWidgetOpenAnimation().subscribe({
                view.hideMinimizedWidget()
            }))
        }
    }


}
