/*
 * Two-value enum naming the left or right side.
 */
package ua.ralsalia.oratory.core.model

enum class Side {
    Left, Right
}
