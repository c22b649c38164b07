/*
 * Keeps a table of static int indices, one per image, that other code passes to
 * Paintable.createFromResMan to fetch a bitmap. The declared values form one index layout; init()
 * replaces them with the layout for the current build, chosen from Main.R_480x, Main.smart and
 * Main.big. It then uses the final indices to set shared UI state: the perk icon on Map, margins,
 * map markers and server positions on TextDisplayer, the tile size on Disp, the five map images,
 * and the tutorial texts in Text. Since every index is a mutable static, code that reads a field
 * before init() runs sees the declared layout, and anything built from an index before init()
 * keeps that older index.
 */
package com.velletra.sr;

/**
 * Holds only static state and one static method, so every reader shares one set of index values.
 */
public class RH{
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Declared layout: indices 0 to 246, one per image, with RESOURCE_NUM one past the highest.
	 * Here Button_perk_png is 20, japan_png is 51, the tools_* and tutorial images sit at 99 to
	 * 110, and TILES_000 to TILES_135 take 111 to 246. Apart from tools_btn_png (101) and
	 * ostatnia_misja_png, these values match no layout set in init(), so they apply only to reads
	 * made before init() runs, or when none of the three flags is set.
	 */
	public static int
	accept_png = 0,
	arrow_left_png = 1,
	background_tile_png = 2,
	banner_logos_png = 3,
	belka_select_png = 4,
	belka_unselect_png = 5,
	bohater_png = 6,
	bold_png = 7,
	bomb_1_png = 8,
	bomb_2_png = 9,
	bomb_3_png = 10,
	bomb_4_png = 11,
	bomb_5_png = 12,
	bomb_6_png = 13,
	btn_minus_sel_png = 14,
	btn_minus_uns_png = 15,
	btn_plus_sel_png = 16,
	btn_plus_uns_png = 17,
	bug_big_png = 18,
	bug_med_png = 19,
	Button_perk_png = 20,
	button_select_png = 21,
	button_sklep_png = 22,
	button_unselect_png = 23,
	china_png = 24,
	china_1_png = 25,
	china_2_png = 26,
	down_png = 27,
	end_graphic_png = 28,
	europa_png = 29,
	exit_png = 30,
	explode_1_png = 31,
	explode_2_png = 32,
	explode_3_png = 33,
	explode_4_png = 34,
	explode_enemy1_png = 35,
	explode_enemy2_png = 36,
	EXTRAS_png = 37,
	final_banner_png = 38,
	FIRE_png = 39,
	fountain_png = 40,
	game_logo_png = 41,
	ghost_1_png = 42,
	ghost_2_png = 43,
	grave_png = 44,
	hand_png = 45,
	hero_dead_anim_png = 46,
	hud_png = 47,
	hud_counter_png = 48,
	HUD_perk_bg_png = 49,
	input_field_png = 50,
	japan_png = 51,
	japan_1_png = 52,
	japan_2_png = 53,
	Joystick_big_png = 54,
	krata_png = 55,
	Kula_u_nogi_png = 56,
	lampion_png = 57,
	left_png = 58,
	lock_png = 59,
	logo_png = 60,
	mapa_chiny_png = 61,
	mapa_europa_png = 62,
	mapa_russia_png = 63,
	mapa_usa_png = 64,
	mapka_actuve_png = 65,
	mapka_done_png = 66,
	map_infection_png = 67,
	Menu1_art_png = 68,
	money_symbol_png = 69,
	murek_explode_png = 70,
	normal_png = 71,
	ostatnia_misja_png = 72,
	pause_btn_png = 73,
	prad_png = 74,
	ramka_png = 75,
	ramka_bottom_png = 76,
	ramka_pion_png = 77,
	ramka_poziom_png = 78,
	ramka_rozek_png = 79,
	ramka_rozek_flipped_png = 80,
	ramka_top_png = 81,
	reboot_big_png = 82,
	right_png = 83,
	russia_png = 84,
	russia_1_png = 85,
	russia_2_png = 86,
	scroll_png = 87,
	scroll_down_png = 88,
	scroll_mid_png = 89,
	scroll_up_png = 90,
	selector_scroll_png = 91,
	select_FIRE_png = 92,
	servery_png = 93,
	shadow_med_png = 94,
	shadow_small_png = 95,
	shop_png = 96,
	sklep_grafika_png = 97,
	teleport_png = 98,
	tools_blank_png = 99,
	tools_bomb_png = 100,
	tools_btn_png = 101,
	transp_png = 102,
	TUTORIAL_BOMBA_png = 103,
	TUTORIAL_FIRE_png = 104,
	TUTORIAL_PERKI_png = 105,
	TUTORIAL_STEROWANIE_png = 106,
	up_png = 107,
	usa_png = 108,
	usa_1_png = 109,
	usa_2_png = 110,
	TILES_000_png = 111,
	TILES_001_png = 112,
	TILES_002_png = 113,
	TILES_003_png = 114,
	TILES_004_png = 115,
	TILES_005_png = 116,
	TILES_006_png = 117,
	TILES_007_png = 118,
	TILES_008_png = 119,
	TILES_009_png = 120,
	TILES_010_png = 121,
	TILES_011_png = 122,
	TILES_012_png = 123,
	TILES_013_png = 124,
	TILES_014_png = 125,
	TILES_015_png = 126,
	TILES_016_png = 127,
	TILES_017_png = 128,
	TILES_018_png = 129,
	TILES_019_png = 130,
	TILES_020_png = 131,
	TILES_021_png = 132,
	TILES_022_png = 133,
	TILES_023_png = 134,
	TILES_024_png = 135,
	TILES_025_png = 136,
	TILES_026_png = 137,
	TILES_027_png = 138,
	TILES_028_png = 139,
	TILES_029_png = 140,
	TILES_030_png = 141,
	TILES_031_png = 142,
	TILES_032_png = 143,
	TILES_033_png = 144,
	TILES_034_png = 145,
	TILES_035_png = 146,
	TILES_036_png = 147,
	TILES_037_png = 148,
	TILES_038_png = 149,
	TILES_039_png = 150,
	TILES_040_png = 151,
	TILES_041_png = 152,
	TILES_042_png = 153,
	TILES_043_png = 154,
	TILES_044_png = 155,
	TILES_045_png = 156,
	TILES_046_png = 157,
	TILES_047_png = 158,
	TILES_048_png = 159,
	TILES_049_png = 160,
	TILES_050_png = 161,
	TILES_051_png = 162,
	TILES_052_png = 163,
	TILES_053_png = 164,
	TILES_054_png = 165,
	TILES_055_png = 166,
	TILES_056_png = 167,
	TILES_057_png = 168,
	TILES_058_png = 169,
	TILES_059_png = 170,
	TILES_060_png = 171,
	TILES_061_png = 172,
	TILES_062_png = 173,
	TILES_063_png = 174,
	TILES_064_png = 175,
	TILES_065_png = 176,
	TILES_066_png = 177,
	TILES_067_png = 178,
	TILES_068_png = 179,
	TILES_069_png = 180,
	TILES_070_png = 181,
	TILES_071_png = 182,
	TILES_072_png = 183,
	TILES_073_png = 184,
	TILES_074_png = 185,
	TILES_075_png = 186,
	TILES_076_png = 187,
	TILES_077_png = 188,
	TILES_078_png = 189,
	TILES_079_png = 190,
	TILES_080_png = 191,
	TILES_081_png = 192,
	TILES_082_png = 193,
	TILES_083_png = 194,
	TILES_084_png = 195,
	TILES_085_png = 196,
	TILES_086_png = 197,
	TILES_087_png = 198,
	TILES_088_png = 199,
	TILES_089_png = 200,
	TILES_090_png = 201,
	TILES_091_png = 202,
	TILES_092_png = 203,
	TILES_093_png = 204,
	TILES_094_png = 205,
	TILES_095_png = 206,
	TILES_096_png = 207,
	TILES_097_png = 208,
	TILES_098_png = 209,
	TILES_099_png = 210,
	TILES_100_png = 211,
	TILES_101_png = 212,
	TILES_102_png = 213,
	TILES_103_png = 214,
	TILES_104_png = 215,
	TILES_105_png = 216,
	TILES_106_png = 217,
	TILES_107_png = 218,
	TILES_108_png = 219,
	TILES_109_png = 220,
	TILES_110_png = 221,
	TILES_111_png = 222,
	TILES_112_png = 223,
	TILES_113_png = 224,
	TILES_114_png = 225,
	TILES_115_png = 226,
	TILES_116_png = 227,
	TILES_117_png = 228,
	TILES_118_png = 229,
	TILES_119_png = 230,
	TILES_120_png = 231,
	TILES_121_png = 232,
	TILES_122_png = 233,
	TILES_123_png = 234,
	TILES_124_png = 235,
	TILES_125_png = 236,
	TILES_126_png = 237,
	TILES_127_png = 238,
	TILES_128_png = 239,
	TILES_129_png = 240,
	TILES_130_png = 241,
	TILES_131_png = 242,
	TILES_132_png = 243,
	TILES_133_png = 244,
	TILES_134_png = 245,
	TILES_135_png = 246,
	RESOURCE_NUM = 247;
	
	
	
	/**
	 * These indices get new values in the Main.big branch of init() only; no other layout
	 * reassigns them.
	 */
	public static int arro_sel_small_png = 2;
	public static int arro_uns_small_png = 3;
	/**
	 * Differs from hud_counter_png only in case. The big layout assigns this field (25), while the
	 * R_480x and smart layouts assign hud_counter_png (49), so callers must read the field that
	 * their layout sets.
	 */
	public static int HUD_counter_png = 65;
	public static int touch_down_png = 81;
	public static int touch_fire_png = 82;
	public static int touch_icon_png = 83;
	public static int touch_Kopia_down_png = 84;
	public static int touch_Kopia_fire_png = 85;
	public static int touch_Kopia_left_png = 86;
	public static int touch_Kopia_right_png = 87;
	public static int touch_Kopia_up_png = 88;
	public static int touch_left_png = 89;
	public static int touch_right_png = 90;
	public static int touch_up_png = 91;
	/**
	 * init() never reassigns this index, so it keeps 93 under every layout, and in the smart and
	 * R_480x layouts 93 is also servery_png.
	 */
	public static int ultraboss_png = 93;
	
	

	/**
	 * Both share values with other declared fields (game_logo_png is 41 and bomb_1_png is 8).
	 * game_logo_2_png gets its own index in all three layouts, while bold_red_png is reassigned
	 * only in the R_480x layout, where it really takes slot 8.
	 */
	public static int 
		game_logo_2_png = 41,
		bold_red_png = 8 ;
	
	
	/**
	 * Applies one index layout, then builds UI state from it, in that order, because each
	 * createFromResMan call and each tutorial string reads an index at the moment it runs. The
	 * layout branches are an if/else-if chain, so at most one runs. After the chain, the perk
	 * icon, server positions, map markers, tile size, map images and tutorial texts are set in
	 * separate blocks that are not exclusive.
	 */
	public static void init(){
		
		
		// Logs both flags before any branch runs, so the output shows which layout the chain below
		// should pick.
		System.out.println("####################### Rh.init() " + Main.smart + " " + Main.big);
		
		
		// R_480x is tested before smart and big, so when it is set, neither the smart branch nor
		// the big branch runs. That means X_MARGIN is left unchanged and this chain sets no perk
		// icon.
		if(Main.R_480x){
		

			System.out.println("####################### Rh.init() THIS IS R_480X");
		
		
			 // This layout is numbered in plain order up to 246, and RESOURCE_NUM is 247.
			 accept_png = 0;
			 arrow_left_png = 1;
			 background_tile_png = 2;
			 banner_logos_png = 3;
			 belka_select_png = 4;
			 belka_unselect_png = 5;
			 bohater_png = 6;
			 bold_png = 7;
			 // Adding bold_red_png at 8 pushes bomb_1_png to bomb_6_png up to 9 to 14 and moves
			 // the btn_* and bug_* indices up by one. The layout has no Button_perk_png slot, so
			 // from button_select_png (21) onward it matches the smart layout entry for entry.
			 bold_red_png = 8;
			 bomb_1_png = 9;
			 bomb_2_png = 10;
			 bomb_3_png = 11;
			 bomb_4_png = 12;
			 bomb_5_png = 13;
			 bomb_6_png = 14;
			 btn_minus_sel_png = 15;
			 btn_minus_uns_png = 16;
			 btn_plus_sel_png = 17;
			 btn_plus_uns_png = 18;
			 bug_big_png = 19;
			 bug_med_png = 20;
			 button_select_png = 21;
			 button_sklep_png = 22;
			 button_unselect_png = 23;
			 china_png = 24;
			 china_1_png = 25;
			 china_2_png = 26;
			 down_png = 27;
			 end_graphic_png = 28;
			 europa_png = 29;
			 exit_png = 30;
			 explode_1_png = 31;
			 explode_2_png = 32;
			 explode_3_png = 33;
			 explode_4_png = 34;
			 explode_enemy1_png = 35;
			 explode_enemy2_png = 36;
			 EXTRAS_png = 37;
			 final_banner_png = 38;
			 FIRE_png = 39;
			 fountain_png = 40;
			 game_logo_png = 41;
			 // Putting game_logo_2_png at 42 moves ghost_1_png to 43 and each later entry up by
			 // one, unlike the declared layout, where ghost_1_png is 42.
			 game_logo_2_png = 42;
			 ghost_1_png = 43;
			 ghost_2_png = 44;
			 grave_png = 45;
			 hand_png = 46;
			 hero_dead_anim_png = 47;
			 hud_png = 48;
			 hud_counter_png = 49;
			 HUD_perk_bg_png = 50;
			 input_field_png = 51;
			 japan_1_png = 52;
			 japan_2_png = 53;
			 Joystick_big_png = 54;
			 krata_png = 55;
			 Kula_u_nogi_png = 56;
			 lampion_png = 57;
			 left_png = 58;
			 lock_png = 59;
			 logo_png = 60;
			 mapa_chiny_png = 61;
			 mapa_europa_png = 62;
			 mapa_russia_png = 63;
			 mapa_usa_png = 64;
			 mapka_actuve_png = 65;
			 mapka_done_png = 66;
			 map_infection_png = 67;
			 Menu1_art_png = 68;
			 money_symbol_png = 69;
			 murek_explode_png = 70;
			 normal_png = 71;
			 ostatnia_misja_png = 72;
			 pause_btn_png = 73;
			 prad_png = 74;
			 ramka_png = 75;
			 ramka_bottom_png = 76;
			 ramka_pion_png = 77;
			 ramka_poziom_png = 78;
			 ramka_rozek_png = 79;
			 ramka_rozek_flipped_png = 80;
			 ramka_top_png = 81;
			 reboot_big_png = 82;
			 right_png = 83;
			 russia_png = 84;
			 russia_1_png = 85;
			 russia_2_png = 86;
			 scroll_png = 87;
			 scroll_down_png = 88;
			 scroll_mid_png = 89;
			 scroll_up_png = 90;
			 selector_scroll_png = 91;
			 select_FIRE_png = 92;
			 servery_png = 93;
			 shadow_med_png = 94;
			 shadow_small_png = 95;
			 shop_png = 96;
			 sklep_grafika_png = 97;
			 teleport_png = 98;
			 // In this layout the TILES block comes straight after teleport_png (98) and runs from
			 // 99 to 234. The tools_*, TUTORIAL_* and usa_* images follow at 235 to 246, so tile n
			 // has index 99 + n, e.g. TILES_010_png is 109.
			 TILES_000_png = 99;
			 TILES_001_png = 100;
			 TILES_002_png = 101;
			 TILES_003_png = 102;
			 TILES_004_png = 103;
			 TILES_005_png = 104;
			 TILES_006_png = 105;
			 TILES_007_png = 106;
			 TILES_008_png = 107;
			 TILES_009_png = 108;
			 TILES_010_png = 109;
			 TILES_011_png = 110;
			 TILES_012_png = 111;
			 TILES_013_png = 112;
			 TILES_014_png = 113;
			 TILES_015_png = 114;
			 TILES_016_png = 115;
			 TILES_017_png = 116;
			 TILES_018_png = 117;
			 TILES_019_png = 118;
			 TILES_020_png = 119;
			 TILES_021_png = 120;
			 TILES_022_png = 121;
			 TILES_023_png = 122;
			 TILES_024_png = 123;
			 TILES_025_png = 124;
			 TILES_026_png = 125;
			 TILES_027_png = 126;
			 TILES_028_png = 127;
			 TILES_029_png = 128;
			 TILES_030_png = 129;
			 TILES_031_png = 130;
			 TILES_032_png = 131;
			 TILES_033_png = 132;
			 TILES_034_png = 133;
			 TILES_035_png = 134;
			 TILES_036_png = 135;
			 TILES_037_png = 136;
			 TILES_038_png = 137;
			 TILES_039_png = 138;
			 TILES_040_png = 139;
			 TILES_041_png = 140;
			 TILES_042_png = 141;
			 TILES_043_png = 142;
			 TILES_044_png = 143;
			 TILES_045_png = 144;
			 TILES_046_png = 145;
			 TILES_047_png = 146;
			 TILES_048_png = 147;
			 TILES_049_png = 148;
			 TILES_050_png = 149;
			 TILES_051_png = 150;
			 TILES_052_png = 151;
			 TILES_053_png = 152;
			 TILES_054_png = 153;
			 TILES_055_png = 154;
			 TILES_056_png = 155;
			 TILES_057_png = 156;
			 TILES_058_png = 157;
			 TILES_059_png = 158;
			 TILES_060_png = 159;
			 TILES_061_png = 160;
			 TILES_062_png = 161;
			 TILES_063_png = 162;
			 TILES_064_png = 163;
			 TILES_065_png = 164;
			 TILES_066_png = 165;
			 TILES_067_png = 166;
			 TILES_068_png = 167;
			 TILES_069_png = 168;
			 TILES_070_png = 169;
			 TILES_071_png = 170;
			 TILES_072_png = 171;
			 TILES_073_png = 172;
			 TILES_074_png = 173;
			 TILES_075_png = 174;
			 TILES_076_png = 175;
			 TILES_077_png = 176;
			 TILES_078_png = 177;
			 TILES_079_png = 178;
			 TILES_080_png = 179;
			 TILES_081_png = 180;
			 TILES_082_png = 181;
			 TILES_083_png = 182;
			 TILES_084_png = 183;
			 TILES_085_png = 184;
			 TILES_086_png = 185;
			 TILES_087_png = 186;
			 TILES_088_png = 187;
			 TILES_089_png = 188;
			 TILES_090_png = 189;
			 TILES_091_png = 190;
			 TILES_092_png = 191;
			 TILES_093_png = 192;
			 TILES_094_png = 193;
			 TILES_095_png = 194;
			 TILES_096_png = 195;
			 TILES_097_png = 196;
			 TILES_098_png = 197;
			 TILES_099_png = 198;
			 TILES_100_png = 199;
			 TILES_101_png = 200;
			 TILES_102_png = 201;
			 TILES_103_png = 202;
			 TILES_104_png = 203;
			 TILES_105_png = 204;
			 TILES_106_png = 205;
			 TILES_107_png = 206;
			 TILES_108_png = 207;
			 TILES_109_png = 208;
			 TILES_110_png = 209;
			 TILES_111_png = 210;
			 TILES_112_png = 211;
			 TILES_113_png = 212;
			 TILES_114_png = 213;
			 TILES_115_png = 214;
			 TILES_116_png = 215;
			 TILES_117_png = 216;
			 TILES_118_png = 217;
			 TILES_119_png = 218;
			 TILES_120_png = 219;
			 TILES_121_png = 220;
			 TILES_122_png = 221;
			 TILES_123_png = 222;
			 TILES_124_png = 223;
			 TILES_125_png = 224;
			 TILES_126_png = 225;
			 TILES_127_png = 226;
			 TILES_128_png = 227;
			 TILES_129_png = 228;
			 TILES_130_png = 229;
			 TILES_131_png = 230;
			 TILES_132_png = 231;
			 TILES_133_png = 232;
			 TILES_134_png = 233;
			 TILES_135_png = 234;
			 tools_blank_png = 235;
			 tools_bomb_png = 236;
			 tools_btn_png = 237;
			 transp_png = 238;
			 TUTORIAL_BOMBA_png = 239;
			 TUTORIAL_FIRE_png = 240;
			 TUTORIAL_PERKI_png = 241;
			 TUTORIAL_STEROWANIE_png = 242;
			 up_png = 243;
			 usa_png = 244;
			 usa_1_png = 245;
			 usa_2_png = 246;
			 // RESOURCE_NUM stays one past the highest index assigned above (246 + 1). Adding an
			 // image to this layout means using 247 and raising this value to 248.
			 RESOURCE_NUM = 247;
			
		} else
		
		
		
		
		if(Main.smart){
		
		// Same as the R_480x layout except for slots 8 to 20: here bomb_1_png starts at 8 and
		// Button_perk_png takes 20, in place of bold_red_png at 8. From 21 up, both layouts give
		// each name the same index.
		accept_png = 0 ;
		arrow_left_png = 1 ;
		background_tile_png = 2 ;
		banner_logos_png = 3 ;
		belka_select_png = 4 ;
		belka_unselect_png = 5 ;
		bohater_png = 6 ;
		bold_png = 7 ;
		bomb_1_png = 8 ;
		bomb_2_png = 9 ;
		bomb_3_png = 10 ;
		bomb_4_png = 11 ;
		bomb_5_png = 12 ;
		bomb_6_png = 13 ;
		btn_minus_sel_png = 14 ;
		btn_minus_uns_png = 15 ;
		btn_plus_sel_png = 16 ;
		btn_plus_uns_png = 17 ;
		bug_big_png = 18 ;
		bug_med_png = 19 ;
		Button_perk_png = 20 ;
		button_select_png = 21 ;
		button_sklep_png = 22 ;
		button_unselect_png = 23 ;
		china_png = 24 ;
		china_1_png = 25 ;
		china_2_png = 26 ;
		down_png = 27 ;
		end_graphic_png = 28 ;
		europa_png = 29 ;
		exit_png = 30 ;
		explode_1_png = 31 ;
		explode_2_png = 32 ;
		explode_3_png = 33 ;
		explode_4_png = 34 ;
		explode_enemy1_png = 35 ;
		explode_enemy2_png = 36 ;
		EXTRAS_png = 37 ;
		final_banner_png = 38 ;
		FIRE_png = 39 ;
		fountain_png = 40 ;
		game_logo_png = 41 ;
		game_logo_2_png = 42 ;
		ghost_1_png = 43 ;
		ghost_2_png = 44 ;
		grave_png = 45 ;
		hand_png = 46 ;
		hero_dead_anim_png = 47 ;
		hud_png = 48 ;
		hud_counter_png = 49 ;
		HUD_perk_bg_png = 50 ;
		input_field_png = 51 ;
		japan_1_png = 52 ;
		japan_2_png = 53 ;
		Joystick_big_png = 54 ;
		krata_png = 55 ;
		Kula_u_nogi_png = 56 ;
		lampion_png = 57 ;
		left_png = 58 ;
		lock_png = 59 ;
		logo_png = 60 ;
		mapa_chiny_png = 61 ;
		mapa_europa_png = 62 ;
		mapa_russia_png = 63 ;
		mapa_usa_png = 64 ;
		mapka_actuve_png = 65 ;
		mapka_done_png = 66 ;
		map_infection_png = 67 ;
		Menu1_art_png = 68 ;
		money_symbol_png = 69 ;
		murek_explode_png = 70 ;
		normal_png = 71 ;
		ostatnia_misja_png = 72 ;
		pause_btn_png = 73 ;
		prad_png = 74 ;
		ramka_png = 75 ;
		ramka_bottom_png = 76 ;
		ramka_pion_png = 77 ;
		ramka_poziom_png = 78 ;
		ramka_rozek_png = 79 ;
		ramka_rozek_flipped_png = 80 ;
		ramka_top_png = 81 ;
		reboot_big_png = 82 ;
		right_png = 83 ;
		russia_png = 84 ;
		russia_1_png = 85 ;
		russia_2_png = 86 ;
		scroll_png = 87 ;
		scroll_down_png = 88 ;
		scroll_mid_png = 89 ;
		scroll_up_png = 90 ;
		selector_scroll_png = 91 ;
		select_FIRE_png = 92 ;
		servery_png = 93 ;
		shadow_med_png = 94 ;
		shadow_small_png = 95 ;
		shop_png = 96 ;
		sklep_grafika_png = 97 ;
		teleport_png = 98 ;
		TILES_000_png = 99 ;
		TILES_001_png = 100 ;
		TILES_002_png = 101 ;
		TILES_003_png = 102 ;
		TILES_004_png = 103 ;
		TILES_005_png = 104 ;
		TILES_006_png = 105 ;
		TILES_007_png = 106 ;
		TILES_008_png = 107 ;
		TILES_009_png = 108 ;
		TILES_010_png = 109 ;
		TILES_011_png = 110 ;
		TILES_012_png = 111 ;
		TILES_013_png = 112 ;
		TILES_014_png = 113 ;
		TILES_015_png = 114 ;
		TILES_016_png = 115 ;
		TILES_017_png = 116 ;
		TILES_018_png = 117 ;
		TILES_019_png = 118 ;
		TILES_020_png = 119 ;
		TILES_021_png = 120 ;
		TILES_022_png = 121 ;
		TILES_023_png = 122 ;
		TILES_024_png = 123 ;
		TILES_025_png = 124 ;
		TILES_026_png = 125 ;
		TILES_027_png = 126 ;
		TILES_028_png = 127 ;
		TILES_029_png = 128 ;
		TILES_030_png = 129 ;
		TILES_031_png = 130 ;
		TILES_032_png = 131 ;
		TILES_033_png = 132 ;
		TILES_034_png = 133 ;
		TILES_035_png = 134 ;
		TILES_036_png = 135 ;
		TILES_037_png = 136 ;
		TILES_038_png = 137 ;
		TILES_039_png = 138 ;
		TILES_040_png = 139 ;
		TILES_041_png = 140 ;
		TILES_042_png = 141 ;
		TILES_043_png = 142 ;
		TILES_044_png = 143 ;
		TILES_045_png = 144 ;
		TILES_046_png = 145 ;
		TILES_047_png = 146 ;
		TILES_048_png = 147 ;
		TILES_049_png = 148 ;
		TILES_050_png = 149 ;
		TILES_051_png = 150 ;
		TILES_052_png = 151 ;
		TILES_053_png = 152 ;
		TILES_054_png = 153 ;
		TILES_055_png = 154 ;
		TILES_056_png = 155 ;
		TILES_057_png = 156 ;
		TILES_058_png = 157 ;
		TILES_059_png = 158 ;
		TILES_060_png = 159 ;
		TILES_061_png = 160 ;
		TILES_062_png = 161 ;
		TILES_063_png = 162 ;
		TILES_064_png = 163 ;
		TILES_065_png = 164 ;
		TILES_066_png = 165 ;
		TILES_067_png = 166 ;
		TILES_068_png = 167 ;
		TILES_069_png = 168 ;
		TILES_070_png = 169 ;
		TILES_071_png = 170 ;
		TILES_072_png = 171 ;
		TILES_073_png = 172 ;
		TILES_074_png = 173 ;
		TILES_075_png = 174 ;
		TILES_076_png = 175 ;
		TILES_077_png = 176 ;
		TILES_078_png = 177 ;
		TILES_079_png = 178 ;
		TILES_080_png = 179 ;
		TILES_081_png = 180 ;
		TILES_082_png = 181 ;
		TILES_083_png = 182 ;
		TILES_084_png = 183 ;
		TILES_085_png = 184 ;
		TILES_086_png = 185 ;
		TILES_087_png = 186 ;
		TILES_088_png = 187 ;
		TILES_089_png = 188 ;
		TILES_090_png = 189 ;
		TILES_091_png = 190 ;
		TILES_092_png = 191 ;
		TILES_093_png = 192 ;
		TILES_094_png = 193 ;
		TILES_095_png = 194 ;
		TILES_096_png = 195 ;
		TILES_097_png = 196 ;
		TILES_098_png = 197 ;
		TILES_099_png = 198 ;
		TILES_100_png = 199 ;
		TILES_101_png = 200 ;
		TILES_102_png = 201 ;
		TILES_103_png = 202 ;
		TILES_104_png = 203 ;
		TILES_105_png = 204 ;
		TILES_106_png = 205 ;
		TILES_107_png = 206 ;
		TILES_108_png = 207 ;
		TILES_109_png = 208 ;
		TILES_110_png = 209 ;
		TILES_111_png = 210 ;
		TILES_112_png = 211 ;
		TILES_113_png = 212 ;
		TILES_114_png = 213 ;
		TILES_115_png = 214 ;
		TILES_116_png = 215 ;
		TILES_117_png = 216 ;
		TILES_118_png = 217 ;
		TILES_119_png = 218 ;
		TILES_120_png = 219 ;
		TILES_121_png = 220 ;
		TILES_122_png = 221 ;
		TILES_123_png = 222 ;
		TILES_124_png = 223 ;
		TILES_125_png = 224 ;
		TILES_126_png = 225 ;
		TILES_127_png = 226 ;
		TILES_128_png = 227 ;
		TILES_129_png = 228 ;
		TILES_130_png = 229 ;
		TILES_131_png = 230 ;
		TILES_132_png = 231 ;
		TILES_133_png = 232 ;
		TILES_134_png = 233 ;
		TILES_135_png = 234 ;
		tools_blank_png = 235 ;
		tools_bomb_png = 236 ;
		tools_btn_png = 237 ;
		transp_png = 238 ;
		TUTORIAL_BOMBA_png = 239 ;
		TUTORIAL_FIRE_png = 240 ;
		TUTORIAL_PERKI_png = 241 ;
		TUTORIAL_STEROWANIE_png = 242 ;
		up_png = 243 ;
		usa_png = 244 ;
		usa_1_png = 245 ;
		usa_2_png = 246 ;
		RESOURCE_NUM = 247;

		// Runs after the indices above are set, so it loads tools_btn_png at 237. The block after
		// this chain builds the perk icon again for any smart build, using the same index.
		Map.perkIcon = Paintable.createFromResMan(tools_btn_png);
		
		// The smart layout uses a 35 margin, and the big branch below uses 15. The R_480x branch
		// doesn't touch X_MARGIN, so it keeps whatever value it had.
		TextDisplayer.X_MARGIN = 35;
		
		
		
		} //smart
		else if(Main.big){
		
		
		
		
		
		// Runs before this branch reassigns the indices, so it reads Button_perk_png's value from
		// before. This branch runs only when smart is false, so the non-smart block after the
		// chain always replaces this icon, using Button_perk_png at its new value of 7.
		Map.perkIcon = Paintable.createFromResMan(Button_perk_png);
		TextDisplayer.X_MARGIN = 15;
		
		
		// This layout orders images differently: gameplay images and TILES come first (0 to 176),
		// then touch_* controls (177 to 187), then menu and tutorial images from 188 up. Several
		// names from the other layouts get no new value here and keep their earlier ones.
		bohater_png = 0 ;
		bomb_1_png = 1 ;
		bomb_2_png  = 2;
		bomb_3_png  = 3;
		bomb_4_png  = 4;
		bomb_5_png  = 5;
		bomb_6_png  = 6;
		Button_perk_png  = 7;
		china_1_png  = 8;
		china_2_png  = 9;
		exit_png  = 10;
		explode_1_png  = 11;
		explode_2_png  = 12;
		explode_3_png  = 13;
		explode_4_png  = 14;
		explode_enemy1_png  = 15;
		explode_enemy2_png  = 16;
		EXTRAS_png  = 17;
		fountain_png  = 18;
		ghost_1_png  = 19;
		ghost_2_png  = 20;
		grave_png  = 21;
		hand_png  = 22;
		hero_dead_anim_png  = 23;
		hud_png  = 24;
		// Here the capitalised HUD_counter_png gets the index, and hud_counter_png keeps its
		// earlier value.
		HUD_counter_png  = 25;
		HUD_perk_bg_png  = 26;
		japan_1_png  = 27;
		japan_2_png  = 28;
		krata_png  = 29;
		Kula_u_nogi_png  = 30;
		lampion_png  = 31;
		murek_explode_png  = 32;
		pause_btn_png  = 33;
		prad_png  = 34;
		russia_1_png  = 35;
		russia_2_png  = 36;
		shadow_med_png  = 37;
		shadow_small_png  = 38;
		shop_png  = 39;
		teleport_png  = 40;
		TILES_000_png  = 41;
		TILES_001_png  = 42;
		TILES_002_png  = 43;
		TILES_003_png  = 44;
		TILES_004_png  = 45;
		TILES_005_png  = 46;
		TILES_006_png  = 47;
		TILES_007_png  = 48;
		TILES_008_png  = 49;
		TILES_009_png  = 50;
		TILES_010_png  = 51;
		TILES_011_png  = 52;
		TILES_012_png  = 53;
		TILES_013_png  = 54;
		TILES_014_png  = 55;
		TILES_015_png  = 56;
		TILES_016_png  = 57;
		TILES_017_png  = 58;
		TILES_018_png  = 59;
		TILES_019_png  = 60;
		TILES_020_png  = 61;
		TILES_021_png  = 62;
		TILES_022_png  = 63;
		TILES_023_png  = 64;
		TILES_024_png  = 65;
		TILES_025_png  = 66;
		TILES_026_png  = 67;
		TILES_027_png  = 68;
		TILES_028_png  = 69;
		TILES_029_png  = 70;
		TILES_030_png  = 71;
		TILES_031_png  = 72;
		TILES_032_png  = 73;
		TILES_033_png  = 74;
		TILES_034_png  = 75;
		TILES_035_png  = 76;
		TILES_036_png  = 77;
		TILES_037_png  = 78;
		TILES_038_png  = 79;
		TILES_039_png  = 80;
		TILES_040_png  = 81;
		TILES_041_png  = 82;
		TILES_042_png  = 83;
		TILES_043_png  = 84;
		TILES_044_png  = 85;
		TILES_045_png  = 86;
		TILES_046_png  = 87;
		TILES_047_png  = 88;
		TILES_048_png  = 89;
		TILES_049_png  = 90;
		TILES_050_png  = 91;
		TILES_051_png  = 92;
		TILES_052_png  = 93;
		TILES_053_png  = 94;
		TILES_054_png  = 95;
		TILES_055_png  = 96;
		TILES_056_png  = 97;
		TILES_057_png  = 98;
		TILES_058_png  = 99;
		TILES_059_png  = 100;
		TILES_060_png  = 101;
		TILES_061_png  = 102;
		TILES_062_png  = 103;
		TILES_063_png  = 104;
		TILES_064_png  = 105;
		TILES_065_png  = 106;
		TILES_066_png  = 107;
		TILES_067_png  = 108;
		TILES_068_png  = 109;
		TILES_069_png  = 110;
		TILES_070_png  = 111;
		TILES_071_png  = 112;
		TILES_072_png  = 113;
		TILES_073_png  = 114;
		TILES_074_png  = 115;
		TILES_075_png  = 116;
		TILES_076_png  = 117;
		TILES_077_png  = 118;
		TILES_078_png  = 119;
		TILES_079_png  = 120;
		TILES_080_png  = 121;
		TILES_081_png  = 122;
		TILES_082_png  = 123;
		TILES_083_png  = 124;
		TILES_084_png  = 125;
		TILES_085_png  = 126;
		TILES_086_png  = 127;
		TILES_087_png  = 128;
		TILES_088_png  = 129;
		TILES_089_png  = 130;
		TILES_090_png  = 131;
		TILES_091_png  = 132;
		TILES_092_png  = 133;
		TILES_093_png  = 134;
		TILES_094_png  = 135;
		TILES_095_png  = 136;
		TILES_096_png  = 137;
		TILES_097_png  = 138;
		TILES_098_png  = 139;
		TILES_099_png  = 140;
		TILES_100_png  = 141;
		TILES_101_png  = 142;
		TILES_102_png  = 143;
		TILES_103_png  = 144;
		TILES_104_png  = 145;
		TILES_105_png  = 146;
		TILES_106_png  = 147;
		TILES_107_png  = 148;
		TILES_108_png  = 149;
		TILES_109_png  = 150;
		TILES_110_png  = 151;
		TILES_111_png  = 152;
		TILES_112_png  = 153;
		TILES_113_png  = 154;
		TILES_114_png  = 155;
		TILES_115_png  = 156;
		TILES_116_png  = 157;
		TILES_117_png  = 158;
		TILES_118_png  = 159;
		TILES_119_png  = 160;
		TILES_120_png  = 161;
		TILES_121_png  = 162;
		TILES_122_png  = 163;
		TILES_123_png  = 164;
		TILES_124_png  = 165;
		TILES_125_png  = 166;
		TILES_126_png  = 167;
		TILES_127_png  = 168;
		TILES_128_png  = 169;
		TILES_129_png  = 170;
		TILES_130_png  = 171;
		TILES_131_png  = 172;
		TILES_132_png  = 173;
		TILES_133_png  = 174;
		TILES_134_png  = 175;
		TILES_135_png  = 176;
		// The touch_* and arro_*_small_png fields get indices in this layout only, so they hold
		// real slots only in big builds.
		touch_down_png  = 177;
		touch_fire_png  = 178;
		touch_icon_png  = 179;
		touch_Kopia_down_png  = 180;
		touch_Kopia_fire_png  = 181;
		touch_Kopia_left_png  = 182;
		touch_Kopia_right_png  = 183;
		touch_Kopia_up_png  = 184;
		touch_left_png  = 185;
		touch_right_png  = 186;
		touch_up_png  = 187;
		transp_png  = 188;
		usa_1_png  = 189;
		usa_2_png  = 190;
		accept_png  = 191;
		arrow_left_png  = 192;
		arro_sel_small_png  = 193;
		arro_uns_small_png  = 194;
		background_tile_png  = 195;
		banner_logos_png  = 196;
		belka_select_png  = 197;
		belka_unselect_png  = 198;
		bold_png  = 199;
		bug_big_png  = 200;
		bug_med_png  = 201;
		button_select_png  = 202;
		button_unselect_png  = 203;
		china_png  = 204;
		end_graphic_png  = 205;
		europa_png  = 206;
		final_banner_png  = 207;
		game_logo_png  = 208;
		// The entries stay sequential after 209 (input_field_png is 210), so the layout stays
		// contiguous from 0 to 231.
		game_logo_2_png = 209;
		
		
		input_field_png  =210;
		lock_png  = 211;
		logo_png  = 212;
		Menu1_art_png  = 213;
		normal_png  = 214;
		ramka_png  = 215;
		ramka_bottom_png  = 216;
		ramka_rozek_png  = 217;
		ramka_rozek_flipped_png  = 218;
		ramka_top_png  = 219;
		russia_png  = 220;
		scroll_png  = 221;
		scroll_down_png  = 222;
		scroll_mid_png  = 223;
		scroll_up_png  = 224;
		selector_scroll_png  = 225;
		servery_png  = 226;
		TUTORIAL_BOMBA_png  = 227;
		TUTORIAL_FIRE_png  = 228;
		TUTORIAL_PERKI_png  = 229;
		TUTORIAL_STEROWANIE_png  = 230;
		usa_png  = 231;
		// One past the highest index in this layout (231 + 1), so this layout has 15 fewer slots
		// than the other two.
		RESOURCE_NUM = 232;
		
		
		
			
		}
		
		// This block runs after the layout chain, so createFromResMan gets the final indices, e.g.
		// tools_btn_png is 237 in both the smart and R_480x layouts.
		if(Main.smart){
			Map.perkIcon = Paintable.createFromResMan(tools_btn_png);
			
			if(Main.R_480x){
				
				// When R_480x is set, the R_480x block further down always replaces this array, so
				// only the SERVERS_POS assignment in this branch takes effect.
				TextDisplayer.MAP_POINTS = new int[][] {
						{ 40 , 101 , 59 , 143 , 110 , 171 , 97 , 105 , 115 , 50 } ,
						{ 65 , 134 , 117 , 159 , 135 , 74 , 188 , 150 , 211 , 46 } ,
						{ 204 , 72 , 168 , 159 , 110 , 121 , 58 , 75 , 45 , 136 } ,
						{ 200 , 111 , 179 , 167 , 132 , 130 , 76 , 118 , 33 , 75 } ,
						{ -100 , -100 } };
				// Five positions, one per row of MAP_POINTS. Each entry is larger than its
				// counterpart in the plain smart table below, e.g. {191, 46} against {152, 33}.
				TextDisplayer.SERVERS_POS = new int[][] { { 191 , 46 } , { 86 , 68 } , { 410 , 47 } , { 517 , 67 } , { 300 , 23 } };
				
			}else{
				
				// Five rows, as many as the maps array built below. Each of the first four rows
				// holds ten values, and the last row holds only -100, -100. When neither smart nor
				// R_480x is set, no code here assigns MAP_POINTS, so it keeps the value
				// TextDisplayer gave it.
				TextDisplayer.MAP_POINTS = new int[][] {
						{ 40 , 101 , 59 , 143 , 110 , 171 , 97 , 105 , 115 , 50 } ,
						{ 65 , 134 , 117 , 159 , 135 , 74 , 188 , 150 , 211 , 46 } ,
						{ 204 , 72 , 168 , 159 , 110 , 121 , 58 , 75 , 45 , 136 } ,
						{ 200 , 111 , 179 , 167 , 132 , 130 , 76 , 118 , 33 , 75 } ,
						{ -100 , -100 } };
				TextDisplayer.SERVERS_POS = new int[][] { { 152 , 33 } , { 73 , 50 } , { 318 , 33 } , { 398 , 50 } , { 235 , 15 } };
				
			}
			
		} else{
			
			// Any build without smart takes this branch, so the perk icon uses Button_perk_png. In
			// the big layout that index is 7.
			Map.perkIcon = Paintable.createFromResMan(Button_perk_png);
			// These positions are the smallest of the three SERVERS_POS tables, e.g. the fifth
			// entry is {108, 0} against {235, 15} for smart.
			TextDisplayer.SERVERS_POS = new int[][] { { 68 , 9 } , { 29 , 17 } , { 149 , 9 } , { 189 , 17 } , { 108 , 0 } };
			
		}
		
		// This test doesn't depend on smart, so any R_480x build gets tile size 50 and this
		// MAP_POINTS table, which replaces any table set above.
		if(Main.R_480x){
			Disp.TILE = 50;
			// Each value is about 1.27 times the matching value in the smart tables, e.g. 40
			// becomes 51, 101 becomes 128 and 143 becomes 182. The -100, -100 last row is kept
			// unscaled.
			TextDisplayer.MAP_POINTS = new int[][] {
					{ 51 , 128 , 75 , 182 , 140 , 216 , 122 , 132 , 144 , 63 } ,
					{ 83 , 171 , 148 , 202 , 171 , 94 , 238 , 191 , 267 , 59 } ,
					{ 259 , 92 , 213 , 201 , 138 , 153 , 74 , 95 , 58 , 172 } ,
					{ 253 , 139 , 226 , 212 , 167 , 164 , 96 , 148 , 43 , 95 } ,
					{ -100 , -100 } };
		}
		
		// The five images are fetched with the indices in force now, e.g. mapa_europa_png is 62 in
		// the smart and R_480x layouts. The order here, Europe, Russia, China, USA, then the last
		// image, sets the order of the maps array.
		TextDisplayer.maps = new Paintable[] {
				Paintable.createFromResMan(mapa_europa_png),
				Paintable.createFromResMan(mapa_russia_png),
				Paintable.createFromResMan(mapa_chiny_png),
				Paintable.createFromResMan(mapa_usa_png),
				Paintable.createFromResMan(ostatnia_misja_png) };
		
		// tutorial pages embed images by resource index after '$'
		if(Main.big){
			// The layout's number is concatenated into the string here, so a big build gets "$10"
			// for exit_png and a smart build gets "$30". The big variant differs only by a leading
			// newline.
			Text.texts_EN[2] = "\n#1[1/3] Goal of the Game:\n\n#0Your goal is to destroy all viruses in each level.\nAfter completing a mission go to  $"
					+ exit_png + "  in order to pass on to the next level.";
		} else {
			Text.texts_EN[2] = "#1[1/3] Goal of the Game:\n\n#0Your goal is to destroy all viruses in each level.\nAfter completing a mission go to  $"
					+ exit_png + "  in order to pass on to the next level.";
		}
		
		if(Main.big){
			// Two image indices are embedded, e.g. in the big layout TUTORIAL_STEROWANIE_png adds
			// "$230" and TUTORIAL_FIRE_png adds "$228". The number goes into the text as built
			// here and isn't refreshed if the fields change later.
			Text.texts_EN[3] = "\n#1[2/3] Navigation:\n\n#0Use navigation keys located at the bottom left corner $"
					+ TUTORIAL_STEROWANIE_png + "  to control main character.\n\nUse the button  $" + TUTORIAL_FIRE_png
					+ "   located at the bottom right corner to plant a bomb and select perks and weapons.";
		} else {
			Text.texts_EN[3] = "#1[2/3] Navigation:\n\n#0Use navigation keys located at the bottom left corner $"
					+ TUTORIAL_STEROWANIE_png + "  to control main character.\n\nUse the button  $" + TUTORIAL_FIRE_png
					+ "   located at the bottom right corner to plant a bomb and select perks and weapons.";
		}
		
		if(Main.big){
			// In the smart layout these embed "$239" and "$241". Like the other two English pages,
			// the big variant only prepends a newline.
			Text.texts_EN[4] = "\n#1[3/3] Weapon and Perks\n\n#0Press $" + TUTORIAL_BOMBA_png
					+ "   icon in order to gain access to available weaponry.\n\nPress $" + TUTORIAL_PERKI_png
					+ "  icon in order to gain access to available perks.";
		} else {
			Text.texts_EN[4] = "#1[3/3] Weapon and Perks\n\n#0Press $" + TUTORIAL_BOMBA_png
					+ "   icon in order to gain access to available weaponry.\n\nPress $" + TUTORIAL_PERKI_png
					+ "  icon in order to gain access to available perks.";
		}
		
		Text.texts_PL[2] = "#1Cel gry:\n#0Twoim zadaniem jest wyeliminowanie przeciwnik\u00f3w w poszczeg\u00f3lnych etapach gry.\nPo uko\u0144czonej pomy\u015blnie misji udaj si\u0119 do $"
				+ exit_png + "  by przej\u015b\u0107 do kolejnego etapu.";
		Text.texts_PL[3] = "#1Sterowanie\n#0Kursory w lewym dolnym rogu  $" + TUTORIAL_STEROWANIE_png
				+ "  s\u0142u\u017c\u0105 do sterowania bohaterem\nPrzycisk $" + TUTORIAL_FIRE_png
				+ "  s\u0142u\u017cy do podk\u0142adania bomb oraz aktywacji dost\u0119pnych w grze broni.";
		// Refers to the same two tutorial images as English page 3, so both languages show the
		// same pictures under any layout.
		Text.texts_PL[4] = "#1Bron i Perki\n#0Dotknij palcem ikony $" + TUTORIAL_BOMBA_png
				+ "  aby uzyska\u0107 dost\u0119p do posiadanych broni.\nDotknij palcem ikony $" + TUTORIAL_PERKI_png
				+ "  aby uzyskac dost\u0119p do posiadanych dodatk\u00f3w/perk\u00f3w";
	}
}
