package com.zallelix.xcahost;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130837567;
        public static final int circleCrop = 2130837574;
        public static final int colorScheme = 2130837589;
        public static final int imageAspectRatio = 2130837638;
        public static final int imageAspectRatioAdjust = 2130837639;
        public static final int scopeUris = 2130837686;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099731;
        public static final int common_google_signin_btn_icon_dark = 2131099732;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131099733;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099734;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099735;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131099736;
        public static final int common_google_signin_btn_icon_light = 2131099737;
        public static final int common_google_signin_btn_icon_light_disabled = 2131099738;
        public static final int common_google_signin_btn_icon_light_focused = 2131099739;
        public static final int common_google_signin_btn_icon_light_normal = 2131099740;
        public static final int common_google_signin_btn_icon_light_pressed = 2131099741;
        public static final int common_google_signin_btn_text_dark = 2131099742;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099743;
        public static final int common_google_signin_btn_text_dark_focused = 2131099744;
        public static final int common_google_signin_btn_text_dark_normal = 2131099745;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099746;
        public static final int common_google_signin_btn_text_light = 2131099747;
        public static final int common_google_signin_btn_text_light_disabled = 2131099748;
        public static final int common_google_signin_btn_text_light_focused = 2131099749;
        public static final int common_google_signin_btn_text_light_normal = 2131099750;
        public static final int common_google_signin_btn_text_light_pressed = 2131099751;
        public static final int ic_launcher = 2131099752;
    }

    public static final class string {
        public static final int activity_barcode_scanner_finish = 2131427359;
        public static final int activity_barcode_scanner_result = 2131427360;
        public static final int activity_barcode_scanner_scan = 2131427361;
        public static final int app_name = 2131427362;
        public static final int barcode_btn_cancel = 2131427363;
        public static final int barcode_btn_ok = 2131427364;
        public static final int barcode_btn_scan = 2131427365;
        public static final int camera_permission = 2131427366;
        public static final int common_google_play_services_enable_button = 2131427367;
        public static final int common_google_play_services_enable_text = 2131427368;
        public static final int common_google_play_services_enable_title = 2131427369;
        public static final int common_google_play_services_install_button = 2131427370;
        public static final int common_google_play_services_install_text = 2131427371;
        public static final int common_google_play_services_install_title = 2131427372;
        public static final int common_google_play_services_notification_ticker = 2131427373;
        public static final int common_google_play_services_unknown_issue = 2131427374;
        public static final int common_google_play_services_unsupported_text = 2131427375;
        public static final int common_google_play_services_update_button = 2131427376;
        public static final int common_google_play_services_update_text = 2131427377;
        public static final int common_google_play_services_update_title = 2131427378;
        public static final int common_google_play_services_updating_text = 2131427379;
        public static final int common_google_play_services_wear_update_text = 2131427380;
        public static final int common_open_on_phone = 2131427381;
        public static final int common_signin_button_text = 2131427382;
        public static final int common_signin_button_text_long = 2131427383;
        public static final int title_activity_barcode_scanner = 2131427391;
    }

    public static final class layout {
        public static final int activity_barcode_scanner = 2131296283;
        public static final int activity_main = 2131296284;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class dimen {
        public static final int barcode_cameraview_bottom = 2131034188;
        public static final int barcode_cameraview_margin = 2131034189;
        public static final int barcode_cameraview_padding = 2131034190;
        public static final int barcode_result_bottom = 2131034191;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968614;
        public static final int common_google_signin_btn_text_dark_default = 2130968615;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968616;
        public static final int common_google_signin_btn_text_dark_focused = 2130968617;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968618;
        public static final int common_google_signin_btn_text_light = 2130968619;
        public static final int common_google_signin_btn_text_light_default = 2130968620;
        public static final int common_google_signin_btn_text_light_disabled = 2130968621;
        public static final int common_google_signin_btn_text_light_focused = 2130968622;
        public static final int common_google_signin_btn_text_light_pressed = 2130968623;
        public static final int half_transparent = 2130968631;
    }

    public static final class id {
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165216;
        public static final int barcode_btn_cancel = 2131165217;
        public static final int barcode_btn_ok = 2131165218;
        public static final int barcode_btn_scan = 2131165219;
        public static final int barcode_container = 2131165220;
        public static final int barcode_inner_view = 2131165221;
        public static final int barcode_menu = 2131165222;
        public static final int barcode_result = 2131165223;
        public static final int cameraPreview = 2131165228;
        public static final int cameraPreview_container = 2131165229;
        public static final int dark = 2131165237;
        public static final int icon_only = 2131165252;
        public static final int light = 2131165257;
        public static final int main_view = 2131165262;
        public static final int none = 2131165268;
        public static final int normal = 2131165269;
        public static final int radio = 2131165276;
        public static final int splash_view = 2131165299;
        public static final int standard = 2131165304;
        public static final int text = 2131165309;
        public static final int text2 = 2131165310;
        public static final int web_view = 2131165322;
        public static final int wide = 2131165323;
        public static final int wrap_content = 2131165325;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492869;
        public static final int AppTheme = 2131492870;
        public static final int TransparentActivity = 2131493156;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[]{attr.circleCrop, attr.imageAspectRatio, attr.imageAspectRatioAdjust};
        public static final int[] SignInButton = new int[]{attr.buttonSize, attr.colorScheme, attr.scopeUris};
    }
}
