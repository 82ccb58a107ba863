/*
 * Two-value enum naming portrait or landscape layout.
 */
package ua.ralsalia.oratory.core.model

enum class Orientation {
    Portrait, Landscape
}
