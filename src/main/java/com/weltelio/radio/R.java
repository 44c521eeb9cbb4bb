package com.weltelio.radio;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int xfm_red = 0x7f02000b;
        public static int xfm_red_deep = 0x7f02000c;
        public static int xfm_white = 0x7f02000d;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f040006;
        public static int ic_volume_off = 0x7f040007;
        public static int ic_volume_on = 0x7f040008;
        public static int xfm_logo = 0x7f040062;
        public static int xfm_x = 0x7f040063;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int Theme_Xfm = 0x7f0a000f;
    }
}
