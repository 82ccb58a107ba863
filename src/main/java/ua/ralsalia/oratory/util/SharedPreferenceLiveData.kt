/*
 * Exposes one SharedPreferences entry as LiveData: while it has active observers it reads the
 * entry and listens for changes to that key. Subclasses supply the typed read and write.
 */
package ua.ralsalia.oratory.util

import android.arch.lifecycle.LiveData
import android.content.SharedPreferences

abstract class SharedPreferenceLiveData<T>(val sharedPrefs: SharedPreferences, val key: String, val defValue: T)
    : LiveData<T>() {
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners.
     */
    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, s ->
        if (s == key)
            value = getValueFromPreferences(s, defValue)
    }

    override fun onActive() {
        super.onActive()
        // Re-reads on activation so observers see changes made while no listener was registered.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onInactive()
    }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    abstract fun set(value:T)
}
