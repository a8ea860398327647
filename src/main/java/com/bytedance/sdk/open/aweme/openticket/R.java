package com.bytedance.sdk.open.aweme.openticket;

public final class R {
    private R() {
    }

    public static final class attr {

        private attr() {
        }
        public static final int left_bottom_radius = 2130903283;
        public static final int left_top_radius = 2130903284;
        public static final int radius = 2130903330;
        public static final int right_bottom_radius = 2130903335;
        public static final int right_top_radius = 2130903336;
    }

    public static final class color {

        private color() {
        }
        public static final int aweme_loading_view_background = 2131034142;
        public static final int aweme_loading_view_text_color = 2131034143;
        public static final int aweme_network_error_button_color = 2131034144;
        public static final int aweme_network_error_content_color = 2131034145;
        public static final int aweme_network_error_dialog_bg = 2131034146;
        public static final int aweme_network_error_title_color = 2131034147;
        public static final int aweme_open_loading_color1 = 2131034148;
        public static final int aweme_open_loading_color2 = 2131034149;
        public static final int open_platform_common_System_Primary = 2131034229;
    }

    public static final class dimen {

        private dimen() {
        }
        public static final int default_loading_side = 2131099741;
    }

    public static final class drawable {

        private drawable() {
        }
        public static final int aweme_open_common_retry_bg = 2131165290;
        public static final int icon_web_authorize_titlebar_back = 2131165333;
        public static final int openplatform_auth_backpress_icon = 2131165367;
        public static final int openplatform_open_custom_dialog_bg = 2131165368;
        public static final int selector_web_authorize_titlebar_back = 2131165382;
    }

    public static final class id {

        private id() {
        }
        public static final int auth_title_tv = 2131230789;
        public static final int auth_top_divider = 2131230790;
        public static final int aweme_web_auth_content_webview = 2131230810;
        public static final int cancel = 2131230823;
        public static final int click_ll = 2131230831;
        public static final int confirm = 2131230836;
        public static final int content_fl = 2131230841;
        public static final int content_tv = 2131230842;
        public static final int custom_dialog_fl = 2131230845;
        public static final int double_loading_view = 2131230864;
        public static final int error_retry_click = 2131230867;
        public static final int error_tips = 2131230868;
        public static final int horizontal_divide = 2131230883;
        public static final int open_header_view = 2131230915;
        public static final int open_loading_group = 2131230916;
        public static final int open_rl_container = 2131230917;
        public static final int progressBarLayout = 2131230930;
        public static final int statusbar_image_view_offset = 2131230969;
        public static final int statusbar_status_bar_view = 2131230970;
        public static final int tv_confirm = 2131230998;
        public static final int tv_content = 2131230999;
        public static final int tv_title = 2131231006;
        public static final int vertical_divide = 2131231016;
    }

    public static final class layout {

        private layout() {
        }
        public static final int aweme_open_loading_layout = 2131427362;
        public static final int layout_aweme_open_common_error = 2131427419;
        public static final int layout_open_loading_view = 2131427420;
        public static final int layout_open_network_error_dialog = 2131427421;
        public static final int layout_open_web_authorize = 2131427422;
        public static final int openplatform_open_custom_dialog = 2131427429;
    }

    public static final class string {

        private string() {
        }
        public static final int aweme_loading = 2131623995;
        public static final int aweme_open_auth_title = 2131623996;
        public static final int aweme_open_dialog_cancel = 2131623997;
        public static final int aweme_open_dialog_confirm = 2131623998;
        public static final int aweme_open_error_tips_cancel = 2131623999;
        public static final int aweme_open_network_error_confirm = 2131624000;
        public static final int aweme_open_network_error_tips = 2131624001;
        public static final int aweme_open_network_error_title = 2131624002;
        public static final int aweme_open_request_click_to_retry = 2131624003;
        public static final int aweme_open_request_error = 2131624004;
        public static final int aweme_open_ssl_cancel = 2131624005;
        public static final int aweme_open_ssl_continue = 2131624006;
        public static final int aweme_open_ssl_error = 2131624007;
        public static final int aweme_open_ssl_expired = 2131624008;
        public static final int aweme_open_ssl_mismatched = 2131624009;
        public static final int aweme_open_ssl_notyetvalid = 2131624010;
        public static final int aweme_open_ssl_ok = 2131624011;
        public static final int aweme_open_ssl_untrusted = 2131624012;
        public static final int aweme_open_ssl_warning = 2131624013;
        public static final int aweme_open_web_auth_cancel = 2131624014;
    }

    public static final class style {

        private style() {
        }
        public static final int custom_dialog = 2131690193;
    }

    public static final class styleable {

        private styleable() {
        }
        public static final int RoundCornerImageView_left_bottom_radius = 0;
        public static final int RoundCornerImageView_left_top_radius = 1;
        public static final int RoundCornerImageView_radius = 2;
        public static final int RoundCornerImageView_right_bottom_radius = 3;
        public static final int RoundCornerImageView_right_top_radius = 4;
        public static final int[] RoundCornerImageView = {
                2130903283, 2130903284, 2130903330, 2130903335, 2130903336
        };
    }
}
