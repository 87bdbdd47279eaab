package ir.elronex.game.jadvalc;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class anim {
        public static int slide_in_from_left = 2130772012;
        public static int slide_in_from_right = 2130772013;
        public static int slide_out_from_left = 2130772014;
        public static int slide_out_from_right = 2130772015;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034840;
        public static int purple_500 = 2131034841;
        public static int purple_700 = 2131034842;
        public static int teal_200 = 2131034855;
        public static int teal_700 = 2131034856;
        public static int white = 2131034859;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings = 2131230784;
        public static int webView = 2131231163;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_buy_acitivity = 2131427356;
        public static int main = 2131427378;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_buy_acitivity = 2131558400;

        private menu() {
        }
    }

    public static final class raw {
        public static int click = 2131755008;
        public static int error = 2131755009;
        public static int pop = 2131755010;
        public static int success = 2131755011;

        private raw() {
        }
    }

    public static final class string {
        public static int action_settings = 2131820571;
        public static int app_name = 2131820573;
        public static int title_activity_buy_acitivity = 2131820705;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_JadvalClassic = 2131886631;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
