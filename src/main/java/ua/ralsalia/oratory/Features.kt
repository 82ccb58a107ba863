/*
 * Names the premium features; runPremiumDialog picks a dialog title for each.
 */
package ua.ralsalia.oratory

enum class Features {
    MULTI_PAGE,
    OPACITY,
    THEMES
}
