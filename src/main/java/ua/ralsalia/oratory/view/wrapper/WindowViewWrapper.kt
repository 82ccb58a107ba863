/*
 * Holds an optional view inside a RelativeLayout together with window layout params, adding the
 * view only if it is non-null at construction.
 */
package ua.ralsalia.oratory.view.wrapper

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

class WindowViewWrapper(context: Context, var view: View?) : RelativeLayout(context) {

    var params: WindowManager.LayoutParams? = null

    init {
        view?.let { addView(it) }
    }
}
