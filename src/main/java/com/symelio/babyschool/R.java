package com.symelio.babyschool;

public final class R {

	public static final class anim {
		public static final int record_focus = 0x7f040000;

		public static final int svr = 0x7f040001;

		public static final int voice_from_icon = 0x7f040002;

		public static final int voice_to_icon = 0x7f040003;
	}

	public static final class attr {
		public static final int accTextColor = 0x7f010005;

		public static final int accTextSize = 0x7f010006;

		public static final int boxText = 0x7f010009;

		public static final int decText = 0x7f010008;

		public static final int gif = 0x7f01000b;

		public static final int gifViewStyle = 0x7f01000d;

		public static final int is_password = 0x7f010007;

		public static final int paused = 0x7f01000c;

		public static final int right_width = 0x7f01000a;

		public static final int textColor = 0x7f010000;

		public static final int textSize = 0x7f010001;

		public static final int tltlebar_imageleft = 0x7f010002;

		public static final int tltlebar_imageright = 0x7f010003;

		public static final int tltlebar_text = 0x7f010004;
	}

	public static final class color {
		public static final int albumback = 0x7f0700ac;

		public static final int aliceblue = 0x7f07004a;

		public static final int antiquewhite = 0x7f070040;

		public static final int aqua = 0x7f07009c;

		public static final int aquamarine = 0x7f07007d;

		public static final int azure = 0x7f070048;

		public static final int background = 0x7f070017;

		public static final int background1 = 0x7f070018;

		public static final int background_dark = 0x7f0700b4;

		public static final int barcolor = 0x7f07001b;

		public static final int beige = 0x7f070045;

		public static final int bisque = 0x7f07002e;

		public static final int black = 0x7f070012;

		public static final int blanchedalmond = 0x7f07002c;

		public static final int blue = 0x7f0700a6;

		public static final int blueviolet = 0x7f070076;

		public static final int brown = 0x7f07006b;

		public static final int btn_press_color = 0x7f070021;

		public static final int btn_unpress_color = 0x7f070022;

		public static final int burlywood = 0x7f070051;

		public static final int cadetblue = 0x7f07008b;

		public static final int camera_bg = 0x7f0700b5;

		public static final int camera_bottom_press_bg = 0x7f0700bb;

		public static final int camera_progress = 0x7f0700b6;

		public static final int camera_progress_delete = 0x7f0700bd;

		public static final int camera_progress_overflow = 0x7f0700b9;

		public static final int camera_progress_split = 0x7f0700b7;

		public static final int camera_progress_three = 0x7f0700b8;

		public static final int camera_theme_selected_bgcolor = 0x7f0700ba;

		public static final int chartreuse = 0x7f07007e;

		public static final int chocolate = 0x7f07005b;

		public static final int contents_text = 0x7f0700c3;

		public static final int coral = 0x7f070038;

		public static final int cornflowerblue = 0x7f07008a;

		public static final int cornsilk = 0x7f070028;

		public static final int crimson = 0x7f070054;

		public static final int cyan = 0x7f0700b2;

		public static final int darkblue = 0x7f0700a8;

		public static final int darkcyan = 0x7f0700a2;

		public static final int darkgoldenrod = 0x7f070063;

		public static final int darkgray = 0x7f0700af;

		public static final int darkgreen = 0x7f0700a5;

		public static final int darkgrey = 0x7f07006a;

		public static final int darkkhaki = 0x7f070060;

		public static final int darkmagenta = 0x7f070074;

		public static final int darkolivegreen = 0x7f07008c;

		public static final int darkorange = 0x7f070037;

		public static final int darkorchid = 0x7f07006d;

		public static final int darkred = 0x7f070075;

		public static final int darksalmon = 0x7f07004e;

		public static final int darkseagreen = 0x7f070072;

		public static final int darkslateblue = 0x7f07008f;

		public static final int darkslategray = 0x7f070095;

		public static final int darkslategrey = 0x7f070096;

		public static final int darkturquoise = 0x7f0700a0;

		public static final int darkviolet = 0x7f07006f;

		public static final int deeppink = 0x7f07003c;

		public static final int deepskyblue = 0x7f0700a1;

		public static final int dialog_bg = 0x7f070020;

		public static final int dimgray = 0x7f070087;

		public static final int dimgrey = 0x7f070088;

		public static final int divider_color = 0x7f07001e;

		public static final int dodgerblue = 0x7f07009a;

		public static final int encode_view = 0x7f0700c4;

		public static final int firebrick = 0x7f070064;

		public static final int floralwhite = 0x7f070026;

		public static final int forestgreen = 0x7f070098;

		public static final int fuchsia = 0x7f07003d;

		public static final int gainsboro = 0x7f070053;

		public static final int gallery_text_bg = 0x7f07001c;

		public static final int gaye5 = 0x7f070016;

		public static final int ghostwhite = 0x7f070042;

		public static final int gold = 0x7f070032;

		public static final int goldenrod = 0x7f070056;

		public static final int gray = 0x7f07000b;

		public static final int green = 0x7f0700a4;

		public static final int greenyellow = 0x7f070068;

		public static final int grey = 0x7f070079;

		public static final int half_transparent = 0x7f070011;

		public static final int high_gray = 0x7f07000f;

		public static final int hint = 0x7f070014;

		public static final int honeydew = 0x7f070049;

		public static final int hotpink = 0x7f070039;

		public static final int indianred = 0x7f07005d;

		public static final int indigo = 0x7f07008d;

		public static final int ivory = 0x7f070023;

		public static final int khaki = 0x7f07004b;

		public static final int lavender = 0x7f07004f;

		public static final int lavenderblush = 0x7f07002a;

		public static final int lawngreen = 0x7f07007f;

		public static final int lemonchiffon = 0x7f070027;

		public static final int lightblue = 0x7f070069;

		public static final int lightcoral = 0x7f07004c;

		public static final int lightcyan = 0x7f070050;

		public static final int lightgoldenrodyellow = 0x7f07003e;

		public static final int lightgreen = 0x7f070071;

		public static final int lightgrey = 0x7f070059;

		public static final int lightpink = 0x7f070034;

		public static final int lightsalmon = 0x7f070036;

		public static final int lightseagreen = 0x7f070099;

		public static final int lightskyblue = 0x7f070077;

		public static final int lightslategray = 0x7f070081;

		public static final int lightslategrey = 0x7f070082;

		public static final int lightsteelblue = 0x7f070066;

		public static final int lightyellow = 0x7f070024;

		public static final int lime = 0x7f07009e;

		public static final int limegreen = 0x7f070094;

		public static final int line = 0x7f070019;

		public static final int linen = 0x7f07003f;

		public static final int low_gray = 0x7f07000c;

		public static final int magenta = 0x7f0700b1;

		public static final int maroon = 0x7f07007c;

		public static final int medium_gray = 0x7f07000e;

		public static final int mediumaquamarine = 0x7f070089;

		public static final int mediumblue = 0x7f0700a7;

		public static final int mediumorchid = 0x7f070062;

		public static final int mediumpurple = 0x7f070070;

		public static final int mediumseagreen = 0x7f070093;

		public static final int mediumslateblue = 0x7f070080;

		public static final int mediumspringgreen = 0x7f07009f;

		public static final int mediumturquoise = 0x7f07008e;

		public static final int mediumvioletred = 0x7f07005e;

		public static final int midnightblue = 0x7f07009b;

		public static final int mintcream = 0x7f070043;

		public static final int mistyrose = 0x7f07002d;

		public static final int moccasin = 0x7f07002f;

		public static final int msg_color = 0x7f07001f;

		public static final int navajowhite = 0x7f070030;

		public static final int navy = 0x7f0700a9;

		public static final int none_color = 0x7f0700aa;

		public static final int olive = 0x7f07007a;

		public static final int olivedrab = 0x7f070085;

		public static final int orange = 0x7f070035;

		public static final int orangered = 0x7f07003b;

		public static final int orchid = 0x7f070057;

		public static final int palegoldenrod = 0x7f07004d;

		public static final int palegreen = 0x7f07006e;

		public static final int paleturquoise = 0x7f070067;

		public static final int palevioletred = 0x7f070055;

		public static final int papayawhip = 0x7f07002b;

		public static final int peachpuff = 0x7f070031;

		public static final int peru = 0x7f07005c;

		public static final int pink = 0x7f070033;

		public static final int plugin_camera_black = 0x7f0700ab;

		public static final int plum = 0x7f070052;

		public static final int possible_result_points = 0x7f0700c5;

		public static final int powderblue = 0x7f070065;

		public static final int purple = 0x7f07007b;

		public static final int rbs = 0x7f070007;

		public static final int red = 0x7f070013;

		public static final int result_minor_text = 0x7f0700c6;

		public static final int result_points = 0x7f0700c7;

		public static final int result_text = 0x7f0700c8;

		public static final int result_view = 0x7f0700c9;

		public static final int right_c = 0x7f070005;

		public static final int right_c_u = 0x7f070006;

		public static final int rosybrown = 0x7f070061;

		public static final int royalblue = 0x7f070091;

		public static final int saddlebrown = 0x7f070073;

		public static final int salmon = 0x7f070041;

		public static final int sandybrown = 0x7f070047;

		public static final int seaShell = 0x7f070029;

		public static final int seagreen = 0x7f070097;

		public static final int sienna = 0x7f07006c;

		public static final int silver = 0x7f07005f;

		public static final int skyblue = 0x7f070078;

		public static final int slateblue = 0x7f070086;

		public static final int slategray = 0x7f070083;

		public static final int slategrey = 0x7f070084;

		public static final int snow = 0x7f070025;

		public static final int springgreen = 0x7f07009d;

		public static final int status_text = 0x7f0700ca;

		public static final int steelblue = 0x7f070090;

		public static final int style_c = 0x7f070004;

		public static final int style_divider_color = 0x7f0700ae;

		public static final int style_red = 0x7f0700ad;

		public static final int sub_gray = 0x7f07000d;

		public static final int tan = 0x7f07005a;

		public static final int teal = 0x7f0700a3;

		public static final int text_color = 0x7f07001d;

		public static final int text_gray2 = 0x7f0700b0;

		public static final int thistle = 0x7f070058;

		public static final int title_background_color = 0x7f0700bc;

		public static final int title_red = 0x7f070009;

		public static final int tomato = 0x7f07003a;

		public static final int translucent_background_50 = 0x7f0700bf;

		public static final int translucent_background_80 = 0x7f0700be;

		public static final int transparent = 0x7f070010;

		public static final int transparent_black = 0x7f0700b3;

		public static final int transparent_black_30 = 0x7f0700c2;

		public static final int transparent_black_40 = 0x7f0700c0;

		public static final int transparent_black_85 = 0x7f0700c1;

		public static final int transparent_gray = 0x7f07000a;

		public static final int turquoise = 0x7f070092;

		public static final int upsdk_black = 0x7f070000;

		public static final int upsdk_blue_text_007dff = 0x7f070001;

		public static final int upsdk_category_button_select_pressed = 0x7f070002;

		public static final int upsdk_white = 0x7f070003;

		public static final int viewfinder_laser = 0x7f0700cb;

		public static final int viewfinder_mask = 0x7f0700cc;

		public static final int violet1 = 0x7f070015;

		public static final int weixin_green = 0x7f07001a;

		public static final int wheat = 0x7f070046;

		public static final int white = 0x7f070008;

		public static final int whitesmoke = 0x7f070044;
	}

	public static final class dimen {
		public static final int account_et_w = 0x7f08000f;

		public static final int account_top = 0x7f08000a;

		public static final int activity_horizontal_margin = 0x7f080002;

		public static final int activity_vertical_margin = 0x7f080003;

		public static final int bqt = 0x7f080027;

		public static final int bqw = 0x7f080025;

		public static final int bqwd = 0x7f080024;

		public static final int bqwx = 0x7f080026;

		public static final int chat_ima_hp = 0x7f08001c;

		public static final int chat_ima_wp = 0x7f08001b;

		public static final int code_et_w = 0x7f080010;

		public static final int code_top = 0x7f08000b;

		public static final int cus_size = 0x7f080009;

		public static final int et_padding = 0x7f080011;

		public static final int home_item_bp = 0x7f08002a;

		public static final int home_item_h = 0x7f080023;

		public static final int home_item_lp = 0x7f080029;

		public static final int home_item_rp = 0x7f08002b;

		public static final int home_item_tp = 0x7f080028;

		public static final int host_h = 0x7f080014;

		public static final int login_top = 0x7f08000c;

		public static final int more_pop_h = 0x7f080016;

		public static final int more_pop_w = 0x7f080015;

		public static final int nomal_et_h = 0x7f08000d;

		public static final int nomal_ma = 0x7f08000e;

		public static final int nomal_sized = 0x7f080007;

		public static final int nomal_sizeu = 0x7f080008;

		public static final int record_w = 0x7f080019;

		public static final int res_bottom = 0x7f080012;

		public static final int search_cha_h = 0x7f080017;

		public static final int t_margin_five = 0x7f080005;

		public static final int title_h = 0x7f080018;

		public static final int title_size = 0x7f080006;

		public static final int title_tv_lift = 0x7f080013;

		public static final int ui_10_dip = 0x7f080004;

		public static final int upsdk_dialog_content_size = 0x7f080000;

		public static final int upsdk_dialog_subtitle_size = 0x7f080001;

		public static final int voice_w = 0x7f08001a;

		public static final int web_ima11_ma = 0x7f080021;

		public static final int web_ima1_ma = 0x7f08001f;

		public static final int web_ima22_ma = 0x7f080022;

		public static final int web_ima2_ma = 0x7f080020;

		public static final int web_ima_wa = 0x7f08001e;

		public static final int web_ima_wh = 0x7f08001d;
	}

	public static final class drawable {
		public static final int ac = 0x7f020000;

		public static final int add = 0x7f020001;

		public static final int add_bg = 0x7f020002;

		public static final int add_s = 0x7f020003;

		public static final int add_select = 0x7f020004;

		public static final int add_sy = 0x7f020005;

		public static final int addg = 0x7f020006;

		public static final int ap = 0x7f020007;

		public static final int ax = 0x7f020008;

		public static final int back = 0x7f020009;

		public static final int back1 = 0x7f02000a;

		public static final int back1_s = 0x7f02000b;

		public static final int back2 = 0x7f02000c;

		public static final int back2_s = 0x7f02000d;

		public static final int back_s = 0x7f02000e;

		public static final int back_select = 0x7f02000f;

		public static final int back_select1 = 0x7f020010;

		public static final int back_select2 = 0x7f020011;

		public static final int barcolor = 0x7f020012;

		public static final int bbb = 0x7f020013;

		public static final int bbb_s = 0x7f020014;

		public static final int bbxyd2 = 0x7f020015;

		public static final int bg_d = 0x7f020016;

		public static final int bg_transparent = 0x7f020017;

		public static final int bi = 0x7f020018;

		public static final int bian_bg = 0x7f020019;

		public static final int bian_bg_s = 0x7f02001a;

		public static final int bofang = 0x7f02001b;

		public static final int bq = 0x7f02001c;

		public static final int bqs = 0x7f02001d;

		public static final int bt_nobgd = 0x7f02001e;

		public static final int btn_press = 0x7f02001f;

		public static final int btn_selector = 0x7f020020;

		public static final int btn_unpress = 0x7f020021;

		public static final int button = 0x7f020022;

		public static final int camera = 0x7f020023;

		public static final int camera_s = 0x7f020024;

		public static final int cha = 0x7f020025;

		public static final int cha_s = 0x7f020026;

		public static final int chat_bg1 = 0x7f020027;

		public static final int chat_bg1_s = 0x7f020028;

		public static final int chat_bg2 = 0x7f020029;

		public static final int chat_bg2_s = 0x7f02002a;

		public static final int chat_ima_bg1 = 0x7f02002b;

		public static final int chat_ima_bg2 = 0x7f02002c;

		public static final int chat_left_select = 0x7f02002d;

		public static final int chat_right_select = 0x7f02002e;

		public static final int chat_sl_btn = 0x7f02002f;

		public static final int chatfrom_voice_playing = 0x7f020030;

		public static final int chatfrom_voice_playing_f1 = 0x7f020031;

		public static final int chatfrom_voice_playing_f2 = 0x7f020032;

		public static final int chatfrom_voice_playing_f3 = 0x7f020033;

		public static final int chatto_voice_playing = 0x7f020034;

		public static final int chatto_voice_playing_f1 = 0x7f020035;

		public static final int chatto_voice_playing_f2 = 0x7f020036;

		public static final int chatto_voice_playing_f3 = 0x7f020037;

		public static final int check1 = 0x7f020038;

		public static final int check1_s = 0x7f020039;

		public static final int check2 = 0x7f02003a;

		public static final int check2_s = 0x7f02003b;

		public static final int check_box_select = 0x7f02003c;

		public static final int check_box_select2 = 0x7f02003d;

		public static final int check_sy = 0x7f02003e;

		public static final int check_sys = 0x7f02003f;

		public static final int choice_file = 0x7f020040;

		public static final int choice_file_s = 0x7f020041;

		public static final int choice_ima_bottombg = 0x7f020042;

		public static final int choice_ima_headbg = 0x7f020043;

		public static final int clock_icon = 0x7f020044;

		public static final int close = 0x7f020045;

		public static final int csm_bottom_bg = 0x7f020046;

		public static final int csm_btn1 = 0x7f020047;

		public static final int csm_btn2 = 0x7f020048;

		public static final int csm_title_bg = 0x7f020049;

		public static final int cz = 0x7f02004a;

		public static final int dc = 0x7f02004b;

		public static final int dc_select = 0x7f02004c;

		public static final int dcg_btn = 0x7f02004d;

		public static final int dcs = 0x7f02004e;

		public static final int dcv_btn = 0x7f02004f;

		public static final int del = 0x7f020050;

		public static final int delect_icon = 0x7f020051;

		public static final int delete = 0x7f020052;

		public static final int delete_s = 0x7f020053;

		public static final int delete_select = 0x7f020054;

		public static final int dhh = 0x7f020055;

		public static final int dmz = 0x7f020056;

		public static final int down = 0x7f020057;

		public static final int f000 = 0x7f020058;

		public static final int f001 = 0x7f020059;

		public static final int f003 = 0x7f02005a;

		public static final int f004 = 0x7f02005b;

		public static final int f005 = 0x7f02005c;

		public static final int f006 = 0x7f02005d;

		public static final int f007 = 0x7f02005e;

		public static final int f008 = 0x7f02005f;

		public static final int f009 = 0x7f020060;

		public static final int f010 = 0x7f020061;

		public static final int f011 = 0x7f020062;

		public static final int f012 = 0x7f020063;

		public static final int f013 = 0x7f020064;

		public static final int f014 = 0x7f020065;

		public static final int f015 = 0x7f020066;

		public static final int f016 = 0x7f020067;

		public static final int f017 = 0x7f020068;

		public static final int f018 = 0x7f020069;

		public static final int f019 = 0x7f02006a;

		public static final int f020 = 0x7f02006b;

		public static final int f021 = 0x7f02006c;

		public static final int f022 = 0x7f02006d;

		public static final int f023 = 0x7f02006e;

		public static final int f024 = 0x7f02006f;

		public static final int f025 = 0x7f020070;

		public static final int f026 = 0x7f020071;

		public static final int f027 = 0x7f020072;

		public static final int f028 = 0x7f020073;

		public static final int f029 = 0x7f020074;

		public static final int f030 = 0x7f020075;

		public static final int f031 = 0x7f020076;

		public static final int f032 = 0x7f020077;

		public static final int f033 = 0x7f020078;

		public static final int f034 = 0x7f020079;

		public static final int f035 = 0x7f02007a;

		public static final int f036 = 0x7f02007b;

		public static final int f038 = 0x7f02007c;

		public static final int f039 = 0x7f02007d;

		public static final int f040 = 0x7f02007e;

		public static final int f041 = 0x7f02007f;

		public static final int f042 = 0x7f020080;

		public static final int f043 = 0x7f020081;

		public static final int f044 = 0x7f020082;

		public static final int f045 = 0x7f020083;

		public static final int f046 = 0x7f020084;

		public static final int f047 = 0x7f020085;

		public static final int f048 = 0x7f020086;

		public static final int f049 = 0x7f020087;

		public static final int f050 = 0x7f020088;

		public static final int f051 = 0x7f020089;

		public static final int f052 = 0x7f02008a;

		public static final int f053 = 0x7f02008b;

		public static final int f054 = 0x7f02008c;

		public static final int f056 = 0x7f02008d;

		public static final int f057 = 0x7f02008e;

		public static final int f058 = 0x7f02008f;

		public static final int f059 = 0x7f020090;

		public static final int f060 = 0x7f020091;

		public static final int f061 = 0x7f020092;

		public static final int f062 = 0x7f020093;

		public static final int f063 = 0x7f020094;

		public static final int f064 = 0x7f020095;

		public static final int f065 = 0x7f020096;

		public static final int f066 = 0x7f020097;

		public static final int f067 = 0x7f020098;

		public static final int f068 = 0x7f020099;

		public static final int feedback = 0x7f02009a;

		public static final int fk = 0x7f02009b;

		public static final int fx = 0x7f02009c;

		public static final int fz = 0x7f02009d;

		public static final int gb = 0x7f02009e;

		public static final int gb_select = 0x7f02009f;

		public static final int gcamerbg = 0x7f0200a0;

		public static final int gray_bg = 0x7f0200a1;

		public static final int gz = 0x7f0200a2;

		public static final int hand = 0x7f0200a3;

		public static final int hand2 = 0x7f0200a4;

		public static final int hd = 0x7f0200a5;

		public static final int hdb = 0x7f0200a6;

		public static final int hdh = 0x7f0200a7;

		public static final int hdj = 0x7f0200a8;

		public static final int hdq = 0x7f0200a9;

		public static final int hdxl = 0x7f0200aa;

		public static final int hdy = 0x7f0200ab;

		public static final int hg = 0x7f0200ac;

		public static final int home_add = 0x7f0200ad;

		public static final int home_add_s = 0x7f0200ae;

		public static final int home_add_select = 0x7f0200af;

		public static final int hook = 0x7f0200b0;

		public static final int house_icon = 0x7f0200b1;

		public static final int huodong = 0x7f0200b2;

		public static final int huodong_s = 0x7f0200b3;

		public static final int ic_pulltorefresh_arrow = 0x7f0200b4;

		public static final int ic_pulltorefresh_arrow_up = 0x7f0200b5;

		public static final int icon = 0x7f0200b6;

		public static final int icon_addpic_focused = 0x7f0200b7;

		public static final int icon_addpic_unfocused = 0x7f0200b8;

		public static final int icon_cz = 0x7f0200b9;

		public static final int icon_gray = 0x7f0200ba;

		public static final int icon_queding_focused = 0x7f0200bb;

		public static final int icon_queding_unfocused = 0x7f0200bc;

		public static final int icon_quxiao_focused = 0x7f0200bd;

		public static final int icon_quxiao_unfocused = 0x7f0200be;

		public static final int icon_shanchu_focused = 0x7f0200bf;

		public static final int icon_shanchu_unfocused = 0x7f0200c0;

		public static final int ima_check = 0x7f0200c1;

		public static final int ima_check_s = 0x7f0200c2;

		public static final int ima_ok_select = 0x7f0200c3;

		public static final int ima_send = 0x7f0200c4;

		public static final int ima_send_s = 0x7f0200c5;

		public static final int ima_send_select = 0x7f0200c6;

		public static final int image = 0x7f0200c7;

		public static final int image_check = 0x7f0200c8;

		public static final int image_loading = 0x7f0200c9;

		public static final int image_s = 0x7f0200ca;

		public static final int image_select = 0x7f0200cb;

		public static final int info = 0x7f0200cc;

		public static final int input_et_bg = 0x7f0200cd;

		public static final int input_et_bg_s = 0x7f0200ce;

		public static final int input_select = 0x7f0200cf;

		public static final int jsbtn = 0x7f0200d0;

		public static final int jy = 0x7f0200d1;

		public static final int ka = 0x7f0200d2;

		public static final int list_select = 0x7f0200d3;

		public static final int listview_selector = 0x7f0200d4;

		public static final int ll = 0x7f0200d5;

		public static final int llq = 0x7f0200d6;

		public static final int loading_bg = 0x7f0200d7;

		public static final int login = 0x7f0200d8;

		public static final int login_account_et = 0x7f0200d9;

		public static final int login_code_et = 0x7f0200da;

		public static final int login_s = 0x7f0200db;

		public static final int login_select = 0x7f0200dc;

		public static final int login_u = 0x7f0200dd;

		public static final int low_gray_bg = 0x7f0200de;

		public static final int lu = 0x7f0200df;

		public static final int m_bg = 0x7f0200e0;

		public static final int m_bg_s = 0x7f0200e1;

		public static final int member = 0x7f0200e2;

		public static final int member_s = 0x7f0200e3;

		public static final int member_select = 0x7f0200e4;

		public static final int mine_d = 0x7f0200e5;

		public static final int mine_ds = 0x7f0200e6;

		public static final int mone_s = 0x7f0200e7;

		public static final int more = 0x7f0200e8;

		public static final int more_item1 = 0x7f0200e9;

		public static final int more_item1_s = 0x7f0200ea;

		public static final int more_item2 = 0x7f0200eb;

		public static final int more_item2_s = 0x7f0200ec;

		public static final int more_item_select1 = 0x7f0200ed;

		public static final int more_item_select2 = 0x7f0200ee;

		public static final int more_s = 0x7f0200ef;

		public static final int more_select = 0x7f0200f0;

		public static final int msg_ic = 0x7f0200f1;

		public static final int msg_icon = 0x7f0200f2;

		public static final int new_build = 0x7f0200f3;

		public static final int new_cha = 0x7f0200f4;

		public static final int new_cha_s = 0x7f0200f5;

		public static final int new_cha_select = 0x7f0200f6;

		public static final int new_grid_item_bg = 0x7f0200f7;

		public static final int no_pic = 0x7f0200f8;

		public static final int nomal_et1 = 0x7f0200f9;

		public static final int nomal_et_bg = 0x7f0200fa;

		public static final int one = 0x7f0200fb;

		public static final int one_s = 0x7f0200fc;

		public static final int one_select = 0x7f0200fd;

		public static final int open = 0x7f0200fe;

		public static final int pa = 0x7f0200ff;

		public static final int page_focused = 0x7f020100;

		public static final int page_unfocused = 0x7f020101;

		public static final int pai = 0x7f020102;

		public static final int pg = 0x7f020103;

		public static final int photograph = 0x7f020104;

		public static final int photograph_s = 0x7f020105;

		public static final int photograph_select = 0x7f020106;

		public static final int plubin_camera_del_focused = 0x7f020107;

		public static final int plugin_camera_album_back = 0x7f020108;

		public static final int plugin_camera_albumbackground = 0x7f020109;

		public static final int plugin_camera_bottom_bar = 0x7f02010a;

		public static final int plugin_camera_choose_back = 0x7f02010b;

		public static final int plugin_camera_choosed = 0x7f02010c;

		public static final int plugin_camera_del_state = 0x7f02010d;

		public static final int plugin_camera_del_unfocused = 0x7f02010e;

		public static final int plugin_camera_filenum = 0x7f02010f;

		public static final int plugin_camera_no_pictures = 0x7f020110;

		public static final int plugin_camera_pic_choose_selector = 0x7f020111;

		public static final int plugin_camera_title_bar = 0x7f020112;

		public static final int plugin_camera_title_btn_preview = 0x7f020113;

		public static final int point = 0x7f020114;

		public static final int point_pressed = 0x7f020115;

		public static final int progress_circular = 0x7f020116;

		public static final int progress_loading2 = 0x7f020117;

		public static final int push = 0x7f020118;

		public static final int quit = 0x7f020119;

		public static final int record_animate_01 = 0x7f02011a;

		public static final int record_animate_02 = 0x7f02011b;

		public static final int record_animate_03 = 0x7f02011c;

		public static final int record_animate_04 = 0x7f02011d;

		public static final int record_animate_05 = 0x7f02011e;

		public static final int record_animate_06 = 0x7f02011f;

		public static final int record_animate_07 = 0x7f020120;

		public static final int record_back = 0x7f020121;

		public static final int record_bg = 0x7f020122;

		public static final int record_red_bg = 0x7f020123;

		public static final int recording_text_hint_bg = 0x7f020124;

		public static final int redbg1 = 0x7f020125;

		public static final int redbg2 = 0x7f020126;

		public static final int reddian = 0x7f020127;

		public static final int refuse = 0x7f020128;

		public static final int register = 0x7f020129;

		public static final int register_s = 0x7f02012a;

		public static final int register_select = 0x7f02012b;

		public static final int ren_icon = 0x7f02012c;

		public static final int right = 0x7f02012d;

		public static final int right_icon = 0x7f02012e;

		public static final int rights = 0x7f02012f;

		public static final int rightu = 0x7f020130;

		public static final int sankx = 0x7f020131;

		public static final int search = 0x7f020132;

		public static final int search_bg = 0x7f020133;

		public static final int search_icon = 0x7f020134;

		public static final int search_s = 0x7f020135;

		public static final int search_select = 0x7f020136;

		public static final int select_camera = 0x7f020137;

		public static final int select_delete = 0x7f020138;

		public static final int select_record_voice = 0x7f020139;

		public static final int send = 0x7f02013a;

		public static final int send_s = 0x7f02013b;

		public static final int send_select = 0x7f02013c;

		public static final int set_iocn = 0x7f02013d;

		public static final int shaomiao = 0x7f02013e;

		public static final int shaomiao_line = 0x7f02013f;

		public static final int shikx = 0x7f020140;

		public static final int smell_icon = 0x7f020141;

		public static final int te = 0x7f020142;

		public static final int tel = 0x7f020143;

		public static final int tel_icon = 0x7f020144;

		public static final int text_while = 0x7f020145;

		public static final int textcolor = 0x7f020146;

		public static final int time_bg = 0x7f020147;

		public static final int title_bg = 0x7f020148;

		public static final int title_bg11 = 0x7f020149;

		public static final int title_bg111 = 0x7f02014a;

		public static final int tpjzz = 0x7f02014b;

		public static final int tu = 0x7f02014c;

		public static final int tw = 0x7f02014d;

		public static final int tw_select = 0x7f02014e;

		public static final int tws = 0x7f02014f;

		public static final int upsdk_btn_emphasis_normal_layer = 0x7f020150;

		public static final int upsdk_cancel_normal = 0x7f020151;

		public static final int upsdk_cancel_pressed = 0x7f020152;

		public static final int upsdk_third_download_bg = 0x7f020153;

		public static final int upsdk_update_all_button = 0x7f020154;

		public static final int vc = 0x7f020155;

		public static final int video = 0x7f020156;

		public static final int video_press = 0x7f020157;

		public static final int video_s = 0x7f020158;

		public static final int video_select = 0x7f020159;

		public static final int voice = 0x7f02015a;

		public static final int voice_bg = 0x7f02015b;

		public static final int voice_bg_s = 0x7f02015c;

		public static final int voice_s = 0x7f02015d;

		public static final int voice_select = 0x7f02015e;

		public static final int web_load = 0x7f02015f;

		public static final int web_load_pro = 0x7f020160;

		public static final int webback = 0x7f020161;

		public static final int webup = 0x7f020162;

		public static final int weixiaoyuan = 0x7f020163;

		public static final int weixiaoyuan_s = 0x7f020164;

		public static final int welcome = 0x7f020165;

		public static final int wenzhi = 0x7f020166;

		public static final int wenzhi_s = 0x7f020167;

		public static final int wh = 0x7f020168;

		public static final int wheel_bg = 0x7f020169;

		public static final int wheel_bg_1 = 0x7f02016a;

		public static final int wheel_select = 0x7f02016b;

		public static final int wjx = 0x7f02016c;

		public static final int wkx = 0x7f02016d;

		public static final int wo = 0x7f02016e;

		public static final int wo_s = 0x7f02016f;

		public static final int write_bg = 0x7f020170;

		public static final int wx = 0x7f020171;

		public static final int wx1 = 0x7f020172;

		public static final int wxp = 0x7f020173;

		public static final int xiao_check = 0x7f020174;

		public static final int xiao_check_s = 0x7f020175;

		public static final int xie = 0x7f020176;

		public static final int xinhao_icon = 0x7f020177;

		public static final int xinxi = 0x7f020178;

		public static final int xinxi_d = 0x7f020179;

		public static final int xinxi_s = 0x7f02017a;

		public static final int xl = 0x7f02017b;

		public static final int xtel = 0x7f02017c;

		public static final int xxxl = 0x7f02017d;

		public static final int y = 0x7f02017e;

		public static final int yk = 0x7f02017f;

		public static final int ysend = 0x7f020180;

		public static final int yulan = 0x7f020181;

		public static final int yulan_select = 0x7f020182;

		public static final int yx = 0x7f020183;

		public static final int zc = 0x7f020184;

		public static final int zfb1 = 0x7f020185;
	}

	public static final class id {
		public static final int aaaaaa = 0x7f0a00a8;

		public static final int action = 0x7f0a01b6;

		public static final int activity_selectimg_send = 0x7f0a0098;

		public static final int add_image_layout = 0x7f0a0038;

		public static final int add_image_layout2 = 0x7f0a0042;

		public static final int add_iv = 0x7f0a002c;

		public static final int add_layout = 0x7f0a00c3;

		public static final int add_line = 0x7f0a0030;

		public static final int add_text_layout = 0x7f0a003d;

		public static final int add_text_layout2 = 0x7f0a0045;

		public static final int addsy = 0x7f0a01b3;

		public static final int addxx = 0x7f0a00c4;

		public static final int alertTitle = 0x7f0a00ea;

		public static final int appsize_textview = 0x7f0a01c0;

		public static final int back = 0x7f0a018b;

		public static final int back_btn = 0x7f0a0060;

		public static final int back_iv = 0x7f0a000d;

		public static final int bdjsk = 0x7f0a01ae;

		public static final int bg_layout = 0x7f0a00b5;

		public static final int big_pic = 0x7f0a013d;

		public static final int bj_layour = 0x7f0a0051;

		public static final int bj_tv = 0x7f0a0175;

		public static final int bottem_time_tv = 0x7f0a0172;

		public static final int bottom_layout = 0x7f0a005b;

		public static final int bq = 0x7f0a002e;

		public static final int bq_all_layout = 0x7f0a0031;

		public static final int bq_layout = 0x7f0a002d;

		public static final int bt1 = 0x7f0a0084;

		public static final int bt2 = 0x7f0a0085;

		public static final int bt3 = 0x7f0a007d;

		public static final int button1 = 0x7f0a00ef;

		public static final int button2 = 0x7f0a006a;

		public static final int button3 = 0x7f0a006b;

		public static final int by_tv = 0x7f0a0171;

		public static final int camera_layout = 0x7f0a006c;

		public static final int cancel = 0x7f0a00a2;

		public static final int cancelBtn = 0x7f0a00b8;

		public static final int cancel_imageview = 0x7f0a01b9;

		public static final int card_et = 0x7f0a0012;

		public static final int cha_iv = 0x7f0a0049;

		public static final int cha_layout = 0x7f0a017a;

		public static final int chat_iv = 0x7f0a015b;

		public static final int chat_tv = 0x7f0a013e;

		public static final int chat_tv2 = 0x7f0a0148;

		public static final int checkbox = 0x7f0a0190;

		public static final int childName_tv = 0x7f0a015d;

		public static final int child_checkbox = 0x7f0a015e;

		public static final int choice_iv = 0x7f0a005d;

		public static final int choice_layout = 0x7f0a005c;

		public static final int choice_sy = 0x7f0a01b5;

		public static final int choosedbt = 0x7f0a0197;

		public static final int class_layout = 0x7f0a00f7;

		public static final int class_line = 0x7f0a00f8;

		public static final int class_tv = 0x7f0a01ad;

		public static final int classlayout = 0x7f0a01ab;

		public static final int code_et = 0x7f0a001e;

		public static final int code_tv = 0x7f0a001f;

		public static final int contentPanel = 0x7f0a00ec;

		public static final int content_et = 0x7f0a01b2;

		public static final int content_layout = 0x7f0a01c1;

		public static final int content_textview = 0x7f0a01c2;

		public static final int content_tv = 0x7f0a00b6;

		public static final int copy_line = 0x7f0a00c8;

		public static final int copy_tv = 0x7f0a00c9;

		public static final int count_tv = 0x7f0a0182;

		public static final int customPanel = 0x7f0a00ee;

		public static final int danxuan = 0x7f0a00c1;

		public static final int daojishi_tv = 0x7f0a0026;

		public static final int decode = 0x7f0a0000;

		public static final int decode_failed = 0x7f0a0001;

		public static final int decode_succeeded = 0x7f0a0002;

		public static final int del = 0x7f0a00c6;

		public static final int delete_btn = 0x7f0a0062;

		public static final int delete_line = 0x7f0a00cc;

		public static final int delete_tv = 0x7f0a00cd;

		public static final int divider = 0x7f0a01bb;

		public static final int down_iv = 0x7f0a00b1;

		public static final int down_iv2 = 0x7f0a01ac;

		public static final int download = 0x7f0a0184;

		public static final int download_info_progress = 0x7f0a0134;

		public static final int drawer_layout = 0x7f0a0020;

		public static final int duoxuan = 0x7f0a00c2;

		public static final int ecode_line = 0x7f0a00d6;

		public static final int ecode_tv = 0x7f0a00d7;

		public static final int edit_tv = 0x7f0a00dc;

		public static final int et = 0x7f0a0090;

		public static final int fileListView = 0x7f0a0191;

		public static final int file_image = 0x7f0a0192;

		public static final int filelayout = 0x7f0a00b0;

		public static final int filenum = 0x7f0a0193;

		public static final int flag_layout = 0x7f0a016e;

		public static final int flayout = 0x7f0a016a;

		public static final int from_tv = 0x7f0a008c;

		public static final int fz_tv = 0x7f0a0161;

		public static final int gallery = 0x7f0a0007;

		public static final int gallery01 = 0x7f0a018f;

		public static final int gallery_back = 0x7f0a0009;

		public static final int get_code_tv = 0x7f0a0066;

		public static final int getui_big_bigtext_defaultView = 0x7f0a0121;

		public static final int getui_big_bigview_defaultView = 0x7f0a0120;

		public static final int getui_big_defaultView = 0x7f0a0118;

		public static final int getui_big_default_Content = 0x7f0a0117;

		public static final int getui_big_imageView_headsup = 0x7f0a0115;

		public static final int getui_big_imageView_headsup2 = 0x7f0a0110;

		public static final int getui_big_notification = 0x7f0a011c;

		public static final int getui_big_notification_content = 0x7f0a011f;

		public static final int getui_big_notification_date = 0x7f0a011a;

		public static final int getui_big_notification_icon = 0x7f0a0119;

		public static final int getui_big_notification_icon2 = 0x7f0a011b;

		public static final int getui_big_notification_title = 0x7f0a011d;

		public static final int getui_big_notification_title_center = 0x7f0a011e;

		public static final int getui_big_text_headsup = 0x7f0a0116;

		public static final int getui_bigview_banner = 0x7f0a010d;

		public static final int getui_bigview_expanded = 0x7f0a010c;

		public static final int getui_headsup_banner = 0x7f0a010f;

		public static final int getui_icon_headsup = 0x7f0a0111;

		public static final int getui_message_headsup = 0x7f0a0114;

		public static final int getui_notification_L = 0x7f0a012a;

		public static final int getui_notification_L_context = 0x7f0a012f;

		public static final int getui_notification_L_icon = 0x7f0a0123;

		public static final int getui_notification_L_line1 = 0x7f0a0127;

		public static final int getui_notification_L_line2 = 0x7f0a012b;

		public static final int getui_notification_L_line3 = 0x7f0a012e;

		public static final int getui_notification_L_right_icon = 0x7f0a0130;

		public static final int getui_notification_L_time = 0x7f0a012d;

		public static final int getui_notification__style2_title = 0x7f0a0106;

		public static final int getui_notification_bg = 0x7f0a00fe;

		public static final int getui_notification_date = 0x7f0a0100;

		public static final int getui_notification_download_L = 0x7f0a0124;

		public static final int getui_notification_download_content = 0x7f0a010a;

		public static final int getui_notification_download_content_L = 0x7f0a0128;

		public static final int getui_notification_download_info_L = 0x7f0a0129;

		public static final int getui_notification_download_progressBar_L = 0x7f0a0126;

		public static final int getui_notification_download_progressbar = 0x7f0a010b;

		public static final int getui_notification_download_title_L = 0x7f0a0125;

		public static final int getui_notification_headsup = 0x7f0a010e;

		public static final int getui_notification_icon = 0x7f0a00ff;

		public static final int getui_notification_icon2 = 0x7f0a0101;

		public static final int getui_notification_l_layout = 0x7f0a0122;

		public static final int getui_notification_style1 = 0x7f0a0102;

		public static final int getui_notification_style1_content = 0x7f0a0104;

		public static final int getui_notification_style1_title = 0x7f0a0103;

		public static final int getui_notification_style2 = 0x7f0a0105;

		public static final int getui_notification_style3 = 0x7f0a0107;

		public static final int getui_notification_style3_content = 0x7f0a0108;

		public static final int getui_notification_style4 = 0x7f0a0109;

		public static final int getui_notification_title_L = 0x7f0a012c;

		public static final int getui_root_view = 0x7f0a00fd;

		public static final int getui_time_headsup = 0x7f0a0113;

		public static final int getui_title_headsup = 0x7f0a0112;

		public static final int gifView = 0x7f0a00f0;

		public static final int gllayour = 0x7f0a004e;

		public static final int gridView = 0x7f0a0086;

		public static final int groupName_tv = 0x7f0a015f;

		public static final int group_checkbox = 0x7f0a0160;

		public static final int growup_layout = 0x7f0a00f3;

		public static final int growup_line = 0x7f0a00d2;

		public static final int growup_tv = 0x7f0a00d3;

		public static final int guanxi_tv = 0x7f0a0017;

		public static final int guanxi_tv2 = 0x7f0a0018;

		public static final int headerTitle = 0x7f0a000a;

		public static final int headview = 0x7f0a0008;

		public static final int headview_layout = 0x7f0a005f;

		public static final int hint1 = 0x7f0a00ac;

		public static final int hint2 = 0x7f0a00ab;

		public static final int hms_message_text = 0x7f0a0131;

		public static final int hms_progress_bar = 0x7f0a0133;

		public static final int hms_progress_text = 0x7f0a0132;

		public static final int home_layout = 0x7f0a00f9;

		public static final int icon = 0x7f0a00e9;

		public static final int ima_chat_iv = 0x7f0a0141;

		public static final int ima_chat_iv2 = 0x7f0a014b;

		public static final int ima_layout = 0x7f0a0140;

		public static final int ima_layout2 = 0x7f0a014a;

		public static final int ima_many_layout = 0x7f0a016d;

		public static final int ima_one_layout = 0x7f0a016b;

		public static final int ima_pro = 0x7f0a014e;

		public static final int ima_refuse2 = 0x7f0a014d;

		public static final int ima_top_layout = 0x7f0a0142;

		public static final int ima_top_layout2 = 0x7f0a014c;

		public static final int image = 0x7f0a01b0;

		public static final int imageView1 = 0x7f0a0069;

		public static final int image_iv = 0x7f0a0164;

		public static final int image_view = 0x7f0a0194;

		public static final int info_layout = 0x7f0a00f5;

		public static final int item_grida_image = 0x7f0a0181;

		public static final int item_popupwindows_Photo = 0x7f0a017f;

		public static final int item_popupwindows_camera = 0x7f0a017e;

		public static final int item_popupwindows_cancel = 0x7f0a0180;

		public static final int iv = 0x7f0a005e;

		public static final int iv1 = 0x7f0a0039;

		public static final int iv11 = 0x7f0a008d;

		public static final int iv2 = 0x7f0a003a;

		public static final int iv3 = 0x7f0a003b;

		public static final int iv4 = 0x7f0a003c;

		public static final int iv5 = 0x7f0a0043;

		public static final int iv6 = 0x7f0a0044;

		public static final int jb_layout = 0x7f0a001b;

		public static final int jb_tv = 0x7f0a001c;

		public static final int jc_tv = 0x7f0a0177;

		public static final int jiexi_line = 0x7f0a00e0;

		public static final int jiexi_tv = 0x7f0a00e1;

		public static final int join_layour = 0x7f0a0054;

		public static final int join_tv = 0x7f0a0055;

		public static final int join_tv2 = 0x7f0a0056;

		public static final int jz_layout = 0x7f0a0019;

		public static final int jz_tv = 0x7f0a001a;

		public static final int launch_product_query = 0x7f0a0003;

		public static final int layout = 0x7f0a0028;

		public static final int layout1 = 0x7f0a0022;

		public static final int layout2 = 0x7f0a0082;

		public static final int layout3 = 0x7f0a0083;

		public static final int layout_main = 0x7f0a0021;

		public static final int line = 0x7f0a0027;

		public static final int line1 = 0x7f0a00df;

		public static final int line3 = 0x7f0a013a;

		public static final int linear_buttons = 0x7f0a013c;

		public static final int linear_icons = 0x7f0a013b;

		public static final int listView = 0x7f0a0015;

		public static final int listview = 0x7f0a0079;

		public static final int ll_popup = 0x7f0a017d;

		public static final int load_layout = 0x7f0a004c;

		public static final int lodingTxt = 0x7f0a0185;

		public static final int login_button = 0x7f0a0067;

		public static final int mPullRefreshView = 0x7f0a00f2;

		public static final int mWheelView = 0x7f0a00ba;

		public static final int main = 0x7f0a00e5;

		public static final int message = 0x7f0a00ed;

		public static final int message_tv = 0x7f0a0173;

		public static final int mic_image = 0x7f0a0024;

		public static final int month_tv = 0x7f0a0169;

		public static final int msg_flag_tv = 0x7f0a009c;

		public static final int msg_iv = 0x7f0a0163;

		public static final int msg_layout = 0x7f0a009b;

		public static final int msg_tv = 0x7f0a0189;

		public static final int myGrid = 0x7f0a018d;

		public static final int myText = 0x7f0a018e;

		public static final int n_progress = 0x7f0a0188;

		public static final int n_text = 0x7f0a0187;

		public static final int n_title = 0x7f0a0186;

		public static final int name = 0x7f0a00c7;

		public static final int name_et = 0x7f0a001d;

		public static final int name_layout = 0x7f0a0063;

		public static final int name_textview = 0x7f0a01bc;

		public static final int name_tv = 0x7f0a004f;

		public static final int namelayout = 0x7f0a01aa;

		public static final int newsHeadView = 0x7f0a0183;

		public static final int newsView = 0x7f0a015a;

		public static final int news_iv = 0x7f0a00b7;

		public static final int news_layout = 0x7f0a0159;

		public static final int njr_tv = 0x7f0a00e4;

		public static final int noScrollgridview = 0x7f0a0099;

		public static final int nsh_tv = 0x7f0a00e2;

		public static final int null_tv = 0x7f0a007b;

		public static final int num_et = 0x7f0a0010;

		public static final int num_layout = 0x7f0a007f;

		public static final int num_tv = 0x7f0a0080;

		public static final int ok = 0x7f0a01af;

		public static final int okBtn = 0x7f0a00b9;

		public static final int ok_btn = 0x7f0a018a;

		public static final int ok_button = 0x7f0a00a4;

		public static final int ok_layout = 0x7f0a007c;

		public static final int one_iv = 0x7f0a016c;

		public static final int page0_select = 0x7f0a0034;

		public static final int page1_select = 0x7f0a0035;

		public static final int page2_select = 0x7f0a0036;

		public static final int page3_select = 0x7f0a0037;

		public static final int page_select = 0x7f0a0033;

		public static final int parent = 0x7f0a017c;

		public static final int parentPanel = 0x7f0a00e6;

		public static final int pay_btn = 0x7f0a008e;

		public static final int pengyouquan_line = 0x7f0a00d0;

		public static final int pengyouquan_tv = 0x7f0a00d1;

		public static final int phone_tv = 0x7f0a017b;

		public static final int photoView = 0x7f0a00a1;

		public static final int photo_layout = 0x7f0a0052;

		public static final int photo_tv = 0x7f0a0053;

		public static final int plistView = 0x7f0a0081;

		public static final int preview = 0x7f0a018c;

		public static final int preview_view = 0x7f0a00b2;

		public static final int price_tv = 0x7f0a008b;

		public static final int pro = 0x7f0a0170;

		public static final int progressBar = 0x7f0a00dd;

		public static final int progressView = 0x7f0a00ad;

		public static final int pull_to_load_image = 0x7f0a01a4;

		public static final int pull_to_load_progress = 0x7f0a01a3;

		public static final int pull_to_load_text = 0x7f0a01a5;

		public static final int pull_to_refresh_header = 0x7f0a01a2;

		public static final int pull_to_refresh_image = 0x7f0a01a7;

		public static final int pull_to_refresh_progress = 0x7f0a01a6;

		public static final int pull_to_refresh_text = 0x7f0a01a8;

		public static final int pull_to_refresh_updated_at = 0x7f0a01a9;

		public static final int px_et = 0x7f0a0013;

		public static final int quit = 0x7f0a0004;

		public static final int quit_layout = 0x7f0a01a1;

		public static final int quxiao = 0x7f0a00a3;

		public static final int recordIv = 0x7f0a00ae;

		public static final int record_camera_led = 0x7f0a0070;

		public static final int record_camera_switcher = 0x7f0a0071;

		public static final int record_controller = 0x7f0a006e;

		public static final int record_delete = 0x7f0a0075;

		public static final int record_focusing = 0x7f0a0074;

		public static final int record_preview = 0x7f0a006d;

		public static final int record_progress = 0x7f0a0073;

		public static final int recording_container = 0x7f0a0023;

		public static final int recording_hint = 0x7f0a0025;

		public static final int red_dian_iv = 0x7f0a00f4;

		public static final int refuse = 0x7f0a016f;

		public static final int register_button = 0x7f0a0068;

		public static final int remove_layout = 0x7f0a009f;

		public static final int restart_preview = 0x7f0a0005;

		public static final int return_scan_result = 0x7f0a0006;

		public static final int right = 0x7f0a0050;

		public static final int right1 = 0x7f0a00f6;

		public static final int right_Btn = 0x7f0a0046;

		public static final int right_btn = 0x7f0a0139;

		public static final int right_iv1 = 0x7f0a000f;

		public static final int right_iv2 = 0x7f0a00f1;

		public static final int right_tv = 0x7f0a008f;

		public static final int rview = 0x7f0a00bf;

		public static final int s_tv = 0x7f0a0096;

		public static final int s_tv2 = 0x7f0a0156;

		public static final int save_line = 0x7f0a00d4;

		public static final int save_tv = 0x7f0a00d5;

		public static final int scrollView = 0x7f0a0076;

		public static final int search = 0x7f0a0047;

		public static final int search_et = 0x7f0a0048;

		public static final int search_listView = 0x7f0a004a;

		public static final int seek_iv = 0x7f0a005a;

		public static final int send_button = 0x7f0a000b;

		public static final int send_et = 0x7f0a002a;

		public static final int send_iv = 0x7f0a002b;

		public static final int send_layout = 0x7f0a0029;

		public static final int set_layout = 0x7f0a00fa;

		public static final int sex_tv = 0x7f0a0087;

		public static final int sex_tv2 = 0x7f0a0088;

		public static final int sh_tv = 0x7f0a00e3;

		public static final int shiliao_btn = 0x7f0a0178;

		public static final int shiliao_line = 0x7f0a00d8;

		public static final int shiliao_tv = 0x7f0a00d9;

		public static final int showallphoto_back = 0x7f0a019d;

		public static final int showallphoto_bottom_layout = 0x7f0a019c;

		public static final int showallphoto_cancel = 0x7f0a0199;

		public static final int showallphoto_headtitle = 0x7f0a019a;

		public static final int showallphoto_headview = 0x7f0a0198;

		public static final int showallphoto_myGrid = 0x7f0a019f;

		public static final int showallphoto_ok_button = 0x7f0a019b;

		public static final int showallphoto_preview = 0x7f0a019e;

		public static final int showallphoto_progressbar = 0x7f0a01a0;

		public static final int size = 0x7f0a01c4;

		public static final int size_layout = 0x7f0a01bf;

		public static final int sj_tv = 0x7f0a0176;

		public static final int small_btn = 0x7f0a0135;

		public static final int smallicon = 0x7f0a0136;

		public static final int sound_layout = 0x7f0a0077;

		public static final int sound_seek_iv = 0x7f0a0078;

		public static final int sound_tv = 0x7f0a009a;

		public static final int start = 0x7f0a01c5;

		public static final int status_bar_latest_event_content = 0x7f0a0137;

		public static final int stop = 0x7f0a01c6;

		public static final int stucou_layour = 0x7f0a0057;

		public static final int stucou_tv = 0x7f0a0058;

		public static final int stucou_tv2 = 0x7f0a0059;

		public static final int surfaceView = 0x7f0a00a6;

		public static final int surfaceview = 0x7f0a00aa;

		public static final int sy_tv = 0x7f0a01b4;

		public static final int ta_btn = 0x7f0a0179;

		public static final int ta_line = 0x7f0a00da;

		public static final int ta_tv = 0x7f0a00db;

		public static final int tab_drawble = 0x7f0a01b1;

		public static final int tel_et = 0x7f0a0016;

		public static final int tel_iv = 0x7f0a0162;

		public static final int tel_layout = 0x7f0a0064;

		public static final int tel_tv = 0x7f0a0065;

		public static final int tel_tv1 = 0x7f0a00be;

		public static final int text = 0x7f0a0138;

		public static final int text_layout = 0x7f0a013f;

		public static final int text_layout2 = 0x7f0a0147;

		public static final int text_pro = 0x7f0a004d;

		public static final int text_refuse2 = 0x7f0a0149;

		public static final int text_tv = 0x7f0a0166;

		public static final int third_app_dl_progress_text = 0x7f0a01b7;

		public static final int third_app_dl_progressbar = 0x7f0a01ba;

		public static final int third_app_warn_text = 0x7f0a01b8;

		public static final int time_tv = 0x7f0a008a;

		public static final int time_tv1 = 0x7f0a0089;

		public static final int time_tv3 = 0x7f0a0168;

		public static final int tishi = 0x7f0a0011;

		public static final int tishi1 = 0x7f0a0014;

		public static final int tishi_tv = 0x7f0a007e;

		public static final int tishi_tv1 = 0x7f0a007a;

		public static final int title = 0x7f0a0061;

		public static final int titleDivider = 0x7f0a00eb;

		public static final int title_back = 0x7f0a006f;

		public static final int title_layout = 0x7f0a000c;

		public static final int title_next = 0x7f0a0072;

		public static final int title_template = 0x7f0a00e8;

		public static final int title_tv = 0x7f0a000e;

		public static final int toggle = 0x7f0a0195;

		public static final int toggle_button = 0x7f0a0196;

		public static final int topPanel = 0x7f0a00e7;

		public static final int top_layout = 0x7f0a015c;

		public static final int tuichu_layout = 0x7f0a00a0;

		public static final int tv = 0x7f0a00c5;

		public static final int tv1 = 0x7f0a003e;

		public static final int tv2 = 0x7f0a003f;

		public static final int tv3 = 0x7f0a0040;

		public static final int tv4 = 0x7f0a0041;

		public static final int txtResult = 0x7f0a00b4;

		public static final int unreads = 0x7f0a0174;

		public static final int vPager = 0x7f0a00fc;

		public static final int verson_layout = 0x7f0a009d;

		public static final int verson_tv = 0x7f0a009e;

		public static final int version = 0x7f0a01c3;

		public static final int version_layout = 0x7f0a01bd;

		public static final int version_textview = 0x7f0a01be;

		public static final int videoContainer = 0x7f0a00a9;

		public static final int videoView = 0x7f0a00a7;

		public static final int video_chat_iv = 0x7f0a0143;

		public static final int video_chat_iv2 = 0x7f0a0150;

		public static final int video_iv = 0x7f0a0092;

		public static final int video_layout = 0x7f0a0091;

		public static final int video_layout2 = 0x7f0a014f;

		public static final int video_pro = 0x7f0a0153;

		public static final int video_refuse2 = 0x7f0a0152;

		public static final int video_top_iv = 0x7f0a0093;

		public static final int video_top_iv2 = 0x7f0a0151;

		public static final int video_top_layout = 0x7f0a0144;

		public static final int viewfinder_view = 0x7f0a00b3;

		public static final int viewpager = 0x7f0a0032;

		public static final int vo_layout = 0x7f0a0165;

		public static final int voice_chat_iv = 0x7f0a0145;

		public static final int voice_chat_iv2 = 0x7f0a0155;

		public static final int voice_iv = 0x7f0a0095;

		public static final int voice_layout = 0x7f0a0094;

		public static final int voice_layout2 = 0x7f0a0154;

		public static final int voice_pro = 0x7f0a0158;

		public static final int voice_refuse2 = 0x7f0a0157;

		public static final int web = 0x7f0a00c0;

		public static final int webView = 0x7f0a004b;

		public static final int weixin_line = 0x7f0a00ce;

		public static final int weixin_tv = 0x7f0a00cf;

		public static final int welcome_bg = 0x7f0a00af;

		public static final int wheelView1 = 0x7f0a00bb;

		public static final int wheelView2 = 0x7f0a00bc;

		public static final int wheelView3 = 0x7f0a00bd;

		public static final int xieyi_tv = 0x7f0a0097;

		public static final int xs_layout = 0x7f0a00fb;

		public static final int xtxx_tv = 0x7f0a0146;

		public static final int xuanzhuan = 0x7f0a00a5;

		public static final int year_tv = 0x7f0a0167;

		public static final int yuyin_tv = 0x7f0a002f;

		public static final int zhiding_tv = 0x7f0a00de;

		public static final int zhuanfa_line = 0x7f0a00ca;

		public static final int zhuanfa_tv = 0x7f0a00cb;
	}

	public static final class layout {
		public static final int aaaaa = 0x7f030000;

		public static final int ac_web_gallery = 0x7f030001;

		public static final int activity_add_class = 0x7f030002;

		public static final int activity_addcard = 0x7f030003;

		public static final int activity_addparent = 0x7f030004;

		public static final int activity_bjmx = 0x7f030005;

		public static final int activity_changename = 0x7f030006;

		public static final int activity_changephonenum = 0x7f030007;

		public static final int activity_chat = 0x7f030008;

		public static final int activity_chat_gallery = 0x7f030009;

		public static final int activity_chat_gallery1 = 0x7f03000a;

		public static final int activity_choice = 0x7f03000b;

		public static final int activity_classphoto = 0x7f03000c;

		public static final int activity_classset = 0x7f03000d;

		public static final int activity_gallery = 0x7f03000e;

		public static final int activity_gallery1 = 0x7f03000f;

		public static final int activity_gallerydelete = 0x7f030010;

		public static final int activity_growupgallery = 0x7f030011;

		public static final int activity_info = 0x7f030012;

		public static final int activity_kaoqin = 0x7f030013;

		public static final int activity_login = 0x7f030014;

		public static final int activity_main = 0x7f030015;

		public static final int activity_me = 0x7f030016;

		public static final int activity_media = 0x7f030017;

		public static final int activity_media_recorder = 0x7f030018;

		public static final int activity_member = 0x7f030019;

		public static final int activity_messagesearch = 0x7f03001a;

		public static final int activity_myclass = 0x7f03001b;

		public static final int activity_myfamily = 0x7f03001c;

		public static final int activity_newmessage = 0x7f03001d;

		public static final int activity_ontacts = 0x7f03001e;

		public static final int activity_parentin = 0x7f03001f;

		public static final int activity_pay = 0x7f030020;

		public static final int activity_recordvideo = 0x7f030021;

		public static final int activity_recordvoice = 0x7f030022;

		public static final int activity_register = 0x7f030023;

		public static final int activity_selectimg = 0x7f030024;

		public static final int activity_set = 0x7f030025;

		public static final int activity_showimage = 0x7f030026;

		public static final int activity_showimage1 = 0x7f030027;

		public static final int activity_studentcount = 0x7f030028;

		public static final int activity_videoplay = 0x7f030029;

		public static final int activity_videoplay1 = 0x7f03002a;

		public static final int activity_web = 0x7f03002b;

		public static final int activity_web_ima = 0x7f03002c;

		public static final int activity_web_video_record = 0x7f03002d;

		public static final int activity_webrecordvoice = 0x7f03002e;

		public static final int activity_welcome = 0x7f03002f;

		public static final int activity_write = 0x7f030030;

		public static final int activity_xszn = 0x7f030031;

		public static final int add_child = 0x7f030032;

		public static final int addclassphoto_activity = 0x7f030033;

		public static final int atest = 0x7f030034;

		public static final int capture = 0x7f030035;

		public static final int cell_news = 0x7f030036;

		public static final int choose_three = 0x7f030037;

		public static final int csm_dialog_login = 0x7f030038;

		public static final int custom_view = 0x7f030039;

		public static final int cusweb = 0x7f03003a;

		public static final int dc_activity = 0x7f03003b;

		public static final int dc_layout = 0x7f03003c;

		public static final int dialog_chat_menu = 0x7f03003d;

		public static final int dialog_childmenu = 0x7f03003e;

		public static final int dialog_choice = 0x7f03003f;

		public static final int dialog_cusuploadim = 0x7f030040;

		public static final int dialog_delete = 0x7f030041;

		public static final int dialog_image_menu = 0x7f030042;

		public static final int dialog_joinclasstype = 0x7f030043;

		public static final int dialog_layout = 0x7f030044;

		public static final int dialog_parentmenu = 0x7f030045;

		public static final int fragment_find = 0x7f030046;

		public static final int fragment_home = 0x7f030047;

		public static final int fragment_mine = 0x7f030048;

		public static final int fragment_pager = 0x7f030049;

		public static final int getui_notification = 0x7f03004a;

		public static final int grid0 = 0x7f03004b;

		public static final int grid1 = 0x7f03004c;

		public static final int grid2 = 0x7f03004d;

		public static final int grid3 = 0x7f03004e;

		public static final int hb_layout = 0x7f03004f;

		public static final int hms_download_progress = 0x7f030050;

		public static final int hwpush_buttons_layout = 0x7f030051;

		public static final int hwpush_icons_layout = 0x7f030052;

		public static final int hwpush_layout2 = 0x7f030053;

		public static final int hwpush_layout4 = 0x7f030054;

		public static final int hwpush_layout7 = 0x7f030055;

		public static final int hwpush_layout8 = 0x7f030056;

		public static final int item_add_ima = 0x7f030057;

		public static final int item_bjmx = 0x7f030058;

		public static final int item_chat1 = 0x7f030059;

		public static final int item_chat11 = 0x7f03005a;

		public static final int item_chat1122 = 0x7f03005b;

		public static final int item_chat2 = 0x7f03005c;

		public static final int item_chat22 = 0x7f03005d;

		public static final int item_chat_image1 = 0x7f03005e;

		public static final int item_chat_image2 = 0x7f03005f;

		public static final int item_chat_video1 = 0x7f030060;

		public static final int item_chat_video2 = 0x7f030061;

		public static final int item_chat_voice1 = 0x7f030062;

		public static final int item_chat_voice2 = 0x7f030063;

		public static final int item_child_class = 0x7f030064;

		public static final int item_choice_child = 0x7f030065;

		public static final int item_choice_group = 0x7f030066;

		public static final int item_class = 0x7f030067;

		public static final int item_classphonegallery1 = 0x7f030068;

		public static final int item_contacts_child = 0x7f030069;

		public static final int item_contacts_group = 0x7f03006a;

		public static final int item_dialog_choice = 0x7f03006b;

		public static final int item_gallery = 0x7f03006c;

		public static final int item_gallery1 = 0x7f03006d;

		public static final int item_gallerydelete = 0x7f03006e;

		public static final int item_growgallery = 0x7f03006f;

		public static final int item_growup = 0x7f030070;

		public static final int item_home = 0x7f030071;

		public static final int item_kaoqin = 0x7f030072;

		public static final int item_menmber = 0x7f030073;

		public static final int item_more = 0x7f030074;

		public static final int item_msg_search = 0x7f030075;

		public static final int item_mychild = 0x7f030076;

		public static final int item_myfamily = 0x7f030077;

		public static final int item_newmessage = 0x7f030078;

		public static final int item_parent_class = 0x7f030079;

		public static final int item_photofilename = 0x7f03007a;

		public static final int item_popupwindows = 0x7f03007b;

		public static final int item_published_grida = 0x7f03007c;

		public static final int item_web_ima = 0x7f03007d;

		public static final int item_web_ima_gallery = 0x7f03007e;

		public static final int layout_et = 0x7f03007f;

		public static final int layout_kaoqin_head = 0x7f030080;

		public static final int layout_myclass_foot = 0x7f030081;

		public static final int layout_news_fathers_view = 0x7f030082;

		public static final int layout_news_head_view = 0x7f030083;

		public static final int layout_recivephoneview = 0x7f030084;

		public static final int layout_title = 0x7f030085;

		public static final int layout_video_record = 0x7f030086;

		public static final int layout_video_record1 = 0x7f030087;

		public static final int layout_video_record2 = 0x7f030088;

		public static final int listview = 0x7f030089;

		public static final int listview_item = 0x7f03008a;

		public static final int loading = 0x7f03008b;

		public static final int notification_version = 0x7f03008c;

		public static final int pay_result = 0x7f03008d;

		public static final int plugin_camera_album = 0x7f03008e;

		public static final int plugin_camera_gallery = 0x7f03008f;

		public static final int plugin_camera_image_file1 = 0x7f030090;

		public static final int plugin_camera_select_folder1 = 0x7f030091;

		public static final int plugin_camera_select_imageview = 0x7f030092;

		public static final int plugin_camera_show_all_photo = 0x7f030093;

		public static final int pop_more = 0x7f030094;

		public static final int pop_photofilename = 0x7f030095;

		public static final int quit_class_activity = 0x7f030096;

		public static final int refresh_footer = 0x7f030097;

		public static final int refresh_header = 0x7f030098;

		public static final int setcardac = 0x7f030099;

		public static final int singleexpression = 0x7f03009a;

		public static final int singleexpression0 = 0x7f03009b;

		public static final int tab_item = 0x7f03009c;

		public static final int tw_activity = 0x7f03009d;

		public static final int upsdk_app_dl_progress_dialog = 0x7f03009e;

		public static final int upsdk_ota_update_view = 0x7f03009f;

		public static final int video = 0x7f0300a0;
	}

	public static final class raw {
		public static final int demo = 0x7f050000;
	}

	public static final class string {
		public static final int action_settings = 0x7f060045;

		public static final int agenttype = 0x7f060036;

		public static final int album = 0x7f06004f;

		public static final int app_name = 0x7f060035;

		public static final int camera_cancel = 0x7f060052;

		public static final int capture_tip = 0x7f060054;

		public static final int connect_server_fail_prompt_toast = 0x7f060007;

		public static final int delTag = 0x7f06003b;

		public static final int deleteToken = 0x7f06003c;

		public static final int finish = 0x7f06004c;

		public static final int getTag = 0x7f060042;

		public static final int getting_message_fail_prompt_toast = 0x7f060008;

		public static final int hello_world = 0x7f060046;

		public static final int hms_abort = 0x7f060009;

		public static final int hms_abort_message = 0x7f06000a;

		public static final int hms_bindfaildlg_message = 0x7f06000b;

		public static final int hms_bindfaildlg_title = 0x7f060033;

		public static final int hms_cancel = 0x7f06000c;

		public static final int hms_check_failure = 0x7f06000d;

		public static final int hms_check_no_update = 0x7f06000e;

		public static final int hms_checking = 0x7f06000f;

		public static final int hms_confirm = 0x7f060010;

		public static final int hms_download_failure = 0x7f060011;

		public static final int hms_download_no_space = 0x7f060012;

		public static final int hms_download_retry = 0x7f060013;

		public static final int hms_downloading = 0x7f060014;

		public static final int hms_downloading_loading = 0x7f060015;

		public static final int hms_downloading_new = 0x7f060016;

		public static final int hms_gamebox_name = 0x7f060017;

		public static final int hms_install = 0x7f060018;

		public static final int hms_install_message = 0x7f060019;

		public static final int hms_push_channel = 0x7f060034;

		public static final int hms_retry = 0x7f06001a;

		public static final int hms_update = 0x7f06001b;

		public static final int hms_update_message = 0x7f06001c;

		public static final int hms_update_message_new = 0x7f06001d;

		public static final int hms_update_title = 0x7f06001e;

		public static final int huanghang = 0x7f060048;

		public static final int hwpush_ability_value = 0x7f060044;

		public static final int iappserverurl = 0x7f060038;

		public static final int innerhosts = 0x7f060039;

		public static final int inputToken = 0x7f060043;

		public static final int invalidSD = 0x7f06004d;

		public static final int move_up_to_cancel = 0x7f060049;

		public static final int no_available_network_prompt_toast = 0x7f06001f;

		public static final int no_photo = 0x7f060053;

		public static final int only_choose_num = 0x7f06004b;

		public static final int pay_result_callback_msg = 0x7f060058;

		public static final int photo = 0x7f06004e;

		public static final int preview = 0x7f060050;

		public static final int pull_to_refresh_footer_pull_label = 0x7f060004;

		public static final int pull_to_refresh_footer_refreshing_label = 0x7f060005;

		public static final int pull_to_refresh_footer_release_label = 0x7f060003;

		public static final int pull_to_refresh_pull_label = 0x7f060000;

		public static final int pull_to_refresh_refreshing_label = 0x7f060002;

		public static final int pull_to_refresh_release_label = 0x7f060001;

		public static final int pull_to_refresh_update_date = 0x7f060006;

		public static final int release_to_cancel = 0x7f06004a;

		public static final int scanDialogTitle = 0x7f060056;

		public static final int scan_text = 0x7f060055;

		public static final int setTag = 0x7f06003a;

		public static final int sure = 0x7f060057;

		public static final int tag1 = 0x7f06003d;

		public static final int tag2 = 0x7f06003e;

		public static final int tag_delete_key = 0x7f060041;

		public static final int tag_key = 0x7f06003f;

		public static final int tag_value = 0x7f060040;

		public static final int third_app_dl_cancel_download_prompt_ex = 0x7f060020;

		public static final int third_app_dl_install_failed = 0x7f060021;

		public static final int third_app_dl_sure_cancel_download = 0x7f060022;

		public static final int unfinished = 0x7f060051;

		public static final int upsdk_app_dl_installing = 0x7f060023;

		public static final int upsdk_app_download_info_new = 0x7f060024;

		public static final int upsdk_app_size = 0x7f060025;

		public static final int upsdk_app_version = 0x7f060026;

		public static final int upsdk_cancel = 0x7f060027;

		public static final int upsdk_checking_update_prompt = 0x7f060028;

		public static final int upsdk_choice_update = 0x7f060029;

		public static final int upsdk_detail = 0x7f06002a;

		public static final int upsdk_install = 0x7f06002b;

		public static final int upsdk_ota_app_name = 0x7f06002c;

		public static final int upsdk_ota_cancel = 0x7f06002d;

		public static final int upsdk_ota_force_cancel_new = 0x7f06002e;

		public static final int upsdk_ota_notify_updatebtn = 0x7f06002f;

		public static final int upsdk_ota_title = 0x7f060030;

		public static final int upsdk_update_check_no_new_version = 0x7f060031;

		public static final int upsdk_updating = 0x7f060032;

		public static final int version = 0x7f060047;

		public static final int webappserverurl = 0x7f060037;
	}

	public static final class style {
		public static final int BaseTitle = 0x7f090002;

		public static final int ContentOverlay = 0x7f090015;

		public static final int DialogStyle = 0x7f090006;

		public static final int DialogWindowTitle = 0x7f090019;

		public static final int MyDialogStyle = 0x7f090007;

		public static final int Theme_TitleBar = 0x7f090017;

		public static final int Transparent = 0x7f090005;

		public static final int TransparentDialog = 0x7f090009;

		public static final int Widget = 0x7f090003;

		public static final int WindowIsTranslucent = 0x7f090016;

		public static final int abc = 0x7f09001d;

		public static final int dialog1 = 0x7f090001;

		public static final int dialog_btn = 0x7f09001c;

		public static final int dialog_tran = 0x7f09001a;

		public static final int dialog_untran = 0x7f09001b;

		public static final int et_12g = 0x7f09000c;

		public static final int et_16g = 0x7f09000b;

		public static final int et_16lg = 0x7f090012;

		public static final int et_16w = 0x7f09000f;

		public static final int et_18g = 0x7f09000a;

		public static final int et_18lg = 0x7f090011;

		public static final int et_18w = 0x7f09000e;

		public static final int et_20g = 0x7f09000d;

		public static final int et_20lg = 0x7f090013;

		public static final int et_20w = 0x7f090010;

		public static final int line = 0x7f090014;

		public static final int loadingDialogStyle = 0x7f090008;

		public static final int mProgressBarCircular = 0x7f090004;

		public static final int my_btn = 0x7f090018;

		public static final int upsdkDlDialog = 0x7f090000;
	}

	public static final class styleable {
		public static final int AccEdit_accTextColor = 0x00000000;

		public static final int AccEdit_accTextSize = 0x00000001;

		public static final int AccEdit_is_password = 0x00000002;

		public static final int CustomTheme_gifViewStyle = 0;

		public static final int GifView_gif = 0;

		public static final int GifView_paused = 1;

		public static final int MTitleBar_textColor = 0;

		public static final int MTitleBar_textSize = 0x00000001;

		public static final int MTitleBar_tltlebar_imageleft = 0x00000002;

		public static final int MTitleBar_tltlebar_imageright = 0x00000003;

		public static final int MTitleBar_tltlebar_text = 0x00000004;

		public static final int choicebox_boxText = 0x00000001;

		public static final int choicebox_decText = 0;

		public static final int swipelistviewstyle_right_width = 0;

		public static final int[] AccEdit = {
			0x7f010005,
			0x7f010006,
			0x7f010007
		};

		public static final int[] CustomTheme = {
			0x7f01000d
		};

		public static final int[] GifView = {
			0x7f01000b,
			0x7f01000c
		};

		public static final int[] MTitleBar = {
			0x7f010000,
			0x7f010001,
			0x7f010002,
			0x7f010003,
			0x7f010004
		};

		public static final int[] choicebox = {
			0x7f010008,
			0x7f010009
		};

		public static final int[] swipelistviewstyle = {
			0x7f01000a
		};
	}
}
