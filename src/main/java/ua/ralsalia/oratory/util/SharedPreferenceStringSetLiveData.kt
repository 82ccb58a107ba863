/*
 * Exposes a string-set preference as observable data: reads go through getStringSet with the given
 * default, and set writes the new set under the same key k.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

class SharedPreferenceStringSetLiveData(sharedPrefs: SharedPreferences,
                                        val k: String,
                                        defValue: Set<String>)
    : SharedPreferenceLiveData<Set<String>>(sharedPrefs, k, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Set<String>): Set<String> {
        return sharedPrefs.getStringSet(key, defValue)
    }

    override fun set(value: Set<String>) {
        sharedPrefs.edit().putStringSet(k, value).apply()
    }
}
