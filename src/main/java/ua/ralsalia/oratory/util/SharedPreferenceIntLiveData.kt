/*
 * Int preference LiveData: getInt supplies reads and set writes under k, the key the base class
 * listens for.
 */
package ua.ralsalia.oratory.util

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences,
                                  val k: String,
                                  defValue: Int)
    : SharedPreferenceLiveData<Int>(sharedPrefs, k, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Int): Int = sharedPrefs.getInt(key, defValue)

    override fun set(value: Int) {
        sharedPrefs.edit().putInt(k, value).apply()
    }

}
