package com.taldalia.ZWRX;

public final class R {
    public static final class attr {
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int main = 0x7f030001;
    }

    public static final class id {
        public static final int btn_back = 0x7f050001;
        public static final int text_title = 0x7f050002;
        public static final int title_layout = 0x7f050000;
        public static final int webview = 0x7f050003;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
    }
}
