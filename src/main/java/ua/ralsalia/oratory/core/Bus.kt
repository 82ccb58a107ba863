/*
 * Process-wide event stream: postEvent pushes to current subscribers of events, and later
 * subscribers get no earlier events.
 */
package ua.ralsalia.oratory.core

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

object Bus {
    private val subject = PublishProcessor.create<Any>()

    val events: Flowable<Any>
        get() = subject

    fun postEvent(event: Any) {
        subject.onNext(event)
    }
}
