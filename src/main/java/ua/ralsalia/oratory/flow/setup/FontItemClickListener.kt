/*
 * Passes a click on a font item to the supplied callback, along with the font that this listener
 * was built for.
 */
package ua.ralsalia.oratory.flow.setup

import android.view.View

import ua.ralsalia.oratory.Font

internal class FontItemClickListener(
        private val holder: WidgetSetupActivityFragment.FontViewHolder,
        private val font: Font,
        private val selected: Boolean,
        private val listener: (Font) -> Unit) : View.OnClickListener
{
    override fun onClick(view: View) {
        listener.invoke(font)
    }
}
