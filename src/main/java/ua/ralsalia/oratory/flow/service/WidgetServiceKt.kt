/*
 * Runs a started service that shows a floating text widget and a draggable minimized bubble as
 * overlay windows, and acts as the view side of a presenter pair. onStartCommand caches window
 * data, creates the presenter and subscribes it. The presenter then calls back into the View
 * methods here to build the views, attach four windows (widget, resize container, trash, bubble),
 * move them, and swap the widget view between the widget and resize windows during a resize. Raw
 * touch events from the widget and the bubble are passed to the presenter unchanged. Shared state
 * is the lazily cached window manager, display and metrics, the refreshed window size, and each
 * wrapper's layout params, which are edited in place and pushed with updateViewLayout.
 */
package ua.ralsalia.oratory.flow.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v7.widget.AppCompatImageView
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.Features
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.runPremiumDialog
import ua.ralsalia.oratory.core.model.Orientation
import ua.ralsalia.oratory.core.model.Position
import ua.ralsalia.oratory.core.model.Side
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.flow.widget.button.MinimizedWidgetViewKt
import ua.ralsalia.oratory.flow.widget.trash.TrashView
import ua.ralsalia.oratory.flow.widget.view.WidgetView
import ua.ralsalia.oratory.flow.widget.view.WidgetViewPresenterKt
import ua.ralsalia.oratory.util.AndroidUtils
import ua.ralsalia.oratory.util.getThemeByPrefValue
import ua.ralsalia.oratory.util.getTypefaceByPrefValue
import ua.ralsalia.oratory.view.wrapper.WindowViewWrapper

/**
 * Most View methods use the views and wrappers built by initViews, and most window calls use
 * windows added by attachViewsToWindow. Until then the safe-called members do nothing, and the
 * ones using !! or casts throw.
 */
class WidgetServiceKt : Service(), WidgetServiceContractKt.View {


    /**
     * A new presenter is created on every onStartCommand, replacing the previous reference.
     */
    private var presenter: WidgetServiceContractKt.Presenter? = null

    /**
     * Filled by getWindowManager the first time it builds the manager;
     * moveMinimizedWidgetToNearestWallIfNeeded reads widthPixels from it.
     */
    private var displayMetrics: DisplayMetrics = DisplayMetrics()
    /**
     * Taken from the window manager's default display in getWindowManager; getSizeOfCurrentWindow
     * reads it, and a null display leaves sizes at 0.
     */
    private var display: Display? = null
    /**
     * Holds the widget window. Its view is set to null while the widget view sits in
     * resizeWrapper.
     */
    private var widgetWrapper: WindowViewWrapper? = null
    /**
     * Starts with no view and only receives the widget view, or a screenshot of it, during a
     * resize.
     */
    private var resizeWrapper: WindowViewWrapper? = null
    private var minimizedWidgetWrapper: WindowViewWrapper? = null
    /**
     * The same WidgetView instance moves between widgetWrapper and resizeWrapper, so this field
     * keeps the reference while widgetWrapper.view is null.
     */
    private var widgetView: WidgetView? = null
    private var trashView: TrashView? = null


    /**
     * Used both for the receiver's filter and for the action check inside
     * OrientationBroadcastReceiver.
     */
    private val BROADCAST_CONFIGURATION_CHANGED = "android.intent.action.CONFIGURATION_CHANGED"
    /**
     * Sent by the notification's Close action and handled by StopServiceReceiver.
     */
    private val BROADCAST_STOP_SERVICE = "ua.ralsalia.oratory.STOP_WIDGET_SERVICE"

    /**
     * Lazy, so resources are read only on first use, after the service context is attached. The
     * dimension floats are truncated to whole pixels.
     */
    private val stWidgetSize by lazy { Size(resources.getDimension(R.dimen.widget_standard_width).toInt(), resources.getDimension(R.dimen.widget_standard_height).toInt()) }


    /* MINIMIZEDWIDGET */

    var initialX: Int = 0
    /**
     * The bubble window's position and the raw pointer position captured at ACTION_DOWN. A move
     * then reports the start position plus the pointer's offset since the press.
     */
    var initialY: Int = 0
    var initialTouchX: Int = 0
    var initialTouchY: Int = 0
    /**
     * Wall-clock time of the last press on the bubble, compared on ACTION_UP.
     */
    var mLastTouchDownTime: Long = 0
    /**
     * A bubble press released in under 150 ms counts as a click; a longer one counts as a release
     * after a drag.
     */
    private val TOUCH_TIME_THRESHOLD = 150


    /* MOVEANIMATOR */
    private var animator: MoveAnimator? = MoveAnimator()

    /**
     * The preference string is mapped to a theme by getThemeByPrefValue. Like the other setters
     * here, it does nothing before initViews because widgetView is null.
     */
    override fun setWidgetTheme(theme: String) {
        widgetView?.setTheme(getThemeByPrefValue(application, theme))
    }

    /**
     * The float is truncated toward zero, so 2.7 becomes 2.
     */
    override fun setWidgetTextSpeed(textSpeed: Float) {
        widgetView?.changeSpeedOfText(textSpeed.toInt())
    }

    /**
     * Truncated the same way as the speed, so 14.9 becomes 14.
     */
    override fun setWidgetTextSize(textSize: Float) {
        widgetView?.changeSizeOfText(textSize.toInt())
    }

    override fun setWidgetOpacity(opacity: Int) {
        widgetView?.setOpacityInPercents(opacity)
    }

    /**
     * The preference string is mapped to a typeface by getTypefaceByPrefValue.
     */
    override fun setWidgetFont(font: String) {
        widgetView?.setFont(getTypefaceByPrefValue(application, font))
    }

    /**
     * Reports the widget's measured size, which is 0x0 before its first measure pass. It throws if
     * initViews has not run.
     */
    private fun getCurrentWidgetSize(): Size {
        val measuredWidth = widgetView!!.measuredWidth
        val measuredHeight = widgetView!!.measuredHeight
        return Size(measuredWidth, measuredHeight)
    }

    /**
     * A square built from one dimension resource, not from the measured bubble.
     */
    private fun getMinimizedWidgetSize(): Size {
        return Size(resources.getDimension(R.dimen.bubble_view_size).toInt(), resources.getDimension(R.dimen.bubble_view_size).toInt())
    }

    /**
     * Falls back to 0 for each side when the wrapper or its view is missing.
     */
    private fun getMinimizedWidgetCurrentSize(): Size {
        val measuredWidth = minimizedWidgetWrapper?.view?.measuredWidth ?: 0
        val measuredHeight = minimizedWidgetWrapper?.view?.measuredHeight ?: 0
        return Size(measuredWidth, measuredHeight)
    }

    override fun setWidgetSize(size: Size) {
        widgetView?.setSize(size.width, size.height)
    }

    /**
     * Reports false until initViews has created the widget view.
     */
    override val isMaximized: Boolean get() {
        return widgetView?.maximized ?: false
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    /**
     * Every start command reruns this setup. The stop receiver is registered only on the first
     * call, but the presenter is recreated and subscribed each time.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val filter = IntentFilter(BROADCAST_STOP_SERVICE)

        // The receiver is registered once and kept so onDestroy can unregister it.
        if (!::stopServiceReceiver.isInitialized) registerReceiver(StopServiceReceiver().apply { stopServiceReceiver = this }, filter)
        // Runs before the presenter exists, so the window manager, display, metrics and window
        // size are ready when the presenter starts calling back.
        refreshWindowSize()
        presenter = WidgetServicePresenterKt(this)
        // The "text" extra may be absent, or the intent null, so the presenter may receive null.
        presenter?.setStartText(intent?.getStringExtra("text"))
        presenter?.subscribe()

        // START_STICKY lets the system recreate the service after it is killed. The intent is then
        // null, so the start text is null.
        return Service.START_STICKY
    }

    override val standardWidgetSize: Size get() {
        return stWidgetSize
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
        // Relies on onStartCommand having initialized the lateinit receiver.
        unregisterReceiver(stopServiceReceiver)
    }

    /**
     * Builds the views and wraps them, but does not add them to the window; attachViewsToWindow
     * does that.
     */
    override fun initViews() {
        widgetView = WidgetView.getInstance(this, WidgetViewPresenterKt())
        // Down, up and move are consumed and forwarded with raw screen coordinates, so the
        // presenter works in screen space. Other actions return false and are not consumed.
        widgetView?.circleTouchListener = { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    presenter?.widgetBarTouchDown(event.rawX, event.rawY)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    presenter?.widgetBarTouchUp()
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    presenter?.widgetBarTouchMove(event.rawX, event.rawY)
                    true
                }
                else -> false
            }
        }
        widgetView?.closeClickListener = {
            presenter?.closeBtnClicked()
        }
        // Each resize handle forwards its down, up and move events with raw coordinates to its own
        // presenter methods.
        widgetView?.resizeRightTouchListener = { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> presenter?.widgetResizeRightTouchDown(event.rawX, event.rawY)
                MotionEvent.ACTION_UP -> presenter?.widgetResizeRightTouchUp()
                MotionEvent.ACTION_MOVE -> presenter?.widgetResizeRightTouchMove(event.rawX, event.rawY)
            }
        }
        widgetView?.resizeLeftTouchListener = { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> presenter?.widgetResizeLeftTouchDown(event.rawX, event.rawY)
                MotionEvent.ACTION_UP -> presenter?.widgetResizeLeftTouchUp()
                MotionEvent.ACTION_MOVE -> presenter?.widgetResizeLeftTouchMove(event.rawX, event.rawY)
            }
        }
        widgetView?.minimizeClickListener = {
            presenter?.minimizeButtonClicked()
        }
        // Picks the presenter request from the view's current maximized flag, so the presenter
        // decides whether the state actually changes.
        widgetView?.maximizeClickListener = {
            if (widgetView?.maximized!!) {
                presenter?.maximizeCancelRequest()
            } else {
                presenter?.maximizeRequest()
            }
        }

        // The bubble's touches go to minimizedWidgetTouchListener further down.
        val minimizedWidget = MinimizedWidgetViewKt(this).apply {
            touchListener = minimizedWidgetTouchListener
        }
        // Kept hidden until showTrashView.
        trashView = TrashView(this).apply {
            visibility = View.GONE
        }

        // The widget window starts hidden while the bubble window stays visible, so the bubble is
        // what shows first.
        widgetWrapper = WindowViewWrapper(this, widgetView)
        widgetWrapper?.visibility = View.GONE
        minimizedWidgetWrapper = WindowViewWrapper(this, minimizedWidget)


        // Has no child view until a resize moves the widget into it.
        resizeWrapper = WindowViewWrapper(this, null) // container for RESIZE WIDGET
        resizeWrapper?.visibility = View.GONE

    }

    override fun maximize(maximized: Boolean) {
        widgetView?.maximized = maximized
    }

    override fun showPremiumSnackbar(dismissable: Boolean) {
        // When not dismissable, nothing is shown.
        if (dismissable) {
            runPremiumDialog(applicationContext, Features.MULTI_PAGE)
        }
    }

    override fun putTextInWidget(text: String) {
        widgetView?.putStartText(text)
    }

    /**
     * The cast needs the widget to be in widgetWrapper; while it sits in resizeWrapper, the
     * wrapper's view is null and the cast throws.
     */
    override fun stopTextScrollingIfNeeded() {
        (widgetWrapper?.view as WidgetView).stopScrollIfNeeded()
    }

    /**
     * Windows are added in the order widget, resize container, trash, bubble. For windows of the
     * same type, the window manager stacks later ones above earlier ones, which puts the bubble
     * over the trash.
     */
    override fun attachViewsToWindow(startPosition: Position) {
        val standardWidgetSize = this.standardWidgetSize
        val currentWidgetSize = getCurrentWidgetSize()

        // If either measured side is 0, the standard size is used for both. For example, measured
        // 300x0 becomes the standard width and height, not 300 wide. The widget window starts at
        // 0,0.
        widgetWrapper?.params = buildLayoutParamsForWidgetViewWrapper(Position(0, 0), Size(if (currentWidgetSize.width == 0 || currentWidgetSize.height == 0) standardWidgetSize.width else currentWidgetSize.width, if (currentWidgetSize.width == 0 || currentWidgetSize.height == 0) standardWidgetSize.height else currentWidgetSize.height))

        minimizedWidgetWrapper?.params = buildLayoutParamsForWindowViewWrapper(startPosition.x, startPosition.y)

        getWindowManager().addView(widgetWrapper, widgetWrapper?.params)
        // Full width and content height at 0,0; prepareResizeWrapperPositionAndSize later sets its
        // real position and size.
        resizeWrapper?.params = buildLayoutParams(0, 0)
        getWindowManager().addView(resizeWrapper, resizeWrapper?.params)
        // The trash window fills the screen. Its params are not stored, and later code only
        // toggles the trash view's visibility.
        getWindowManager().addView(trashView, buildLayoutParamsForTrashView(0, 0))
        getWindowManager().addView(minimizedWidgetWrapper, minimizedWidgetWrapper?.params)


    }

    /**
     * Edits the stored params in place, then pushes them; without updateViewLayout the window
     * would not move.
     */
    override fun changeWidgetPosition(position: Position) {
        widgetWrapper?.params?.x = position.x
        widgetWrapper?.params?.y = position.y
        getWindowManager().updateViewLayout(widgetWrapper, widgetWrapper?.params)
    }

    /**
     * There is no animation: both the wrapper and its current view are made visible, and a
     * one-item Flowable lets the presenter chain on completion.
     */
    override fun invokeWidgetOpenAnimation(): Flowable<Any> {
        widgetWrapper?.visibility = View.VISIBLE
        widgetWrapper?.view?.visibility = View.VISIBLE
        return Flowable.just(1)
    }

    /**
     * Hides only the wrapper; the inner view keeps its own visibility.
     */
    override fun invokeWidgetCloseAnimation(): Flowable<Any> {
        widgetWrapper?.visibility = View.GONE
        return Flowable.just(1)
    }

    override fun showMinimizedWidget() {
        minimizedWidgetWrapper?.visibility = View.VISIBLE
    }

    override fun hideMinimizedWidget() {
        minimizedWidgetWrapper?.visibility = View.GONE
    }

    /**
     * Aligns the widget to the left side of its wrapper.
     */
    override fun setWidgetSideLayout(side: Side) {
        val widgetView = widgetWrapper?.view as WidgetView
        val params = widgetView.layoutParams as RelativeLayout.LayoutParams

        widgetView.setLeftSide(true)
        // API 17 and above use the START/END rules, older versions use LEFT/RIGHT. Passing 0 to
        // addRule clears the opposite rule so the two alignments do not conflict.
        if (Build.VERSION.SDK_INT >= 17) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        // A pivot of 0 on both views makes scaling grow from the left edge.
        widgetView.pivotX = 0f
        widgetWrapper?.pivotX = 0f

        // Reassigning the params makes the changed rules take effect in the next layout.
        widgetView.layoutParams = params
    }

    /**
     * Places the resize window exactly over the widget and gives it the widget's size before the
     * widget view is moved into it.
     */
    override fun prepareResizeWrapperPositionAndSize(widgetPosition: Position, size: Size) {
        resizeWrapper?.visibility = View.VISIBLE
        val resizeParams = resizeWrapper?.params as WindowManager.LayoutParams
        resizeParams.x = widgetPosition.x
        resizeParams.y = widgetPosition.y
        resizeParams.width = size.width
        resizeParams.height = size.height
        resizeWrapper?.params = resizeParams

        getWindowManager().updateViewLayout(resizeWrapper, resizeParams)
    }

    /**
     * Adds a bitmap of the widget as an ImageView with the widget's own params, so the widget
     * window keeps showing a frozen image after the live view moves out. If the widget is
     * unmeasured, the bitmap is null and nothing is added.
     */
    override fun makeScreenshotOfWidgetViewPlaceItToWidgetWrapper() {
        val oldWidgetView = widgetWrapper?.view as WidgetView?
        if (oldWidgetView != null) {
            val params = oldWidgetView.layoutParams
            val bitmap = loadBitmapFromView(oldWidgetView)
            if (bitmap != null) {
                val imageView = ImageView(this)
                imageView.setImageBitmap(bitmap)
                widgetWrapper?.addView(imageView, params)
            }
        }
    }

    /**
     * The layout params are carried over so the widget keeps its alignment rules in the new
     * parent. Setting widgetWrapper.view to null makes later lookups through that wrapper see no
     * widget.
     */
    override fun moveWidgetViewFromWidgetWrapperToResizeWrapper() {
        val widgetView = widgetWrapper?.view as WidgetView?
        if (widgetView != null) {
            val params = widgetView.layoutParams
            widgetWrapper?.removeView(widgetView)
            widgetWrapper?.view = null
            resizeWrapper?.addView(widgetView, params)
            resizeWrapper?.view = widgetView
        }
    }

    /**
     * Uses the widgetView field because the widget may no longer be reachable through either
     * wrapper's view. It is made visible in case it was hidden during the resize.
     */
    override fun moveWidgetViewFromResizeToWidgetWrapper() {
        resizeWrapper?.removeView(widgetView)
        resizeWrapper?.view = null
        widgetWrapper?.addView(widgetView, widgetView?.layoutParams)
        widgetWrapper?.view = widgetView
        widgetView?.visibility = View.VISIBLE
        // Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread.
        // The resize window stays on screen for 50 ms after the widget is put back in its own
        // window, and only then is hidden and emptied.
        Handler().postDelayed({
            resizeWrapper?.visibility = View.GONE
            resizeWrapper?.removeAllViews()
        }, 50)

    }

    /**
     * Removing screenshot view if children count in widget wrapper more than 0.
     */
    override fun removeScreenshotWidgetViewIfNeeded() {
        // removeAllViews clears every child. It has to run while the live widget is in
        // resizeWrapper, or the widget itself is removed along with the screenshot.
        if (widgetWrapper!!.childCount > 0) {
            widgetWrapper?.removeAllViews()
        }
    }

    override fun changePositionAndSizeForWidgetWrapper(position: Position, sizeOfWidget: Size) {
        // Both wrapper and params must exist; the !! throws otherwise.
        val params = widgetWrapper!!.params!!
        Log.i("L", "Postion ${position.x} ${position.y}")
        params.x = position.x

        params.y = position.y
        params.width = sizeOfWidget.width
        params.height = sizeOfWidget.height
        widgetWrapper?.params = params
        getWindowManager().updateViewLayout(widgetWrapper, widgetWrapper?.params)
    }

    /**
     * Places a screenshot of the resize wrapper's view over it, using the widget's params. A
     * missing view or widget raises a NullPointerException, which is caught and only printed.
     */
    override fun makeWidgetViewScreenshotForResizeWrapper() {
        try {
            val bitmap = loadBitmapFromView(resizeWrapper?.view!!)
            if (bitmap != null) {
                val imageView = ImageView(this)
                imageView.setImageBitmap(bitmap)
                resizeWrapper!!.addView(imageView, widgetView!!.layoutParams)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The bitmap size always comes from the widget's measured size, whatever view is passed in,
     * and the result is null when either side is 0. ARGB_8888 uses 4 bytes per pixel, so a 600x200
     * widget takes 480,000 bytes. The view is laid out at its params size before drawing.
     */
    fun loadBitmapFromView(v: View): Bitmap? {
        if (getCurrentWidgetSize().width > 0 && getCurrentWidgetSize().height > 0) {
            val bitmap = Bitmap.createBitmap(getCurrentWidgetSize().width, getCurrentWidgetSize().height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            v.layout(0, 0, v.layoutParams.width, v.layoutParams.height)
            v.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * Without animation, the position is clamped inside the window and the Flowable emits at once.
     * With animation, the animator's processor emits once when the move ends, and !! throws if the
     * animator was cleared by hideTrashView.
     */
    override fun moveMinimizedWidget(x: Int, y: Int, animate: Boolean): Flowable<Any> {
        return when (animate) {
            false -> {
                minimizedWidgetWrapper?.params?.x = x
                minimizedWidgetWrapper?.params?.y = y
                getWindowManager().updateViewLayout(minimizedWidgetWrapper, correctPositionBecauseOfWindowBounds(minimizedWidgetWrapper!!))
                Flowable.just(0)
            }
            true -> {
                animator!!.start(x.toFloat(), y.toFloat())
            }
        }
    }

    /**
     * Reads the last requested window position from the params, not a measured one; the !! throws
     * before attachViewsToWindow.
     */
    override val minimizedWidgetPosition: Position get() {
        val x = minimizedWidgetWrapper?.params!!.x
        val y = minimizedWidgetWrapper?.params!!.y
        return Position(x, y)
    }

    override val widgetPosition: Position get() {
        val x = widgetWrapper?.params!!.x
        val y = widgetWrapper?.params!!.y
        return Position(x, y)
    }

    /**
     * Null until refreshWindowSize has run.
     */
    override val sizeOfWindow: Size? get() {
        return windowSize
    }


    /**
     * Clamps the left and top first, then the right and bottom, and edits the wrapper's params in
     * place. In a 1080-wide window, a 150-wide bubble at x=1000 moves to x=930, and x=-20 becomes
     * 0. If the bubble is wider than the window, the right clamp wins and x goes negative.
     */
    private fun correctPositionBecauseOfWindowBounds(wrapper: WindowViewWrapper): WindowManager.LayoutParams {
        val windowSize = windowSize

        val params = wrapper.params!!

        if (params.x < 0) {
            params.x = 0
        }
        if (params.y < 0) {
            params.y = 0
        }

        if (params.x + wrapper.view!!.measuredWidth > windowSize!!.width) {
            params.x = windowSize.width - wrapper.view!!.measuredWidth
        }

        if (params.y + wrapper.view!!.measuredHeight > windowSize.height) {
            params.y = windowSize.height - wrapper.view!!.measuredHeight
        }

        return params
    }

    /**
     * When the bubble is over the trash, it is snapped so its center sits on the icon's center.
     * For an icon with left 465 and width 150, centerX is 540; a 150-wide bubble then gets x=465.
     * Otherwise the magnetism is released.
     */
    override fun showTrashView() {
        trashView?.visibility = View.VISIBLE


        val trash = trashView as TrashView
        val foreground = trash.findViewById<AppCompatImageView>(R.id.image_trash)

        if (checkIsMinimizedWidgetOverTrash()) {
            trash.applyMagnetism()

            val centerX = foreground.left + foreground.measuredWidth / 2
            val centerY = foreground.top + foreground.measuredHeight / 2


            val minimizedWidgetWidth = minimizedWidgetWrapper!!.measuredWidth
            val minimizedWidgetCenterX = minimizedWidgetWidth / 2
            val x = centerX - minimizedWidgetCenterX


            val minimizedWidgetHeight = minimizedWidgetWrapper!!.measuredHeight
            val minimizedWidgetCenterY = minimizedWidgetHeight / 2
            val y = centerY - minimizedWidgetCenterY

            minimizedWidgetWrapper!!.params!!.x = x
            minimizedWidgetWrapper!!.params!!.y = y

            // Uses the cached windowManager field directly; the update is skipped if it is null.
            windowManager?.updateViewLayout(minimizedWidgetWrapper, minimizedWidgetWrapper?.params)

        } else {
            trash.releaseMagnetism()
        }

    }

    override fun hideTrashView() {
        // The check must come before the trash is hidden, because checkIsMinimizedWidgetOverTrash
        // returns false once the trash is gone. Clearing the animator makes the later
        // animator?.start in the wall snap do nothing.
        if (checkIsMinimizedWidgetOverTrash()) {
            animator = null
            presenter?.minimizedWidgetOverTrash()
        }

        trashView?.visibility = View.GONE


    }

    override fun stopService() {
        stopSelf()
    }

    /**
     * maxX is the screen width minus the bubble width, and half of it splits the screen. With
     * width 1080 and a 150 bubble, maxX is 930 and the split is 465, so x=400 snaps left to 0 and
     * x=500 snaps right to 930. The presenter is told the side before the animation starts.
     */
    override fun moveMinimizedWidgetToNearestWallIfNeeded() {
        val x = minimizedWidgetWrapper?.params?.x ?: 0
        val y = minimizedWidgetWrapper?.params?.y ?: 0
        val endX: Int

        // displayMetrics comes from getWindowManager, which refreshes it after refreshWindowSize
        // clears the cached manager.
        val widthPixels = displayMetrics.widthPixels
        val maxX = widthPixels - minimizedWidgetWrapper!!.view!!.width
        endX = if (x < maxX / 2) 0 else maxX

        val side = if (x < maxX / 2) Side.Left else Side.Right
        presenter?.sideChanged(side)
        animator?.start(endX.toFloat(), y.toFloat())
    }

    override fun removeAllViewsFromWindow() {
        // The widget is destroyed first. Each removeView throws IllegalArgumentException if that
        // view is not attached, so attachViewsToWindow must have run.
        widgetView?.destroy()
        getWindowManager().removeView(resizeWrapper)
        getWindowManager().removeView(minimizedWidgetWrapper)
        getWindowManager().removeView(widgetWrapper)
        getWindowManager().removeView(trashView)

    }

    override fun hideForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true)
    }

    override fun showForegroundNotification() {
        // API 26 and above need a channel. The low-importance channel is created on each call,
        // with lights and vibration off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val channelId = "ORATORY_FOREGROUND_NOTIFICATION"
            val channel = NotificationChannel(channelId, "Main", NotificationManager.IMPORTANCE_LOW)
            channel.enableLights(false)
            channel.enableVibration(false)
            manager.createNotificationChannel(channel)


            // setPackage restricts the broadcast to this app, so only StopServiceReceiver handles
            // the Close action.
            val intent = Intent(BROADCAST_STOP_SERVICE).setPackage(packageName)
            val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0)
            val action = Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_clear), "Close", pendingIntent).build()

            val notification = Notification.Builder(applicationContext, channelId)
                    .setContentTitle(getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setChannelId(channelId)
                    .addAction(action)
                    .setOngoing(false)
                    .build()
            // Only this branch adds the Close action; older versions show the notification without
            // it.
            startForeground(Constants.FOREGROUND_NOTIFICATION_ID, notification)
        } else {

            // The channel id is ignored below API 26, so no channel is created here.
            val notification = NotificationCompat.Builder(applicationContext, "ORATORY_FOREGROUND_NOTIFICATION")
                    .setContentTitle(getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(false)
                    .build()

            startForeground(Constants.FOREGROUND_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Must be paired with stopOrientationListening. Unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    override fun startOrientationListening() {
        val broadcastFilter = IntentFilter(BROADCAST_CONFIGURATION_CHANGED)
        registerReceiver(orientationBroadcastReceiver, broadcastFilter)
    }

    override fun stopOrientationListening() {
        unregisterReceiver(orientationBroadcastReceiver)
    }

    override val sizeOfWidget: Size get() {
        return getCurrentWidgetSize()
    }

    override val sizeOfMinimizedWidget: Size get() {
        return getMinimizedWidgetSize()
    }

    /**
     * Clearing the cached manager makes getWindowManager fetch the display and metrics again, so
     * they match the current rotation. The window size is then recomputed from them, and the
     * widget is told to reread its parent size.
     */
    override fun refreshWindowSize() {
        windowManager = null
        getWindowManager()
        windowSize = getSizeOfCurrentWindow()

        widgetView?.refreshParentSize()

    }

    private fun getSizeOfCurrentWindow(): Size {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val size = Point()

            // With a null display the Point stays 0,0, giving a 0-wide window size.
            display?.getSize(size)

            val returningSize: Size

            // The width always comes from getSize. The height comes from the display's size range
            // instead: the smallest reported height in landscape, and the largest in portrait.
            when (AndroidUtils.getDeviceOrientation(this)) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    val largest = Point()
                    val smallest = Point()
                    display?.getCurrentSizeRange(smallest, largest)

                    returningSize = Size(size.x, smallest.y)

                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    val largest = Point()
                    val smallest = Point()
                    display?.getCurrentSizeRange(smallest, largest)

                    returningSize = Size(size.x, largest.y)
                }
                else -> {
                    returningSize = Size(size.x, size.y)
                }
            }
            return returningSize
        } else {
            val size = Point()
            display?.getSize(size)
            return Size(size.x, size.y)
        }
    }


    /**
     * The hit box is the icon grown by half its width and height on each side, so it is twice the
     * icon's size, and the bubble must fit entirely inside it. For an icon with left 465 and width
     * 150, the horizontal bounds are 390 to 690, so a 150-wide bubble at x=400 (right edge 550)
     * fits. The result is false while the trash is hidden.
     */
    fun checkIsMinimizedWidgetOverTrash(): Boolean {
        if (trashView != null && trashView?.visibility == View.VISIBLE) {
            val foreground = trashView?.findViewById<AppCompatImageView>(R.id.image_trash)!!

            val foregroundWidth = foreground.measuredWidth
            val foregroundHeight = foreground.measuredHeight

            var leftBound = foreground.left
            leftBound -= foregroundWidth / 2

            var rightBound = foreground.left + foregroundWidth
            rightBound += foregroundWidth / 2

            var topBound = foreground.top
            topBound -= foregroundHeight / 2

            var bottomBound = foreground.top + foregroundHeight
            bottomBound += foregroundHeight / 2

            val minimizedWidgetWidth = minimizedWidgetWrapper!!.measuredWidth
            val minimizedWidgetHeight = minimizedWidgetWrapper!!.measuredHeight
            val minimizedWidgetX = minimizedWidgetWrapper!!.params!!.x
            val minimizedWidgetMaxX = minimizedWidgetWidth + minimizedWidgetX
            val minimizedWidgetY = minimizedWidgetWrapper!!.params!!.y

            return minimizedWidgetX >= leftBound
                    && minimizedWidgetMaxX <= rightBound
                    && minimizedWidgetY >= topBound
                    && (minimizedWidgetY + minimizedWidgetHeight) <= bottomBound
        }
        return false
    }


    /**
     * Fetches the manager lazily and fills display and displayMetrics as side effects;
     * refreshWindowSize clears the field to force a refetch.
     */
    private fun getWindowManager(): WindowManager {
        if (windowManager == null) {
            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            display = windowManager?.defaultDisplay

            windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }
        return windowManager as WindowManager
    }

    /**
     * For example, with initialX 100, a pointer pressed at rawX 500 and now at 560 gives x=160.
     * The presenter decides whether to apply the move; nothing moves here.
     */
    var minimizedWidgetTouchListener: (MotionEvent) -> Unit = { motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = minimizedWidgetWrapper?.params?.x ?: initialX
                initialY = minimizedWidgetWrapper?.params?.y ?: initialY
                initialTouchX = motionEvent.rawX.toInt()
                initialTouchY = motionEvent.rawY.toInt()
                mLastTouchDownTime = System.currentTimeMillis()

            }
            MotionEvent.ACTION_UP -> {
                // A press held for exactly 150 ms or longer counts as a release, not a click.
                if (System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD) {
                    presenter!!.minimizedWidgetClicked()
                } else {
                    presenter!!.minimizedWidgetReleased()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val x = initialX + (motionEvent.rawX - initialTouchX).toInt()
                val y = initialY + (motionEvent.rawY - initialTouchY).toInt()
                presenter!!.minimizedWidgetDragged(x, y)
            }
        }
    }


    private fun buildLayoutParamsForWindowViewWrapper(x: Int, y: Int): WindowManager.LayoutParams {

        // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        // The window sizes to its content. FLAG_NOT_FOCUSABLE keeps key input with the window
        // underneath.
        val params = AndroidUtils.offAnimationChangesForWindowManager(WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT))

        // Top-start gravity makes x and y offsets from the top-left corner.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y
        return params
    }

    private fun buildLayoutParamsForWidgetViewWrapper(position: Position, size: Size): WindowManager.LayoutParams {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        // Logs only whether the overlay type was chosen.
        Log.i("L", "SYSTEM OVERLAY ${type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY}")


        val params = AndroidUtils.offAnimationChangesForWindowManager(WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT))
        params.gravity = Gravity.TOP or Gravity.START
        params.x = position.x
        params.y = position.y
        // The explicit size replaces the WRAP_CONTENT values passed to the constructor.
        params.width = size.width
        params.height = size.height
        return params
    }

    private fun buildLayoutParams(x: Int, y: Int): WindowManager.LayoutParams {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        // Full width with content height, used for the resize container.
        val params = WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT)

        // A window animation style of 0 means no window animation resource is applied.
        params.windowAnimations = 0
        val animationlessParams = AndroidUtils.offAnimationChangesForWindowManager(params)
        animationlessParams.gravity = Gravity.TOP or Gravity.START
        animationlessParams.x = x
        animationlessParams.y = y
        return animationlessParams
    }


    /**
     * Full-screen params. FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds reach the
     * windows behind it. No gravity is set here.
     */
    private fun buildLayoutParamsForTrashView(x: Int, y: Int): WindowManager.LayoutParams {


        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        val params = WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT)
        params.x = x
        params.y = y
        return params
    }


    /**
     * Each frame moves by the normalized time multiplied by the distance still remaining, not the
     * total distance, so the motion slows as it nears the target. With 200 px left at t=0.25, a
     * frame moves 50 px. At t=1 it moves the whole remainder, landing exactly on the target.
     */
    inner class MoveAnimator : Runnable {
        private val DURATION: Long = 400
        private var startingTime: Long = 0
        private var destinationX: Float = 0f
        private var destinationY: Float = 0f
        /**
         * Tied to the main looper, so frames run on the main thread wherever start is called.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var observable: PublishProcessor<Any> = PublishProcessor.create()

        /**
         * A fresh processor replaces the old one on each call, so subscribers of an earlier start
         * never receive that earlier animation's emission. The first frame is posted rather than
         * run inline.
         */
        fun start(x: Float, y: Float): Flowable<Any> {
            this.destinationX = x
            this.destinationY = y
            startingTime = System.currentTimeMillis()
            handler.post(this)
            observable = PublishProcessor.create()
            return observable
        }

        override fun run() {
            // Elapsed time over the 400 ms duration, capped at 1.
            val normalizedTime = Math.min(1f, (System.currentTimeMillis() - startingTime) / DURATION.toFloat())
            move((destinationX - minimizedWidgetWrapper!!.params!!.x) * normalizedTime, (destinationY - minimizedWidgetWrapper!!.params!!.y) * normalizedTime)

            if (normalizedTime < 1) {
                handler.post(this)
            } else if (normalizedTime == 1f) {
                observable.onNext(1)
            }
        }

        fun stop() {
            // Removes pending frames; the processor then never emits.
            handler.removeCallbacks(this)
        }

        private fun move(deltaX: Float, deltaY: Float) {
            minimizedWidgetWrapper!!.params!!.x += deltaX.toInt()
            minimizedWidgetWrapper!!.params!!.y += deltaY.toInt()
            getWindowManager().updateViewLayout(minimizedWidgetWrapper, minimizedWidgetWrapper?.params)
        }
    }

    /**
     * Cleared by refreshWindowSize and lazily rebuilt by getWindowManager.
     */
    private var windowManager: WindowManager? = null
    private var windowSize: Size? = null

    /**
     * Assigned once, inside the first onStartCommand, and unregistered in onDestroy.
     */
    private lateinit var stopServiceReceiver: StopServiceReceiver

    inner class StopServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Runs stopSelf through stopService, which leads to onDestroy.
            stopService()
        }

    }

    inner class OrientationBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BROADCAST_CONFIGURATION_CHANGED) {
                // Undefined or any other orientation is reported as Portrait.
                val orientation = when (AndroidUtils.getDeviceOrientation(context)) {
                    Configuration.ORIENTATION_PORTRAIT -> Orientation.Portrait
                    Configuration.ORIENTATION_LANDSCAPE -> Orientation.Landscape
                    else -> Orientation.Portrait
                }
                presenter?.orientationChanged(orientation)
            }
        }
    }

    /**
     * A single instance, so stopOrientationListening unregisters the same object that
     * startOrientationListening registered.
     */
    private val orientationBroadcastReceiver = OrientationBroadcastReceiver()

}
