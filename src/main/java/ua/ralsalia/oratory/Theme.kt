/*
 * Defines the color themes for text display. Each entry pairs a background color resource with a
 * text color resource, string ids for its name and preference value, and a premium flag. White is
 * the only free theme; every other entry is premium.
 */
package ua.ralsalia.oratory

import android.support.annotation.ColorRes

/**
 * Only the color ids are annotated, so lint checks those two; the string ids are plain Ints and
 * must be resolved through a Context.
 */
enum class Theme(
    @ColorRes val backgroundColorId: Int,
    @ColorRes val textColorId: Int,
    val nameStringId: Int,
    val prefValueStringId: Int,
    val premium: Boolean
) {
    // Free theme.
    White(
        R.color.white,
        R.color.black,
        R.string.theme_white,
        R.string.pref_value_theme_white,
        false
    ),
    // Premium themes.
    Black(
        R.color.black,
        R.color.white,
        R.string.theme_black,
        R.string.pref_value_theme_black,
        true
    ),
    /**
     * The background comes from the app's primaryColor resource instead of a named palette color,
     * so changing primaryColor changes this theme too.
     */
    Dark(
        R.color.primaryColor,
        R.color.white,
        R.string.theme_dark,
        R.string.pref_value_theme_dark,
        true
    ),
    /**
     * Every entry pairs its background with either black or white text. For example, Blue on
     * blue500 takes black, while DeepPurple on deepPurple800 and Indigo on indigo900 take white.
     */
    Blue(
        R.color.blue500,
        R.color.black,
        R.string.theme_blue,
        R.string.pref_value_theme_blue,
        true
    ),
    DeepPurple(
        R.color.deepPurple800,
        R.color.white,
        R.string.theme_deep_purple,
        R.string.pref_value_theme_deep_purple,
        true
    ),
    Red(
        R.color.red500,
        R.color.white,
        R.string.theme_red,
        R.string.pref_value_theme_red,
        true
    ),
    Pink(
        R.color.pink500,
        R.color.white,
        R.string.theme_pink,
        R.string.pref_value_theme_pink,
        true
    ),
    Indigo(
        R.color.indigo900,
        R.color.white,
        R.string.theme_indigo,
        R.string.pref_value_theme_indigo,
        true
    ),
    LightBlue(
        R.color.lightBlue500,
        R.color.black,
        R.string.theme_light_blue,
        R.string.pref_value_theme_light_blue,
        true
    ),
    Cyan(
        R.color.cyan500,
        R.color.black,
        R.string.theme_cyan,
        R.string.pref_value_theme_cyan,
        true
    ),
    Teal(
        R.color.teal500,
        R.color.white,
        R.string.theme_teal,
        R.string.pref_value_theme_teal,
        true
    ),
    Green(
        R.color.green500,
        R.color.black,
        R.string.theme_green,
        R.string.pref_value_theme_green,
        true
    ),
    Lime(
        R.color.lime500,
        R.color.black,
        R.string.theme_lime,
        R.string.pref_value_theme_lime,
        true
    ),
    Yellow(
        R.color.yellow500,
        R.color.black,
        R.string.theme_yellow,
        R.string.pref_value_theme_yellow,
        true
    ),
    Amber(
        R.color.amber500,
        R.color.black,
        R.string.theme_amber,
        R.string.pref_value_theme_amber,
        true
    ),
    Orange(
        R.color.orange500,
        R.color.black,
        R.string.theme_orange,
        R.string.pref_value_theme_orange,
        true
    ),
    DeepOrange(
        R.color.deepOrange500,
        R.color.black,
        R.string.theme_deep_orange,
        R.string.pref_value_theme_deep_orange,
        true
    ),
    Brown(
        R.color.brown500,
        R.color.white,
        R.string.theme_brown,
        R.string.pref_value_theme_brown,
        true
    ),
    Grey(
        R.color.grey500,
        R.color.black,
        R.string.theme_grey,
        R.string.pref_value_theme_grey,
        true
    ),
    BlueGrey(
        R.color.blueGrey500,
        R.color.black,
        R.string.theme_blue_grey,
        R.string.pref_value_theme_blue_grey,
        true
    )
}
