/*
 * Passes a click on a colour-style item to the callback with its theme. In the fragment, that
 * callback records the theme as the pending selection in the view model.
 */
package ua.ralsalia.oratory.flow.setup

import android.view.View

import ua.ralsalia.oratory.Theme

internal class ThemeItemClickListener(
        private val holder: WidgetSetupActivityFragment.ThemeViewHolder,
        private val theme: Theme,
        private val selected: Boolean,
        private val listener: (Theme) -> Unit
) : View.OnClickListener
{
    override fun onClick(view: View) {
        listener.invoke(theme)

    }
}
