/*
 * Empty marker interface that result types such as PositionSizeOrientationResult implement.
 */
package ua.ralsalia.oratory.core.model

interface Result
