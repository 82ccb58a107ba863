/*
 * Reads through getString with defValue as fallback; set writes under k, the same key handed to
 * the base class, so each write is republished while observers are active.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

/**
 * LiveData object for tracking shared preferences string values.
 */
class SharedPreferenceStringLiveData(sharedPrefs: SharedPreferences,
                                     val k: String,
                                     defValue: String)
    : SharedPreferenceLiveData<String>(sharedPrefs, k, defValue) {

    override fun set(value: String) {
        sharedPrefs.edit().putString(k, value).apply()
    }

    override fun getValueFromPreferences(key: String, defValue: String): String = sharedPrefs.getString(key, defValue)
}
