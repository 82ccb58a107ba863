/*
 * Fills in an Anko alert about a feature that needs premium. The positive button starts
 * PremiumActivity from the fragment's activity. The negative button has an empty handler, so it
 * only closes the dialog. The fragment supplies the message when it calls alert.
 */
package ua.ralsalia.oratory.flow.setup

import android.content.DialogInterface
import android.content.Intent

import org.jetbrains.anko.AlertBuilder

import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.flow.purchase.PremiumActivity

internal class PremiumDialogBuilder(
        private val fragment: WidgetSetupActivityFragment): (AlertBuilder<DialogInterface>) -> Unit
{
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        val title = fragment.getString(R.string.dialog_title_premium_feature)
        builder.setTitle(title)
        val positiveText = fragment.getString(R.string.dialog_positive_become_premium)
        builder.positiveButton(positiveText) {
            fragment.startActivity(Intent(fragment.activity, PremiumActivity::class.java))
        }
        builder.negativeButton(android.R.string.no) { }
    }
}
