package com.tordarel.fmate;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int activity_slide_enter_bottom = 2130771980;
        public static int activity_slide_exit_bottom = 2130771981;
        public static int in_activity = 2130771996;
        public static int out_activity = 2130771997;

        private anim() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099736;

        private color() {
        }
    }

    public static final class drawable {
        public static int background = 2131230819;
        public static int change_route = 2131230828;
        public static int check_image = 2131230829;
        public static int close = 2131230830;
        public static int ic_launcher_foreground = 2131230938;
        public static int icon_close = 2131230940;
        public static int icon_close_custom = 2131230941;
        public static int launch_background = 2131230943;
        public static int login_bg = 2131230944;
        public static int login_btn_normal = 2131230945;
        public static int logo = 2131230946;
        public static int uncheck_image = 2131230967;
        public static int wx = 2131230968;

        private drawable() {
        }
    }

    public static final class id {
        public static int toolbar = 2131362131;
        public static int toolbar_title = 2131362132;
        public static int webView = 2131362158;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_custom_web = 2131558428;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886085;
        public static int LaunchTheme = 2131886276;
        public static int NormalTheme = 2131886277;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017153;
        public static int network_security_config = 2132017159;

        private xml() {
        }
    }
}
