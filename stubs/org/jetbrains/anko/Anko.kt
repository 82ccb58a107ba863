// Stand-in for the Anko library (not served): doAsync/uiThread, alert and its buttons, selector,
// dip and AnkoLogger/info, only as the app calls them, on Android's threads, dialogs and metrics.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

// One background thread, so tasks run in the order they were queued.
private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

class AnkoAsyncContext<T>(val receiver: T)

/** Runs [task] on the background thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync(executor, task)

/** Runs [task] on [executorService]. */
fun <T> T.doAsync(executorService: ExecutorService, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
        executorService.submit<Unit> { AnkoAsyncContext(this).task() }

/** Posts [f] to the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    // In this stub the receiver is held strongly and f is always posted to the main thread,
    // whereas Anko holds the receiver weakly, skips f once the receiver has been collected, and
    // runs f at once when already on the main thread.
    mainHandler.post { f(receiver) }
}

interface AlertBuilder<D : DialogInterface> {
    fun setTitle(title: CharSequence)
    fun positiveButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)
    fun show(): D
}

private class AndroidAlertBuilder(ctx: Context, message: CharSequence) : AlertBuilder<DialogInterface> {
    private val builder = AlertDialog.Builder(ctx).setMessage(message)

    override fun setTitle(title: CharSequence) {
        builder.setTitle(title)
    }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): DialogInterface = builder.show()
}

fun Context.alert(message: CharSequence, init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this, message).apply(init)

fun AlertBuilder<DialogInterface>.yesButton(handler: (dialog: DialogInterface) -> Unit) =
        positiveButton(android.R.string.yes, handler)

fun AlertBuilder<DialogInterface>.noButton(handler: (dialog: DialogInterface) -> Unit) =
        negativeButton(android.R.string.no, handler)

fun AlertBuilder<DialogInterface>.okButton(handler: (dialog: DialogInterface) -> Unit) =
        positiveButton(android.R.string.ok, handler)

/** Shows a list dialog of [items]; a tap gives the item's index. */
fun Context.selector(title: CharSequence?, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
            .show()
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    // This stub logs unconditionally, whereas Anko first checks Log.isLoggable for the tag at the
    // info level.
    Log.i(loggerTag, message.toString())
}
