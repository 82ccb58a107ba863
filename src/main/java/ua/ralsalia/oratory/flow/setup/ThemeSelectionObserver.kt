/*
 * Refreshes one theme row's highlight on each change of the selected theme. It asks the adapter
 * whether this row's position now holds the selected theme.
 */
package ua.ralsalia.oratory.flow.setup

import android.arch.lifecycle.Observer

import ua.ralsalia.oratory.Theme

internal class ThemeSelectionObserver(
        private val adapter: WidgetSetupActivityFragment.ThemesAdapter,
        private val holder: WidgetSetupActivityFragment.ThemeViewHolder,
        private val position: Int
) : Observer<Theme>
{
    override fun onChanged(t: Theme?) {
        holder.select(adapter.isSelected(position))
    }
}
