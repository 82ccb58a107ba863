/*
 * Passes the setting of a tapped settings item to the callback, which in the fragment marks it as
 * the open setting.
 */
package ua.ralsalia.oratory.flow.setup

import android.view.View

internal class SettingItemClickListener(
        private val setting: Setting,
        private val listener: (Setting) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        listener.invoke(setting)
    }
}
