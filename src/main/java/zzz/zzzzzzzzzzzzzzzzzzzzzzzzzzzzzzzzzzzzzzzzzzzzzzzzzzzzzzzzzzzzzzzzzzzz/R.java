package zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int book_contents=0x7f020002;
        public static final int copyleft=0x7f020003;
        public static final int find_next=0x7f020004;
        public static final int find_prev=0x7f020005;
        public static final int gears=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int logo=0x7f020008;
        public static final int mute_speech=0x7f020009;
        public static final int search=0x7f02000a;
        public static final int speech=0x7f02000b;
    }
    public static final class string {
        public static final int cover=0x7f030000;
    }
    public static final class style {
        public static final int Theme_FullscreenOptimized=0x7f040000;
    }
}
