/*
 * Builds a picker intent for text documents, reads a picked document's text, and maps stored
 * preference strings to a Theme, a Font or a loaded Typeface. Each mapping compares the stored
 * value with string resources resolved through the Application, so the stored value must equal a
 * resource string exactly. Unknown values fall back to White or Roboto. Two Int extensions convert
 * between px and dp using the system display density.
 */
package ua.ralsalia.oratory.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi

import java.io.BufferedReader
import java.io.InputStreamReader

import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.Theme

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun getDocumentProviderIntent(): Intent {
    return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "text/*"
    }
}

/**
 * result gets the file's text, or null when reading fails (including a null context); the failure
 * is printed. The file is closed before result is called.
 */
fun readTextFile(context: Context?, uri: Uri, result: (text: String?) -> Unit) {
    var text: String? = null
    try {
        // With a null context the stream is null, and the InputStreamReader constructor then
        // throws, which ends in the catch below.
        val inputStream = context?.contentResolver?.openInputStream(uri)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        // use closes the reader, and with it the stream, also when reading fails.
        text = bufferedReader.use { it.readText() }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // result runs synchronously on the caller's thread, so the whole read blocks that thread.
    result(text)
}

fun getThemeByPrefValue(appInstance: Application, themePrefValue: String): Theme {
    // Branches are tried in order and each one resolves its resource string first, so matching
    // BlueGrey resolves every string above it. If two themes shared a value, the earlier one would
    // win.
    return when (themePrefValue) {
        Theme.White.prefValueStringId.getStringResource(appInstance) -> Theme.White
        Theme.Black.prefValueStringId.getStringResource(appInstance) -> Theme.Black
        Theme.Dark.prefValueStringId.getStringResource(appInstance) -> Theme.Dark
        Theme.Blue.prefValueStringId.getStringResource(appInstance) -> Theme.Blue

        Theme.Amber.prefValueStringId.getStringResource(appInstance) -> Theme.Amber
        Theme.Yellow.prefValueStringId.getStringResource(appInstance) -> Theme.Yellow
        Theme.Teal.prefValueStringId.getStringResource(appInstance) -> Theme.Teal
        Theme.Red.prefValueStringId.getStringResource(appInstance) -> Theme.Red
        Theme.Pink.prefValueStringId.getStringResource(appInstance) -> Theme.Pink
        Theme.Orange.prefValueStringId.getStringResource(appInstance) -> Theme.Orange
        Theme.Lime.prefValueStringId.getStringResource(appInstance) -> Theme.Lime
        Theme.LightBlue.prefValueStringId.getStringResource(appInstance) -> Theme.LightBlue
        Theme.Indigo.prefValueStringId.getStringResource(appInstance) -> Theme.Indigo
        Theme.Grey.prefValueStringId.getStringResource(appInstance) -> Theme.Grey
        Theme.Green.prefValueStringId.getStringResource(appInstance) -> Theme.Green
        Theme.DeepPurple.prefValueStringId.getStringResource(appInstance) -> Theme.DeepPurple
        Theme.Cyan.prefValueStringId.getStringResource(appInstance) -> Theme.Cyan
        Theme.DeepOrange.prefValueStringId.getStringResource(appInstance) -> Theme.DeepOrange
        Theme.Brown.prefValueStringId.getStringResource(appInstance) -> Theme.Brown
        Theme.BlueGrey.prefValueStringId.getStringResource(appInstance) -> Theme.BlueGrey

        else -> Theme.White
    }
}

fun getFontByPrefValue(appInstance: Application, fontPrefValue: String): Font {
    return when (fontPrefValue) {
        Font.Roboto.prefValueStringId.getStringResource(appInstance) -> Font.Roboto
        Font.RobotoSlab.prefValueStringId.getStringResource(appInstance) -> Font.RobotoSlab
        Font.Garamond.prefValueStringId.getStringResource(appInstance) -> Font.Garamond
        Font.Philosopher.prefValueStringId.getStringResource(appInstance) -> Font.Philosopher
        Font.Alegreya.prefValueStringId.getStringResource(appInstance) -> Font.Alegreya
        else -> Font.Roboto
    }
}

/**
 * Matches the same preference strings as getFontByPrefValue, but resolves the matched font's
 * fontId string and passes it to AndroidUtils.loadFont.
 */
fun getTypefaceByPrefValue(appInstance: Application, fontPrefValue: String): Typeface {
    // id is a val assigned exactly once, so every branch, including else, must set it.
    val id: String
    when (fontPrefValue) {
        Font.Roboto.prefValueStringId.getStringResource(appInstance) -> {
            id = Font.Roboto.fontId.getStringResource(appInstance)
        }
        Font.RobotoSlab.prefValueStringId.getStringResource(appInstance) -> {
            id = Font.RobotoSlab.fontId.getStringResource(appInstance)
        }
        Font.Garamond.prefValueStringId.getStringResource(appInstance) -> {
            id = Font.Garamond.fontId.getStringResource(appInstance)

        }
        Font.Philosopher.prefValueStringId.getStringResource(appInstance) -> {
            id = Font.Philosopher.fontId.getStringResource(appInstance)
        }
        Font.Alegreya.prefValueStringId.getStringResource(appInstance) -> {
            id = Font.Alegreya.fontId.getStringResource(appInstance)
        }
        else -> {
            id = Font.Roboto.fontId.getStringResource(appInstance)
        }
    }
    return AndroidUtils.loadFont(appInstance, id)
}

/**
 * Turns an Int string-resource id into its text using the application's resources.
 */
private fun Int.getStringResource(appInstance: Application) = appInstance.resources.getString(this)

/**
 * Divides by density and truncates toward zero: 300 px at density 2.0 gives 150 dp, and 100 px at
 * 1.5 gives 66. Because it uses system resources, no context is needed.
 */
fun Int.getDp() = (this / Resources.getSystem().displayMetrics.density).toInt()
/**
 * Multiplies by density and truncates: 10 dp at density 2.75 gives 27 px, not 28.
 */
fun Int.getPx() = (this * Resources.getSystem().displayMetrics.density).toInt()
