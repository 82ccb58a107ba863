/*
 * Refreshes one font row's highlight each time the observed selected font changes. It asks the
 * adapter whether this row's position now holds the selected font.
 */
package ua.ralsalia.oratory.flow.setup

import android.arch.lifecycle.Observer

import ua.ralsalia.oratory.Font

internal class FontSelectionObserver(
        private val adapter: WidgetSetupActivityFragment.FontsAdapter,
        private val holder: WidgetSetupActivityFragment.FontViewHolder,
        private val position: Int
) : Observer<Font>
{
    override fun onChanged(t: Font?) {
        holder.select(adapter.isSelected(position))
    }
}
