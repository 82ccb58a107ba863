/*
 * Carries the new text size as an Int in size.
 */
package ua.ralsalia.oratory

class TextSizeChangedEvent(val size: Int)
