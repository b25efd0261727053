package com.torberio.encryptionaes256;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361805;
        public static final int activity_vertical_margin = 2131361806;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837619;
    }

    public static final class id {
        public static final int action_settings = 2131165364;
        public static final int txtDecrypt = 2131165214;
        public static final int txtEncrypt = 2131165213;
        public static final int txtIV = 2131165212;
        public static final int txtText = 2131165211;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
    }

    public static final class menu {
        public static final int main = 2131492865;
    }

    public static final class string {
        public static final int action_settings = 2131034170;
        public static final int app_name = 2131034169;
        public static final int hello_world = 2131034171;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296262;
        public static final int AppTheme = 2131296263;
    }
}
