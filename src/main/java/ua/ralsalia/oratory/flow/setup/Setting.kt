/*
 * Lists the setup options shown in the settings strip. Each option pairs an icon drawable with a
 * title string, and the fragment uses both in the strip and in the open setting's header.
 */
package ua.ralsalia.oratory.flow.setup

import android.support.annotation.DrawableRes

import ua.ralsalia.oratory.R

enum class Setting constructor(@param:DrawableRes val imageId: Int, val title: Int) {
    /**
     * NONE means no option is being edited and it has no icon (0). The fragment compares the
     * selected setting against it to choose between the controls panel and a setting panel.
     */
    NONE(0, R.string.config_margins),
    TextSize(R.drawable.ic_format_size_black_24dp, R.string.config_text_size),
    TextSpeed(R.drawable.ic_directions_run_black_24dp, R.string.config_text_speed),
    Font(R.drawable.ic_font_download_black_24dp, R.string.config_font),
    ColorStyle(R.drawable.ic_color_lens_black_24dp, R.string.config_style),
    Countdown(R.drawable.ic_av_timer_black_24dp, R.string.config_countdown),
    Mirroring(R.drawable.ic_airplay_black_24dp, R.string.config_mirroring),
    Margins(R.drawable.ic_format_indent_decrease_black_24dp, R.string.config_margins),
    RunWith(R.drawable.ic_briefcase_with_tick_inside, R.string.config_run_with),
    Opacity(R.drawable.ic_opacity_black_24dp, R.string.config_opecity)

}
