/*
 * Lists recommended apps, each with a logo drawable, a name string and a string resource holding
 * its market id. None is the entry for no recommendation, with its own icon and strings.
 */
package ua.ralsalia.oratory

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

/**
 * The resource annotations let lint flag an id of the wrong resource type passed to a constructor.
 */
enum class Recommendation(
    @DrawableRes val imageId: Int,
    @StringRes val nameId: Int,
    @StringRes val marketId: Int
) {
    None(
        R.drawable.ic_not_interested_black_24dp,
        R.string.recommendation_name_none,
        R.string.recommendation_id_none
    ),
    CameraMX(
        R.drawable.logo_cameramx,
        R.string.recommendation_name_camera_mx,
        R.string.recommendation_id_camera_mx
    ),
    Periscope(
        R.drawable.logo_periscope,
        R.string.recommendation_name_periscope,
        R.string.recommendation_id_periscope
    ),
    Twitch(
        R.drawable.logo_twitch,
        R.string.recommendation_name_twitch,
        R.string.recommendation_id_twitch
    ),
    HdCamera(
        R.drawable.logo_hd_camera,
        R.string.recommendation_name_hd_camera,
        R.string.recommendation_id_hd_camera
    ),
    FootejCamera(
        R.drawable.logo_footej_camera,
        R.string.recommendation_name_footej_camera,
        R.string.recommendation_id_footej_camera
    ),
    VintageRetroCamera(
        R.drawable.logo_vintage_retro_camera,
        R.string.recommendation_name_vintage_retro_camera,
        R.string.recommendation_id_vintage_retro_camera
    )
}
