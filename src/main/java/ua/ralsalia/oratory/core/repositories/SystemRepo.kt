package ua.ralsalia.oratory.core.repositories

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import io.reactivex.Flowable
import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.core.interfaces.RepoContract

object SystemRepo : RepoContract.Clipboard {

    private val context = MyApplication.instance
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    override fun getTextFromClipboard(): Flowable<String> {
        // An empty clipboard (no clip, or a clip with no items or no text) gives an empty string.
        return Flowable.just(clipboardManager.primaryClip ?: ClipData.newPlainText(null, ""))
                .map {
                    // Only the first clip item is read.
                    if (it.itemCount > 0) it.getItemAt(0).text?.toString() ?: ""
                    else ""
                }
    }
}
