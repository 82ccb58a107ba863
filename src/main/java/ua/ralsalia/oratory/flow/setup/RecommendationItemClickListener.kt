/*
 * Passes a click on a recommendation item to the callback with its recommendation. In the
 * fragment, that callback either selects the app or offers to install it.
 */
package ua.ralsalia.oratory.flow.setup

import android.view.View

import ua.ralsalia.oratory.Recommendation

internal class RecommendationItemClickListener(
        private val holder: WidgetSetupActivityFragment.RecommendationViewHolder,
        private val recommendation: Recommendation,
        private val selected: Boolean,
        private val listener: (Recommendation) -> Unit
) : View.OnClickListener
{
    override fun onClick(view: View) {
        listener.invoke(recommendation)

    }
}
