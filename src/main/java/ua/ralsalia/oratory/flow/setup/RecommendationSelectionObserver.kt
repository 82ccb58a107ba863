/*
 * Keeps one recommendation row's highlight in step with the selected recommendation. On each
 * change it asks the adapter whether this row's position holds the very same selected instance.
 */
package ua.ralsalia.oratory.flow.setup

import android.arch.lifecycle.Observer

import ua.ralsalia.oratory.Recommendation

internal class RecommendationSelectionObserver(
        private val adapter: WidgetSetupActivityFragment.RecommendationsAdapter,
        private val holder: WidgetSetupActivityFragment.RecommendationViewHolder,
        private val position: Int
) : Observer<Recommendation> {

    override fun onChanged(t: Recommendation?) {
        holder.select(adapter.isSelected(position))
    }
}
