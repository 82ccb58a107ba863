/*
 * Holds no fields, so only its type tells instances apart.
 */
package ua.ralsalia.oratory

class WidgetServiceStoppedEvent
