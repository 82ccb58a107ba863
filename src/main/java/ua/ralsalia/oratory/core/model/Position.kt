package ua.ralsalia.oratory.core.model

/**
 * Window coordinates in pixels, from the top-left corner. Both fields are assigned in place.
 */
class Position(var x: Int, var y: Int)
