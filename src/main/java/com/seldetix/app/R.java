package com.seldetix.app;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f050038;

        public static int bg = 0x7f050021;

        public static int brand = 0x7f050022;

        public static int brand_dark = 0x7f050023;

        public static int text_main = 0x7f05005c;

        public static int text_sub = 0x7f05005d;

        public static int price_red = 0x7f050047;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_tab_home = 0x7f070068;

        public static int ic_tab_message = 0x7f070069;

        public static int ic_tab_cart = 0x7f070067;

        public static int ic_tab_mine = 0x7f07006a;

        public static int bg_banner = 0x7f07004f;

        public static int bg_banner_icon = 0x7f070050;

        public static int ic_notify = 0x7f070060;

        public static int ic_notify_chat = 0x7f070061;

        public static int ic_notify_order = 0x7f070063;

        public static int ic_notify_promotion = 0x7f070064;

        public static int ic_notify_update = 0x7f070066;

        public static int ic_notify_system = 0x7f070065;

        public static int ic_notify_logo = 0x7f070062;

        public static int ic_ai_assistant = 0x7f070059;

        public static int baseline_settings_24 = 0x7f07004e;
    }

    public static final class font {
        private font() {}

        public static int alpsoft_qolyazma5 = 0x7f080000;
    }

    public static final class id {
        private id() {}

        public static int banner_icon = 0x7f090040;

        public static int banner_title = 0x7f090041;

        public static int banner_desc = 0x7f09003f;
    }

    public static final class layout {
        private layout() {}

        public static int item_notify_banner = 0x7f0c001f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;

        public static int ic_launcher_foreground = 0x7f0d0001;

        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0e001c;
    }

    public static final class style {
        private style() {}

        public static int Theme_Arzu = 0x7f0f010f;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f110000;

        public static int network_security_config = 0x7f110001;
    }
}
