package com.quaveza.gcenter.location;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968725;
        public static final int fontProviderAuthority = 2130968727;
        public static final int fontProviderCerts = 2130968728;
        public static final int fontProviderFetchStrategy = 2130968729;
        public static final int fontProviderFetchTimeout = 2130968730;
        public static final int fontProviderPackage = 2130968731;
        public static final int fontProviderQuery = 2130968732;
        public static final int fontStyle = 2130968733;
        public static final int fontWeight = 2130968734;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int color_image_load_error = 2131099702;
        public static final int color_image_loading = 2131099703;
        public static final int dialog_desc_color = 2131099716;
        public static final int gray = 2131099781;
        public static final int gray_63 = 2131099783;
        public static final int gray_999999 = 2131099784;
        public static final int gray_9b = 2131099785;
        public static final int gray_a1 = 2131099786;
        public static final int gray_a3a3a3 = 2131099787;
        public static final int gray_a9 = 2131099788;
        public static final int gray_b1 = 2131099789;
        public static final int gray_d2 = 2131099790;
        public static final int gray_d5 = 2131099791;
        public static final int gray_dadada = 2131099792;
        public static final int gray_f2 = 2131099793;
        public static final int gray_f7 = 2131099794;
        public static final int gray_fa = 2131099795;
        public static final int gray_stroke = 2131099796;
        public static final int green_main_35AF5D = 2131099797;
        public static final int green_main_35AF5D_30 = 2131099798;
        public static final int notification_action_color_filter = 2131099869;
        public static final int notification_icon_bg_color = 2131099870;
        public static final int ripple_material_light = 2131099903;
        public static final int secondary_text_default_material_light = 2131099905;
        public static final int textGray = 2131099916;
        public static final int textNormal = 2131099917;
        public static final int trans = 2131099922;
        public static final int white = 2131099990;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165266;
        public static final int compat_button_inset_vertical_material = 2131165267;
        public static final int compat_button_padding_horizontal_material = 2131165268;
        public static final int compat_button_padding_vertical_material = 2131165269;
        public static final int compat_control_corner_material = 2131165270;
        public static final int notification_action_icon_size = 2131165363;
        public static final int notification_action_text_size = 2131165364;
        public static final int notification_big_circle_margin = 2131165365;
        public static final int notification_content_margin_start = 2131165366;
        public static final int notification_large_icon_height = 2131165367;
        public static final int notification_large_icon_width = 2131165368;
        public static final int notification_main_column_padding_top = 2131165369;
        public static final int notification_media_narrow_margin = 2131165370;
        public static final int notification_right_icon_size = 2131165371;
        public static final int notification_right_side_padding_top = 2131165372;
        public static final int notification_small_icon_background_padding = 2131165373;
        public static final int notification_small_icon_size_as_large = 2131165374;
        public static final int notification_subtext_size = 2131165375;
        public static final int notification_top_pad = 2131165376;
        public static final int notification_top_pad_large_text = 2131165377;
        public static final int text_15dp = 2131165392;
        public static final int text_big_20dp = 2131165393;
        public static final int text_big_24dp = 2131165394;
        public static final int text_big_30dp = 2131165395;
        public static final int text_l_16dp = 2131165396;
        public static final int text_m_12dp = 2131165398;
        public static final int text_normal_18dp = 2131165401;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_6d63a0a = 2131230819;
        public static final int bg_94faad4 = 2131230820;
        public static final int corner_white_bg = 2131230822;
        public static final int dialog_confirm_result_bt_normal = 2131230833;
        public static final int dialog_confirm_result_bt_selected = 2131230834;
        public static final int dialog_confirm_result_btn_left_normal = 2131230835;
        public static final int dialog_confirm_result_btn_left_selected = 2131230836;
        public static final int dialog_confirm_result_btn_normal = 2131230837;
        public static final int dialog_confirm_result_btn_right_normal = 2131230838;
        public static final int dialog_confirm_result_btn_right_selected = 2131230839;
        public static final int dialog_confirm_result_btn_selected = 2131230840;
        public static final int net_notice_bg = 2131231103;
        public static final int notification_action_background = 2131231104;
        public static final int notification_bg = 2131231105;
        public static final int notification_bg_low = 2131231106;
        public static final int notification_bg_low_normal = 2131231107;
        public static final int notification_bg_low_pressed = 2131231108;
        public static final int notification_bg_normal = 2131231109;
        public static final int notification_bg_normal_pressed = 2131231110;
        public static final int notification_icon_background = 2131231111;
        public static final int notification_template_icon_bg = 2131231112;
        public static final int notification_template_icon_low_bg = 2131231113;
        public static final int notification_tile_bg = 2131231114;
        public static final int notify_panel_notification_icon_bg = 2131231115;
        public static final int selector_confirm_result = 2131231144;
        public static final int selector_confirm_result_left = 2131231145;
        public static final int selector_confirm_result_one = 2131231146;
        public static final int selector_confirm_result_right = 2131231147;
        public static final int selector_confirm_white = 2131231148;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296315;
        public static final int blocking = 2131296320;
        public static final int chronometer = 2131296397;
        public static final int dcr_img_close = 2131296419;
        public static final int dcr_img_title = 2131296420;
        public static final int dcr_lin_content = 2131296421;
        public static final int dcr_text_desc = 2131296422;
        public static final int dcr_text_title = 2131296423;
        public static final int dcr_view_btn_top_diving = 2131296424;
        public static final int dialognn_img_bg = 2131296434;
        public static final int dialognn_text_content = 2131296435;
        public static final int du_btn_cancel = 2131296446;
        public static final int du_btn_confirm = 2131296447;
        public static final int du_view_btn_diving = 2131296448;
        public static final int forever = 2131296491;
        public static final int fragment_base_tip = 2131296492;
        public static final int icon = 2131296603;
        public static final int icon_group = 2131296604;
        public static final int info = 2131296619;
        public static final int italic = 2131296627;
        public static final int line1 = 2131296865;
        public static final int line3 = 2131296866;
        public static final int normal = 2131296909;
        public static final int notification_background = 2131296910;
        public static final int notification_main_column = 2131296911;
        public static final int notification_main_column_container = 2131296912;
        public static final int right_icon = 2131296970;
        public static final int right_side = 2131296971;
        public static final int text = 2131297032;
        public static final int text2 = 2131297033;
        public static final int time = 2131297045;
        public static final int title = 2131297046;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_confirm_result = 2131427380;
        public static final int dialog_net_notice = 2131427382;
        public static final int fragment_base = 2131427385;
        public static final int notification_action = 2131427529;
        public static final int notification_action_tombstone = 2131427530;
        public static final int notification_template_custom_big = 2131427537;
        public static final int notification_template_icon_group = 2131427538;
        public static final int notification_template_part_chronometer = 2131427542;
        public static final int notification_template_part_time = 2131427543;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int icon_close_notify_open = 2131492877;
        public static final int icon_success_green_big = 2131492881;
        public static final int img_loading = 2131492883;
        public static final int img_loading_default = 2131492884;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131623969;
        public static final int status_bar_notification_info_overflow = 2131624386;
    }

    public static final class style {
        private style() {
        }

        public static final int AlphaDialog = 2131689474;
        public static final int Animation_Translucent_Style = 2131689479;
        public static final int TextAppearance_Compat_Notification = 2131689734;
        public static final int TextAppearance_Compat_Notification_Info = 2131689735;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689737;
        public static final int TextAppearance_Compat_Notification_Time = 2131689740;
        public static final int TextAppearance_Compat_Notification_Title = 2131689742;
        public static final int TransDialog = 2131689790;
        public static final int Translucent = 2131689791;
        public static final int Widget_Compat_NotificationActionContainer = 2131689864;
        public static final int Widget_Compat_NotificationActionText = 2131689865;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968725, 2130968733, 2130968734};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
