/*
 * Immutable Result carrying a vertical position, a Size and a portrait flag.
 */
package ua.ralsalia.oratory.core.model

class PositionSizeOrientationResult(val yPosition: Int, val size: Size,
                               val isPortrait: Boolean) : Result
