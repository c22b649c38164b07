/*
 * Stores the game's user-facing strings as static arrays in two parallel language sets: English
 * tables ending in _EN and Polish tables ending in _PL. It also holds int constants that index the
 * main text table. The unsuffixed fields, such as texts, WEAPON_LONG_NAMES and MISSION_NAMES, have
 * no initializer and hold null until one of their language variants is assigned to them; getText
 * reads texts, so it can only be used after that assignment. Tables of one kind share positions
 * across languages and across each other, so a single weapon or perk index picks out its long
 * name, short name, parameter text and description together. The class also keeps one-row tables
 * of SMS numbers, codes and prices, the SKY_CASH cost tables, and the multi-hit labels with their
 * reward values.
 */
package com.velletra.sr;

/**
 * Every member is static, so the class works as a holder of shared tables, not as an object with
 * its own state. The int constants NEW_GAME through FAILED_TO_PAY_USER_CANCEL run without gaps
 * from 0 to 153, one per entry of texts_EN and texts_PL. A new constant must come with a new
 * string at that same position in both tables; otherwise getText throws whenever texts points at a
 * table that lacks it.
 */
public class Text {
	
	/**
	 * Holds the same two letters as the suffix of the Polish tables. Its value does not by itself
	 * change which table texts or the other unsuffixed fields refer to.
	 */
	static String LANG = "PL"; 
	
	// Indices into the texts arrays
	public  static final int	NEW_GAME	=	0,
								FREE_SERVERS_FROM_VIRUSES=1,
								TUTORIAL_OBJECTIVES=2,
								TUTORIAL_CONTROLS=3,
								TUTORIAL_WEAPONS= 4,
								BUY= 5,
								PAUSE = 6,
								WEAPON_SELECTION = 7,
								PERK_SELECTION = 8,
								TERMS_OF_SERVICE = 9 , 
								TERMS_OF_SERVICE_TEXT = 10 , 
								WRONG_PIN = 11 ,
								ERROR_DURING_CONNECTION_WITH_SERVER = 12 , 
								PAY_LIMIT_EXCEEDED=13 , 
								BAD_LOGIN_OR_PASSWORD= 14 , 
								CONNECTION_FAILED= 15,
								NOT_ENOUGH_MONEY= 16,
								ENTER_TEXT_FROM_IMAGE= 17,
								SKY_CASH_INFO= 18,
								ENTER_PHONE_NUMBER =  19,
								ENTER_PASSWORD =20,
								ENTER_PIN = 21 ,
								PIN = 22 , 
								SKYCASH = 23, 
								TOUCH_HINT_WEAPONS = 24,
								TOUCH_HINT_PERKS = 25,
								TOUCH_HINT_KEYBOARD = 26,
								DESCRIPTION = 27,
								LOADING = 28,
								TUTORIAL_TEXT = 29,
								REMOTE_KILL = 30,
								UNLOCK_REGISTER = 31,
								ATLANTIS_MACHINE = 32, 
								END_TEXT = 33, 
								SENDING = 34,
								SENDING_RECORD_SUCCESFUL = 35,
								MISSION_FINISHED = 36,
								MISSION  = 37,
								BOMBERGEDDON = 38, 
								GAME_REGISTRATION = 39,
								SMS_PAYMENT = 40,
								PAYPAL_PAYMENT =41,
								SENDING_RESULT = 42,
								WRONG_CODE = 43,
								GOOD_CODE = 44,
								YOUR_CODE_IS = 45,
								PAYPAL_INSTRUCTION = 46,
								ENTER_CODE = 47,
								SMS = 48 ,
								PAYPAL = 49,
								BEFORE_PAYMENT_UNLOCK_TEXT = 50,
								CHOOSE_PAYMENT_METHOD = 51,
								IF_YOU_RE_FROM = 52,
								YOU_CAN = 53, 
								ADD_CASH = 54,
								UNLOCK_GAME = 55,
								BY_SENDING_SMS_WHICH_COSTS = 56,
								CASH_WILL_BE_ADDED_INSTANTLY = 57,
								FILL_UP_ACCOUNT = 58, 
								CHANGE_COUNTRY = 59,
								ACCOUNT_INCREASED = 60,
								GAME_HAS_BEEN_UNLOCKED =61,
								KEYS =62,
								RULES =63,
								FOES =64,
								SHOP_BIG =65,
								HELP_KEYS = 66,
								HELP_RULES =67,
								HELP_SHOP =68,
								HELP_FOES =69,
								GAME_INTRODUCTION = 70,
								PRICE = 71,
								LOST =72,
								AUTOSAVE = 73,
								YOUVE_FINISHED_LEVEL_IN = 74,
								FOR_LEVEL_WAS_TIME = 75,
								BONUS_FOR_TIME = 76,
								SAVE_GAME = 77,
								LOAD_GAME = 78, 
								SEND_RESULT = 79, 
								YOUVE_LOST_HALF_OF_LIFE =80,
								ADDITIONAL_LIFE =81,
								NEW_ENEMIES =82,
								SUPRISE = 83, 
								FINAL_TEXT = 84,
								GRATULATIONS = 85,
								YOU_SAVED_PLANET = 86,
								WEAPON_UNAVIABLE = 87, 
								PERK_UNAVIABLE = 88,
								ADD_TO_ACCOUNT = 89,
								SHOP = 90, 
								YOUR_CASH = 91,  
								BASIC_WEAPON = 92, 
								ADVANCED_WEAPON = 93, 
								DEFENCE = 94, 
								ADDONS = 95,
								SEC = 96,
								MIN = 97, 
								SENDING_RECORD_HAS_FAILED = 98,
								GRATULATIONS_NOTIFY_WIN = 99,
								YOUR_TIME_IS = 100,
								UNLOCKED = 101,
								SEND_RESULT_TEXT = 102, 
								I_ACCEPT_TERMS = 103,
								NICK = 104,
								EMAIL = 105,
								UNLOCK = 106,
								REFER_TEXT = 107,
								SMS_SEND = 108,
								SMS_FAILED = 109,
								SEND_SMS = 110,
								SEND = 111,
								REFER_A_FRIEND_TEXT1 = 112,
								REFER_A_FRIEND_TEXT2 = 113,
								OK = 114, 
								CANCEL = 115,
								PAUSE_MENU = 116,
								BEST_TIME = 117,
								BEST_CASH = 118,
								SECONDS = 119, 
								PLAY = 120,
								SKIRMISH = 121,
								NOT_PLAYED = 122,
								BACK = 123,
								NEXT = 124,
								PRESENTS = 125, 
								DO_YOU_WANT_SOUND = 126, 
								YES = 127,
								NO = 128,
								REGISTER = 129,
								SEND_TO_A_FRIEND = 130,
								OPTIONS = 131,
								NO_ADS_VERSION = 132, 
								HELP_AND_ABOUT = 133,
								EXIT = 134,
								ON = 135,
								OFF =136,
								MUSIC = 137,
								VIBRA = 138, 
								CONTINUE = 139,
								LEVEL = 140, 
								EPISODE =141,
								EPISODE1 = 142, 
								EPISODE2 = 143, 
								EPISODE3 = 144,
								EPISODE4 = 145, 
								EPISODE5 = 146, 
								COMPANY_TEXT = 147,
								HELP_TEXT = 148,
								START_NEW_GAME = 149,
								UPGRADE_TO_PREMIUM = 150, 
								UPGRADE_TEXT = 151, 
								FAILED_TO_PAY_INTERNAL = 152,
								FAILED_TO_PAY_USER_CANCEL = 153
								;
	
	
	/**
	 * Three int values in a fixed order, the same length as KILL_TEXTS, so an index from 0 to 2 is
	 * valid in both arrays. final only fixes the array reference; the elements can still be
	 * overwritten through this public field.
	 */
	public static final  int[] MULTI_KILL_REWARD = new int[]{30,100,200};
	
	/**
	 * Selected weapon long-name table, null until it is given WEAPON_LONG_NAMES_EN or
	 * WEAPON_LONG_NAMES_PL. Both of those hold 11 names, so weapon indexes 0 to 10 work with
	 * either.
	 */
	static String[] WEAPON_LONG_NAMES;
	
	/**
	 * Selected weapon short-name table, filled the same way from WEAPON_SHORT_NAMES_EN or
	 * WEAPON_SHORT_NAMES_PL. Both have 11 entries in the same order as the long names, so index 5
	 * is the detonator bomb with range +1 in each.
	 */
	static String[] WEAPON_SHORT_NAMES;
	
	/**
	 * Selected weapon parameter text, taken from WEAPON_PARAMS_EN or WEAPON_PARAMS_PL. Every line
	 * of every entry ends in a newline, including the last line of the entry.
	 */
	static String[] WEAPON_PARAMS;
	
	/**
	 * Selected perk long names; the EN and PL variants each have 16 entries, covering perk indexes
	 * 0 to 15.
	 */
	static String[] PERK_LONG_NAMES;
	/**
	 * Selected perk short names, 16 per language, in the same order as the long names, so index 13
	 * is Teleport in all four perk name tables.
	 */
	static String[] PERK_SHORT_NAMES;
	/**
	 * Selected perk parameter text, 16 per language. Indexes 13 and 14 hold empty strings in both
	 * languages, so reading them yields no text for those two perks.
	 */
	static String[] PERK_PARAMS;
	/**
	 * Selected weapon descriptions. WEAPONS_DESC_EN and WEAPONS_DESC_PL each hold 11 entries, one
	 * per weapon index, and several entries are built by joining two or three literals with +.
	 */
	static String[] WEAPONS_DESC;
	/**
	 * Selected perk descriptions, 16 per language, aligned with the perk name tables by index.
	 */
	static String[] PERKS_DESC;
	/**
	 * Selected mission tables, indexed first by row, then by column. Both language variants are
	 * jagged: rows 0 to 3 have six columns and row 4 has one. So MISSION_NAMES[4][1] throws
	 * ArrayIndexOutOfBoundsException, while MISSION_NAMES[3][4] is valid.
	 */
	static  String[][] MISSION_INTRODUCTION, MISSION_NAMES;
	
	/**
	 * Returns the string at position id of whichever table texts currently refers to. There is no
	 * range check, so a negative id or one past the end throws ArrayIndexOutOfBoundsException, and
	 * a null texts throws NullPointerException. texts_EN and texts_PL cover ids 0 to 153 with 154
	 * entries each.
	 */
	public static final String getText(int id){
		// The constants above are the ids callers pass. getText(OK) reads index 114, which is "OK"
		// in both tables. getText(CANCEL) reads index 115 and returns Cancel or Anuluj, depending
		// on which table texts was last given.
		return texts[id];
	};
	
	
	
	/**
	 * Three elements; Java allows the trailing comma after the last one, and it does not create a
	 * fourth.
	 */
	static String[] COUNTRIES = new String[]{"","","",};
	
	
	/**
	 * Main text table. It starts as null because it has no initializer, and it must be pointed at
	 * texts_EN or texts_PL before any lookup. Both candidates are static arrays built once, so
	 * swapping this reference changes the language of every later getText call without copying
	 * strings.
	 */
	static String[] texts;
	
	/**
	 * English main table, indexed by the constants above. Positions with no English wording hold
	 * "-" or "", which keeps each later entry at its constant's index. Removing such a placeholder
	 * would shift everything after it, so OK at 114 and every later lookup would return the wrong
	 * string. Several entries embed an RH field after a '$' and use sequences such as '#1' and
	 * '#0'; this class stores them as plain characters and does not interpret them. The
	 * concatenation with RH fields runs once, when the array is built during class initialization.
	 */
	static String[] texts_EN = new String[]{ 
			"New game",
			"Remove viruses from World Servers",  //1
			"#1Your goal:\n#0Your goal is to destroy all viruses in each level.\nAfter completing a mission go to  $"+RH.exit_png+"  in order to pass on to the next level.", //2
			"#1Use navigation keys located at the bottom left corner $"+RH.TUTORIAL_STEROWANIE_png+" to control main character\n Use the button $"+RH.TUTORIAL_FIRE_png+" located at the bottom left corner to plant a bomb.", //3
			"#1Weapons and Perks\n#0Press $"+RH.TUTORIAL_BOMBA_png+" icon in order to gain access to available weaponry.\nPress $"+RH.TUTORIAL_PERKI_png+" icon in order to gain access to available perks.", //4
			"Topup", //5
			"Pause", //6
			"Weapon select", // 7
			"Perks" , 				// 8
			"-", // 9
			"-",   // 10
			"-", 	 // 11
			"-",	  // 12
			"-",	 // 13	
			"-", 	 // 14
			"-",	 // 15
			"-",	 //  16
			"-",	 // 17
			"-",	// 18
			"-",	// 19	
			"-" ,// 20 
			"-",	 // 21
			"-",	// 22
			"-" , // 23
			"Press here to select weapon", //24	
			"Press here to select perks", //25		
			"Press here to enable keyboard", //26
			"Info", // 27
			"Loading", // 28
			"Press * to select weapon\nPress # to select perks\n As the game progresses, you will uncover new weapons and perks. In the shop you will find all detail information about available inventory ", //29
			"Remote hit!", //30
			"Register", //31
			"World Servers",// 32
			"You have completed free missions. Please register to continue.", // 33
			"Purchase proceeding .",	// 34
			"Results sent succesfully", // 35
			"Great! Mission completed!", // 36
			"Mission", // 37
			"SUPER ROBOT",  // 38
			"Register game", // 39
			"Payment", // 40
			"Paypal payment" , // 41
			"Sending results", // 42
			"Wrong code", // 43
			"Congratulations! Game is now unlocked" , //44
			"Your code is:", // 45
			"Use the code to make payment through Paypal on website game.example. You will receive on your e-mail the return code, which enter below:" , // 46
			"Enter the code below:", // 47
			"SMS", // 48
			"Paypal", // 49
			"To get an access to the next missions (first three are free), you have to register by making a payment.", // 50
			"Choose your payment method", // 51
			"-", // 52
			"you can", // 53
			"credit your account", //  54
			"unlock game",  // 55
			"by sending SMS, which costs", // 56
			"-" , // 57
			"Add more Cash", // 58   
			"Change country", // 59
			"Additional cash has been added to you account. Have fun! :)" , // 60
			"Game is now upgraded. You have additional cash and no ads !  Have fun! :)", // 61
			"CONTROLS",  // 62
			"RULES", 	 // 63
			"ENEMIES", 	 // 64
			"SHOP", 		 // 65
			"Joystick located at the bottom left corner are used to navigate the main character.\nPress  Fire button to plant a bomb or to activate weaponry available in the game:\n\n", // 66
			"Your goal is to destroy all viruses in order to pass on to the next mission.\nTo defeat the enemies you have to use weapons and perks. The advanced equipment and more destructive weapons you can buy in the shop.\nWith each mission your opponents will be more challenging. On the playing field you will be able to find additional bonuses that will help you fight the enemy.\nRemember - everything is in your hands now!", // 67
			"In the shop you can buy some extra weapons and super perks that will help you save the World from virus infection. You can buy stuff in four categories sections: Basic Weapon, Advanced Weapon, Protection and Accessories.", // 68
			"You will have to fight hard battles against computer viruses to save the World. Beware of the infection which lurks everywhere and have various skills. Low class viruses  are least dangerous as they have no intelligence and move chaotically. Pay particular attention to hostile predatory viruses who are capable of laying their own bombs and avoiding yours. Prepare your arsenal properly and carefully before battles with viruses Boss, who you will fight against at the end of each episode.", // 69
			"You set out on a mission with the aim to remove hostile computer viruses from all four World Servers. The World Order is in your hands now! ", // 70
			"Price", // 71
			"You lost. Do you want to try again?",  //72
			"Autosave", // 73
			"You completed the mission in ",  // 74
			"Completion time for this mission is: ", // 75
			"Speed bonus: ", // 76
			"Save Game", //77
			"Load Game", // 78
			"Submit results", // 79
			"You have lost half your health!", // 80
			"Extra health!", // 81
			"New enemies!", // 82
			"Surprise ...!", // 83
			"Victory!", // 84
			"Contgratulations!", // 85
			"You've saved the planet!", // 86
			"Not available yet", // 87
			"Not available yet", // 88
			"Add more Cash", // 89
			"Shop",  // 90
			"YOUR CASH" ,  // 91
			"Basic weapon",  //92
			"Advanced weapon",  // 93
			"Protection" ,  // 94
			"Accessories" ,  // 95
			"sec.",  // 96
			"min.", // 97
			"Failed to send results...", // 98
			"Congratulations! You have defeated all enemies and opened the gates to the next level. Pass through them...", // 99
			"Your time:", //100
			"You've unlocked:", //101
			"-",//102
			"-",//103
			"-",//104
			"-",//105
			"You've unlocked:",//106
			"-",//107
			"The message has been sent successfully!",//108
			"Failed to send message...",//109
			"Topup",//110
			"Send",//111
			"-",//112
			"-",//113
			"OK", // 114
			"Cancel", // 115
			"Pause menu", //116
			"Best time", //117
			"Most of money", //118
			"seconds", // 119
			"Play", // 120
			"Skirmish",  // 121 
			"-",  // 122
			"Back", // 123
			"Continue", // 124
			"Pixel Forge\n presents", // 125
			"Sound on?", // 126, 
			"Yes", // 127
			"No", // 128
			"Registration",  // 129
			"-", // 130
			"Options",  // 131
			"Upgrade",  // 132
			"Help & About",  // 133
			"Exit", // 134
			"on", // 135
			"off", // 136
			"Music", // 137
			"Vibrations", // 138
			"continue",  // 139
			"Mission", // 140
			"SERVER", // 141
			"Europe", // 142
			"Russia", // 143
			"China", // 144
			"USA", // 145
			"Final", // 146
			"\n\nPixel Forge (c) 2012 Version 1.0\n" +
			"All Rights Reserved \n\n Production:\nPixel Forge Studio\nwww.studio.example", // 147
			"", // 148
			"Start", // 149
			"Upgrade",
			"#1Game upgrade\n\n#0You will get:\n\n#1Additional 500 KB of Cash\n" +
			"for weapon and perks!\n\nNO ADS FOREVER !", 		 // 151
			"#1Purchase problem :/\n\n#0Purchase cancelled due to internal errors.\n\n#1support@studio.example", // 152
			"#1Purchase problem :/\n\n#0Purchase canceled by user.\n\n#1support@studio.example" // 153
			
			};
	
	/**
	 * English weapon long names, 11 entries, index-aligned with WEAPON_SHORT_NAMES_EN,
	 * WEAPON_PARAMS_EN and WEAPONS_DESC_EN. The trailing comma after the last name does not add an
	 * element.
	 */
	static String[] WEAPON_LONG_NAMES_EN = new String[]{
				"Regular bomb",
				"Bomb with range +1",
				"Bomb with range +2",
				"Bomb with range +3",
				"EMP Bomb",
				"Bomb with detonator (range +1)",
				"Bomb with detonator (range +2)",
				"Bomb with detonator (range +3)",
				"Plasma",
				"Guided bomb",
				"Nuke",
				};
		
		/**
		 * English short weapon names for the same 11 indexes. For example, index 6 pairs the long
		 * name Bomb with detonator (range +2) with Detonation +2.
		 */
		static String[] WEAPON_SHORT_NAMES_EN = new String[]{
			"Regular bomb",
			"Bomb +1",
			"Bomb +2",
			"Bomb +3",
			"EMP Bomb",
			"Detonation +1",
			"Detonation +2",
			"Detonation +3",
			"Plasma",
			"Guided bomb",
			"Nuke",
			};
		/**
		 * English parameter text for each of the 11 weapons, with two newline-terminated lines per
		 * entry, except index 8, which is the only entry with a third line.
		 */
		static String[] WEAPON_PARAMS_EN = new String[]{
			"Striking distance: 1\nFire power: 20\n",
			"Striking distance: 2\nFire power: 30\n",
			"Striking distance: 3\nFire power: 40\n",
			"Striking distance: 4\nFire power: 50\n",
			"Striking distance: unlimited\nFire power: 125 HP\n",
			"Striking distance: 2\nFire power: 30\n",
			"Striking distance: 3\nFire power: 40\n",
			"Striking distance: 4\nFire power: 50\n",
			"Striking distance: 2\nFire power: 50 HP / sek.\nRun Time: 5 seconds\n",
			"Striking distance: 3\nFire power: 50 HP\n",
			
			"Striking distance: 4\nFire power: 75 HP\n",
			};
		
		/**
		 * English perk short names, 16 entries. Here they match PERK_LONG_NAMES_EN entry for
		 * entry, while the Polish short and long tables differ in wording.
		 */
		static String[] PERK_SHORT_NAMES_EN = new String[]{
			"Shield",
			"Mega shield",
			"Skates 40 sec.",
			"Skates 90 sec.",
			"Aid Kit",
			"Mega Aid Kit",
			"Protection Field",
			"Electric Trap",
			"Electric Web",
			"Robot",
			"Mega robot",
			"2 bombs",
			"3 bombs",
			"Teleport",
			"Bumper",
			"Unlimited bombs",
			};
		
		/**
		 * English perk long names in the 16-slot order used by every perk table, so index 15 is
		 * the unlimited-bombs perk in the names, parameters and descriptions of both languages.
		 */
		static String[] PERK_LONG_NAMES_EN = new String[]{
				"Shield",
				"Mega shield",
				"Skates 40 sec.",
				"Skates 90 sec.",
				"Aid Kit",
				"Mega Aid Kit",
				"Protection Field",
				"Electric Trap",
				"Electric Web",
				"Robot",
				"Mega robot",
				"2 bombs",
				"3 bombs",
				"Teleport",
				"Bumper",
				"Unlimited bombs",
				};
		/**
		 * English perk parameter lines, one per perk index. Indexes 13 and 14 are empty strings,
		 * and indexes 11, 12 and 15 share the same text.
		 */
		static String[] PERK_PARAMS_EN = new String[]{
					"Fire power: 40 HP\n",
					"Fire power: 100 HP\n",
					"Run time: 40 seconds\n",
					"Run time: 90 seconds\n",
					"Fire power: 40 HP\n",
					"Fire power: 100 HP\n",
					"Run time: 30 secondsd\n",
					"Run time: 5 seconds\n",
					"Run time: 4 seconds\n",
					"Fire power: 50 HP\n",
					"Fire power: 100 HP\n",
					"Run time: playing time\n",
					"Run time: playing time\n",
					"",
					"",
					"Run time: playing time\n",
				};
		
		
		/**
		 * English weapon descriptions, 11 entries in weapon index order. The trailing comma and
		 * the blank line before the closing brace add no elements, so the count stays at 11.
		 */
		static String[] WEAPONS_DESC_EN = new String[]{ 
			"Regular bombs is your basic weapon. Weapon is idea for clashes with less demanding opponents. " +
			"For an infinite number of regular bombs during the gameplay buy a unlimited regular bombs..",
			"Regular bomb with range +1 is your basic weapon with a range increased by 1 field.",
			"Regular bomb with range +2 is your basic weapon with a range increased by 2 fields. This weapon is very useful during a fight against more demanding opponents.",
			"Regular bomb with range +3 is your basic weapon with a range increased by 3 fields. This weapon is very useful during a fight against more demanding opponents.",
			"Technologically advanced weapon with an unlimited range and an enormous firepower. " +
			"It allows you to stand up to the most dangerous opponents." ,
			"Bomb with detonator (range +1) is a bomb which explosion is triggered by a detonator, " +
			"with a range increased by 1 field. This weapon is ideal for laying traps for your enemies.",
			"Bomb with detonator (range +2) is a bomb which explosion is triggered by a detonator, " +
			"with a range increased by 2 fields. This weapon is ideal for laying traps for your enemies.",
			"Bomb with detonator (range +3) is a bomb which explosion is triggered by a detonator, " +
			"with a range increased by 3 fields. This weapon is ideal for laying traps for your enemies." ,
			"Plasma is a weapon which makes almost all of your opponents trembling with fear. " +
			"After a detonation, it spills out a plasma, which destroys everething on its way. Remember that this weapon affects you as well." ,
			"Guided bomb is a very effective and precise weapon. " +
			"Using the foresight, indicate the area you want to destroy and then detonate the bomb. " +
			"The area will be completely damaged and nobody within bomb's range will survive." ,
			"Nuke is a extremally dangerous and destructive weapon. "  +
			"Using the foresight, indicate the area, which will be bombarded with a hail of deadly bombs. " +
			"Nobody in the death area will survive.",
			
			};
		
		/**
		 * English perk descriptions, 16 entries aligned with the perk name tables. Index 6, the
		 * protection field, is the one entry joined from two literals.
		 */
		static String[] PERKS_DESC_EN  = new String[]{
				"Shield adds extra points to your endurance. It is very useful during a fight against more demanding opponents.",
				"Mega shield adds extra points to your endurance. It is very useful during fight wit more demanding opponents.",
				"Speed (40 sec.) allows you to move very quickly within 40 seconds. They give you a chance to catch your enemies faster or to get out of trouble.",
				"Speed (90 sec.) allows you to move very quickly within 90 seconds. They give you a chance to catch your enemies faster or to get out of trouble.",
				"Aid Kit regenerates your strength.",
				"Mega Aid Kit regenerates your strength.",
				"Protection field provides you a complete protection. " +
				"You don't lose health points and you are resistant to destructive affection of bombs.",
				"Electric trap is a very effective trap that stops your enemies",
				"Electric Web is a very effective trap that stops your enemies.",
				"Robot is your ally. He protects you and attacks your enemies.",
				"Mega Robot is your ally. He protects you and attacks your enemies.",
				"This perk gives you an ability to lay 2 bombs in a row, which makes the firepower of your arsenal significantly stronger.",
				"This perk gives you an ability to lay 3 bombs in a row, which makes the firepower of your arsenal significantly stronger.",
				"Teleport allows you to move to another place of the gamescreen. Thanks to it you can escape into a safer place and reorganize forces.",
				"Bumper is a very useful perk. It allows you to push away a bomb that threatens your life at the moment!",
				"This is a feature which gives you an unlimited access to regular bombs.",
				};
		
		
		/**
		 * English mission introductions by row and column. Rows 0 to 3 hold six empty strings each
		 * and row 4 holds one text, so [4][0] is the only non-empty cell.
		 */
		static String[][] MISSION_INTRODUCTION_EN = new String[][]{
			{"","","","","",""},
			{"","","","","",""},
			{"","","","","",""},
			{"","","","","",""},
			{"This is the end of your journey. You have to fight your last battle to save the world servers. Prepare for the battle with the most hazardous viruses!"},
		};
		
		/**
		 * English mission names, with the same jagged shape as MISSION_INTRODUCTION_EN. Rows 0 to
		 * 3 list five names followed by an empty sixth cell, and row 4 holds just Final.
		 */
		static String[][] MISSION_NAMES_EN = new String[][]{
			{"London","Paris","Rome","Hamburg","Oslo",""},
			{"Moscow","Samara","Vorkuta","Novosibirsk","Norilsk",""},
			{"Shanghai","Beijing","Guangdong","Tianjin ","Hubei",""},
			{"New York","Miami","Memphis ","Denver","Seattle",""},
			{"Final"},
		};
		
		
	
		
		
	// Polish texts
		
		static String[] texts_PL = new String[]{ 
			"Nowa gra",
			"Uwolnij serwery od wirusów!",  //1
			"#1Cel gry:\n#0Twoim zadaniem jest wyeliminowanie przeciwników w poszczególnych etapach gry.\nPo " +
			"ukończonej pomyślnie misji udaj się do $"+RH.exit_png+"  by przejść do kolejnego etapu.", //2
			
			"#1Sterowanie\n#0Kursory w lewym dolnym rogu $"+RH.TUTORIAL_STEROWANIE_png+"" +
			"  służą do sterowania bohaterem\n" +
			"Przycisk $"+RH.TUTORIAL_FIRE_png+"" +
			"  służy do podkładania bomb oraz aktywacji dostępnych w grze broni.", //3
			
			"#1Bronie i Perki\n#0Dotknij palcem ikony $"+RH.TUTORIAL_BOMBA_png+"" +
			"  aby uzyskać dostęp do posiadanych broni.\n" +
			"Dotknij palcem ikony $"+RH.TUTORIAL_PERKI_png+"" +
			"  aby uzyskać dostęp do posiadanych dodatków/perków", //4
			"Doładuj", //5
			"Pauza", //6
			"Wybór brońi", // 7
			"Perki i dopalacze" , 				// 8
			"Regulamin", // 9
			"Korzystanie z gry Bombergeddon oznacza akcpetacje regulaminu dostepnego na stronie gra.example",   // 10
			"Podano nieprawidlowy PIN", 	 // 11
			"Nie udało się dokonac platnosci, spróbuj jeszcze raz.",	  // 12 
			"Przekroczono limit platnosci",	 // 13	
			"Podano nieprawidlowy numer lub haslo", 	 // 14
			"Nie udało działania nawiazac polaczenia z serwerem",	 // 15
			"Brak srodków na koncie",	 //  16
			"Podaj tekst z obrazka:",	 // 17
			"Platnosc zostanie pobrana z konta SkyCash",	// 18
			"Podaj numer telefonu:",	// 19	
			"Podaj haslo:" ,// 20 
			"Podaj PIN:",	 // 21
			"PIN",	// 22
			"SkyCash*" , // 23
			"Kliknij tutaj, aby wybrać broń", //24	
			"Kliknij tutaj, aby wybrać perka", //25		
			"Kliknij tutaj, aby otworzyć klawiaturkę", //26
			"Opis", // 27
			"Wczytywanie", // 28
			"Aby wybrać broń wciśnij *\nAby wybrać perka wciśnij ##\n" +
			" W miarę postępu gry, będziesz odkrywał nowe bronie oraz perki. " +
			"Szczegółowe informacje na temat dostępnego arsenału  znajdziesz w " +
			"sklepie.", //29
			"Remote hit!", //30
			"Rejestruj", //31
			"Serwery Świata",// 32
			"Ukończyłeś darmowy etap gry. Aby kontynuować zarejestruj grę, zyskaj dostęp " +
			"do kolejnych 23 misji oraz dodatkowy bonusów", // 33
			"Wysyłanie",	// 34
			"Wysyłanie wyniku powiodło się", // 35
			"Gratulacje! Przeszedłeś misję.", // 36
			"Misja", // 37
			"Inwazja Wirusów",  // 38
			"Rejestracja gry", // 39
			"Płatność SMS", // 40
			"Płatność Paypal" , // 41
			"Wysyłanie wyniku", // 42
			"Błędny kod", // 43
			"Gratuluję! Gra została odblokowana." , //44
			"Twój kod to:", // 45
			"Użyj kodu dokonujac platnosci Paypal na stronie gra.example. " +
			"Otrzymasz na Twój e-mail kod zwrotny, który wpisz ponizej:" , // 46
			"Wpisz kod ponizej:", // 47
			"SMS", // 48
			"Paypal", // 49
			"Aby uzyskać dostęp do wszystkich misji (pierwsze dwie są za darmo) oraz dodatkowy bonus $300 musisz zarejestrować grę dokonując płatności.", // 50
			"Wybierz metodę płatności.", // 51
			"", // 52
			"Możesz" , // 53
			"doładować konto na", //  54
			"odblokować grę",  // 55
			"wysyłajac SMS'a, który kosztuje", // 56
			"" , // 57
			"Doładuj konto", // 58   
			"Zmień kraj", // 59
			"Stan Twojego konta został zwiększony. Baw się dobrze!" , // 60
			"Gra została odblokowana", // 61
			"STEROWANIE",  // 62
			"ZASADY", 	 // 63
			"PRZECIWNICY", 	 // 64
			"SKLEP", 		 // 65
			"Do poruszania się używaj joystika w lewym dolnym rogu ekranu.\n" +
			"Podkładaj bomby używając przycisku Fire w prawym dolnym rogu.\n" +
			"Inne przyciski:\n\n", // 66
			
			"Twoim zadaniem jest zniszczenie wszystkich wirusów na planszy w " +
			"celu prześcia do kolejnej misji.\nAby pokonać wirusy musisz używać " +
			"broni oraz perków. Bardziej zaawansowany ekwipunek oraz niszczycielską " +
			"broń możesz zakupić w sklepie.\nZ każdą misją przeciwnicy będą " +
			"bardziej wymagający. Na polu gry będziesz mógł znaleźć dodatkowe " +
			"bonusy, które pomogą Ci stoczyć walkę z wrogiem.\nPamiętaj, że teraz " +
			"wszystko jest w Twoich rękach!", // 67
			
			"W sklepie możesz dokupić super broń oraz wypasione perki, które " +
			"pomogą ocalić Świat przed komputerowymi wirusami. Zakupy możesz zrobić " +
			"w czterech działach: Broń podstawowa, Broń zaawansowana, Ochrona oraz " +
			"Dodatki.", // 68
			
			"Aby ocalić Świat przed wirusami stoczysz ciężkie boje z wrogami. Groźne " +
			"wirusy czają się wszędzie i posiadają różne umiejętności. Najłatwiejsze " +
			"są mini-wirusy, nie posiadają inteligencji i poruszają się chaotycznie. " +
			"Uważaj na inteligentne wirusy, które podkładają bomby i unikają Twoich bomb. " +
			"Porządnie przygotuj swój arsenał przed walką z niezwykle groźnym wirusem " +
			"bossem na końcu gry.", // 69
			"Wyruszasz z misją majacą na celu oczyszczenie czterech Serwerów Świata " +
			"z groźnych i niebezpiecznych wirusów. Tylko Ty możesz uchronić świat przed " +
			"zagładą!", // 70
			"Cena", // 71
			"Przegraleś. Czy chcesz spróbować ponownie?",  //72
			"Autozapis", // 73
			"Przeszedłeś planszę w ",  // 74
			"Czas przejścia planszy to: ", // 75
			"Bonus za szybkość: ", // 76
			"Zapisz grę", //77
			"Wczytaj grę", // 78
			"Wyślij wynik", // 79
			"Utraciłeś połowę zdrowia!", // 80
			"Dodatkowe zdrowie!", // 81
			"Nowi wrogowie!", // 82
			"Niespodzianka...!", // 83
			"Zwycięstwo!", // 84
			"Gratulacje!", // 85
			"Uratowałeś Świat!", // 86
			"Niedostępne", // 87
			"Niedostępne", // 88
			"Doładuj konto na", // 89
			"Sklep",  // 90
			"Twoje konto" ,  // 91
			"Broń podstawowa",  //92
			"Broń zaawansowana",  // 93
			"Ochrona" ,  // 94
			"Dodatki" ,  // 95
			"sek.",  // 96
			"min.", // 97
			"Wysyłanie wyniku się nie piowiodło...", // 98
			"Gratulacje! Pokonałeś wrogów i otworzyłes wrota do następnej misji. Przejdź przez nie.", // 99
			"Twój czas:", //100
			"Odblokowałeś:", //101
			"Aby wysłać czas na tablice wyników musisz podac swój nick i email oraz zaakceptowac regulamin.\n\nTablice wyników oraz Regulamin znajdziesz na stronie gra.example",//102
			"Akceptuje regulamin",//103
			"Nick:",//104
			"E-mail:",//105
			"Odblokowałeś:",//106
			"Pobierz grę BOMBERGEDDON: http://m.gra.example",//107
			"Wiadomość została wysłana pomyślnie!",//108
			"Nie udało się wysłać wiadomości...",//109
			"Wyślij SMS",//110
			"Wyślij",//111
			"Spodobal Ci się Bombergeddon? Wyślij go znajomenu!",//112
			"Wpisz numer znajomego.\nKoszt jak za jednego SMSa.",//113
			"OK", // 114
			"Anuluj", // 115
			"Menu pauzy", //116
			"Najlepszy czas", //117
			"Najwięcej kasy", //118
			"sekund", // 119
			"Graj", // 120
			"Skirmish",  // 121 
			"Jeszcze nie grałeś w tą misję",  // 122
			"Powrót", // 123
			"Dalej...", // 124
			"Pixel Forge\nprezentuje", // 125
			"Włączyć dzwięk?", // 126, 
			"Tak", // 127
			"Nie", // 128
			"Rejestracja",  // 129
			"Wyślij znajomemu", // 130
			"Opcje",  // 131
			"O grze",  // 132
			"Pomoc",  // 133
			"Wyjście", // 134
			"wł.", // 135
			"wył.", // 136
			"Muzyka", // 137
			"Wibracje", // 138
			"kontynuuj",  // 139
			"Misja", // 140
			"SERWER", // 141
			"Europa", // 142
			"Rosja", // 143
			"Chiny", // 144
			"USA", // 145
			"Final", // 146
			
			
			"Pixel Forge (c) 2011 Wersja 1.0\n" +

			"All Rights Reserved \n\n Produkcja:\nPixel Forge\n" +
			"studio.example", // 147
			
			"", // 148
			"Start", // 149
			"Ulepszenie",
			"#1Ulepszenie gry\n\n#0Otrzymasz:\n\n#1Dodatkowe 500 KB gotówki\n" +
			"na bronie i perki!\n\nBEZ REKLAM NA ZAWSZE !", // 151
			"#1Problem z zakupem :/\n\n#0Zakup anulowany z powodu błędu wewnętrznego.\n\n#1support@studio.example", // 152
			"#1Problem z zakupem :/\n\n#0Zakup anulowany przez użytkownika.\n\n#1support@studio.example" // 153
			};

		
		
		
		
		/**
		 * Polish weapon long names, 11 entries in the same slot order as WEAPON_LONG_NAMES_EN, so
		 * switching WEAPON_LONG_NAMES between the two keeps each index on the same slot. Index 10
		 * here is Grad bomb, where the English table has Nuke.
		 */
		static String[] WEAPON_LONG_NAMES_PL = new String[]{
				"Bomba podstawowa",
				"Bomba o polu rażenia +1",
				"Bomba o polu rażenia +2",
				"Bomba o polu rażenia +3",
				"Bomba EMP",
				"Bomba z detonatorem (rażenie +1)",
				"Bomba z detonatorem (rażenie +2)",
				"Bomba z detonatorem (rażenie +3)",
				"Plazma",
				"Bomba naprowadzana",
				"Grad bomb"
				};
		
		/**
		 * Polish short weapon names, 11 entries. Unlike the English table, index 0 shortens the
		 * long name to Bomba.
		 */
		static String[] WEAPON_SHORT_NAMES_PL = new String[]{
			"Bomba",
			"Bomba +1",
			"Bomba +2",
			"Bomba +3",
			"Bomba EMP",
			"Detonacja +1",
			"Detonacja +2",
			"Detonacja +3",
			"Plazma"	,
			"Naprowadzanie",
			"Grad bomb"

			};
		/**
		 * Polish weapon parameters. The numbers match WEAPON_PARAMS_EN at every index, so index 4
		 * gives an unlimited field with 125 HP in either language, and index 8 is again the only
		 * three-line entry.
		 */
		static String[] WEAPON_PARAMS_PL = new String[]{
			"Pole działania: 1\nSiła: 20 HP\n",
			"Pole działania: 2\nSiła: 30 HP\n",
			"Pole działania: 3\nSiła: 40 HP\n",
			"Pole działania: 4\nSiła: 50 HP\n",
			"Pole działania: nieograniczone\nSiła: 125 HP\n",
			"Pole działania: 2\nSiła: 30 HP\n",
			"Pole działania: 3\nSiła: 40 HP\n",
			"Pole działania: 4\nSiła: 50 HP\n",
			"Pole działania: 2\nSiła: 50 HP / sek.\nCzas działania: 5 sekund\n",
			"Pole działania: 3\nSiła: 50 HP\n",
			
			"Pole działania: 4\nSiła: 75 HP\n",
			};
		
		/**
		 * Polish perk short names, 16 entries in perk index order.
		 */
		static String[] PERK_SHORT_NAMES_PL = new String[]{
			"Wzmocnienie",
			"Mega Wzmocnienie",
			"Szybkość 40 sek.",
			"Szybkość 90 sek.",
			"Apteczka",
			"Mega Apteczka",
			"Pole siłowe",
			"Pułapka",
			"Siatka",
			"Robocik",
			"Mega robocik",
			"2 bomby",
			"3 bomby",
			"Teleport",
			"Odpychacz",
			"Nieskończone bomby",
			};
		
		/**
		 * Polish perk long names. They use the same 16 slots as PERK_SHORT_NAMES_PL but different
		 * wording at several indexes; for example, index 0 is Zbroja here and Wzmocnienie in the
		 * short table.
		 */
		static String[] PERK_LONG_NAMES_PL = new String[]{
				"Zbroja",
				"Mega zbroja",
				"Speed 40 sek.",
				"Speed 90 sek.",
				"Apteczka",
				"Mega Apteczka",
				"Pole siłowe",
				"Elektro - pułapka",
				"Elektro - siatka",
				"Robocik",
				"Mega robocik",
				"2 bomby pod rząd",
				"3 bomby pod rząd",
				"Teleport",
				"Odpychacz",
				"Nieskończona ilość bomb",
				};
		/**
		 * Polish perk parameters. The numbers match PERK_PARAMS_EN at each index, with the same
		 * empty strings at 13 and 14.
		 */
		static String[] PERK_PARAMS_PL = new String[]{
					"Siła: 40 HP\n",
					"Siła: 100 HP\n",
					"Czas działania: 40 sekund\n",
					"Czas działania: 90 sekund\n",
					"Siła: 40 HP\n",
					"Siła: 100 HP\n",
					"Czas działania: 30 sekund\n",
					"Czas działania: 5 sekund\n",
					"Czas działania: 4 sekundy\n",
					"Siła: 50 HP\n",
					"Siła: 100 HP\n",
					"Czas działania: czas rozgrywki\n",
					"Czas działania: czas rozgrywki\n",
					"",
					"",
					"Czas działania: czas rozgrywki\n",
				};
		
		
		/**
		 * Polish weapon descriptions, 11 entries. The blank lines after the last entry add no
		 * elements. A new weapon needs a string at the same position in all eight weapon tables,
		 * the long names, short names, parameters and descriptions in both languages.
		 */
		static String[] WEAPONS_DESC_PL = new String[]{ 
			"Podstawowa broń bohatera. Broń świetnie się nadaje do niszczenia przeszkód " +
			"i starć z mniej wymagającymi przeciwnikami.",
			"Podstawowa broń o zwiększonym polu rażenia o 1 pole.",
			"Podstawowa broń o zwiększonym polu rażenia o 2 pola. " +
			"Bomba jest bardzo przydatna w walce z bardziej zaawansowanym przeciwnikiem.",
			"Podstawowa broń o zwiększonym polu rażenia o 3 pola. " +
			"Bomba jest bardzo przydatna w walce z bardziej zaawansowanym przeciwnikiem.",
			"Bardzo zaawansowana technologicznie bomba. Ma nieograniczone pole rażenia oraz olbrzymią " +
			"silę niszczenia. Dzięki niej stawisz czoła najgroźniejszym przeciwnikom.",
			"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 1 pole. " +
			"Broń świetnie nadaje się do stawiania zasadzek.",
			"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 2 pola. " +
			"Broń świetnie nadaje się do stawiania zasadzek.",
			"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 3 pola. " +
			"Broń świetnie nadaje się do stawiania zasadzek." ,
			"Plazma to niezwykle smiercionośna broń. Pamietaj, ze ta broń jest " +
			"również groźna dla Ciebie." ,
			"Bomba naprowadzana celownikiem to bardzo skuteczna i precyzyjna broń. Zaznacz celownikiem "+
			"miejsce, które chcesz zniszczyć i odpal bombę. Miejsce zostanie doszczętnie zniszczone oraz " +
			"uśmierci każdego, kto znajdzie się w zasięgu rażenia bomby." ,
			"Bardzo niebezpieczna i niszczycielska broń. Zaznacz celownikiem strefę śmierci," +
			" na którą zostanie zrzucony grad śmiercionośnych bomb. Ktokolwiek znajduje się w stefie" +
			" smierci, nie wyjdzie żywy z opresji." ,
			
			
			
			
			
			};
		
		/**
		 * Polish perk descriptions, 16 entries. Several neighbouring pairs carry the same text,
		 * for example indexes 0 and 1, but each slot still needs its own entry to keep later
		 * indexes aligned with the perk names.
		 */
		static String[] PERKS_DESC_PL  = new String[]{
				"Wzmocnienie zwiększy Twoją wytrzymałość o dodatkowe punkty co " +
				"jest bardzo przydatne w walce z bardziej wymagającymi wirusami.",
				"Wzmocnienie zwiększy Twoją wytrzymałość o dodatkowe punkty co " +
				"jest bardzo przydatne w walce z bardziej wymagającymi wirusami.",
				"Speed pozwala przemieszczać się bardzo szybko. Dzięki nim szybciej dopadniesz " +
				"wroga albo uciekniesz z opresji.",
				"Speed pozwala przemieszczać się bardzo szybko. Dzięki nim szybciej dopadniesz " +
				"wroga albo uciekniesz z opresji.",
				"Apteczka zregeneruje Twoje siły.",
				"Apteczka zregeneruje Twoje siły.",
				"Pole siłowe zapewni Ci calkowitą ochronę. Dzięki niemu nie będziesz " +
				"tracił punktów zdrowia oraz będziesz odporny na niszczycielskie " +
				"działanie bomb.",
				"Pułapka to bardzo skuteczna broń zatrzymująca wrogie wirusy.",
				"Siatka to bardzo skuteczna broń zatrzymująca wrogie wirusy.",
				"Robocik to Twój sprzymierzeniec. Bedzie Cię chronić i atakować Twoich wrogów.",
				"Robocik to Twój sprzymierzeniec. Bedzie Cię chronić i atakować Twoich wrogów.",
				"Dzięki tej umiejetności będziesz mógł ustawić 2 bomby pod rząd co znacznie " +
				"zwiększy siłę rażenia Twojego aresenału.",
				"Dzięki tej umiejetności będziesz mógł ustawić 3 bomby pod rząd co znacznie " +
				"zwiększy siłę rażenia Twojego aresenału.",
				"Teleport pozwoli Ci przemieścic się w inną cześć pola gry. Dzięki niemu bedziesz " +
				"mógł czmychnąć w bezpieczne miejsce i przegrupować siły.",
				"Opdychacz jest bardzo przydatny. Dzięki niemu będziesz mógł odepchnąć bombę, która właśnie " +
				"zagraża Twojemu życiu!",
				"Nieskończona ilość bomb to właściwość, dzięki której zyskasz " +
				"nieograniczoną ilość bomb podstawowych" ,
				};
		
		
		/**
		 * Polish mission introductions, with the same jagged shape as the English table: four rows
		 * of six empty cells and a last row with one text.
		 */
		static String[][] MISSION_INTRODUCTION_PL = new String[][]{
			{"","","","","",""},
			{"","","","","",""},
			{"","","","","",""},
			{"","","","","",""},
			{"To już kres Twojej wedrówki. Musisz stoczyć ostatni bój aby uratować Serwery Świata. Przygotuj się na walkę z najgroźniejszymi wirusami!"},
		};
		
		/**
		 * Polish mission names, shaped like MISSION_NAMES_EN, so any row and column pair that is
		 * valid in one table is valid in the other.
		 */
		static String[][] MISSION_NAMES_PL = new String[][]{
			{"Londyn","Paryż","Rzym","Hamburg","Oslo",""},
			{"Moskwa","Samara","Vorkuta","Novosibirsk","Norilsk",""},
			{"Szanghaj","Pekin","Guangdong","Tianjin","Hubei",""},
			{"Nowy Jork","Los Angeles","Memfis","Houston","Seattle",""},
			{"Finał"},
		};
		
		
		
		
		/**
		 * One row of five strings, read as NUMBERS[0][i]. Row 0 is the only row, and its length
		 * matches SMS_CODES[0], so column i of one pairs with column i of the other by position.
		 */
		static String[][] NUMBERS= new String[][]{
				{"+48555000111","+48555000111","+48555000111","+48555000111","+48555000111",}
		};
		
		
		/**
		 * One row of five code strings, position-aligned with NUMBERS[0]; any row index other than
		 * 0 throws ArrayIndexOutOfBoundsException.
		 */
		static String[][] SMS_CODES = new String[][]{
				{"MICROP1","MICROP2","MICROP3","MICROP4","MICROP0",}
				
		};
		
		/**
		 * One row of four price strings. Column 4, which is valid in NUMBERS and SMS_CODES, is out
		 * of range here.
		 */
		static String[][] SMS_COSTS= new String[][]{
				{"1,23 zł z VAT","3,69zł z VAT","6,15zł z VAT","6,15zł z VAT",}
		};
		
		/**
		 * One row of four price strings, the same shape as SMS_COSTS, so columns 0 to 3 are valid
		 * in both.
		 */
		static String[][] GOOGLE_CHECOUT_COSTS = new String[][]{
				{"0,96 $","1,96 $","2,96 $","0,96 $",} 
		};
		
		/**
		 * Five cost strings, the same count as SKY_CASH_TICKS, so one index from 0 to 4 reads
		 * both.
		 */
		static String[] SKY_CASH_COST = new String[]{
				"0,92 zł z VAT","1,85zł z VAT","2,77zł z VAT","4,61zł z VAT","4,61zł z VAT",
		};
		
		/**
		 * Five digit strings kept as String rather than int, so any code that needs the number
		 * must parse it; for example, Integer.parseInt on entry 0 gives 9200.
		 */
		static String[] SKY_CASH_TICKS = new String[]{
				"9200","18500","27700","46100","46100",
		};
		
		
				/**
				 * Three labels in fixed order, the same length as MULTI_KILL_REWARD. Unlike most
				 * text tables here, they have no Polish counterpart, so they stay the same
				 * whichever table texts points at.
				 */
				static String[] KILL_TEXTS = new String[]{
					"Double hit!","Triple hit!","Multi hit!",
				};
		
		
		
		
		
}
