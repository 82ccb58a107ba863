/*
 * Carries the new text speed as an Int in speed.
 */
package ua.ralsalia.oratory

class TextSpeedChangedEvent(val speed: Int)
