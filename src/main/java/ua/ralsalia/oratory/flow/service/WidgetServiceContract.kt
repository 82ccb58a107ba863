/*
 * Declares the two sides of a floating text widget run by a service: the View carries out window,
 * animation and notification work and reports its current sizes and positions, while the Presenter
 * receives the user's touches, clicks and drag events. The View's link to its Presenter comes from
 * BaseView<Presenter>. Both are nested in one outer interface, which declares nothing itself.
 */
package ua.ralsalia.oratory.flow.service

import io.reactivex.Flowable

import ua.ralsalia.oratory.core.interfaces.BasePresenter
import ua.ralsalia.oratory.core.interfaces.BaseView
import ua.ralsalia.oratory.core.model.Orientation
import ua.ralsalia.oratory.core.model.Position
import ua.ralsalia.oratory.core.model.Side
import ua.ralsalia.oratory.core.model.Size

interface WidgetServiceContractKt {

    interface View : BaseView<Presenter> {

        /**
         * Resize hand-off: these calls place a resize wrapper, screenshot the widget view and move
         * the view between the widget and resize wrappers; the contract itself fixes no order.
         */
        fun prepareResizeWrapperPositionAndSize(widgetPosition: Position, size: Size)
        fun makeWidgetViewScreenshotForResizeWrapper()
        fun moveWidgetViewFromWidgetWrapperToResizeWrapper()
        fun moveWidgetViewFromResizeToWidgetWrapper()
        fun removeScreenshotWidgetViewIfNeeded()

        fun hideForegroundNotification()
        fun showForegroundNotification()

        /**
         * Each returns a Flowable, so the caller can subscribe and act once the animation stream
         * emits or ends.
         */
        fun invokeWidgetOpenAnimation() : Flowable<Any>
        fun invokeWidgetCloseAnimation() : Flowable<Any>

        val standardWidgetSize: Size

        /**
         * Currently set widget size
         */
        val sizeOfWidget: Size

        /**
         * Currently set size of minimized widget
         */
        val sizeOfMinimizedWidget: Size

        /**
         * Current minimized widget position
         */
        val minimizedWidgetPosition: Position

        /**
         * Current widget position
         */
        val widgetPosition: Position

        /**
         * Unlike the other sizes this one is nullable, so callers must handle a missing window
         * size.
         */
        val sizeOfWindow: Size?

        val isMaximized: Boolean
        fun setWidgetOpacity(opacity: Int)
        fun setWidgetSideLayout(side: Side)
        fun setWidgetTextSpeed(textSpeed: Float)
        fun startOrientationListening()
        fun stopOrientationListening()
        fun initViews()
        fun attachViewsToWindow(startPosition: Position)


        /**
         * Stops service
         */
        fun stopService()

        fun showPremiumSnackbar(show: Boolean)
        fun putTextInWidget(text: String)
        fun removeAllViewsFromWindow()
        fun refreshWindowSize()
        fun setWidgetSize(size: Size)
        fun setWidgetTheme(theme: String)
        fun setWidgetFont(font: String)
        fun setWidgetTextSize(textSize: Float)
        fun maximize(maximize: Boolean)
        fun stopTextScrollingIfNeeded()
        fun showTrashView()
        fun hideTrashView()
        fun changePositionAndSizeForWidgetWrapper(position: Position, sizeOfWidget: Size)
        /**
         * The animate default of false applies to callers through this interface; the returned
         * Flowable lets the caller wait for the move.
         */
        fun moveMinimizedWidget(x: Int, y: Int, animate: Boolean = false): Flowable<Any>
        fun showMinimizedWidget()
        fun hideMinimizedWidget()
        fun moveMinimizedWidgetToNearestWallIfNeeded()

        fun makeScreenshotOfWidgetViewPlaceItToWidgetWrapper()
        fun changeWidgetPosition(position: Position)
    }

    interface Presenter : BasePresenter {
        /**
         * Each down, move and up trio for the bar and the two resize edges carries raw float
         * coordinates, while minimized-widget drags use Int x and y.
         */
        fun widgetBarTouchDown(rawX: Float, rawY: Float)
        fun widgetBarTouchMove(rawX: Float, rawY: Float)
        fun widgetBarTouchUp()
        fun widgetResizeRightTouchDown(rawX: Float, rawY: Float)
        fun widgetResizeRightTouchMove(rawX: Float, rawY: Float)
        fun widgetResizeRightTouchUp()
        fun widgetResizeLeftTouchDown(rawX: Float, rawY: Float)
        fun widgetResizeLeftTouchMove(rawX: Float, rawY: Float)
        fun widgetResizeLeftTouchUp()
        fun sideChanged(side: Side)
        fun orientationChanged(orientation: Orientation)
        fun minimizeButtonClicked()
        fun closeBtnClicked()
        fun minimizedWidgetClicked()
        fun minimizedWidgetReleased()
        /**
         * Accepts null, so implementations must handle a missing start text.
         */
        fun setStartText(text: String?)

        fun setSuggestion(suggest: Boolean)
        fun minimizedWidgetDragged(x: Int, y: Int)
        fun minimizedWidgetOverTrash()
        fun maximizeRequest()
        fun maximizeCancelRequest()
    }
}
