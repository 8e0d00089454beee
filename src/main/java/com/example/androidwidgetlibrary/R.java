package com.example.androidwidgetlibrary;

public final class R {

	public static final class anim {

		public static final int public_progressbar = 0x7f040011;

		public static final int slide_in_from_bottom = 0x7f040017;

		public static final int slide_in_from_top = 0x7f040018;

		public static final int slide_out_to_bottom = 0x7f04001b;

		public static final int slide_out_to_top = 0x7f04001c;

	}

	public static final class attr {

		public static final int EffectMenu_Column = 0x7f01001d;

		public static final int EffectMenu_Row = 0x7f01001c;

		public static final int list_title = 0x7f010004;

		public static final int behindOffset = 0x7f01003f;

		public static final int behindScrollScale = 0x7f010041;

		public static final int behindWidth = 0x7f010040;

		public static final int columnGap = 0x7f010050;

		public static final int dayBackgroundColor = 0x7f010054;

		public static final int dayNameLength = 0x7f01005c;

		public static final int eventMarginVertical = 0x7f01005e;

		public static final int eventPadding = 0x7f01005a;

		public static final int eventTextColor = 0x7f010059;

		public static final int eventTextSize = 0x7f01004d;

		public static final int fadeDegree = 0x7f010047;

		public static final int fadeEnabled = 0x7f010046;

		public static final int firstDayOfWeek = 0x7f01004a;

		public static final int headerColumnBackground = 0x7f01005b;

		public static final int headerColumnPadding = 0x7f01004e;

		public static final int headerColumnTextColor = 0x7f010051;

		public static final int headerRowBackgroundColor = 0x7f010053;

		public static final int headerRowPadding = 0x7f01004f;

		public static final int hourHeight = 0x7f01004b;

		public static final int hourSeparatorColor = 0x7f010055;

		public static final int hourSeparatorHeight = 0x7f010058;

		public static final int ic_down_style = 0x7f010000;

		public static final int ic_up_style = 0x7f010001;

		public static final int is_pressshade = 0x7f010061;

		public static final int item_footer = 0x7f010002;

		public static final int list_subtitle = 0x7f010003;

		public static final int mlistview_freshed = 0x7f010064;

		public static final int mlistview_freshing = 0x7f010062;

		public static final int mlistview_isfreshable = 0x7f010068;

		public static final int mlistview_isloadmoreable = 0x7f010069;

		public static final int mlistview_lasttime = 0x7f010065;

		public static final int mlistview_loadingmore = 0x7f010067;

		public static final int mlistview_prefresh = 0x7f010063;

		public static final int mlistview_preloadmore = 0x7f010066;

		public static final int mode = 0x7f01003c;

		public static final int noOfVisibleDays = 0x7f010052;

		public static final int overlappingEventGap = 0x7f01005d;

		public static final int ptrAdapterViewBackground = 0x7f010039;

		public static final int ptrAnimationStyle = 0x7f010035;

		public static final int ptrDrawable = 0x7f01002f;

		public static final int ptrDrawableBottom = 0x7f01003b;

		public static final int ptrDrawableEnd = 0x7f010031;

		public static final int ptrDrawableStart = 0x7f010030;

		public static final int ptrDrawableTop = 0x7f01003a;

		public static final int ptrHeaderBackground = 0x7f01002a;

		public static final int ptrHeaderSubTextColor = 0x7f01002c;

		public static final int ptrHeaderTextAppearance = 0x7f010033;

		public static final int ptrHeaderTextColor = 0x7f01002b;

		public static final int ptrListViewExtrasEnabled = 0x7f010037;

		public static final int ptrMode = 0x7f01002d;

		public static final int ptrOverScroll = 0x7f010032;

		public static final int ptrRefreshableViewBackground = 0x7f010029;

		public static final int ptrRotateDrawableWhilePulling = 0x7f010038;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010036;

		public static final int ptrShowIndicator = 0x7f01002e;

		public static final int ptrSubHeaderTextAppearance = 0x7f010034;

		public static final int roundcornner_degree = 0x7f010060;

		public static final int selectorDrawable = 0x7f010049;

		public static final int selectorEnabled = 0x7f010048;

		public static final int shadowDrawable = 0x7f010044;

		public static final int shadowWidth = 0x7f010045;

		public static final int textSize = 0x7f01004c;

		public static final int todayBackgroundColor = 0x7f010056;

		public static final int todayHeaderTextColor = 0x7f010057;

		public static final int touchModeAbove = 0x7f010042;

		public static final int touchModeBehind = 0x7f010043;

		public static final int viewAbove = 0x7f01003d;

		public static final int viewBehind = 0x7f01003e;

		public static final int xScrollingSpeed = 0x7f01005f;

	}

	public static final class color {

		public static final int deep_gray = 0x7f070007;

		public static final int bg_main_grey_blue = 0x7f07002e;

		public static final int black = 0x7f07002f;

		public static final int blue_white = 0x7f070030;

		public static final int body_bg = 0x7f070031;

		public static final int centry_gray = 0x7f070005;

		public static final int transparent = 0x7f0700c2;

		public static final int blue = 0x7f070002;

		public static final int dark = 0x7f07005f;

		public static final int gray = 0x7f07007c;

		public static final int grey_white = 0x7f07007d;

		public static final int green = 0x7f070009;

		public static final int member_list_txt = 0x7f070087;

		public static final int white = 0x7f0700c7;

		public static final int red = 0x7f0700ac;

		public static final int red_1 = 0x7f0700ad;

		public static final int title_black = 0x7f0700bd;

		public static final int light_blue = 0x7f07007f;

		public static final int micro_hint_txt = 0x7f070088;

		public static final int micro_input_txt = 0x7f070089;

	}

	public static final class dimen {

		public static final int header_default_height = 0x7f060067;

		public static final int face_size = 0x7f060001;

		public static final int header_footer_left_right_padding = 0x7f060068;

		public static final int header_footer_top_bottom_padding = 0x7f06006a;

		public static final int sideBarTxtSize = 0x7f0600c9;

		public static final int widget_margin = 0x7f06011b;

		public static final int gridview_vertical_space = 0x7f060062;

		public static final int indicator_internal_padding = 0x7f060086;

		public static final int indicator_right_padding = 0x7f060087;

		public static final int indicator_corner_radius = 0x7f060085;

		public static final int activity_horizontal_margin = 0x7f060005;

		public static final int activity_vertical_margin = 0x7f060009;

	}

	public static final class drawable {

		public static final int gridview_progressbar = 0x7f0201fd;

		public static final int m_listview_arrow = 0x7f020328;

		public static final int indicator_bg_top = 0x7f0202fe;

		public static final int progress8 = 0x7f0203f3;

		public static final int del_btn_nor = 0x7f0201c8;

		public static final int default_ptr_flip = 0x7f0201c5;

		public static final int progress4 = 0x7f0203ef;

		public static final int public_delete = 0x7f020407;

		public static final int sidebar_background = 0x7f020435;

		public static final int progress1 = 0x7f0203ec;

		public static final int indicator_arrow = 0x7f0202fc;

		public static final int progress7 = 0x7f0203f2;

		public static final int dialog_bg_black = 0x7f0201ca;

		public static final int progress5 = 0x7f0203f0;

		public static final int show_head_toast_bg = 0x7f020434;

		public static final int progress6 = 0x7f0203f1;

		public static final int progress3 = 0x7f0203ee;

		public static final int serch_bg = 0x7f02042d;

		public static final int default_ptr_rotate = 0x7f0201c6;

		public static final int search_bar_edit_selector = 0x7f020426;

		public static final int serchview_bg = 0x7f02042e;

		public static final int emotionstore_progresscancelbtn = 0x7f0201ec;

		public static final int button_red_xml = 0x7f020135;

		public static final int progress2 = 0x7f0203ed;

		public static final int ic_launcher = 0x7f020225;

		public static final int background = 0x7f0200fa;

		public static final int indicator_bg_bottom = 0x7f0202fd;

		public static final int search_magnifier = 0x7f020427;

		public static final int search_bar_edit_normal = 0x7f020425;

		public static final int back_glass_bg = 0x7f0200f8;

		public static final int sidebar_background_p = 0x7f020436;

		public static final int a0 = 0x7f020000;

		public static final int a1 = 0x7f020001;

		public static final int a10 = 0x7f020002;

		public static final int a11 = 0x7f020003;

		public static final int a12 = 0x7f020004;

		public static final int a13 = 0x7f020005;

		public static final int a14 = 0x7f020006;

		public static final int a15 = 0x7f020007;

		public static final int a16 = 0x7f020008;

		public static final int a17 = 0x7f020009;

		public static final int a18 = 0x7f02000a;

		public static final int a19 = 0x7f02000b;

		public static final int a2 = 0x7f02000c;

		public static final int a20 = 0x7f02000d;

		public static final int a21 = 0x7f02000e;

		public static final int a22 = 0x7f02000f;

		public static final int a23 = 0x7f020010;

		public static final int a24 = 0x7f020011;

		public static final int a25 = 0x7f020012;

		public static final int a26 = 0x7f020013;

		public static final int a27 = 0x7f020014;

		public static final int a28 = 0x7f020015;

		public static final int a29 = 0x7f020016;

		public static final int a3 = 0x7f020017;

		public static final int a30 = 0x7f020018;

		public static final int a31 = 0x7f020019;

		public static final int a32 = 0x7f02001a;

		public static final int a33 = 0x7f02001b;

		public static final int a34 = 0x7f02001c;

		public static final int a35 = 0x7f02001d;

		public static final int a36 = 0x7f02001e;

		public static final int a37 = 0x7f02001f;

		public static final int a38 = 0x7f020020;

		public static final int a39 = 0x7f020021;

		public static final int a4 = 0x7f020022;

		public static final int a40 = 0x7f020023;

		public static final int a41 = 0x7f020024;

		public static final int a42 = 0x7f020025;

		public static final int a43 = 0x7f020026;

		public static final int a44 = 0x7f020027;

		public static final int a45 = 0x7f020028;

		public static final int a46 = 0x7f020029;

		public static final int a47 = 0x7f02002a;

		public static final int a48 = 0x7f02002b;

		public static final int a49 = 0x7f02002c;

		public static final int a5 = 0x7f02002d;

		public static final int a50 = 0x7f02002e;

		public static final int a51 = 0x7f02002f;

		public static final int a52 = 0x7f020030;

		public static final int a53 = 0x7f020031;

		public static final int a54 = 0x7f020032;

		public static final int a55 = 0x7f020033;

		public static final int a56 = 0x7f020034;

		public static final int a57 = 0x7f020035;

		public static final int a58 = 0x7f020036;

		public static final int a59 = 0x7f020037;

		public static final int a6 = 0x7f020038;

		public static final int a60 = 0x7f020039;

		public static final int a61 = 0x7f02003a;

		public static final int a62 = 0x7f02003b;

		public static final int a63 = 0x7f02003c;

		public static final int a64 = 0x7f02003d;

		public static final int a65 = 0x7f02003e;

		public static final int a66 = 0x7f02003f;

		public static final int a67 = 0x7f020040;

		public static final int a68 = 0x7f020041;

		public static final int a69 = 0x7f020042;

		public static final int a7 = 0x7f020043;

		public static final int a70 = 0x7f020044;

		public static final int a71 = 0x7f020045;

		public static final int a72 = 0x7f020046;

		public static final int a73 = 0x7f020047;

		public static final int a74 = 0x7f020048;

		public static final int a8 = 0x7f020049;

		public static final int a9 = 0x7f02004a;

		public static final int b0 = 0x7f02006b;

		public static final int b1 = 0x7f02006c;

		public static final int b10 = 0x7f02006d;

		public static final int b100 = 0x7f02006e;

		public static final int b101 = 0x7f02006f;

		public static final int b102 = 0x7f020070;

		public static final int b103 = 0x7f020071;

		public static final int b104 = 0x7f020072;

		public static final int b105 = 0x7f020073;

		public static final int b106 = 0x7f020074;

		public static final int b107 = 0x7f020075;

		public static final int b108 = 0x7f020076;

		public static final int b109 = 0x7f020077;

		public static final int b11 = 0x7f020078;

		public static final int b110 = 0x7f020079;

		public static final int b111 = 0x7f02007a;

		public static final int b112 = 0x7f02007b;

		public static final int b113 = 0x7f02007c;

		public static final int b114 = 0x7f02007d;

		public static final int b115 = 0x7f02007e;

		public static final int b116 = 0x7f02007f;

		public static final int b117 = 0x7f020080;

		public static final int b118 = 0x7f020081;

		public static final int b119 = 0x7f020082;

		public static final int b12 = 0x7f020083;

		public static final int b120 = 0x7f020084;

		public static final int b121 = 0x7f020085;

		public static final int b122 = 0x7f020086;

		public static final int b123 = 0x7f020087;

		public static final int b124 = 0x7f020088;

		public static final int b125 = 0x7f020089;

		public static final int b126 = 0x7f02008a;

		public static final int b127 = 0x7f02008b;

		public static final int b128 = 0x7f02008c;

		public static final int b129 = 0x7f02008d;

		public static final int b13 = 0x7f02008e;

		public static final int b130 = 0x7f02008f;

		public static final int b131 = 0x7f020090;

		public static final int b132 = 0x7f020091;

		public static final int b133 = 0x7f020092;

		public static final int b134 = 0x7f020093;

		public static final int b135 = 0x7f020094;

		public static final int b136 = 0x7f020095;

		public static final int b137 = 0x7f020096;

		public static final int b138 = 0x7f020097;

		public static final int b139 = 0x7f020098;

		public static final int b14 = 0x7f020099;

		public static final int b140 = 0x7f02009a;

		public static final int b15 = 0x7f02009b;

		public static final int b16 = 0x7f02009c;

		public static final int b17 = 0x7f02009d;

		public static final int b18 = 0x7f02009e;

		public static final int b19 = 0x7f02009f;

		public static final int b2 = 0x7f0200a0;

		public static final int b20 = 0x7f0200a1;

		public static final int b21 = 0x7f0200a2;

		public static final int b22 = 0x7f0200a3;

		public static final int b23 = 0x7f0200a4;

		public static final int b24 = 0x7f0200a5;

		public static final int b25 = 0x7f0200a6;

		public static final int b26 = 0x7f0200a7;

		public static final int b27 = 0x7f0200a8;

		public static final int b28 = 0x7f0200a9;

		public static final int b29 = 0x7f0200aa;

		public static final int b3 = 0x7f0200ab;

		public static final int b30 = 0x7f0200ac;

		public static final int b31 = 0x7f0200ad;

		public static final int b32 = 0x7f0200ae;

		public static final int b33 = 0x7f0200af;

		public static final int b34 = 0x7f0200b0;

		public static final int b35 = 0x7f0200b1;

		public static final int b36 = 0x7f0200b2;

		public static final int b37 = 0x7f0200b3;

		public static final int b38 = 0x7f0200b4;

		public static final int b39 = 0x7f0200b5;

		public static final int b4 = 0x7f0200b6;

		public static final int b40 = 0x7f0200b7;

		public static final int b41 = 0x7f0200b8;

		public static final int b42 = 0x7f0200b9;

		public static final int b43 = 0x7f0200ba;

		public static final int b44 = 0x7f0200bb;

		public static final int b45 = 0x7f0200bc;

		public static final int b46 = 0x7f0200bd;

		public static final int b47 = 0x7f0200be;

		public static final int b48 = 0x7f0200bf;

		public static final int b49 = 0x7f0200c0;

		public static final int b5 = 0x7f0200c1;

		public static final int b50 = 0x7f0200c2;

		public static final int b51 = 0x7f0200c3;

		public static final int b52 = 0x7f0200c4;

		public static final int b53 = 0x7f0200c5;

		public static final int b54 = 0x7f0200c6;

		public static final int b55 = 0x7f0200c7;

		public static final int b56 = 0x7f0200c8;

		public static final int b57 = 0x7f0200c9;

		public static final int b58 = 0x7f0200ca;

		public static final int b59 = 0x7f0200cb;

		public static final int b6 = 0x7f0200cc;

		public static final int b60 = 0x7f0200cd;

		public static final int b61 = 0x7f0200ce;

		public static final int b62 = 0x7f0200cf;

		public static final int b63 = 0x7f0200d0;

		public static final int b64 = 0x7f0200d1;

		public static final int b65 = 0x7f0200d2;

		public static final int b66 = 0x7f0200d3;

		public static final int b67 = 0x7f0200d4;

		public static final int b68 = 0x7f0200d5;

		public static final int b69 = 0x7f0200d6;

		public static final int b7 = 0x7f0200d7;

		public static final int b70 = 0x7f0200d8;

		public static final int b71 = 0x7f0200d9;

		public static final int b72 = 0x7f0200da;

		public static final int b73 = 0x7f0200db;

		public static final int b74 = 0x7f0200dc;

		public static final int b75 = 0x7f0200dd;

		public static final int b76 = 0x7f0200de;

		public static final int b77 = 0x7f0200df;

		public static final int b78 = 0x7f0200e0;

		public static final int b79 = 0x7f0200e1;

		public static final int b8 = 0x7f0200e2;

		public static final int b80 = 0x7f0200e3;

		public static final int b81 = 0x7f0200e4;

		public static final int b82 = 0x7f0200e5;

		public static final int b83 = 0x7f0200e6;

		public static final int b84 = 0x7f0200e7;

		public static final int b85 = 0x7f0200e8;

		public static final int b86 = 0x7f0200e9;

		public static final int b87 = 0x7f0200ea;

		public static final int b88 = 0x7f0200eb;

		public static final int b89 = 0x7f0200ec;

		public static final int b9 = 0x7f0200ed;

		public static final int b90 = 0x7f0200ee;

		public static final int b91 = 0x7f0200ef;

		public static final int b92 = 0x7f0200f0;

		public static final int b93 = 0x7f0200f1;

		public static final int b94 = 0x7f0200f2;

		public static final int b95 = 0x7f0200f3;

		public static final int b96 = 0x7f0200f4;

		public static final int b97 = 0x7f0200f5;

		public static final int b98 = 0x7f0200f6;

		public static final int b99 = 0x7f0200f7;

	}

	public static final class id {

		public static final int pub_dialog_message = 0x7f0d05c3;

		public static final int scrollview = 0x7f0d0011;

		public static final int songName = 0x7f0d06ea;

		public static final int webview = 0x7f0d0013;

		public static final int pub_dialog_cancel = 0x7f0d05c7;

		public static final int both = 0x7f0d0019;

		public static final int text_layout = 0x7f0d03c4;

		public static final int title = 0x7f0d011b;

		public static final int progressBar1 = 0x7f0d03bd;

		public static final int head_arrowImageView = 0x7f0d03c1;

		public static final int ml_item_title = 0x7f0d06e5;

		public static final int timeline = 0x7f0d06f0;

		public static final int head_lastUpdatedTextView = 0x7f0d03c5;

		public static final int friday = 0x7f0d0026;

		public static final int backward = 0x7f0d06eb;

		public static final int ml_item_subtitle = 0x7f0d06e6;

		public static final int progressBar2 = 0x7f0d03be;

		public static final int pull_to_refresh_text = 0x7f0d05e1;

		public static final int pub_dialog_cancel_magin = 0x7f0d05c6;

		public static final int rotate = 0x7f0d0021;

		public static final int tuesday = 0x7f0d002b;

		public static final int pull_to_refresh_image = 0x7f0d05df;

		public static final int stop = 0x7f0d06ed;

		public static final int head_progressBar = 0x7f0d03c2;

		public static final int layout_item = 0x7f0d06e2;

		public static final int artist = 0x7f0d06e9;

		public static final int left = 0x7f0d0022;

		public static final int pullDownFromTop = 0x7f0d001c;

		public static final int head_tipsTextView = 0x7f0d03c3;

		public static final int length_short = 0x7f0d002e;

		public static final int fl_inner = 0x7f0d05de;

		public static final int selected_view = 0x7f0d0012;

		public static final int id_tv_loadingmsg = 0x7f0d03bc;

		public static final int pull_to_refresh_progress = 0x7f0d05e0;

		public static final int pullFromEnd = 0x7f0d001d;

		public static final int monday = 0x7f0d0027;

		public static final int ml_item_layout_thumbnail = 0x7f0d06e8;

		public static final int pub_dialog_title = 0x7f0d01d5;

		public static final int forward = 0x7f0d06ee;

		public static final int text = 0x7f0d0104;

		public static final int layout_flipper_loading = 0x7f0d06e1;

		public static final int header_layout = 0x7f0d02e8;

		public static final int pull_to_refresh_sub_text = 0x7f0d05e2;

		public static final int fauseload_txt = 0x7f0d05cf;

		public static final int head_contentLayout = 0x7f0d03bf;

		public static final int dilog_layout = 0x7f0d03c0;

		public static final int thursday = 0x7f0d002a;

		public static final int length_long = 0x7f0d002d;

		public static final int ml_item_progress = 0x7f0d06e4;

		public static final int content = 0x7f0d00c8;

		public static final int wednesday = 0x7f0d002c;

		public static final int gridview = 0x7f0d000b;

		public static final int timeline_parent = 0x7f0d06ef;

		public static final int sunday = 0x7f0d0029;

		public static final int fauseload_img = 0x7f0d05ce;

		public static final int saturday = 0x7f0d0028;

		public static final int icon = 0x7f0d02e9;

		public static final int right = 0x7f0d0023;

		public static final int more = 0x7f0d02ea;

		public static final int pub_dialog_ok = 0x7f0d05c5;

		public static final int cover = 0x7f0d03af;

		public static final int loadingImageView = 0x7f0d03bb;

		public static final int fullscreen = 0x7f0d0024;

		public static final int item_more = 0x7f0d06e7;

		public static final int catalog = 0x7f0d0163;

		public static final int disabled = 0x7f0d001a;

		public static final int flip = 0x7f0d0020;

		public static final int manualOnly = 0x7f0d001b;

		public static final int margin = 0x7f0d0025;

		public static final int ml_item_thumbnail = 0x7f0d06e3;

		public static final int play_pause = 0x7f0d06ec;

		public static final int pub_dialog_contentview = 0x7f0d05c4;

		public static final int pub_dialog_image = 0x7f0d05c2;

		public static final int pullFromStart = 0x7f0d001e;

		public static final int pullUpFromBottom = 0x7f0d001f;

		public static final int textview_nomedia = 0x7f0d06e0;
	}

	public static final class layout {

		public static final int expandable_layout = 0x7f0300ad;

		public static final int m_customprogressdialog = 0x7f0300f7;

		public static final int m_customprogressdialog1 = 0x7f0300f8;

		public static final int m_customprogressdialog2 = 0x7f0300f9;

		public static final int m_listview_footer = 0x7f0300fa;

		public static final int m_listview_head = 0x7f0300fb;

		public static final int pub_dialog = 0x7f030185;

		public static final int pub_fauseload_page = 0x7f030188;

		public static final int pull_to_refresh_header_horizontal = 0x7f030190;

		public static final int pull_to_refresh_header_vertical = 0x7f030191;

		public static final int sort_list_item = 0x7f0301c7;

		public static final int video_grid = 0x7f0301ea;

		public static final int video_grid_item = 0x7f0301eb;

		public static final int video_list_item = 0x7f0301ec;

		public static final int vlcwidget = 0x7f0301ee;

	}

	public static final class raw {

		public static final int pull_event = 0x7f050000;

		public static final int refreshing_sound = 0x7f050001;

		public static final int reset_sound = 0x7f050002;

	}

	public static final class string {

		public static final int being_loaded_ = 0x7f08036a;

		public static final int cancel = 0x7f08000e;

		public static final int copy_text_to_clipboard = 0x7f0803e9;

		public static final int determine = 0x7f080012;

		public static final int drop_down_refresh = 0x7f08041d;

		public static final int empty = 0x7f080433;

		public static final int fail_load_try_refresh = 0x7f080604;

		public static final int is_refreshing_ = 0x7f08064e;

		public static final int last_updated_ = 0x7f08065a;

		public static final int load_1_period = 0x7f080662;

		public static final int load_2_period = 0x7f080663;

		public static final int load_3_period = 0x7f080664;

		public static final int nomedia = 0x7f080723;

		public static final int prompt = 0x7f080058;

		public static final int pull_refresh_refreshing_ = 0x7f0807a2;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080301;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f080302;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f080303;

		public static final int pull_to_refresh_pull_label = 0x7f080304;

		public static final int pull_to_refresh_refreshing_label = 0x7f080305;

		public static final int pull_to_refresh_release_label = 0x7f080306;

		public static final int refresh_complete = 0x7f0807b1;

		public static final int release_load_more = 0x7f0807bb;

		public static final int release_refresh_ = 0x7f0807bc;

	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f090019;

		public static final int AppTheme = 0x7f090003;

		public static final int CustomDialog = 0x7f09001c;

		public static final int M_dialog = 0x7f09001e;

		public static final int holo_light = 0x7f090005;

	}

	public static final class styleable {

		public static final int[] EffectMenu = { 0x7f01001c, 0x7f01001d };

		public static final int EffectMenu_EffectMenu_Column = 1;

		public static final int EffectMenu_EffectMenu_Row = 0;

		public static final int[] PullToRefresh = { 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
				0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
				0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b };

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] SlidingMenu = { 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040,
				0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
				0x7f010049 };

		public static final int SlidingMenu_behindOffset = 3;

		public static final int SlidingMenu_behindScrollScale = 5;

		public static final int SlidingMenu_behindWidth = 4;

		public static final int SlidingMenu_fadeDegree = 11;

		public static final int SlidingMenu_fadeEnabled = 10;

		public static final int SlidingMenu_mode = 0;

		public static final int SlidingMenu_selectorDrawable = 13;

		public static final int SlidingMenu_selectorEnabled = 12;

		public static final int SlidingMenu_shadowDrawable = 8;

		public static final int SlidingMenu_shadowWidth = 9;

		public static final int SlidingMenu_touchModeAbove = 6;

		public static final int SlidingMenu_touchModeBehind = 7;

		public static final int SlidingMenu_viewAbove = 1;

		public static final int SlidingMenu_viewBehind = 2;

		public static final int[] WeekView = { 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e,
				0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
				0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e,
				0x7f01005f };

		public static final int WeekView_columnGap = 6;

		public static final int WeekView_dayBackgroundColor = 10;

		public static final int WeekView_dayNameLength = 18;

		public static final int WeekView_eventMarginVertical = 20;

		public static final int WeekView_eventPadding = 16;

		public static final int WeekView_eventTextColor = 15;

		public static final int WeekView_eventTextSize = 3;

		public static final int WeekView_firstDayOfWeek = 0;

		public static final int WeekView_headerColumnBackground = 17;

		public static final int WeekView_headerColumnPadding = 4;

		public static final int WeekView_headerColumnTextColor = 7;

		public static final int WeekView_headerRowBackgroundColor = 9;

		public static final int WeekView_headerRowPadding = 5;

		public static final int WeekView_hourHeight = 1;

		public static final int WeekView_hourSeparatorColor = 11;

		public static final int WeekView_hourSeparatorHeight = 14;

		public static final int WeekView_noOfVisibleDays = 8;

		public static final int WeekView_overlappingEventGap = 19;

		public static final int WeekView_textSize = 2;

		public static final int WeekView_todayBackgroundColor = 12;

		public static final int WeekView_todayHeaderTextColor = 13;

		public static final int WeekView_xScrollingSpeed = 21;

		public static final int[] mimageview = { 0x7f010060, 0x7f010061 };

		public static final int mimageview_is_pressshade = 1;

		public static final int mimageview_roundcornner_degree = 0;

		public static final int[] mlistview = { 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066,
				0x7f010067, 0x7f010068, 0x7f010069 };

		public static final int mlistview_mlistview_freshed = 2;

		public static final int mlistview_mlistview_freshing = 0;

		public static final int mlistview_mlistview_isfreshable = 6;

		public static final int mlistview_mlistview_isloadmoreable = 7;

		public static final int mlistview_mlistview_lasttime = 3;

		public static final int mlistview_mlistview_loadingmore = 5;

		public static final int mlistview_mlistview_prefresh = 1;

		public static final int mlistview_mlistview_preloadmore = 4;

	}
}
