/*
 * Builds and shows two alert dialogs. The first offers a premium feature, picks its title from the
 * Features value, and opens PremiumActivity in a new task when the positive button is pressed. The
 * second lists import actions as single-choice items and passes the chosen index to a callback
 * when OK is pressed.
 */
package ua.ralsalia.oratory

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.support.v7.app.AlertDialog
import android.view.WindowManager

import ua.ralsalia.oratory.flow.purchase.PremiumActivity

/**
 * Shows a dialog for premium features.
 * @param feature - Feature to buy.
 */
fun runPremiumDialog(context: Context, feature: Features) {
    val dialog = AlertDialog.Builder(context)
        .setTitle(when(feature) {
            Features.MULTI_PAGE -> context.getString(R.string.dialog_premium_title_multipage)
            Features.OPACITY -> context.getString(R.string.dialog_premium_title_opacity)
            Features.THEMES -> context.getString(R.string.dialog_premium_title_themes)
        })
        .setMessage(context.getString(R.string.dialog_premium_message))
        .setPositiveButton(context.getString(R.string.dialog_premium_positive)) { _, _ ->
            val intent = Intent(context, PremiumActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity, and any Context may be passed here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
        .setNegativeButton(context.getString(R.string.dialog_premium_negative)) { _, _ -> }
        .create()
    // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions take
    // TYPE_SYSTEM_ALERT. Either type lets the dialog show without an Activity window.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
    } else {
        dialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    }
    dialog.show()
}

/**
 * Shows a dialog to choose an import action.
 * @param behavior - Behavior that is executed with the chosen action index after OK is pressed.
 */
fun showImportActionsDialog(context: Context, behavior: (index: Int) -> Unit) {
    // Starts at 0 to match the preselected item, so pressing OK without touching the list passes
    // 0.
    var index = 0
    val dialog = AlertDialog.Builder(context)
    dialog.setTitle(context.getString(R.string.dialog_import_actions))
    dialog.setSingleChoiceItems(context.resources.getStringArray(R.array.import_actions), 0) { _, which ->
        index = which
    }
    dialog.setPositiveButton(context.getString(android.R.string.ok)) { _, _ -> behavior(index) }
    // Cancel only dismisses, so behavior is never called.
    dialog.setNegativeButton(context.getString(android.R.string.cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }
    dialog.create().show()
}
