/*
 * Boolean preference LiveData that reads with getBoolean and writes under k, the same key the base
 * class watches, so a write flows back as a new value while active.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

class SharedPreferenceBooleanLiveData(sharedPrefs: SharedPreferences,
                                      val k: String,
                                      defValue: Boolean)
    : SharedPreferenceLiveData<Boolean>(sharedPrefs, k, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean = sharedPrefs.getBoolean(key, defValue)

    override fun set(value: Boolean) {
        sharedPrefs.edit().putBoolean(k, value).apply()
    }
}
