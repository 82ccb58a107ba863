package ua.ralsalia.oratory

/**
 * Carries no value, unlike TextSizeChangedEvent, which carries the new size.
 */
class OpacityChangedEvent
