package ir.galvaren.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int background = 2131099678;
        public static int primary = 2131100410;
        public static int primary_dark = 2131100411;
        public static int surface = 2131100426;
        public static int text_primary = 2131100433;
        public static int text_secondary = 2131100434;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230947;
        public static int ic_launcher_foreground = 2131230948;
        public static int mascot_ai_coach = 2131230970;
        public static int mascot_angry = 2131230971;
        public static int mascot_brave = 2131230972;
        public static int mascot_business = 2131230973;
        public static int mascot_cheeky = 2131230974;
        public static int mascot_cheering = 2131230975;
        public static int mascot_chef = 2131230976;
        public static int mascot_cinema = 2131230977;
        public static int mascot_clapping = 2131230978;
        public static int mascot_coffee = 2131230979;
        public static int mascot_cool = 2131230980;
        public static int mascot_crown = 2131230981;
        public static int mascot_crying = 2131230982;
        public static int mascot_detective = 2131230983;
        public static int mascot_dizzy = 2131230984;
        public static int mascot_encourage = 2131230985;
        public static int mascot_flag = 2131230986;
        public static int mascot_gift = 2131230987;
        public static int mascot_graduate = 2131230988;
        public static int mascot_happy = 2131230989;
        public static int mascot_hurry = 2131230990;
        public static int mascot_idioms_treasure = 2131230991;
        public static int mascot_leitner_boxes = 2131230992;
        public static int mascot_listening = 2131230993;
        public static int mascot_locked = 2131230994;
        public static int mascot_loving = 2131230995;
        public static int mascot_meditate = 2131230996;
        public static int mascot_megaphone = 2131230997;
        public static int mascot_mic_recording = 2131230998;
        public static int mascot_mindblown = 2131230999;
        public static int mascot_offline = 2131231000;
        public static int mascot_offline_ready = 2131231001;
        public static int mascot_phone = 2131231002;
        public static int mascot_phonetics = 2131231003;
        public static int mascot_reading = 2131231004;
        public static int mascot_rocket_update = 2131231005;
        public static int mascot_salute = 2131231006;
        public static int mascot_shocked = 2131231007;
        public static int mascot_shy = 2131231008;
        public static int mascot_sleepy = 2131231009;
        public static int mascot_smirk = 2131231010;
        public static int mascot_sprinting = 2131231011;
        public static int mascot_starstruck = 2131231012;
        public static int mascot_streak_fire = 2131231013;
        public static int mascot_streak_shield = 2131231014;
        public static int mascot_strict = 2131231015;
        public static int mascot_strong = 2131231016;
        public static int mascot_support = 2131231017;
        public static int mascot_suspicious = 2131231018;
        public static int mascot_thinking = 2131231019;
        public static int mascot_tired = 2131231020;
        public static int mascot_traveler = 2131231021;
        public static int mascot_trophy = 2131231022;
        public static int mascot_whistle = 2131231023;
        public static int mascot_whistling = 2131231024;
        public static int mascot_writing = 2131231025;
        public static int mascot_zen = 2131231026;
        public static int progress_drawable = 2131231097;
        public static int splash_icon = 2131231098;

        private drawable() {
        }
    }

    public static final class font {
        public static int iransansdn_bold = 2131296256;
        public static int iransansdn_light = 2131296257;
        public static int iransansdn_regular = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static int btnRetry = 2131361882;
        public static int offlineLayout = 2131362145;
        public static int progressBar = 2131362180;
        public static int swipeRefreshLayout = 2131362253;
        public static int webView = 2131362317;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int api_base_url = 2131820573;
        public static int app_name = 2131820572;
        public static int exit_prompt = 2131820600;
        public static int offline_message = 2131820828;
        public static int offline_title = 2131820829;
        public static int retry_button = 2131820838;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int Theme_Galvaren_Starting = 2131886679;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017152;
        public static int network_security_config = 2132017153;

        private xml() {
        }
    }
}
