package io.openim.live.alert.flutter_openim_live_alert;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int accept_button = 0x7f08004f;
        public static int accept_button_nor = 0x7f080050;
        public static int accept_button_sel = 0x7f080051;
        public static int call_background = 0x7f08005b;
        public static int reject_button = 0x7f080094;
        public static int reject_button_nor = 0x7f080095;
        public static int reject_button_sel = 0x7f080096;
    }

    public static final class id {
        private id() {}

        public static int btn_accept = 0x7f090055;
        public static int btn_reject = 0x7f090059;
        public static int tv_title = 0x7f090122;
    }

    public static final class layout {
        private layout() {}

        public static int call = 0x7f0c001f;
    }
}
