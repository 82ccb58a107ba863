/*
 * Declares how a text page view and its presenter talk: the view takes text size, speed, theme,
 * play state, marquee size limits and lifecycle calls, while the presenter handles only the paste
 * button.
 */
package ua.ralsalia.oratory.flow.widget.view.page

import ua.ralsalia.oratory.core.interfaces.BasePresenter
import ua.ralsalia.oratory.core.interfaces.BaseView

interface TextPageContract {

    interface View : BaseView<Presenter> {

        fun init()

        fun setSize(sizePx: Float)

        fun setSpeed(speed: Float)

        fun play(play: Boolean)

        fun create()

        fun destroy()

        fun setTheme(theme: String?)

        fun enablePinchTextResizing(enable: Boolean)

        fun enableInfiniteScroll(enable: Boolean)

        fun setSizeRangeForMarquee(minTextSize: Int, maxTextSize: Int)
    }

    interface Presenter : BasePresenter {

        fun pasteButtonClicked()
    }
}
