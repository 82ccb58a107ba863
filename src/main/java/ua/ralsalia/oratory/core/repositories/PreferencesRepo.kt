/*
 * Reads and writes user settings kept in two SharedPreferences files, the private USER_PREFS file
 * and the app's default preferences, with each key bound to one of them. Plain getters read the
 * current value, and setters write with apply. Each LiveData getter wraps the same file, key and
 * default as the matching plain getter, so a default changed in one must change in both. Only the
 * last widget side is also held in memory, in a BehaviorProcessor that setIsLastWidgetSideLeft
 * feeds after each write.
 */
package ua.ralsalia.oratory.core.repositories

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import android.content.Context
import android.preference.PreferenceManager
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Recommendation
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.core.interfaces.RepoContract
import ua.ralsalia.oratory.util.SharedPreferenceFloatLiveData
import ua.ralsalia.oratory.util.SharedPreferenceIntLiveData
import ua.ralsalia.oratory.util.SharedPreferenceStringLiveData

object PreferencesRepo : RepoContract.UserPreferences {
    private const val KEY_MY_BUBBLE_SIDE = "MY_BUBBLE_SIDE"
    //Is last widget's side left. Default value is stored in resources (R.bool.is_standard_widget_side_left)
    private val KEY_IS_LAST_SIDE_LEFT = "KEY_IS_LAST_SIDE_LEFT"
    /**
     * Stored forms of the user's chosen side under pref_key_side; any stored value other than LEFT
     * reads as right.
     */
    private val LEFT = "LEFT"
    private val RIGHT = "RIGHT"
    private const val NO = "NO"
    private val KEY_TEXT_SPEED = "SPEED"
    private val KEY_TEXT_SIZE = "SIZE"
    private val KEY_FIRST_USE = "FIRST_USE"
    /**
     * Holds the string PREMIUM or NONE rather than a boolean.
     */
    private val KEY_PREMIUM = "SKU_PREMIUM_1"
    private val USER_PREFS = "USER_PREFS"
    private val PREMIUM = "PREMIUM"
    /**
     * Read once when the object is first used, so MyApplication.instance must already be set by
     * then.
     */
    private val context = MyApplication.instance

    /**
     * Opacity, the user's side and the paste suggestion live in defaultSharedPreferences; every
     * other key here lives in this file.
     */
    private val sharedPreferences = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE)
    private val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val KEY_SETUP_INFO_SHOWN = "setup_info_shown"

    // Holds the stored side and takes each new one, so subscribers see every change.
    private val lastWidgetSideLeft by lazy { BehaviorProcessor.createDefault(sharedPreferences.getBoolean(KEY_IS_LAST_SIDE_LEFT, isStandardWidgetSideLeft())) }

    override fun getIsLastWidgetSideLeft(): Flowable<Boolean> {
        // Emits the current value at once, then each value that setIsLastWidgetSideLeft stores.
        return lastWidgetSideLeft
    }

    /**
     * An unset key defaults to RIGHT, so this returns false until LEFT is stored.
     */
    override fun getIsMyWidgetSideLeft(): Boolean {
        return defaultSharedPreferences.getString(context.getString(R.string.pref_key_side), RIGHT) == LEFT
    }

    /**
     * Persists first, then emits to current subscribers; writing this key any other way would
     * leave the processor stale.
     */
    override fun setIsLastWidgetSideLeft(isLeft: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_IS_LAST_SIDE_LEFT, isLeft).apply()
        lastWidgetSideLeft.onNext(isLeft)
    }

    override fun setIsMyWidgetSideLeft(isLeft: Boolean) {
        defaultSharedPreferences.edit().putString(context.getString(R.string.pref_key_side), if (isLeft) LEFT else RIGHT).apply()
    }

    override fun getIsSuggestToCopyEnabled(): Flowable<Boolean> {
        // Flowable.just captures the flag at call time and completes, so later changes to it are
        // not emitted; an unset flag means true.
        return Flowable.just(defaultSharedPreferences.getBoolean("SUGGEST_TO_PASTE", true))
    }

    override fun setTextSpeed(speed: Float) {
        sharedPreferences.edit().putFloat(KEY_TEXT_SPEED, speed).apply()
    }

    override fun setTextSize(size: Float) {
        sharedPreferences.edit().putFloat(KEY_TEXT_SIZE, size).apply()
    }

    override fun getTextSize(): Float {
        // The default is standard_text_size in whole pixels for this device; for example, a 16dp
        // dimension at density 2.0 gives 32f.
        return sharedPreferences.getFloat(KEY_TEXT_SIZE, context.resources.getDimensionPixelSize(R.dimen.standard_text_size).toFloat())
    }

    fun getTextSizeLiveData(): SharedPreferenceFloatLiveData {
        return SharedPreferenceFloatLiveData(sharedPreferences, KEY_TEXT_SIZE, context.resources.getDimensionPixelSize(R.dimen.standard_text_size).toFloat())
    }

    override fun getTextSpeed(): Float {
        // The default is the standard_text_speed integer resource as a Float.
        return sharedPreferences.getFloat(KEY_TEXT_SPEED, context.resources.getInteger(R.integer.standard_text_speed).toFloat())
    }

    fun getTextSpeedLiveData(): SharedPreferenceFloatLiveData {
        return SharedPreferenceFloatLiveData(sharedPreferences, KEY_TEXT_SPEED, context.resources.getInteger(R.integer.standard_text_speed).toFloat())
    }

    override fun getTheme(): String {
        // An unset theme falls back to the string that Theme.White's prefValueStringId names;
        // setTheme stores any string it is given.
        return sharedPreferences.getString(context.getString(R.string.pref_key_theme), context.getString(Theme.White.prefValueStringId))
    }

    fun getThemeLiveData(): SharedPreferenceStringLiveData {
        return SharedPreferenceStringLiveData(sharedPreferences, context.getString(R.string.pref_key_theme), context.getString(Theme.White.prefValueStringId))
    }

    fun getRunWithPackageLiveData(): SharedPreferenceStringLiveData {
        return SharedPreferenceStringLiveData(sharedPreferences, context.getString(R.string.pref_key_run_with), context.getString(Recommendation.None.marketId))
    }

    fun getRunWithPackage() : String {
        // Falls back to the string resource named by Recommendation.None.marketId when unset.
        return sharedPreferences.getString(context.getString(R.string.pref_key_run_with), context.getString(Recommendation.None.marketId))
    }

    fun setRunWithPackage(runWithPackage: String) {
        sharedPreferences.edit().putString(context.getString(R.string.pref_key_run_with), runWithPackage).apply()
    }

    override fun setTheme(theme: String) {
        sharedPreferences.edit().putString(context.getString(R.string.pref_key_theme), theme).apply()
    }

    override fun getOpacity(): Int {
        return defaultSharedPreferences.getInt(context.getString(R.string.pref_key_opacity), context.resources.getInteger(R.integer.default_opacity))
    }

    fun getOpacityLiveData(): SharedPreferenceIntLiveData {
        return SharedPreferenceIntLiveData(defaultSharedPreferences, context.getString(R.string.pref_key_opacity), context.resources.getInteger(R.integer.default_opacity))

    }

    override fun setOpacity(opacity: Int) {
        defaultSharedPreferences.edit().putInt(context.getString(R.string.pref_key_opacity), opacity).apply()
    }

    /**
     * Used only when KEY_IS_LAST_SIDE_LEFT has never been written.
     */
    private fun isStandardWidgetSideLeft() = context.resources.getBoolean(R.bool.is_standard_widget_side_left)

    override fun isFirstUse(): Boolean {
        // True until setIsFirstUse(false) is stored.
        return sharedPreferences.getBoolean(KEY_FIRST_USE, true)
    }

    fun setIsFirstUse(firstUse: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_FIRST_USE, firstUse).apply()
    }

    fun setIsSetupInfoShown(shown: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SETUP_INFO_SHOWN, shown).apply()
    }

    fun isSetupInfoShown(): Boolean {
        // False until setIsSetupInfoShown(true) is stored.
        return sharedPreferences.getBoolean(KEY_SETUP_INFO_SHOWN, false)
    }

    override fun isPremiumUser(): LiveData<Boolean> {
        // Only the exact string PREMIUM maps to true, so the NONE default or any other value reads
        // false; each call builds a new LiveData.
        return Transformations.map(SharedPreferenceStringLiveData(sharedPreferences, KEY_PREMIUM, "NONE"), { it -> it == PREMIUM })
    }

    override fun setIsPremiumUser(isPremium: Boolean) {
        sharedPreferences.edit().putString(KEY_PREMIUM, if (isPremium) PREMIUM else "NONE").apply()
    }

    fun getFont(): String {
        // Falls back to the string that Font.Roboto's prefValueStringId names.
        return sharedPreferences.getString(context.getString(R.string.pref_key_font), context.getString(Font.Roboto.prefValueStringId))
    }

    fun setFont(font: String) {
        sharedPreferences.edit().putString(context.getString(R.string.pref_key_font), font).apply()
    }

    fun getFontLiveData(): SharedPreferenceStringLiveData {
        return SharedPreferenceStringLiveData(sharedPreferences, context.getString(R.string.pref_key_font), context.getString(Font.Roboto.prefValueStringId))
    }
}
