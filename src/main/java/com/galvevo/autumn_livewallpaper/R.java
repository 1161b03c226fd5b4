package com.galvevo.autumn_livewallpaper;

public final class R {
    public static final class array {
        public static final int backgrounds=0x7f060002;
        public static final int backgrounds_names=0x7f060003;
        public static final int falling_objects=0x7f060000;
        public static final int falling_objects_names=0x7f060001;
        public static final int speed=0x7f060004;
        public static final int speed_names=0x7f060005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int adbanner=0x7f020000;
        public static final int autumn_1=0x7f020001;
        public static final int autumn_2=0x7f020002;
        public static final int autumn_3=0x7f020003;
        public static final int autumn_4=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int leaf_1=0x7f020006;
        public static final int leaf_2=0x7f020007;
        public static final int leaf_3=0x7f020008;
        public static final int leaf_4=0x7f020009;
        public static final int leaf_5=0x7f02000a;
        public static final int leaf_6=0x7f02000b;
        public static final int reference=0x7f02000c;
        public static final int thumbnail=0x7f02000d;
    }
    public static final class layout {
        public static final int advertisementpreference=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int background_description=0x7f050007;
        public static final int background_title=0x7f050006;
        public static final int count_description=0x7f050005;
        public static final int count_title=0x7f050004;
        public static final int performance_title=0x7f05000a;
        public static final int sensor_description=0x7f05000c;
        public static final int sensor_title=0x7f05000b;
        public static final int settings=0x7f050003;
        public static final int speed_description=0x7f050009;
        public static final int speed_title=0x7f050008;
        public static final int wallpaper=0x7f050001;
        public static final int wallpaper_description=0x7f050002;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
        public static final int wallpapersettings=0x7f040001;
    }
}
