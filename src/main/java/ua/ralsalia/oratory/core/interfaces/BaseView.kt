/*
 * Empty generic view contract; no member uses its contravariant T.
 */
package ua.ralsalia.oratory.core.interfaces

interface BaseView<in T> {

}
