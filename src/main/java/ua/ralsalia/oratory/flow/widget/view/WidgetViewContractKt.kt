/*
 * Defines the two-way contract for the widget. The view exposes sizing, scrolling, text playback,
 * font, opacity and config-panel operations. The presenter receives user actions such as button
 * clicks, resize gestures, pasted start text and seek-bar changes. The two sides are linked
 * through addPresenter and setView, because the view's base contract is typed to Any rather than
 * to Presenter.
 */
package ua.ralsalia.oratory.flow.widget.view

import android.graphics.Typeface

import io.reactivex.Flowable


import ua.ralsalia.oratory.FontQuery
import ua.ralsalia.oratory.core.interfaces.BasePresenter
import ua.ralsalia.oratory.core.interfaces.BaseView
import ua.ralsalia.oratory.core.model.Size

interface WidgetViewContractKt {

    /**
     * The base view is typed to Any, so the typed presenter arrives through addPresenter instead.
     */
    interface View : BaseView<Any> {

        fun initUI()

        fun loadFont(query: FontQuery)

        fun addPresenter(presenter: Presenter)

        fun getParentSize(): Size

        fun refreshParentSize()

        fun enablePinchTextResizing(enable: Boolean)

        fun enableInfiniteScroll(enable: Boolean)

        fun setSize(width: Int, height: Int)

        fun changeSize(width: Float, height: Float)

        /**
         * Returns a Flowable rather than Unit, so the caller can chain further work onto what the
         * panel change emits.
         */
        fun showPanel(show: Boolean): Flowable<Any>

        fun getMeasuredSize(): Size

        fun changeSizeOfText(newSize: Int)

        fun changeSpeedOfText(newSpeed: Int)

        fun changePlayPauseState(play: Boolean)

        fun playText(play: Boolean)

        fun openConfigPanel(type: WidgetView.ConfigType)

        fun setupConfigPanelSeekBar(range: IntRange, progress: Int)

        fun showClipboardIsEmptyMessage()

        fun pasteTextInCurrentPage(text: String)

        fun setOpacity(opacity: Int)

        fun setFont(font: Typeface)

        fun getMarqueeHeight(): Int

        fun getCurrentScrollPosition(): Int

        fun setScrollPosition(scrollPosition: Int)

        fun changeConfigPanelIconToSpeed()

        fun changeConfigPanelIconToSize()
    }

    interface Presenter : BasePresenter {

        fun setView(view: View)

        fun sizeChanged()

        fun pasteBtnClicked()

        fun scrollStopped()

        fun stopScrollRequested()

        /**
         * Resize gestures are reported as down, then moves, then up, each with its touch
         * coordinates.
         */
        fun resizeActionDown(x: Float, y: Float)

        fun resizeActionMove(x: Float, y: Float)

        fun resizeActionUp(x: Float, y: Float)

        fun startTextReceived(text: String)

        fun playPauseBtnClicked()

        fun cancelConfigBtnClicked()

        fun doneConfigBtnClicked()

        fun speedBtnClicked()

        fun sizeBtnClicked()

        fun seekBarProgressChanged(progress: Int)

        fun demo()

    }
}
