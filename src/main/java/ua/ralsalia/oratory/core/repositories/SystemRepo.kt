package ua.ralsalia.oratory.core.repositories

import android.content.ClipboardManager
import android.content.Context
import io.reactivex.Flowable
import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.core.interfaces.RepoContract

object SystemRepo : RepoContract.Clipboard {

    private val context = MyApplication.instance
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    override fun getTextFromClipboard(): Flowable<String> {
        return Flowable.just(clipboardManager.primaryClip)
                .map {
                    // Only the first clip item is read, and a clip with no items maps to null.
                    if (it.itemCount > 0) it.getItemAt(0).text.toString()
                    else null
                }
    }
}
