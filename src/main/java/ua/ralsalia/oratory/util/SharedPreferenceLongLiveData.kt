/*
 * Long preference LiveData; set stores under k via apply, which triggers the base change listener
 * for that key when active.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

class SharedPreferenceLongLiveData(sharedPrefs: SharedPreferences,
                                   val k: String,
                                   defValue: Long)
    : SharedPreferenceLiveData<Long>(sharedPrefs, k, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Long): Long = sharedPrefs.getLong(key, defValue)

    override fun set(value: Long) {
        sharedPrefs.edit().putLong(k, value).apply()
    }
}
