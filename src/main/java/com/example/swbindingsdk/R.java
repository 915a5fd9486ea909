package com.example.swbindingsdk;

public final class R {
    private R() {}

    public static final class anim {
        public static final int anim_push_ios_enter = 2130771968;
        public static final int anim_push_ios_exit = 2130771969;
        private anim() {}
    }

    public static final class array {
        public static final int progress_colors = 2130837504;
        private array() {}
    }

    public static final class attr {
        public static final int stroke_width = 2130903040;
        private attr() {}
    }

    public static final class color {
        public static final int background = 2130968576;
        public static final int bg_fff = 2130968577;
        public static final int black_20_transparent = 2130968578;
        public static final int btn_normal_bg = 2130968579;
        public static final int btn_press_bg = 2130968580;
        public static final int colorPrimaryRavel = 2130968581;
        public static final int color_333 = 2130968582;
        public static final int color_666 = 2130968583;
        public static final int color_999 = 2130968584;
        public static final int color_a7a7a7 = 2130968585;
        public static final int color_aa4f17 = 2130968586;
        public static final int color_aa5f17 = 2130968587;
        public static final int color_d4d4d4 = 2130968588;
        public static final int color_f7e48a = 2130968589;
        public static final int color_f7f7f7 = 2130968590;
        public static final int color_fafafa = 2130968591;
        public static final int color_ffae00 = 2130968592;
        public static final int color_ffaeoo = 2130968593;
        public static final int desktopColorA = 2130968594;
        public static final int desktopColorB = 2130968595;
        public static final int desktopColorC = 2130968596;
        public static final int desktopColorD = 2130968597;
        public static final int gray_666 = 2130968598;
        public static final int grey_ccc = 2130968599;
        public static final int grey_f2f2f2 = 2130968600;
        public static final int holo_blue_dark = 2130968601;
        public static final int holo_green_dark = 2130968602;
        public static final int holo_purple_dark = 2130968603;
        public static final int holo_red_dark = 2130968604;
        public static final int holo_yellow_dark = 2130968605;
        public static final int line_979797 = 2130968606;
        public static final int line_efefef = 2130968607;
        public static final int mainColor = 2130968608;
        public static final int mainTextColor = 2130968609;
        public static final int md_transparent = 2130968610;
        public static final int swColorAccent = 2130968611;
        public static final int swColorControlNormal = 2130968612;
        public static final int swColorPrimary = 2130968613;
        public static final int swColorPrimaryDark = 2130968614;
        public static final int swColorPrimaryMain = 2130968615;
        public static final int textColorPrimary = 2130968616;
        public static final int text_000 = 2130968617;
        public static final int text_1f1f1f = 2130968618;
        public static final int text_333 = 2130968619;
        public static final int text_4a4a4a = 2130968620;
        public static final int text_666 = 2130968621;
        public static final int text_999 = 2130968622;
        public static final int text_9a9a9a = 2130968623;
        public static final int text_a2a2a2 = 2130968624;
        public static final int text_adadad = 2130968625;
        public static final int text_ccc = 2130968626;
        public static final int text_color5 = 2130968627;
        public static final int theme_master = 2130968628;
        public static final int transparent = 2130968629;
        public static final int view_bg_grey = 2130968630;
        public static final int white = 2130968631;
        private color() {}
    }

    public static final class drawable {
        public static final int c15_white = 2131034112;
        public static final int c18_gray_border = 2131034113;
        public static final int c20_gray = 2131034114;
        public static final int c20_yellow = 2131034115;
        public static final int ic_launcher_background = 2131034116;
        public static final int sw_auth_edit_selector = 2131034117;
        private drawable() {}
    }

    public static final class id {
        public static final int tv_auth = 2131099648;
        public static final int tv_commit = 2131099649;
        public static final int tv_quit = 2131099650;
        public static final int tv_title = 2131099651;
        private id() {}
    }

    public static final class layout {
        public static final int dialog_auth_info_edit = 2131165184;
        public static final int dialog_auth_info_select = 2131165185;
        public static final int dialog_game_addiction_tip = 2131165186;
        private layout() {}
    }

    public static final class mipmap {
        public static final int bz_auth_introduct_1_icon = 2131230720;
        public static final int bz_auth_introduct_2_icon = 2131230721;
        public static final int ic_dialog_close = 2131230722;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131296256;
        private string() {}
    }

    public static final class style {
        public static final int Anim_ios = 2131361792;
        public static final int DialogTheme_dim = 2131361793;
        private style() {}
    }

    public static final class styleable {
        public static final int[] StrokeTextView = {2130903040};
        public static final int StrokeTextView_stroke_width = 0;
        private styleable() {}
    }
}
