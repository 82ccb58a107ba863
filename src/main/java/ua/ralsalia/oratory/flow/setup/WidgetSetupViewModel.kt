/*
 * Holds the choices a user is making on a widget setup screen before they are stored. Each choice
 * (text size, text speed, opacity, theme, font and a companion app to run with) lives in its own
 * MutableLiveData, seeded from PreferencesRepo when the model is built. The select methods change
 * a choice, the get methods expose it read-only, the saveSelected methods write it back, and the
 * selectSaved methods drop unsaved edits by reloading the stored value. The script is loaded
 * lazily from ScriptsRepo using scriptId, so setScriptId has to come before the first getScript
 * call.
 */
package ua.ralsalia.oratory.flow.setup

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.Recommendation
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ScriptsRepo
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.util.getFontByPrefValue
import ua.ralsalia.oratory.util.getThemeByPrefValue

/**
 * Built through the nested Factory, which supplies both repositories from the application object.
 */
class WidgetSetupViewModel(
        applicationInstance: Application,
        val preferences: PreferencesRepo,
        val scriptsRepo: ScriptsRepo
) : AndroidViewModel(applicationInstance), AnkoLogger {

    // region: Lists of values
    val settingsList = listOf(
            Setting.RunWith,
            Setting.TextSize,
            Setting.TextSpeed,
            Setting.Font,
            Setting.ColorStyle,
            Setting.Opacity
    )

    val fontsList = listOf(
            Font.Roboto,
            Font.RobotoSlab,
            Font.Garamond,
            Font.Alegreya,
            Font.Philosopher
    )

    val colorStylesList = listOf(
        Theme.White,
        Theme.Dark,
        Theme.Black,
        Theme.Amber,
        Theme.Blue,
        Theme.BlueGrey,
        Theme.Brown,
        Theme.Cyan,
        Theme.DeepOrange,
        Theme.DeepPurple,
        Theme.Green,
        Theme.Grey,
        Theme.Indigo,
        Theme.LightBlue,
        Theme.Lime,
        Theme.Orange,
        Theme.Pink,
        Theme.Red,
        Theme.Teal,
        Theme.Yellow
    )

    /**
     * getRecommendationByMarketId searches this list, so every run-with package value that can be
     * stored must match one entry's marketId string.
     */
    var recommendationList: List<Recommendation> = mutableListOf(
            Recommendation.None,
            Recommendation.CameraMX,
            Recommendation.Periscope,
            Recommendation.HdCamera,
            Recommendation.FootejCamera,
            Recommendation.VintageRetroCamera,
            Recommendation.Twitch
    )

    // endregion

    private lateinit var script: LiveData<Script>
    /**
     * Read once when the model is built, so a later change to the premium flag is not seen by this
     * instance.
     */
    val isPremium = preferences.isPremiumUser()

    // region: Selection and default values for them
    private val selectedSetting: MutableLiveData<Setting> = newMutableLiveData(Setting.NONE)
    private val selectedRecommendation: MutableLiveData<Recommendation> = newMutableLiveData(Recommendation.None)
    /**
     * Font and theme are stored as strings, and the getFontByPrefValue and getThemeByPrefValue
     * helpers turn them back into Font and Theme values.
     */
    private val selectedFont: MutableLiveData<Font> = newMutableLiveData(getFontByPrefValue(getApplication<Application>(), preferences.getFont()))
    private val selectedTheme: MutableLiveData<Theme> = newMutableLiveData(getThemeByPrefValue(getApplication<Application>(), preferences.getTheme()))
    /**
     * Text speed and size are stored as Float and cut to Int here, so a stored 14.7 shows up as
     * 14.
     */
    private val selectedTextSpeed: MutableLiveData<Int> = newMutableLiveData(preferences.getTextSpeed().toInt())
    private val selectedTextSize: MutableLiveData<Int> = newMutableLiveData(preferences.getTextSize().toInt())
    private val selectedOpacity: MutableLiveData<Int> = newMutableLiveData(preferences.getOpacity())

    // endregion

    private var scriptId: Long = -1

    fun isSetupInfoShown() = preferences.isSetupInfoShown()
    fun setSetupInfoShown() = preferences.setIsSetupInfoShown(true)

    /**
     * Sets the value at once with setValue rather than posting it, so observers get the seed as
     * soon as they attach. It also means the !! reads in the save methods find a value unless null
     * is assigned later.
     */
    private fun <T : Any>newMutableLiveData(data: T): MutableLiveData<T> {
        val liveData = MutableLiveData<T>()
        liveData.value = data
        return liveData
    }

    /**
     * Does the same as the select methods but takes the LiveData as an argument, so each
     * selectSaved method can restore its own field.
     */
    private fun <T : Any>selectSavedValue(liveData: MutableLiveData<T>, value: T) {
        liveData.value = value
    }

    // region: saveSelected_______ methods
    fun saveSelectedTextSize() = preferences
                .apply { setTextSize(selectedTextSize.value!!.toFloat()) }
    /**
     * apply returns the repository itself, and also then logs the value read back from it after
     * the write. The Int choice is turned back into a Float for storage.
     */
    fun saveSelectedTextSpeed() = preferences
                .apply { setTextSpeed(selectedTextSpeed.value!!.toFloat()) }.also { info(it.getTextSpeed()) }
    fun saveSelectedOpacity() = preferences
                .apply { setOpacity(selectedOpacity.value!!) }.also { info(it.getOpacity()) }
    /**
     * Stores the text of the theme's string resource, not the resource id, using the same form
     * that getThemeByPrefValue reads.
     */
    fun saveSelectedTheme() = preferences
                .apply { setTheme(getStringResource(selectedTheme.value!!.prefValueStringId)) }.also { info(it.getTheme()) }
    /**
     * The log call resolves the string resource again instead of reading the stored value back
     * from preferences.
     */
    fun saveSelectedFont() = preferences
                .apply { setFont(getStringResource(selectedFont.value!!.prefValueStringId)) }.also { info(getStringResource(selectedFont.value!!.prefValueStringId)) }
    /**
     * Stores the text of the chosen recommendation's marketId resource, which
     * getRecommendationByMarketId later matches.
     */
    fun saveSelectedRecommendation() = preferences
                .apply { setRunWithPackage(getStringResource(selectedRecommendation.value!!.marketId)) }
    // endregion

    // region: selectSaved______ methods
    fun selectSavedTextSize() = selectSavedValue(
            selectedTextSize, preferences.getTextSize().toInt())
    /**
     * Replaces any unsaved selection with the stored value, and every active observer gets the
     * restored value.
     */
    fun selectSavedTextSpeed() = selectSavedValue(
            selectedTextSpeed, preferences.getTextSpeed().toInt())
    fun selectSavedOpacity() = selectSavedValue(
            selectedOpacity, preferences.getOpacity())
    fun selectSavedTheme() = selectSavedValue(
            selectedTheme, getThemeByPrefValue(getApplication(), preferences.getTheme()))
    fun selectSavedFont() = selectSavedValue(
            selectedFont, getFontByPrefValue(getApplication(), preferences.getFont()))
    /**
     * If the stored package matches no entry, the lookup throws NoSuchElementException.
     */
    fun selectSavedRecommendation() = selectSavedValue(
            selectedRecommendation, getRecommendationByMarketId(preferences.getRunWithPackage()))
    // endregion

    // region: get___________ methods
    fun getSelectedOpacity(): LiveData<Int> = selectedOpacity
    fun getSelectedTextSize(): LiveData<Int> = selectedTextSize
    fun getSelectedTextSpeed(): LiveData<Int> = selectedTextSpeed
    fun getSelectedRecommendation(): LiveData<Recommendation> = selectedRecommendation
    fun getSelectedFont(): LiveData<Font> = selectedFont
    fun getSelectedTheme(): LiveData<Theme> = selectedTheme
    fun getSelectedSetting(): LiveData<Setting> = selectedSetting
    // endregion

    // region: select_______ methods
    fun selectOpacity(opacity: Int) {
        selectedOpacity.value = opacity
    }

    fun selectTextSize(textSize: Int) {
        selectedTextSize.value = textSize
    }

    fun selectTextSpeed(textSpeed: Int) {
        selectedTextSpeed.value = textSpeed
    }

    fun selectRecommendation(recommendation: Recommendation) {
        selectedRecommendation.value = recommendation
    }

    fun selectFont(font: Font) {
        selectedFont.value = font
    }

    fun selectTheme(theme: Theme) {
        selectedTheme.value = theme
    }

    fun selectSetting(setting: Setting) {
        selectedSetting.value = setting
    }
    // endregion

    private fun getRecommendationByMarketId(marketId: String) = recommendationList
            .first { recommendation ->
                getStringResource(recommendation.marketId) == marketId
            }

    /**
     * Resolves through the Application context, so the strings are read in the app's current
     * locale configuration.
     */
    private fun getStringResource(id: Int) = getApplication<Application>().resources
            .getString(id)

    // region: get Script, set ScriptId
    fun getScript(): LiveData<Script> {
        // The LiveData is fetched only once. After that, setScriptId has no effect on what this
        // returns, and if it was never called the repository is asked for id -1.
        if (!this::script.isInitialized) {
            script = scriptsRepo.getScriptLive(scriptId)
        }
        return script
    }

    fun setScriptId(id: Long) {
        scriptId = id
    }
    // endregion

    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Casting to MyApplication throws ClassCastException if the app's Application class is not
         * MyApplication. Both repositories are taken once, when the factory is built.
         */
        private var preferences: PreferencesRepo = (application as MyApplication).preferencesRepository
        private var scriptsRepo: ScriptsRepo = (application as MyApplication).scriptsRepository

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and a WidgetSetupViewModel is always returned. If another
            // class is requested, the unchecked cast fails where the result is used.
            @Suppress("UNCHECKED_CAST")
            return WidgetSetupViewModel(application, preferences, scriptsRepo) as T
        }
    }
}
