package com.valmevio.android.cardock;

public final class R {
    public static final class array {
        public static final int appearance_list=0x7f060000;
        public static final int display_list=0x7f060002;
        public static final int speed_mode=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bluetext=0x7f050001;
        public static final int greytext=0x7f050000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg_back=0x7f020001;
        public static final int bg_compassbit=0x7f020002;
        public static final int bg_custom=0x7f020003;
        public static final int bg_exit=0x7f020004;
        public static final int bg_maps=0x7f020005;
        public static final int bg_music=0x7f020006;
        public static final int bg_musicapp=0x7f020007;
        public static final int bg_navigation=0x7f020008;
        public static final int bg_next=0x7f020009;
        public static final int bg_pause=0x7f02000a;
        public static final int bg_phone=0x7f02000b;
        public static final int bg_play=0x7f02000c;
        public static final int bg_previous=0x7f02000d;
        public static final int bg_search=0x7f02000e;
        public static final int bg_sms=0x7f02000f;
        public static final int bg_stop=0x7f020010;
        public static final int bg_voicesearch=0x7f020011;
        public static final int button_background=0x7f020012;
        public static final int compassbit=0x7f020013;
        public static final int custom=0x7f020014;
        public static final int exit=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int maps=0x7f020017;
        public static final int music=0x7f020018;
        public static final int musicapp=0x7f020019;
        public static final int navigation=0x7f02001a;
        public static final int next=0x7f02001b;
        public static final int pause=0x7f02001c;
        public static final int phone=0x7f02001d;
        public static final int play=0x7f02001e;
        public static final int preferences=0x7f02001f;
        public static final int previous=0x7f020020;
        public static final int ring=0x7f020021;
        public static final int search=0x7f020022;
        public static final int sms=0x7f020023;
        public static final int stop=0x7f020024;
        public static final int voicesearch=0x7f020025;
    }
    public static final class id {
        public static final int HDG=0x7f070003;
        public static final int LinearLayout01=0x7f070031;
        public static final int SPEED=0x7f07000c;
        public static final int SimulateDockCheckBox=0x7f07003a;
        public static final int TextView01=0x7f070032;
        public static final int analogClock=0x7f07000d;
        public static final int appearanceSpinner=0x7f07001f;
        public static final int bluetoothCheckBox=0x7f070023;
        public static final int button1=0x7f070021;
        public static final int button2=0x7f070024;
        public static final int button3=0x7f07002b;
        public static final int button4=0x7f07002f;
        public static final int button5=0x7f070039;
        public static final int button6=0x7f07003e;
        public static final int compass=0x7f070002;
        public static final int digitalClock=0x7f07000e;
        public static final int displaySpinner=0x7f070033;
        public static final int frameLayout1=0x7f070001;
        public static final int gpsCheckBox=0x7f070020;
        public static final int home1=0x7f070004;
        public static final int home2=0x7f070005;
        public static final int home3=0x7f070006;
        public static final int home4=0x7f070007;
        public static final int home5=0x7f070008;
        public static final int home6=0x7f070009;
        public static final int home7=0x7f07000a;
        public static final int home8=0x7f07000b;
        public static final int homeCustomIcon=0x7f070029;
        public static final int homeCustomName=0x7f07002a;
        public static final int homeView=0x7f070000;
        public static final int imageView1=0x7f070026;
        public static final int linearLayout1=0x7f07001d;
        public static final int linearLayout10=0x7f070034;
        public static final int linearLayout2=0x7f070018;
        public static final int linearLayout3=0x7f070022;
        public static final int linearLayout4=0x7f070028;
        public static final int linearLayout5=0x7f070025;
        public static final int linearLayout6=0x7f070037;
        public static final int linearLayout7=0x7f070030;
        public static final int linearLayout8=0x7f07001c;
        public static final int linearLayout9=0x7f07002c;
        public static final int music1=0x7f070010;
        public static final int music2=0x7f070011;
        public static final int music3=0x7f070012;
        public static final int music4=0x7f070013;
        public static final int music5=0x7f070014;
        public static final int music6=0x7f070015;
        public static final int music7=0x7f070016;
        public static final int music8=0x7f070017;
        public static final int musicCustomIcon=0x7f07002d;
        public static final int musicCustomName=0x7f07002e;
        public static final int musicView=0x7f07000f;
        public static final int progressBar1=0x7f07003f;
        public static final int screenOnCheckBox=0x7f07003c;
        public static final int scrollView1=0x7f07001b;
        public static final int songArtist=0x7f07001a;
        public static final int songTitle=0x7f070019;
        public static final int speedSpinner=0x7f070036;
        public static final int textView1=0x7f07001e;
        public static final int textView2=0x7f070027;
        public static final int textView3=0x7f070038;
        public static final int textView4=0x7f07003b;
        public static final int textView5=0x7f070035;
        public static final int textView6=0x7f07003d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int music=0x7f030001;
        public static final int preferences=0x7f030002;
        public static final int waiting=0x7f030003;
    }
    public static final class string {
        public static final int album_art=0x7f040005;
        public static final int app_name=0x7f040001;
        public static final int display_option=0x7f040010;
        public static final int empty_hdg=0x7f040002;
        public static final int enable_bluetooth=0x7f04000b;
        public static final int enable_gps=0x7f04000a;
        public static final int hello=0x7f040000;
        public static final int home=0x7f040003;
        public static final int home_custom=0x7f040004;
        public static final int menu_prefs=0x7f040009;
        public static final int music_custom=0x7f040006;
        public static final int screen_on=0x7f04000f;
        public static final int simulate_dock=0x7f04000d;
        public static final int song_artist=0x7f040008;
        public static final int song_title=0x7f040007;
        public static final int speed_display=0x7f04000e;
        public static final int theme=0x7f04000c;
    }
}
