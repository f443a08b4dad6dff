package net.prirara.gps;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 2130903164;
        public static final int circleCrop = 2130903215;
        public static final int colorScheme = 2130903255;
        public static final int imageAspectRatio = 2130903488;
        public static final int imageAspectRatioAdjust = 2130903489;
        public static final int scopeUris = 2130903872;

        private attr() {}
    }

    public static final class color {
        /**
         * Dark Colors
         */
        public static final int common_google_signin_btn_text_dark = 2131034176;
        public static final int common_google_signin_btn_text_dark_default = 2131034177;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034178;
        public static final int common_google_signin_btn_text_dark_focused = 2131034179;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034180;
        /**
         * Light Colors
         */
        public static final int common_google_signin_btn_text_light = 2131034181;
        public static final int common_google_signin_btn_text_light_default = 2131034182;
        public static final int common_google_signin_btn_text_light_disabled = 2131034183;
        public static final int common_google_signin_btn_text_light_focused = 2131034184;
        public static final int common_google_signin_btn_text_light_pressed = 2131034185;

        private color() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165285;
        public static final int common_google_signin_btn_icon_dark = 2131165286;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165287;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165288;
        public static final int common_google_signin_btn_icon_light = 2131165291;
        public static final int common_google_signin_btn_icon_light_focused = 2131165292;
        public static final int common_google_signin_btn_icon_light_normal = 2131165293;
        public static final int common_google_signin_btn_text_dark = 2131165295;
        public static final int common_google_signin_btn_text_dark_focused = 2131165296;
        public static final int common_google_signin_btn_text_dark_normal = 2131165297;
        public static final int common_google_signin_btn_text_light = 2131165300;
        public static final int common_google_signin_btn_text_light_focused = 2131165301;
        public static final int common_google_signin_btn_text_light_normal = 2131165302;

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 2131230808;
        public static final int adjust_width = 2131230809;
        public static final int auto = 2131230821;
        public static final int dark = 2131230881;
        public static final int icon_only = 2131230958;
        public static final int light = 2131231011;
        public static final int none = 2131231141;
        public static final int standard = 2131231230;
        public static final int wide = 2131231398;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296265;

        private integer() {}
    }

    public static final class string {
        public static final int app_name = 2131820678;
        public static final int common_google_play_services_enable_button = 2131820687;
        public static final int common_google_play_services_enable_text = 2131820688;
        public static final int common_google_play_services_enable_title = 2131820689;
        public static final int common_google_play_services_install_button = 2131820690;
        public static final int common_google_play_services_install_text = 2131820691;
        public static final int common_google_play_services_install_title = 2131820692;
        public static final int common_google_play_services_notification_ticker = 2131820694;
        public static final int common_google_play_services_unknown_issue = 2131820695;
        public static final int common_google_play_services_unsupported_text = 2131820696;
        public static final int common_google_play_services_update_button = 2131820697;
        public static final int common_google_play_services_update_text = 2131820698;
        public static final int common_google_play_services_update_title = 2131820699;
        public static final int common_google_play_services_updating_text = 2131820700;
        public static final int common_google_play_services_wear_update_text = 2131820701;
        public static final int common_open_on_phone = 2131820702;
        public static final int common_signin_button_text = 2131820703;
        public static final int common_signin_button_text_long = 2131820704;

        private string() {}
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 2130903215, 2130903488, 2130903489 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 2130903164, 2130903255, 2130903872 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {}
    }
}
