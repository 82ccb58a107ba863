package ua.ralsalia.oratory.core.model

/**
 * Pixels. Both fields are assigned in place, so a copy is made with Size(other.width, other.height).
 */
class Size(var width: Int, var height: Int)
