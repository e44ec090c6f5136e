package net.galrovan.groom;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int array_pref_loglevel_title=0x7f050000;
        public static final int array_pref_loglevel_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int Clear=0x7f080002;
        public static final int Kill=0x7f080003;
        public static final int LogLevel=0x7f080004;
        public static final int LogPanel=0x7f080001;
        public static final int ScrollView01=0x7f080000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int activity_preferences=0x7f060006;
        public static final int app_name=0x7f060005;
        public static final int button_label_clear=0x7f060004;
        public static final int button_label_kill=0x7f060007;
        public static final int button_label_start=0x7f060003;
        public static final int button_label_stop=0x7f060002;
        public static final int pref_label_loglevel=0x7f060001;
        public static final int pref_summary_loglevel=0x7f060000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
