package com.pubmatic.sdk.appopenad;

public final class R {
    private R() {}

    public static final class animator {
        public static final int pob_progress_animator;

        static {
            pob_progress_animator = 2130837535;
        }

        private animator() {}
    }

    public static final class color {
        public static final int pob_app_name_text_color = 2131100448;
        public static final int pob_app_open_header_bg = 2131100449;
        public static final int pob_background_white = 2131100450;
        public static final int pob_button_background = 2131100451;
        public static final int pob_button_pressed = 2131100452;
        public static final int pob_content_background = 2131100453;
        public static final int pob_custom_page_background_color = 2131100457;
        public static final int pob_forward_arrow_blue = 2131100458;
        public static final int pob_forward_arrow_color = 2131100459;
        public static final int pob_forward_text_color = 2131100460;
        public static final int pob_forward_text_gray = 2131100461;
        public static final int pob_semi_transparent_color = 2131100468;
        public static final int pob_spinner_background = 2131100470;

        private color() {}
    }

    public static final class dimen {
        public static final int pob_app_icon_margin_end = 2131166175;
        public static final int pob_app_icon_size = 2131166176;
        public static final int pob_app_name_max_width = 2131166177;
        public static final int pob_app_name_text_size = 2131166178;
        public static final int pob_content_padding = 2131166183;
        public static final int pob_continue_text_margin_end = 2131166184;
        public static final int pob_continue_text_size = 2131166185;
        public static final int pob_forward_arrow_margin_end = 2131166255;
        public static final int pob_forward_arrow_size = 2131166256;
        public static final int pob_forward_btn_margin_start = 2131166257;
        public static final int pob_forward_btn_padding_end = 2131166258;
        public static final int pob_forward_btn_padding_start = 2131166259;
        public static final int pob_forward_btn_size = 2131166260;
        public static final int pob_header_bottom_margin = 2131166261;
        public static final int pob_header_height = 2131166262;
        public static final int pob_header_item_spacing = 2131166263;
        public static final int pob_header_left_corner_radius = 2131166264;
        public static final int pob_header_padding = 2131166265;
        public static final int pob_header_padding_start = 2131166266;
        public static final int pob_header_right_corner_radius = 2131166267;
        public static final int pob_header_width = 2131166268;
        public static final int pob_loading_indicator_margin_end = 2131166282;
        public static final int pob_vector_icon_height = 2131166300;
        public static final int pob_vector_icon_width = 2131166301;
        public static final int pob_webview_corner_radius = 2131166302;

        private dimen() {}
    }

    public static final class drawable {
        public static final int pob_circular_progress_drawable = 2131231616;
        public static final int pob_header_rounded_background = 2131231621;
        public static final int pob_ic_forward_arrow_blue = 2131231629;
        public static final int pob_webview_rounded_background = 2131231643;

        private drawable() {}
    }

    public static final class id {
        public static final int pob_app_icon;
        public static final int pob_app_name;
        public static final int pob_app_open_forward_btn;
        public static final int pob_app_open_forward_icon = 2131362952;
        public static final int pob_content_container;
        public static final int pob_continue_to_app = 2131362955;
        public static final int pob_header_action_container = 2131362967;
        public static final int pob_header_container;
        public static final int pob_loading_indicator;

        static {
            pob_app_icon = 2131362949;
            pob_app_name = 2131362950;
            pob_app_open_forward_btn = 2131362951;
            pob_content_container = 2131362954;
            pob_header_container = 2131362968;
            pob_loading_indicator = 2131362975;
        }

        private id() {}
    }

    public static final class layout {
        public static final int pob_app_open_ad_container;

        static {
            pob_app_open_ad_container = 2131558846;
        }

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131951650;
        public static final int pob_app_icon_description = 2131952138;
        public static final int pob_continue_to_app = 2131952139;
        public static final int pob_forward_button_description = 2131952140;
        public static final int pob_loading_progress_description = 2131952141;

        private string() {}
    }
}
