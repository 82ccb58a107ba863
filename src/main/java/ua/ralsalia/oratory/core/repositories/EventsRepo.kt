/*
 * Thin facade over Bus: post forwards events, and listen narrows the shared stream to instances of
 * one class, subclasses included.
 */
package ua.ralsalia.oratory.core.repositories

import io.reactivex.Flowable
import ua.ralsalia.oratory.core.Bus
import ua.ralsalia.oratory.core.interfaces.RepoContract

object EventsRepo : RepoContract.Events {
    fun post(event: Any) {
        Bus.postEvent(event)
    }

    fun <T: Any> listen(eventClass: Class<T>): Flowable<T> {
        return Bus.events.ofType(eventClass)
    }
}
