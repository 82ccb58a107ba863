/*
 * Carries whether premium is owned in its single owned flag.
 */
package ua.ralsalia.oratory

class PremiumOwnedEvent(val owned: Boolean)
