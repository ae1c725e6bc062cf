package ro.sydeto.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034221;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int ic_sydeto_monochrome = 2131165360;
        public static int launch_background = 2131165364;
        public static int launch_empty = 2131165365;
        public static int splash = 2131165438;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int custom_url_scheme = 2131755073;
        public static int gcm_defaultSenderId = 2131755080;
        public static int google_api_key = 2131755081;
        public static int google_app_id = 2131755082;
        public static int google_crash_reporting_api_key = 2131755083;
        public static int google_storage_bucket = 2131755084;
        public static int package_name = 2131755189;
        public static int project_id = 2131755195;
        public static int title_activity_main = 2131755203;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_NoActionBar = 2131820556;
        public static int AppTheme_NoActionBarLaunch = 2131820557;
        private style() {}
    }

    public static final class xml {
        public static int config = 2131951617;
        public static int data_extraction_rules = 2131951618;
        public static int file_paths = 2131951619;
        private xml() {}
    }
}
