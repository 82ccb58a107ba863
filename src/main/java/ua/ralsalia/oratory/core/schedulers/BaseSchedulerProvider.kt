/*
 * Supplies the computation, io and ui Rx schedulers behind one interface.
 */
package ua.ralsalia.oratory.core.schedulers

import io.reactivex.Scheduler

interface BaseSchedulerProvider {
    fun computation(): Scheduler

    fun io(): Scheduler

    fun ui(): Scheduler
}
