package ua.ralsalia.oratory.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Drawing over other apps needs the user's permission from API 23; below it is granted at install.
 */
object PermissionUtils {
    fun isOverlayPermissionGranted(context: Context?): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Opens the system screen where the user allows this app to draw over other apps.
     */
    fun createOverlayPermissionIntent(context: Context?): Intent =
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context!!.packageName))
}
