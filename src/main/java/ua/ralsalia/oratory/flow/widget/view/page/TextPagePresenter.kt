/*
 * Drives a text page from stored preferences and app events. subscribe pushes the saved speed,
 * size, size range and theme to the view, then starts three event listeners that update the view,
 * and for speed and size also the stored preferences. All listeners go into one composite, so
 * unsubscribe disposes them together and a later subscribe can start fresh ones.
 */
package ua.ralsalia.oratory.flow.widget.view.page

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import ua.ralsalia.oratory.TextSizeChangedEvent
import ua.ralsalia.oratory.TextSpeedChangedEvent
import ua.ralsalia.oratory.ThemeChangedEvent
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import ua.ralsalia.oratory.core.schedulers.SchedulerProvider

class TextPagePresenter constructor(val view: TextPageContract.View) : TextPageContract.Presenter {

    val subscriptions: CompositeDisposable = CompositeDisposable()

    val events: EventsRepo by lazy { EventsRepo }
    val resources: ResourcesRepo = ResourcesRepo
    val preferences: PreferencesRepo = PreferencesRepo

    /**
     * Each read starts a new listener, so every subscribe() listens again after unsubscribe()
     * disposed the previous ones.
     */
    val textSpeedChangedEventListener: Disposable
        get() = events.listen(TextSpeedChangedEvent::class.java)
                .subscribe {
                    // Event speed is scaled down tenfold, so 25 becomes 2.5, and the scaled value
                    // is what gets stored.
                    val newSpeed = it.speed / 10f
                    view.setSpeed(newSpeed)
                    preferences.textSpeed = newSpeed
                }

    val textSizeChangedEventListener: Disposable
        get() = events.listen(TextSizeChangedEvent::class.java)
                .subscribe {
                    // Size passes through as a float, so 24 becomes 24.0, and is saved unchanged.
                    val newSize = it.size.toFloat()
                    view.setSize(newSize)
                    preferences.textSize = newSize
                }

    /**
     * The event's contents are dropped and the theme is read back from preferences, so the new
     * theme must already be saved when the event fires.
     */
    val themeChangedEventListener: Disposable
        get() = events.listen(ThemeChangedEvent::class.java)
                .subscribeOn(SchedulerProvider.computation())
                .observeOn(SchedulerProvider.ui())
                .map { preferences.theme }
                .subscribe { view.setTheme(it) }

    override fun subscribe() {
        view.init()

        view.setSpeed(preferences.textSpeed)
        view.setSize(preferences.textSize)

        view.setSizeRangeForMarquee(resources.minTextSize, resources.maxTextSize)
        view.setTheme(preferences.theme)

        textSpeedChangedEventListener.addToSubscriptions()
        textSizeChangedEventListener.addToSubscriptions()
        themeChangedEventListener.addToSubscriptions()
    }

    override fun unsubscribe() = subscriptions.clear()

    private fun Disposable.addToSubscriptions() = subscriptions.add(this)

    /**
     * Maps a percentage onto 0..255 and truncates the fraction; for example, 50 gives 127 and 10
     * gives 25.
     */
    fun fromPercentsTo255(percents: Int): Int = (percents * 2.55f).toInt()

    override fun pasteButtonClicked() {
    }
}
