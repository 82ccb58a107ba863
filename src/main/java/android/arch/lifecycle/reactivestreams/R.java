package android.arch.lifecycle.reactivestreams;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {
                0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
                0x7f0400c0
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0400b9, 0x7f0400c1,
                0x7f0400c2
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 0x7f0f011e;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f011f;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0121;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0124;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0126;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f019f;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f01a0;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 0x7f0e010f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 0x7f0b0050;
        public static final int notification_action_tombstone = 0x7f0b0051;
        public static final int notification_template_custom_big = 0x7f0b0058;
        public static final int notification_template_icon_group = 0x7f0b0059;
        public static final int notification_template_part_chronometer = 0x7f0b005d;
        public static final int notification_template_part_time = 0x7f0b005e;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 0x7f0a000c;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 0x7f090010;
        public static final int action_divider = 0x7f090013;
        public static final int action_image = 0x7f090014;
        public static final int action_text = 0x7f09001c;
        public static final int actions = 0x7f09001d;
        public static final int async = 0x7f090026;
        public static final int blocking = 0x7f09002a;
        public static final int chronometer = 0x7f090045;
        public static final int forever = 0x7f090084;
        public static final int icon = 0x7f09008c;
        public static final int icon_group = 0x7f09008e;
        public static final int info = 0x7f090094;
        public static final int italic = 0x7f090096;
        public static final int line1 = 0x7f09009d;
        public static final int line3 = 0x7f09009e;
        public static final int normal = 0x7f0900b2;
        public static final int notification_background = 0x7f0900b3;
        public static final int notification_main_column = 0x7f0900b4;
        public static final int notification_main_column_container = 0x7f0900b5;
        public static final int right_icon = 0x7f0900ce;
        public static final int right_side = 0x7f0900cf;
        public static final int text = 0x7f090115;
        public static final int text2 = 0x7f090116;
        public static final int time = 0x7f090120;
        public static final int title = 0x7f090121;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 0x7f0800bd;
        public static final int notification_bg = 0x7f0800be;
        public static final int notification_bg_low = 0x7f0800bf;
        public static final int notification_bg_low_normal = 0x7f0800c0;
        public static final int notification_bg_low_pressed = 0x7f0800c1;
        public static final int notification_bg_normal = 0x7f0800c2;
        public static final int notification_bg_normal_pressed = 0x7f0800c3;
        public static final int notification_icon_background = 0x7f0800c4;
        public static final int notification_template_icon_bg = 0x7f0800c5;
        public static final int notification_template_icon_low_bg = 0x7f0800c6;
        public static final int notification_tile_bg = 0x7f0800c7;
        public static final int notify_panel_notification_icon_bg = 0x7f0800c8;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 0x7f07005b;
        public static final int compat_button_inset_vertical_material = 0x7f07005c;
        public static final int compat_button_padding_horizontal_material = 0x7f07005d;
        public static final int compat_button_padding_vertical_material = 0x7f07005e;
        public static final int compat_control_corner_material = 0x7f07005f;
        public static final int notification_action_icon_size = 0x7f07009d;
        public static final int notification_action_text_size = 0x7f07009e;
        public static final int notification_big_circle_margin = 0x7f07009f;
        public static final int notification_content_margin_start = 0x7f0700a0;
        public static final int notification_large_icon_height = 0x7f0700a1;
        public static final int notification_large_icon_width = 0x7f0700a2;
        public static final int notification_main_column_padding_top = 0x7f0700a3;
        public static final int notification_media_narrow_margin = 0x7f0700a4;
        public static final int notification_right_icon_size = 0x7f0700a5;
        public static final int notification_right_side_padding_top = 0x7f0700a6;
        public static final int notification_small_icon_background_padding = 0x7f0700a7;
        public static final int notification_small_icon_size_as_large = 0x7f0700a8;
        public static final int notification_subtext_size = 0x7f0700a9;
        public static final int notification_top_pad = 0x7f0700aa;
        public static final int notification_top_pad_large_text = 0x7f0700ab;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 0x7f060085;
        public static final int notification_icon_bg_color = 0x7f060086;
        public static final int ripple_material_light = 0x7f060098;
        public static final int secondary_text_default_material_light = 0x7f06009b;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 0x7f0400b9;
        public static final int fontProviderAuthority = 0x7f0400bb;
        public static final int fontProviderCerts = 0x7f0400bc;
        public static final int fontProviderFetchStrategy = 0x7f0400bd;

        public static final int fontProviderFetchTimeout = 0x7f0400be;
        public static final int fontProviderPackage = 0x7f0400bf;

        public static final int fontProviderQuery = 0x7f0400c0;
        public static final int fontStyle = 0x7f0400c1;
        public static final int fontWeight = 0x7f0400c2;
    }
}
