/*
 * Presents the trash view with a lazily created subscription set and event repository; subscribing
 * starts nothing, and unsubscribing clears the set so it can be reused.
 */
package ua.ralsalia.oratory.flow.widget.trash

import io.reactivex.disposables.CompositeDisposable

import ua.ralsalia.oratory.core.repositories.EventsRepo

class TrashViewPresenter constructor(val view: TrashViewContract.View) : TrashViewContract.Presenter {

    private val subscriptions: CompositeDisposable by lazy { CompositeDisposable() }

    private val events: EventsRepo by lazy { EventsRepo }

    override fun unsubscribe() = subscriptions.clear()

    override fun subscribe() {
    }
}
