/*
 * Fills in an Anko alert that offers to install a recommended app. The title joins the install
 * label, the app's name and a question mark. The positive button opens the app's market page using
 * its market id string. The negative button has an empty handler, so it only closes the dialog.
 */
package ua.ralsalia.oratory.flow.setup

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Recommendation
import ua.ralsalia.oratory.util.AndroidUtils

internal class InstallDialogBuilder(
        private val fragment: WidgetSetupActivityFragment,
        private val recommendation: Recommendation) : (AlertBuilder<DialogInterface>) -> Unit
{
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        val resources = fragment.resources
        builder.setTitle(resources.getString(R.string.install) + " " + fragment.getStringResource(recommendation.nameId) + " ?")
        val positiveText = resources.getString(R.string.install)
        builder.positiveButton(positiveText) {
            AndroidUtils.openAppPageOnMarket(fragment.context, fragment.getStringResource(recommendation.marketId))
        }
        builder.negativeButton(android.R.string.no) { }
    }
}
