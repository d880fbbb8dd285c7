package com.belbelix.sdk.interstitial;

public final class R {
	public static final class attr {

        public static final int font = 2130772287;

        public static final int fontProviderAuthority = 2130772280;

        public static final int fontProviderCerts = 2130772283;

        public static final int fontProviderFetchStrategy = 2130772284;

        public static final int fontProviderFetchTimeout = 2130772285;

        public static final int fontProviderPackage = 2130772281;

        public static final int fontProviderQuery = 2130772282;

        public static final int fontStyle = 2130772286;

        public static final int fontWeight = 2130772288;
    }

	public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131492864;

        public static final int avo_core_isTablet = 2131492866;
    }

	public static final class color {

        public static final int notification_action_color_filter = 2131558400;

        public static final int notification_icon_bg_color = 2131558492;

        public static final int ripple_material_light = 2131558503;

        public static final int secondary_text_default_material_light = 2131558505;
    }

	public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131361904;

        public static final int compat_button_inset_vertical_material = 2131361905;

        public static final int compat_button_padding_horizontal_material = 2131361906;

        public static final int compat_button_padding_vertical_material = 2131361907;

        public static final int compat_control_corner_material = 2131361908;

        public static final int notification_action_icon_size = 2131361950;

        public static final int notification_action_text_size = 2131361951;

        public static final int notification_big_circle_margin = 2131361952;

        public static final int notification_content_margin_start = 2131361830;

        public static final int notification_large_icon_height = 2131361953;

        public static final int notification_large_icon_width = 2131361954;

        public static final int notification_main_column_padding_top = 2131361831;

        public static final int notification_media_narrow_margin = 2131361832;

        public static final int notification_right_icon_size = 2131361955;

        public static final int notification_right_side_padding_top = 2131361828;

        public static final int notification_small_icon_background_padding = 2131361956;

        public static final int notification_small_icon_size_as_large = 2131361957;

        public static final int notification_subtext_size = 2131361958;

        public static final int notification_top_pad = 2131361959;

        public static final int notification_top_pad_large_text = 2131361960;
    }

	public static final class drawable {

        public static final int notification_action_background = 2130837910;

        public static final int notification_bg = 2130837911;

        public static final int notification_bg_low = 2130837912;

        public static final int notification_bg_low_normal = 2130837913;

        public static final int notification_bg_low_pressed = 2130837914;

        public static final int notification_bg_normal = 2130837915;

        public static final int notification_bg_normal_pressed = 2130837916;

        public static final int notification_icon_background = 2130837917;

        public static final int notification_template_icon_bg = 2130837994;

        public static final int notification_template_icon_low_bg = 2130837995;

        public static final int notification_tile_bg = 2130837918;

        public static final int notify_panel_notification_icon_bg = 2130837920;
    }

	public static final class id {

        public static final int action_container = 2131690007;

        public static final int action_divider = 2131690021;

        public static final int action_image = 2131690008;

        public static final int action_text = 2131690009;

        public static final int actions = 2131690030;

        public static final int async = 2131689586;

        public static final int blocking = 2131689587;

        public static final int chronometer = 2131690026;

        public static final int close = 2131689731;

        public static final int content = 2131689730;

        public static final int forever = 2131689588;

        public static final int icon = 2131689618;

        public static final int icon_group = 2131690031;

        public static final int info = 2131690027;

        public static final int italic = 2131689589;

        public static final int line1 = 2131689509;

        public static final int line3 = 2131689510;

        public static final int normal = 2131689565;

        public static final int notification_background = 2131690028;

        public static final int notification_main_column = 2131690023;

        public static final int notification_main_column_container = 2131690022;

        public static final int right_icon = 2131690029;

        public static final int right_side = 2131690024;

        public static final int tag_transition_group = 2131689519;

        public static final int text = 2131689520;

        public static final int text2 = 2131689521;

        public static final int time = 2131690025;

        public static final int title = 2131689522;
    }

	public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131623947;
    }

	public static final class layout {

        public static final int avo_mraid_closable = 2130903079;

        public static final int notification_action = 2130903147;

        public static final int notification_action_tombstone = 2130903148;

        public static final int notification_template_custom_big = 2130903156;

        public static final int notification_template_icon_group = 2130903157;

        public static final int notification_template_part_chronometer = 2130903161;

        public static final int notification_template_part_time = 2130903162;
    }

	public static final class string {

        public static final int status_bar_notification_info_overflow = 2131165236;
    }

	public static final class styleable {

        public static final int[] FontFamily = new int[]{2130772280, 2130772281, 2130772282, 2130772283, 2130772284, 2130772285};

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 4;

        public static final int FontFamilyFont_fontStyle = 3;

        public static final int FontFamilyFont_fontWeight = 5;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 3;

        public static final int FontFamily_fontProviderFetchStrategy = 4;

        public static final int FontFamily_fontProviderFetchTimeout = 5;

        public static final int FontFamily_fontProviderPackage = 1;

        public static final int FontFamily_fontProviderQuery = 2;

        public static final int[] FontFamilyFont = new int[]{0x01010532, 0x01010533, 0x0101053f, 2130772286, 2130772287, 2130772288};
    }

	public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131427448;

        public static final int TextAppearance_Compat_Notification_Info = 2131427449;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131427586;

        public static final int TextAppearance_Compat_Notification_Time = 2131427452;

        public static final int TextAppearance_Compat_Notification_Title = 2131427454;

        public static final int Widget_Compat_NotificationActionContainer = 2131427456;

        public static final int Widget_Compat_NotificationActionText = 2131427457;
    }
}
