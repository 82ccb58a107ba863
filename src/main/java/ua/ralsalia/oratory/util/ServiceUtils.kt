package ua.ralsalia.oratory.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.flow.service.WidgetServiceKt

object ServiceUtils {

    @JvmStatic
    fun isMyServiceRunning(serviceClass: Class<*>, context: Context?): Boolean {
        val manager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /**
     * The widget service shows the text. It goes to the foreground itself, so from API 26 it is
     * started as a foreground service.
     */
    @JvmStatic
    fun startWidgetService(context: Context?, text: String?) {
        ContextCompat.startForegroundService(context!!, Intent(context, WidgetServiceKt::class.java)
                .putExtra(Constants.EXTRA_KEY_TEXT, text))
    }

    /**
     * Starts the widget service offering to show what was just copied.
     */
    @JvmStatic
    fun startHeadServiceAsSuggestion(context: Context?) {
        ContextCompat.startForegroundService(context!!, Intent(context, WidgetServiceKt::class.java)
                .putExtra(Constants.EXTRA_KEY_SUGGESTION, true))
    }
}
