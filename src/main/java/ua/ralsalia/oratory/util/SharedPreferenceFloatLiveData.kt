/*
 * Float preference LiveData that reads with getFloat and writes under k with apply; the base
 * listener reflects the write while observers are active.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

class SharedPreferenceFloatLiveData(sharedPrefs: SharedPreferences,
                                    val k: String,
                                    defValue: Float)
    : SharedPreferenceLiveData<Float>(sharedPrefs, k, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Float): Float = sharedPrefs.getFloat(key, defValue)

    override fun set(value: Float) {
        sharedPrefs.edit().putFloat(k, value).apply()
    }
}
