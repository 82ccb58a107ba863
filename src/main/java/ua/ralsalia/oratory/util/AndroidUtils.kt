package ua.ralsalia.oratory.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.WindowManager

object AndroidUtils {

    /**
     * The system's status bar dimension, or 0 when the system has none.
     */
    fun getStatusBarHeightPixels(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * fontId is the font's path in the assets, e.g. "fonts/roboto.ttf".
     */
    fun loadFont(context: Context?, fontId: String): Typeface = Typeface.createFromAsset(context!!.assets, fontId)

    /**
     * One of Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_UNDEFINED.
     */
    fun getDeviceOrientation(context: Context?): Int = context!!.resources.configuration.orientation

    /**
     * Turns off the window's enter/exit animations and, through the platform's private flag, the
     * animation of moves, so an overlay follows the finger at once. The same params are returned.
     */
    fun offAnimationChangesForWindowManager(params: WindowManager.LayoutParams): WindowManager.LayoutParams {
        params.windowAnimations = 0
        try {
            // PRIVATE_FLAG_NO_MOVE_ANIMATION; the field is hidden, so it is reached by reflection.
            val privateFlags = WindowManager.LayoutParams::class.java.getField("privateFlags")
            privateFlags.setInt(params, privateFlags.getInt(params) or 0x00000040)
        } catch (e: Exception) {
            // Without the field the moves stay animated.
        }
        return params
    }

    /**
     * The store app's page of the package; when no store app handles it, the store web page.
     */
    fun openAppPageOnMarket(context: Context?, packageName: String) {
        try {
            context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
