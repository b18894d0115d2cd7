package com.dratevan;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int red=0x7f060001;
        public static final int green=0x7f060002;
    }
    public static final class drawable {
        public static final int angry_tomato2=0x7f020000;
        public static final int settings_background1=0x7f020001;
        public static final int tomato_icon=0x7f020002;
    }
    public static final class id {
        public static final int about=0x7f080000;
        public static final int contact=0x7f080001;
        public static final int long_break_txt=0x7f080007;
        public static final int longbreak_timer=0x7f080008;
        public static final int play_sound=0x7f080011;
        public static final int pomodoro_count_txt=0x7f080004;
        public static final int pomodoros_count=0x7f08000a;
        public static final int pomodoros_number_txt=0x7f080003;
        public static final int pomodoros_txt=0x7f080009;
        public static final int settings=0x7f080012;
        public static final int sound_toggle=0x7f08000f;
        public static final int sound_txt=0x7f08000e;
        public static final int sound_type_spinner=0x7f080010;
        public static final int start=0x7f080005;
        public static final int stop=0x7f080006;
        public static final int time_sb=0x7f08000b;
        public static final int timer=0x7f080002;
        public static final int vibrate_toggle=0x7f08000d;
        public static final int vibrate_txt=0x7f08000c;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int settings=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int sound1=0x7f040000;
        public static final int sound2=0x7f040001;
        public static final int sound3=0x7f040002;
        public static final int sound4=0x7f040003;
        public static final int sound5=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int empty=0x7f050005;
        public static final int pause=0x7f050002;
        public static final int restart=0x7f050004;
        public static final int resume=0x7f050003;
        public static final int start=0x7f050001;
    }
}
