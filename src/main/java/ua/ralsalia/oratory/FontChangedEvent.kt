package ua.ralsalia.oratory

/**
 * Carries no font; unlike the size and speed events, it has no payload.
 */
class FontChangedEvent
