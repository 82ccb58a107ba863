/*
 * Presenter contract made of one paired subscribe and unsubscribe call.
 */
package ua.ralsalia.oratory.core.interfaces

interface BasePresenter {

    fun subscribe()

    fun unsubscribe()

}
