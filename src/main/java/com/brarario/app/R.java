package com.brarario.app;

public final class R {
    private R() {}

    public static final class color {
        public static int colorPrimary = 0x7f060031;
        public static int colorPrimaryDark = 0x7f060032;
        public static int iconBackground = 0x7f06004f;
        public static int splashscreen_background = 0x7f06006d;

        private color() {}
    }

    public static final class drawable {
        public static int assets_adaptiveicon = 0x7f08004f;
        public static int assets_buddiesicon = 0x7f080050;
        public static int assets_celebration_chamjumpingconfetti = 0x7f080051;
        public static int assets_icon = 0x7f080052;
        public static int ic_launcher_background = 0x7f0800c8;
        public static int rn_edit_text_material = 0x7f0800de;
        public static int splashscreen_logo = 0x7f0800df;
        public static int streak_preview = 0x7f0800e0;

        private drawable() {}
    }

    public static final class id {
        public static int complete_body = 0x7f0a006c;
        public static int complete_title = 0x7f0a006d;
        public static int end_of_day_chronometer = 0x7f0a007b;
        public static int end_of_day_title_suffix = 0x7f0a007c;
        public static int notification_body = 0x7f0a00e2;
        public static int notification_chronometer = 0x7f0a00e3;
        public static int notification_progress = 0x7f0a00e6;
        public static int notification_title = 0x7f0a00e7;

        private id() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f0b0007;

        private integer() {}
    }

    public static final class layout {
        public static int notification_complete = 0x7f0d0033;
        public static int notification_end_of_day = 0x7f0d0034;
        public static int notification_timer = 0x7f0d0042;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class raw {
        public static int assets_sounds_sound_alarm = 0x7f100000;
        public static int assets_sounds_sound_bell = 0x7f100001;
        public static int assets_sounds_sound_chameleon_alarm_anxious = 0x7f100002;
        public static int assets_sounds_sound_chameleon_alarm_frantic = 0x7f100003;
        public static int assets_sounds_sound_chameleon_alarm_pulse = 0x7f100004;
        public static int assets_sounds_sound_chameleon_alarm_weewoo = 0x7f100005;
        public static int assets_sounds_sound_chameleon_bloop = 0x7f100006;
        public static int assets_sounds_sound_chameleon_chirp = 0x7f100007;
        public static int assets_sounds_sound_chameleon_gulp = 0x7f100008;
        public static int assets_sounds_sound_chameleon_mwah = 0x7f100009;
        public static int assets_sounds_sound_chime = 0x7f10000a;
        public static int assets_sounds_sound_melody = 0x7f10000b;
        public static int assets_sounds_sound_option_1 = 0x7f10000c;
        public static int assets_sounds_sound_option_10 = 0x7f10000d;
        public static int assets_sounds_sound_option_11 = 0x7f10000e;
        public static int assets_sounds_sound_option_12 = 0x7f10000f;
        public static int assets_sounds_sound_option_13 = 0x7f100010;
        public static int assets_sounds_sound_option_14 = 0x7f100011;
        public static int assets_sounds_sound_option_15 = 0x7f100012;
        public static int assets_sounds_sound_option_16 = 0x7f100013;
        public static int assets_sounds_sound_option_17 = 0x7f100014;
        public static int assets_sounds_sound_option_18 = 0x7f100015;
        public static int assets_sounds_sound_option_19 = 0x7f100016;
        public static int assets_sounds_sound_option_2 = 0x7f100017;
        public static int assets_sounds_sound_option_20 = 0x7f100018;
        public static int assets_sounds_sound_option_3 = 0x7f100019;
        public static int assets_sounds_sound_option_4 = 0x7f10001a;
        public static int assets_sounds_sound_option_5 = 0x7f10001b;
        public static int assets_sounds_sound_option_6 = 0x7f10001c;
        public static int assets_sounds_sound_option_7 = 0x7f10001d;
        public static int assets_sounds_sound_option_8 = 0x7f10001e;
        public static int assets_sounds_sound_option_9 = 0x7f10001f;
        public static int assets_sounds_sound_siren = 0x7f100020;
        public static int keep = 0x7f100022;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f100023;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f100024;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f100025;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f100026;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f100027;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f100028;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f100029;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f10002a;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f10002b;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f10002c;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f10002d;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f10002e;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f10002f;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f100030;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f100031;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f100032;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f100033;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f100034;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f100035;
        public static int sound_alarm = 0x7f100036;
        public static int sound_bell = 0x7f100037;
        public static int sound_chameleon_alarm_anxious = 0x7f100038;
        public static int sound_chameleon_alarm_frantic = 0x7f100039;
        public static int sound_chameleon_alarm_pulse = 0x7f10003a;
        public static int sound_chameleon_alarm_weewoo = 0x7f10003b;
        public static int sound_chameleon_bloop = 0x7f10003c;
        public static int sound_chameleon_chirp = 0x7f10003d;
        public static int sound_chameleon_gulp = 0x7f10003e;
        public static int sound_chameleon_mwah = 0x7f10003f;
        public static int sound_chime = 0x7f100040;
        public static int sound_melody = 0x7f100041;
        public static int sound_option_1 = 0x7f100042;
        public static int sound_option_10 = 0x7f100043;
        public static int sound_option_11 = 0x7f100044;
        public static int sound_option_12 = 0x7f100045;
        public static int sound_option_13 = 0x7f100046;
        public static int sound_option_14 = 0x7f100047;
        public static int sound_option_15 = 0x7f100048;
        public static int sound_option_16 = 0x7f100049;
        public static int sound_option_17 = 0x7f10004a;
        public static int sound_option_18 = 0x7f10004b;
        public static int sound_option_19 = 0x7f10004c;
        public static int sound_option_2 = 0x7f10004d;
        public static int sound_option_20 = 0x7f10004e;
        public static int sound_option_3 = 0x7f10004f;
        public static int sound_option_4 = 0x7f100050;
        public static int sound_option_5 = 0x7f100051;
        public static int sound_option_6 = 0x7f100052;
        public static int sound_option_7 = 0x7f100053;
        public static int sound_option_8 = 0x7f100054;
        public static int sound_option_9 = 0x7f100055;
        public static int sound_siren = 0x7f100056;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f110021;
        public static int default_web_client_id = 0x7f11005d;
        public static int expo_splash_screen_resize_mode = 0x7f110096;
        public static int expo_splash_screen_status_bar_translucent = 0x7f110097;
        public static int expo_system_ui_user_interface_style = 0x7f110098;
        public static int gcm_defaultSenderId = 0x7f11009d;
        public static int google_api_key = 0x7f11009e;
        public static int google_app_id = 0x7f11009f;
        public static int google_crash_reporting_api_key = 0x7f1100a0;
        public static int google_storage_bucket = 0x7f1100a1;
        public static int project_id = 0x7f1100aa;
        public static int react_native_dev_server_ip = 0x7f1100ac;
        public static int widget_streak_description = 0x7f1100bd;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f120007;
        public static int Theme_App_SplashScreen = 0x7f120124;

        private style() {}
    }

    public static final class xml {
        public static int widgetprovider_streak = 0x7f140003;

        private xml() {}
    }
}
