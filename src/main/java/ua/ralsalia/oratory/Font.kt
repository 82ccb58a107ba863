/*
 * Pairs each selectable font with string resource ids for its id, display name, query and
 * preference value, and a premium flag; only Roboto is free.
 */
package ua.ralsalia.oratory

/**
 * All four Int parameters are string resource ids, not the values, so they must be resolved
 * through a Context.
 */
enum class Font(
    val fontId: Int,
    val nameStringId: Int,
    val fontQueryStringId: Int,
    val prefValueStringId: Int,
    val premium: Boolean
) {
    Roboto(
        R.string.font_id_roboto,
        R.string.font_name_roboto,
        R.string.font_query_roboto,
        R.string.pref_value_font_roboto,
        false
    ),
    RobotoSlab(
        R.string.font_id_roboto_slab,
        R.string.font_name_roboto_slab,
        R.string.font_query_roboto_slab,
        R.string.pref_value_font_roboto_slab,
        true
    ),
    Alegreya(
        R.string.font_id_alegreya_sans,
        R.string.font_name_alegreya_sans,
        R.string.font_query_alegreya_sans,
        R.string.pref_value_font_alegreya_sans,
        true
    ),
    Garamond(
        R.string.font_id_garamond,
        R.string.font_name_garamond,
        R.string.font_query_garamond,
        R.string.pref_value_font_garamond,
        true
    ),
    Philosopher(
        R.string.font_id_philosopher,
        R.string.font_name_philosopher,
        R.string.font_query_philosopher,
        R.string.pref_value_font_philosopher,
        true
    )
}
