package com.altevel.agent;

/**
 * Class for accessing all resources from the resource files
 */
public final class R {

    private R() {
    }

    public static final class drawable {

        public static int ic_launcher_foreground = 0x7f08005f;

        private drawable() {
        }
    }

    public static final class color {

        public static int purple_200 = 0x7f06004e;

        public static int purple_500 = 0x7f06004f;

        public static int purple_700 = 0x7f060050;

        public static int teal_700 = 0x7f06005e;

        public static int white = 0x7f060063;

        public static int teal_200 = 0x7f06005d;

        public static int black = 0x7f060022;

        public static int ic_launcher_background = 0x7f060037;

        private color() {
        }
    }

    public static final class xml {

        public static int backup_rules = 0x7f110000;

        public static int data_extraction_rules = 0x7f110001;

        private xml() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f0d0000;

        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {

        public static int about = 0x7f0e001b;

        public static int add = 0x7f0e001c;

        public static int add_api_key = 0x7f0e001d;

        public static int amoled_mode = 0x7f0e001e;

        public static int api_key = 0x7f0e0020;

        public static int api_keys = 0x7f0e0021;

        public static int app_name = 0x7f0e0022;

        public static int app_tagline = 0x7f0e0023;

        public static int attach_file = 0x7f0e0024;

        public static int attach_image = 0x7f0e0025;

        public static int base_url = 0x7f0e0026;

        public static int biometric_lock = 0x7f0e0027;

        public static int cancel = 0x7f0e002f;

        public static int clear_all_data = 0x7f0e0030;

        public static int connection_failed = 0x7f0e0034;

        public static int connection_success = 0x7f0e0035;

        public static int conversation_branches = 0x7f0e0036;

        public static int copy = 0x7f0e0037;

        public static int custom_model = 0x7f0e0038;

        public static int default_model = 0x7f0e003b;

        public static int delete = 0x7f0e003d;

        public static int dynamic_color = 0x7f0e003f;

        public static int edit = 0x7f0e0040;

        public static int enter_model_name = 0x7f0e0041;

        public static int export_chats = 0x7f0e0042;

        public static int favorites = 0x7f0e0043;

        public static int file_manager = 0x7f0e0044;

        public static int font_size = 0x7f0e004c;

        public static int import_chats = 0x7f0e0050;

        public static int max_tokens = 0x7f0e008b;

        public static int memory = 0x7f0e008c;

        public static int model_selection = 0x7f0e008d;

        public static int new_chat = 0x7f0e008f;

        public static int no_api_key = 0x7f0e0090;

        public static int no_chats = 0x7f0e0091;

        public static int ollama_hint = 0x7f0e0094;

        public static int open_url = 0x7f0e0096;

        public static int personalities = 0x7f0e0097;

        public static int pin = 0x7f0e0098;

        public static int provider = 0x7f0e0099;

        public static int regenerate = 0x7f0e009c;

        public static int retry = 0x7f0e009d;

        public static int save = 0x7f0e009e;

        public static int search = 0x7f0e009f;

        public static int send = 0x7f0e00a2;

        public static int settings = 0x7f0e00a3;

        public static int stop_generating = 0x7f0e00a5;

        public static int streaming_speed = 0x7f0e00a6;

        public static int system_prompt = 0x7f0e00a8;

        public static int take_photo = 0x7f0e00aa;

        public static int temperature = 0x7f0e00ab;

        public static int terminal = 0x7f0e00ad;

        public static int test_connection = 0x7f0e00ae;

        public static int theme = 0x7f0e00af;

        public static int thinking = 0x7f0e00b0;

        public static int tts = 0x7f0e00b3;

        public static int type_message = 0x7f0e00b4;

        public static int unpin = 0x7f0e00b5;

        public static int version = 0x7f0e00b6;

        public static int voice_input = 0x7f0e00b7;

        public static int web_search = 0x7f0e00b8;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_SigmaCode = 0x7f0f010d;

        private style() {
        }
    }
}
