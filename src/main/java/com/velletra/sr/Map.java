/*
 * Runs one level of a tile-based bomb game. It reads the level file and keeps the map as parallel
 * per-tile grids for floor, walls, bonuses, effects and objects. It draws a scrolling camera view
 * with HUD and on-screen controls, turns keys and touches into bombs, perks and aiming, and ends
 * the level by saving and showing the result screen. The static init() builds shared images and
 * must run before a Map loads, because loadMap and run() read weaponIcons, perkIcons and the tile
 * sets. Until loading is done, paint() only shows a loading note and calls allocateResources(),
 * which starts run() on a low-priority thread; run() sets resourcesAllocated, and only then do
 * paint(), update() and keyPressed() do real work. The last constructed Map is kept in the static
 * map field, which keyPressed(), update() and win() use when they drop the large per-level arrays.
 */
package com.velletra.sr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;

/**
 * Runnable so that run() can load the level off the drawing thread; the instance keeps all
 * per-level state, while the static fields hold images and tuning tables shared by every level.
 */
public class Map extends Disp implements Runnable {
	/**
	 * Episode ids index musicFiles and the first level of both random bonus tables; FINAL has a
	 * single level 0 in those tables.
	 */
	public static final int EGYPT = 0;
	public static final int BABYLON = 1;
	public static final int AZTEC = 2;
	public static final int CHINA = 3;
	public static final int FINAL = 4;
	/**
	 * Wall id written at each shop tile by loadMap; it is far beyond TILES_TYPE, so getWall tests
	 * for it explicitly and reports the shop tile as open.
	 */
	public static final int SHOP = 10000;

	public static int HAND_TX = 24;

	public static int TOUCH_HINT_TIME = 2000;

	public static int[] TOUCH_HINT_XY;

	/**
	 * Indexed by episode id; FINAL shares the tune of BABYLON.
	 */
	public static final String[] musicFiles = { "Egipt.mid", "Babilon.mid", "Aztec.mid", "Chiny.mid", "Babilon.mid" };

	public static final int LAYER_BG = 0;

	public static final int LAYER_ON_MAP = 1;

	/**
	 * Tile type values stored in TILES_TYPE; ids with no entry keep 0, which matches none of these
	 * types.
	 */
	public static final int TILE_SLOW = 1;

	public static final int TILE_WALL_DESTROY_ABLE = 2;

	public static final int TILE_WALL_NON_DESTROY_ABLE = 3;

	public static final int TILE_NON_PASABLE = 4;

	public static final int TILE_PASABLE = 5;
	public static final int TILE_WATER = 6;
	public static final int TILE_DESTROYABLE_NON_WALL = 7;

	/**
	 * Type of each wall id below 136, filled by the static block; ids 136 and up, such as the
	 * animated ids or SHOP, have no type, so every lookup first checks the id against
	 * TILES_TYPE.length.
	 */
	public static final int[] TILES_TYPE = new int[136];

	static {
		TILES_TYPE[9] = TILE_WALL_DESTROY_ABLE;
		TILES_TYPE[10] = TILE_WALL_DESTROY_ABLE;
		TILES_TYPE[11] = TILE_WALL_DESTROY_ABLE;
		TILES_TYPE[12] = TILE_WALL_DESTROY_ABLE;
		TILES_TYPE[13] = TILE_WALL_DESTROY_ABLE;

		TILES_TYPE[25] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[26] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[27] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[28] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[29] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[30] = TILE_WALL_NON_DESTROY_ABLE;

		TILES_TYPE[41] = TILE_NON_PASABLE;
		TILES_TYPE[42] = TILE_NON_PASABLE;
		TILES_TYPE[43] = TILE_NON_PASABLE;
		TILES_TYPE[44] = TILE_NON_PASABLE;
		TILES_TYPE[45] = TILE_WALL_NON_DESTROY_ABLE;

		TILES_TYPE[49] = TILE_NON_PASABLE;
		TILES_TYPE[50] = TILE_NON_PASABLE;
		TILES_TYPE[51] = TILE_NON_PASABLE;
		TILES_TYPE[52] = TILE_NON_PASABLE;

		TILES_TYPE[57] = TILE_NON_PASABLE;
		TILES_TYPE[58] = TILE_NON_PASABLE;
		TILES_TYPE[59] = TILE_NON_PASABLE;
		TILES_TYPE[60] = TILE_NON_PASABLE;
		TILES_TYPE[61] = TILE_NON_PASABLE;

		TILES_TYPE[65] = TILE_NON_PASABLE;
		TILES_TYPE[66] = TILE_NON_PASABLE;

		TILES_TYPE[73] = TILE_NON_PASABLE;
		TILES_TYPE[74] = TILE_NON_PASABLE;

		TILES_TYPE[89] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[90] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[91] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[92] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[93] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[105] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[106] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[107] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[108] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[109] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[121] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[122] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[123] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[124] = TILE_WALL_NON_DESTROY_ABLE;
		TILES_TYPE[125] = TILE_WALL_NON_DESTROY_ABLE;
	}

	/**
	 * Wall ids that drawAnimatedTiles paints as animations instead of static tiles; they have no
	 * TILES_TYPE entry, so getWall returns them unchanged and they count as blocked.
	 */
	public static final int ANIMATED_DECO1 = 1041;

	public static final int ANIMATED_DECO2 = 1048;

	public static final int ANIMATED_MACHINE = 1054;

	public static final int ANIMATED_MACHINE_TR = 1055;

	public static final int ANIMATED_MACHINE_BR = 1061;
	public static final int ANIMATED_MACHINE_BL = 1062;

	// Random bonuses per [episode][level]: { item, count }. Item below 11 is a weapon,
	// 11..26 a perk (id - 11), 27 cash 10, 28 cash 25, 29 a barrel.
	private static int[][][][] AVIABLE_RANDOM_HIDDEN = new int[][][][] {
			{ { { 27, 1 } }, { { 27, 1 }, { 1, 5 } }, { { 27, 1 }, { 1, 5 } }, { { 28, 1 }, { 11, 1 } },
					{ { 27, 1 }, { 11, 1 } } },
			{ { { 2, 1 }, { 3, 1 }, { 22, 1 }, { 11, 1 }, { 28, 1 } }, { { 2, 1 }, { 3, 1 }, { 11, 1 }, { 28, 1 } },
					{ { 2, 1 }, { 3, 1 }, { 22, 1 }, { 11, 1 }, { 28, 1 } }, { { 3, 1 }, { 22, 1 }, { 11, 1 }, { 27, 1 } },
					{ { 2, 2 }, { 3, 2 }, { 22, 1 }, { 11, 1 }, { 28, 1 } } },
			{ { { 2, 1 }, { 3, 1 }, { 11, 1 }, { 28, 1 }, { 15, 1 } }, { { 3, 1 }, { 22, 1 }, { 11, 1 }, { 28, 1 } },
					{ { 2, 2 }, { 22, 1 }, { 11, 1 }, { 28, 1 }, { 27, 1 } },
					{ { 3, 2 }, { 23, 1 }, { 11, 1 }, { 28, 1 }, { 15, 1 } },
					{ { 2, 2 }, { 23, 1 }, { 11, 1 }, { 27, 1 }, { 28, 1 }, { 15, 1 } } },
			{ { { 3, 1 }, { 22, 1 }, { 11, 1 }, { 28, 1 }, { 15, 1 } },
					{ { 2, 2 }, { 3, 2 }, { 22, 1 }, { 12, 1 }, { 28, 1 }, { 27, 1 }, { 15, 1 } },
					{ { 3, 2 }, { 23, 1 }, { 11, 1 }, { 28, 1 }, { 3, 2 } },
					{ { 3, 5 }, { 23, 1 }, { 11, 1 }, { 28, 1 }, { 16, 1 }, { 3, 2 }, { 11, 1 }, { 28, 1 }, { 15, 1 } },
					{ { 3, 2 }, { 23, 1 }, { 11, 1 }, { 28, 1 }, { 16, 1 }, { 3, 2 }, { 28, 1 }, { 4, 1 } } },
			{ new int[0][] } };

	/**
	 * Bonuses put on random open floor tiles at load, per [episode][level], as { item, count }
	 * pairs in the same encoding as AVIABLE_RANDOM_HIDDEN; FINAL has only an empty list for level
	 * 0.
	 */
	private static int[][][][] AVIABLE_RANDOM_REVEALED = new int[][][][] {
			{ { { 0, 10 }, { 27, 1 }, { 13, 1 } }, { { 0, 10 }, { 27, 1 }, { 13, 1 } },
					{ { 0, 10 }, { 27, 1 }, { 2, 1 }, { 13, 1 }, { 15, 1 } },
					{ { 0, 10 }, { 28, 1 }, { 2, 1 }, { 13, 1 }, { 15, 1 } },
					{ { 0, 10 }, { 28, 1 }, { 3, 1 }, { 15, 1 } } },
			{ { { 0, 10 }, { 1, 5 }, { 13, 1 } }, { { 0, 10 }, { 27, 1 }, { 13, 1 } }, { { 27, 1 }, { 1, 10 }, { 15, 1 } },
					{ { 1, 5 }, { 2, 5 }, { 27, 1 }, { 13, 1 }, { 15, 1 } }, { { 28, 1 }, { 13, 1 }, { 15, 1 }, { 29, 1 } } },
			{ { { 27, 1 }, { 27, 1 }, { 13, 1 } }, { { 1, 5 }, { 2, 5 }, { 27, 1 }, { 15, 1 }, { 28, 1 } },
					{ { 3, 2 }, { 27, 1 }, { 13, 1 }, { 15, 1 } },
					{ { 1, 5 }, { 27, 1 }, { 27, 1 }, { 20, 1 }, { 2, 1 }, { 13, 1 }, { 15, 1 }, { 29, 1 } },
					{ { 5, 2 }, { 1, 5 }, { 3, 2 }, { 27, 1 }, { 20, 1 }, { 13, 1 }, { 15, 1 }, { 29, 1 } } },
			{ { { 1, 5 }, { 2, 5 }, { 28, 1 }, { 28, 1 }, { 13, 1 }, { 15, 1 } }, { { 27, 1 }, { 25, 1 }, { 13, 1 } },
					{ { 1, 5 }, { 2, 5 }, { 27, 1 }, { 11, 1 }, { 2, 5 }, { 13, 1 }, { 15, 1 }, { 28, 1 } },
					{ { 1, 5 }, { 2, 5 }, { 27, 1 }, { 20, 1 }, { 18, 1 }, { 11, 1 }, { 2, 5 }, { 5, 2 }, { 29, 1 } },
					{ { 1, 5 }, { 2, 5 }, { 27, 1 }, { 20, 1 }, { 11, 1 }, { 2, 5 }, { 12, 1 }, { 25, 1 }, { 13, 1 }, { 15, 1 },
							{ 29, 1 } } },
			{ new int[0][] } };

	/**
	 * Cash paid per whole minute left on the level clock when win() runs.
	 */
	static int TIME_CASH_BONUS = 20;

	static int START_CASH = 300;

	/**
	 * How long, in ms, bonuses hidden under walls stay visible after X-ray starts; paint() slides
	 * them in and out within this time.
	 */
	static int XRAY_TIME = 5000;

	/**
	 * Phase lengths in ms for paintPhasedExpl: the start frames play once over ANIM_PHASE_1, the
	 * middle frames loop every ANIM_PHASE_2, and the end frames fill the last ANIM_PHASE_3 of the
	 * effect.
	 */
	static int ANIM_PHASE_1 = 1000;

	static int ANIM_PHASE_2 = 750;

	static int ANIM_PHASE_3 = 2000;

	static TileSet fountain;

	static TileSet deco1;

	static TileSet deco2;

	static public Map map;

	static TileSet explodeWall;

	/**
	 * Effect ids stored per tile in effect; they also index EFFECT_TIME.
	 */
	public static final byte EFFECT_NONE = 0;

	public static final byte EFFECT_ACID = 1;

	public static final byte EFFECT_NAPALM = 2;

	public static final byte EFFECT_OIL = 3;

	public static final byte EFFECT_TRAP = 4;

	public static final byte EFFECT_WEB = 5;

	public static final byte EFFECT_SLOW = 6;

	public static final byte EFFECT_GRAVE = 7;

	static TileSet boom;
	static Paintable[] bombs;

	static TileSet effects;

	static TileSet boomAcid;
	static TileSet boomOil;
	static TileSet boomNapalm;

	static Paintable target;

	static TileSet heroHitAnim;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_WEAPON = 1;
	public static final int MODE_PERK = 2;
	public static final int MODE_AIMED_BOMB = 3;
	public static final int MODE_AIMED_NUKE = 4;
	public static final int MODE_AIMED_TELEPORT = 5;
	public static final int MODE_SHOW_EXIT = 6;

	static TileSet deadHero;

	static TileSet deadMonster1;

	static TileSet deadMonster2;

	static TileSet teleport;

	static TileSet exit;

	static Paintable hand;

	static TileSet shop;

	static int TRAP_DURATION = 5000;

	static int WEB_DURATION = 5000;

	static int EXPLOSION_TIME = 2000;

	/**
	 * Lifetime in ms of each effect id; 0 means the effect never expires in getEffect, so traps
	 * and webs stay until replaced, and graves last 9999999 ms.
	 */
	static int[] EFFECT_TIME = new int[] { 0, 5000, 5000, 5000, 0, 0, 5000, 9999999 };

	static int ACID_DMG = 40000;
	static int NAPALM_DMG = 50000;

	static int SLOW_FACTOR = 50;

	static int[] SPEEDS = new int[] { 600, 500, 400, 300, 200 };

	/**
	 * Weapon tables indexed by weapon id; each has WEAPON_NUM entries.
	 */
	static int[] WEAPON_PER_PACK = new int[] { 10, 10, 5, 5, 1, 1, 1, 1, 1, 1, 1 };
	static int[] WEAPON_PRICES = new int[] { 50, 75, 75, 125, 150, 50, 75, 100, 125, 50, 150 };
	static int[] WEAPON_START_NUMS = new int[] { 100, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static int[] WEAPON_FIRST_LEVELS = new int[] { 0, 1, 1, 2, 8, 3, 6, 7, 7, 2, 8 };

	/**
	 * Perk tables indexed by perk id; each has PERK_NUM entries.
	 */
	static int[] PERK_PER_PACK = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	static int[] PERK_PRICES = new int[] { 50, 75, 25, 40, 50, 75, 150, 175, 175, 75, 100, 40, 60, 200, 50, 150 };
	static int[] PERK_START_NUMS = new int[] { 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static int[] PERK_FIRST_LEVELS = new int[] { 0, 3, 0, 1, 0, 3, 9, 7, 4, 4, 8, 2, 6, 9, 5, 6 };

	/**
	 * Perk ids index perkNum and perkIcons; keyPressed applies each one in MODE_PERK.
	 */
	public static final int PERK_NUM = 16;
	public static final int PERK_ARMOR_1 = 0;
	public static final int PERK_ARMOR_2 = 1;
	public static final int PERK_SPEED_UP_1 = 2;
	public static final int PERK_SPEED_UP_2 = 3;
	public static final int PERK_MEDKIT_1 = 4;
	public static final int PERK_MEDKIT_2 = 5;

	public static final int PERK_FORCE_FIELD_1 = 6;

	public static final int PERK_TRAP = 7;
	public static final int PERK_WEB = 8;

	public static final int PERK_MINION_WEAK = 9;
	public static final int PERK_MINION_STRONG = 10;

	public static final int PERK_TWO_BOMBS = 11;
	public static final int PERK_THREE_BOMBS = 12;

	public static final int PERK_TELEPORT = 13;
	public static final int PERK_PUSHER = 14;
	public static final int PERK_INIFINITY = 15;

	/**
	 * Weapon ids index weaponsNum and weaponIcons; WEAPON_AIMED and WEAPON_NUKE switch the screen
	 * into aiming modes instead of being dropped where the player stands.
	 */
	public static final int WEAPON_DOUBLE = 1;

	public static final int WEAPON_TRIPLE = 2;

	public static final int WEAPON_QUADRALUPE = 3;

	public static final int WEAPON_SUPER = 4;

	public static final int WEAPON_DET_SINGLE = 5;
	public static final int WEAPON_DET_DOUBLE = 6;

	public static final int WEAPON_DET_TRIPLE = 7;
	public static final int WEAPON_NAPALM = 8;

	public static final int WEAPON_SINGLE = 0;

	public static final int WEAPON_AIMED = 9;

	public static final int WEAPON_NUKE = 10;
	public static final int WEAPON_NUM = 11;

	/**
	 * Speed levels passed to player.setMoveSpeedLevel; the speed-up perks use FAST.
	 */
	static int SLOW = 0;

	static int MEDIUM = 2;

	static int FAST = 4;

	/**
	 * Values stored in bonus for the two cash pickups; CASH25 is also the effects frame that
	 * drawTile and drawAnimatedTiles use to draw both kinds.
	 */
	public static final int CASH25 = 16;
	public static final int CASH10 = 100;

	/**
	 * BARREL is the bonus value loadMap stores for item 29; BONUS_POSTUMENT_ID is tile id 30,
	 * which drawTile paints as tiles[29] under every bonus.
	 */
	public static final int BARREL = 37;
	public static final int BONUS_POSTUMENT_ID = 30;

	/**
	 * Set by win(); while true, update() no longer advances the sprites and the game clock held by
	 * the superclass.
	 */
	boolean paused;

	private int debug = 0;

	/**
	 * Index of the highlighted perk in the perk list; keyPressed moves it, and
	 * paintWeaponPerkChoose sets it on a tap.
	 */
	int perk;

	private boolean winNotifyShowed = false;

	public static final int CENTER_TIME = 4000;

	/**
	 * After the CENTER_TIME pan to the exit, the camera stays on the exit for this many ms.
	 */
	public static final int FOCUS_TIME = CENTER_TIME / 2;

	public static final int MULTI_KILL_MESSAGE_TIME = 5000;

	static Paintable HUDUp;

	/**
	 * Camera offset in pixels of the view's top-left corner, set by centerOn each frame; the smart
	 * HUD code later in paint() reuses tx as a counter.
	 */
	int tx;

	int ty;

	/**
	 * Game time of the last key stored in keyPressed while in MODE_NORMAL.
	 */
	int pressTime;

	/**
	 * Touch point read by the smart-layout perk button check; pointerReleased clears it.
	 */
	Point press;

	static Paintable HUDCounter;
	static Paintable HUDPerkBg;
	static Paintable grave;

	static Paintable buttonSmall;

	/**
	 * Drawing surface of imgBgBuffer; null in full-repaint mode and after pause or win, and
	 * drawTile returns at once when given null.
	 */
	Graphics bgBuffer;

	/**
	 * Smart layouts only: full-screen bitmap holding the static frame art, drawn once in run() and
	 * copied to the screen by paint().
	 */
	Bitmap HUDbuffer;

	static Paintable boomAnim;

	public int monstersNum;
	/**
	 * Map tile shown at the top-left corner of the cached background; centerOn moves it one tile
	 * at a time.
	 */
	int bufferX;

	int bufferY;

	/**
	 * Size in tiles of the cached background, about one tile larger than the view in each
	 * direction.
	 */
	int bufferTilesX;

	int bufferTilesY;

	/**
	 * Objects recorded per tile, at most three; add() and remove() keep it, and
	 * containObjectOfType and matchDanger read it.
	 */
	MapObject[][][] objects;

	Bitmap[] tiles;

	/**
	 * Bonus per tile as an effects frame index, CASH10, CASH25 or BARREL; -1 means none.
	 */
	short[][] bonus;

	short[][] floor;

	short walls[][];

	/**
	 * Count that goes with the bonus on the same tile, taken from the { item, count } pair in
	 * loadMap.
	 */
	byte[][] bonusNum;

	/**
	 * Effect id per tile; effectsTime keeps the game time it was set, from which getEffect works
	 * out expiry.
	 */
	private byte[][] effect;

	/**
	 * Per-tile danger map rebuilt by matchDanger at most once per game time.
	 */
	boolean[][] inDanger;

	int[][] effectsTime;

	short[][] t;

	byte[][] f;

	/**
	 * Cached picture of the bufferTilesX by bufferTilesY tiles around the camera, scrolled by
	 * centerOn so that only newly exposed rows and columns are redrawn.
	 */
	Bitmap imgBgBuffer;

	/**
	 * Map size in tiles; a non-zero mapWidth tells loadMap that the level has already been read.
	 */
	int mapWidth;

	int mapHeight;

	/**
	 * Exit tile; notifyWon opens it and the MODE_SHOW_EXIT camera pans to it.
	 */
	public int exitX;
	public int exitY;

	/**
	 * Tile of the last shop read from the level file.
	 */
	public int shopY;
	public int shopX;

	static Paintable[] acidBoom1;

	static Paintable[] acidBoom2;
	static Paintable[] acidBoom3;
	static Paintable[] oilBoom1;
	static Paintable[] oilBoom2;
	static Paintable[] oilBoom3;
	static Paintable[] napalmBoom1;
	static Paintable[] napalmBoom2;

	static Paintable[] napalmBoom3;
	/**
	 * won is set by win() and makes keyPressed ignore input; winTime stays negative until
	 * notifyWon stores the game time of the win.
	 */
	public boolean won;
	public int winTime = -100000;

	/**
	 * Level time limit in seconds from the file; win() multiplies it by 1000 to compare with
	 * winTime.
	 */
	int mapTime;
	/**
	 * One of the MODE_ constants; it decides what keys do, what paint() overlays and how fast
	 * update() runs the game.
	 */
	int mode;

	static Paintable transp;

	static Paintable[] perkIcons;
	static Paintable[] weaponIcons;

	Player player;

	PriorityQueue pq;

	/**
	 * Display that was current when onShow ran; paint() checks it to draw the loading note over a
	 * mission briefing.
	 */
	Disp prev;

	static Paintable perkIcon;
	/**
	 * Placeholder counts; run() replaces both arrays with the saved counts on the first load.
	 */
	int[] weaponsNum = new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
	int[] perkNum = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

	/**
	 * Start time of the X-ray view; -1073741824 keeps gameTime minus it far above XRAY_TIME, so
	 * nothing is revealed at the start.
	 */
	int XRayActivationTime = -1073741824;

	/**
	 * True while a loader thread is running; allocateResources checks it, and run() clears it when
	 * it finishes.
	 */
	private boolean isLoading = false;
	/**
	 * Makes run() reset gameTime only after the first load, not after a resume.
	 */
	private boolean firstLoad = true;

	static Paintable touchUp;
	static Paintable touchDown;
	static Paintable touchLeft;
	static Paintable touchRight;
	static Paintable touchFire;
	static Paintable touchHighUp;
	static Paintable touchHighDown;
	static Paintable touchHighLeft;
	static Paintable touchHighRight;
	static Paintable touchHighFire;
	static Paintable touchIcon;
	static Paintable pauseButton;

	/**
	 * Touch-control button states; paint() sends a key press or release only when one of them
	 * changes, so a held button is not pressed again every frame.
	 */
	private boolean leftPressed;

	private boolean rightPressed;

	private boolean downPressed;

	private boolean upPressed;

	private boolean firePressed;

	/**
	 * False until a full frame has been drawn after onShow; keyPressed, the pause button and the
	 * cached background use it.
	 */
	private boolean wasPainted = false;
	/**
	 * Decremented every frame; set to 2 by anything that draws over the frame art, so the smart
	 * layout copies HUDbuffer again on the next frame.
	 */
	int bgNeedsRepaint = 0;

	int lastKey = 0;
	int keyPressed = 0;

	private boolean resourcesAllocated;
	/**
	 * Game time at which the win notice appeared; the MODE_SHOW_EXIT pan is timed from it.
	 */
	private int winNotifyShowedTime;

	/**
	 * Screen offset of the map view inside the smart layout, used to translate drawing and to map
	 * touches onto tiles.
	 */
	private int mapYOffset;

	/**
	 * Game time of the last matchDanger pass; repeated calls at the same time do nothing.
	 */
	int matchTime = 0;

	private int mapXOffset;

	/**
	 * blinkX is the moving position of the cash shine; when it passes blinkT, update() restarts it
	 * at 0 and picks a new blinkT.
	 */
	public int blinkT;
	public int blinkX;

	/**
	 * Tile aimed at in the aiming modes; arrows and taps on the map move it.
	 */
	int targetX;
	int targetY;

	int tileWidth;
	int tileHeight;

	public int level;
	public int episode;
	boolean skirmish;
	/**
	 * True on smart layouts: no cached background, and every visible tile is drawn to the screen
	 * each frame.
	 */
	boolean fullRepaint;
	/**
	 * Reserves two button heights at the bottom for the touch pad; getHeight() subtracts them on
	 * non-smart layouts.
	 */
	public boolean showVirtualKeyboard;

	/**
	 * Size in pixels of the area the map is drawn in.
	 */
	int mapViewWidth;

	int mapViewHeight;

	/**
	 * Kill timestamps start at 0xE0000000, which as an int is -536870912, so gameTime minus them
	 * is far above MULTI_KILL_MESSAGE_TIME and no kill message or kill reward fires at the start.
	 * On smart layouts the view height is the screen less two horizontal frame heights, capped at
	 * 500 and then cut to 90%; the width is the screen less 4/3 of a vertical frame, the fire
	 * button and the joystick, capped at 500 and then raised by 10%.
	 */
	public Map(int level, int episode, boolean skirmish) {
		super(2);
		Monster.killNum = 0;
		Monster.killStart = 0xE0000000;
		Monster.lastKill = 0xE0000000;
		Monster.remoteKillStart = 0xE0000000;
		map = this;
		tileWidth = tileHeight = Disp.TILE;
		this.level = level;
		this.episode = episode;
		this.skirmish = skirmish;
		fullRepaint = false;
		showVirtualKeyboard = true;
		if (Main.smart) {
			fullRepaint = true;
			mapViewHeight = Math.min(500, this.getHeight() - Paintable.createFromResMan(RH.ramka_poziom_png).getHeight()
					- Paintable.createFromResMan(RH.ramka_poziom_png).getHeight());
			mapViewHeight = mapViewHeight * 9 / 10;
			mapViewWidth = Math.min(500, this.getWidth() - Paintable.createFromResMan(RH.ramka_pion_png).getWidth() * 4 / 3
					- Paintable.createFromResMan(RH.FIRE_png).getWidth() - Paintable.createFromResMan(RH.Joystick_big_png).getWidth());
			mapViewWidth = mapViewWidth * 11 / 10;
		} else {
			mapViewWidth = width;
			mapViewHeight = height;
		}
	}

	@Override
	public void onHide() {
		// Writes the weapon use counts kept by Saver each time this display is hidden.
		Saver.saveWeaponUsage();
	}

	@Override
	public void onShow() {
		// prev is taken from DispManager.getDisp() and is treated as the display left behind; if
		// it is the shop menu, the counts bought there are copied into the live arrays.
		prev = DispManager.getDisp();
		if (prev instanceof Menu)
			if ((((Menu) DispManager.getDisp()).type == Menu.SHOP)) {
				for (int id = 0; id < WEAPON_NUM; id++)
					map.weaponsNum[id] = Saver.weaponsNum[id];
				for (int id = 0; id < PERK_NUM; id++)
					map.perkNum[id] = Saver.perkNum[id];
			}
		// Clearing both flags makes the next paint() take the loading path and call
		// allocateResources(), which queues and loads the level images again; the level file is
		// not read again because objects is still set, and wasPainted false makes the first frame
		// rebuild the cached background.
		DispManager.play("RebootIngameMidi.ogg", false);
		wasPainted = false;
		resourcesAllocated = false;
	}

	/**
	 * Builds the images shared by every level. weaponIcons and perkIcons are frames of the EXTRAS
	 * sheet in weapon-id and perk-id order; loadMap stores their tile ids in bonus and drawTile
	 * paints bonus values from the same sheet, so this order must match the WEAPON_ and PERK_
	 * constants.
	 */
	static void init() {
		hand = Paintable.createFromResMan(RH.hand_png);
		touchUp = Paintable.createFromResMan(RH.touch_Kopia_up_png);
		touchDown = Paintable.createFromResMan(RH.touch_Kopia_down_png);
		touchLeft = Paintable.createFromResMan(RH.touch_Kopia_left_png);
		touchRight = Paintable.createFromResMan(RH.touch_Kopia_right_png);
		touchFire = Paintable.createFromResMan(RH.touch_Kopia_fire_png);
		touchHighUp = Paintable.createFromResMan(RH.touch_up_png);
		touchHighDown = Paintable.createFromResMan(RH.touch_down_png);
		touchHighLeft = Paintable.createFromResMan(RH.touch_left_png);
		touchHighRight = Paintable.createFromResMan(RH.touch_right_png);
		touchHighFire = Paintable.createFromResMan(RH.touch_fire_png);
		touchIcon = Paintable.createFromResMan(RH.touch_icon_png);

		grave = Paintable.createFromResMan(RH.grave_png);
		HUDCounter = Paintable.createFromResMan(RH.HUD_counter_png);

		HUDUp = Paintable.createFromResMan(RH.hud_png);
		HUDPerkBg = Paintable.createFromResMan(RH.HUD_perk_bg_png);
		pauseButton = Paintable.createFromResMan(RH.pause_btn_png);
		transp = Paintable.createFromResMan(RH.transp_png);
		buttonSmall = Paintable.createFromResMan(RH.button_unselect_png);
		fountain = new TileSet(Paintable.createFromResMan(RH.fountain_png), 3, 1);
		deco1 = new TileSet(Paintable.createFromResMan(RH.krata_png), 3, 1);
		deco2 = new TileSet(Paintable.createFromResMan(RH.lampion_png), 3, 1);
		explodeWall = new TileSet(Paintable.createFromResMan(RH.murek_explode_png), 3, 1);
		effects = new TileSet(Paintable.createFromResMan(RH.EXTRAS_png), 3, 13);
		heroHitAnim = new TileSet(Paintable.createFromResMan(RH.prad_png), 3, 3);
		deadHero = new TileSet(Paintable.createFromResMan(RH.hero_dead_anim_png), 1, 4);

		teleport = new TileSet(Paintable.createFromResMan(RH.teleport_png), 5, 1);
		exit = new TileSet(Paintable.createFromResMan(RH.exit_png), 1, 1);
		shop = new TileSet(Paintable.createFromResMan(RH.shop_png), 1, 1);

		boom = new TileSet(Paintable.createFromResMan(RH.explode_1_png), 6, 1);

		boomAcid = new TileSet(Paintable.createFromResMan(RH.explode_2_png), 6, 1);

		boomOil = new TileSet(Paintable.createFromResMan(RH.explode_3_png), 6, 1);

		boomNapalm = new TileSet(Paintable.createFromResMan(RH.explode_4_png), 6, 1);

		deadMonster1 = new TileSet(Paintable.createFromResMan(RH.explode_enemy1_png), 1, 7);

		deadMonster2 = new TileSet(Paintable.createFromResMan(RH.explode_enemy2_png), 1, 7);

		// Ten button images plus the touch icon. On big screens each of the first ten is centred
		// on a canvas 9/8 as large, e.g. a 64x64 image gets a 72x72 canvas with 4 pixels of
		// margin, which also widens the hit box paint() tests; the touch icon at index 10 is left
		// as is.
		Paintable[] keys = { Paintable.createFromResMan(RH.touch_up_png), Paintable.createFromResMan(RH.touch_down_png),
				Paintable.createFromResMan(RH.touch_left_png), Paintable.createFromResMan(RH.touch_right_png),
				Paintable.createFromResMan(RH.touch_fire_png),
				Paintable.createFromResMan(RH.touch_Kopia_up_png), Paintable.createFromResMan(RH.touch_Kopia_down_png),
				Paintable.createFromResMan(RH.touch_Kopia_left_png), Paintable.createFromResMan(RH.touch_Kopia_right_png),
				Paintable.createFromResMan(RH.touch_Kopia_fire_png),
				Paintable.createFromResMan(RH.touch_icon_png) };
		weaponIcons = new Paintable[] { new Paintable(effects, 0), new Paintable(effects, 3), new Paintable(effects, 6),
				new Paintable(effects, 9), new Paintable(effects, 27), new Paintable(effects, 12), new Paintable(effects, 15),
				new Paintable(effects, 18), new Paintable(effects, 29), new Paintable(effects, 35), new Paintable(effects, 36) };
		perkIcons = new Paintable[] { new Paintable(effects, 13), new Paintable(effects, 19), new Paintable(effects, 7),
				new Paintable(effects, 10), new Paintable(effects, 1),
				new Paintable(effects, 4), new Paintable(effects, 25), new Paintable(effects, 31), new Paintable(effects, 32),
				new Paintable(effects, 33), new Paintable(effects, 2), new Paintable(effects, 5), new Paintable(effects, 8),
				new Paintable(effects, 24), new Paintable(effects, 20), new Paintable(effects, 23) };
		target = new Paintable(effects, 34);

		// Each bomb kind animates frames 0, 1 and 2 of its own three-frame sheet, 200 ms per
		// frame; the array order is the bomb order.
		int timeInFrame = 200;
		bombs = new Paintable[] {
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_1_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_3_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_2_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_4_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_5_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),
				Paintable.createAnimWithTileSet(new TileSet(Paintable.createFromResMan(RH.bomb_6_png), 3, 1), new int[] { 0, 1, 2 }, timeInFrame),

		};

		// Each liquid explosion has three two-frame phases, handed to paintPhasedExpl as start,
		// loop and end.
		acidBoom1 = new Paintable[] { new Paintable(boomAcid, 0), new Paintable(boomAcid, 1) };
		acidBoom2 = new Paintable[] { new Paintable(boomAcid, 2), new Paintable(boomAcid, 3) };
		acidBoom3 = new Paintable[] { new Paintable(boomAcid, 4), new Paintable(boomAcid, 5) };

		oilBoom1 = new Paintable[] { new Paintable(boomOil, 0), new Paintable(boomOil, 1) };
		oilBoom2 = new Paintable[] { new Paintable(boomOil, 2), new Paintable(boomOil, 3) };
		oilBoom3 = new Paintable[] { new Paintable(boomOil, 4), new Paintable(boomOil, 5) };

		napalmBoom1 = new Paintable[] { new Paintable(boomNapalm, 0), new Paintable(boomNapalm, 1) };
		napalmBoom2 = new Paintable[] { new Paintable(boomNapalm, 2), new Paintable(boomNapalm, 3) };
		napalmBoom3 = new Paintable[] { new Paintable(boomNapalm, 4), new Paintable(boomNapalm, 5) };

		boomAnim = Paintable.createAnimWithTileSet(boom, new int[] { 0, 1, 2, 3, 4, 5 }, 500);

		if (Main.big) {
			for (int i = 0; i < keys.length - 1; i++) {
				Paintable img = keys[i];
				Paintable p = new Paintable(keys[i].getWidth() * 9 / 8, keys[i].getHeight() * 9 / 8);
				p.addElement((p.getWidth() - keys[i].getWidth()) / 2, (p.getHeight() - keys[i].getHeight()) / 2, img);
				keys[i] = p;
			}
		}
		// The touch fields loaded at the top of init() are replaced by the entries of keys, so on
		// big screens the padded versions are the ones drawn.
		touchUp = keys[0];
		touchDown = keys[1];
		touchLeft = keys[2];
		touchRight = keys[3];
		touchFire = keys[4];
		touchHighUp = keys[5];
		touchHighDown = keys[6];
		touchHighLeft = keys[7];
		touchHighRight = keys[8];
		touchHighFire = keys[9];
		touchIcon = keys[10];
	}

	/**
	 * paint() calls this on every frame until loading ends; isLoading stops a second loader thread
	 * from starting while one is running. If run() throws, isLoading stays true and no new attempt
	 * starts.
	 */
	public void allocateResources() {
		if (!isLoading) {
			isLoading = true;
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}

	}

	/**
	 * Loader body, run on the thread started by allocateResources(). The first pass, with objects
	 * still null, releases all loaded image memory, reads the level and takes weapon and perk
	 * counts, HP and armor from Saver. Later passes, after onShow(), only reload images and
	 * rebuild the buffers that pausing set to null. Any Throwable is reported through
	 * DispManager.reportError.
	 */
	public void run() {
		try {
			hand.addToLoad();
			// Drops the menu background so it is not kept in memory while the level runs.
			if (Menu.bgImage != null)
				Menu.bgImage.img = null;
			Menu.bgImage = null;

			if (objects == null) {
				Paintable.releaseAllResourceMemory();
				System.gc();
				loadMap(level, episode);
				weaponsNum = new int[WEAPON_NUM];
				for (int id = 0; id < WEAPON_NUM; id++)
					weaponsNum[id] = Saver.weaponsNum[id];
				perkNum = new int[PERK_NUM];
				for (int id = 0; id < PERK_NUM; id++)
					perkNum[id] = Saver.perkNum[id];
				player.HP = Saver.hp;
				player.armor = Saver.armor;

			}

			// Makes the selected weapon usable: steps through the weapon ids until one has a count
			// above zero, or is the single bomb while the infinity perk is on. The countAboveZero
			// guard gives the loop something to stop on; e.g. counts 0, 0, 3, ... starting at 0
			// stop at 2.
			if (player != null && countAboveZero(weaponsNum) > 0)
				while (weaponsNum[player.actualWeapon] == 0 && (!player.hasInfinitySingleBombs || player.actualWeapon != WEAPON_SINGLE))
					player.actualWeapon = (player.actualWeapon + 1) % weaponsNum.length;

			// Only queues images; the one Paintable.loadResources(false) call after the queue
			// loads them together.
			for (int id = 0; id < MapObject.shadows.length; id++)
				Paintable.addToLoad(MapObject.shadows[id]);
			deco1.img.addToLoad();
			deco2.img.addToLoad();
			fountain.img.addToLoad();
			pauseButton.addToLoad();
			Paintable.addToLoad(RH.murek_explode_png);
			Paintable.addToLoad(RH.bohater_png);
			Paintable.addToLoad(RH.prad_png);
			Paintable.addToLoad(RH.ghost_1_png);
			Paintable.addToLoad(RH.ghost_2_png);
			Paintable.addToLoad(RH.Button_perk_png);
			Paintable.addToLoad(RH.explode_enemy1_png);
			Paintable.addToLoad(RH.explode_enemy2_png);
			Paintable.addToLoad(RH.hero_dead_anim_png);
			Paintable.addToLoad(RH.teleport_png);
			Paintable.addToLoad(RH.exit_png);
			Paintable.addToLoad(RH.shop_png);
			Paintable.addToLoad(RH.EXTRAS_png);
			Paintable.addToLoad(RH.bomb_1_png);
			Paintable.addToLoad(RH.bomb_2_png);
			Paintable.addToLoad(RH.bomb_3_png);
			Paintable.addToLoad(RH.bomb_4_png);
			Paintable.addToLoad(RH.bomb_5_png);
			Paintable.addToLoad(RH.bomb_6_png);

			Paintable.addToLoad(RH.explode_1_png);
			Paintable.addToLoad(RH.explode_2_png);
			Paintable.addToLoad(RH.explode_3_png);
			Paintable.addToLoad(RH.explode_4_png);

			Paintable.addToLoad(RH.belka_unselect_png);
			Paintable.addToLoad(RH.belka_select_png);
			Paintable.addToLoad(RH.ramka_rozek_png);
			Paintable.addToLoad(RH.ramka_png);

			// On non-smart layouts the touch arrows are queued only when a pointer is used, and
			// the background tile and top frame only when touches are used or the map is shorter
			// than the screen, which leaves a strip to fill.
			if (!Main.smart) {

				if (DispManager.usesPointer) {
					Paintable.addToLoad(RH.touch_down_png);
					Paintable.addToLoad(RH.touch_up_png);
					Paintable.addToLoad(RH.touch_left_png);
					Paintable.addToLoad(RH.touch_right_png);
					Paintable.addToLoad(RH.touch_fire_png);
					Paintable.addToLoad(RH.touch_icon_png);

					Paintable.addToLoad(RH.touch_Kopia_down_png);
					Paintable.addToLoad(RH.touch_Kopia_up_png);
					Paintable.addToLoad(RH.touch_Kopia_left_png);
					Paintable.addToLoad(RH.touch_Kopia_right_png);
					Paintable.addToLoad(RH.touch_Kopia_fire_png);
				}

				if (DispManager.usesPointer || (mapHeight * tileHeight < height)) {
					Paintable.addToLoad(RH.background_tile_png);
					Paintable.addToLoad(RH.ramka_top_png);
				}
			}
			if (Main.smart) {
				Paintable.addToLoad(RH.tools_btn_png);
				Paintable.addToLoad(RH.tools_blank_png);
				Paintable.addToLoad(RH.FIRE_png);
				Paintable.addToLoad(RH.select_FIRE_png);
				Paintable.addToLoad(RH.Joystick_big_png);
				Paintable.addToLoad(RH.left_png);
				Paintable.addToLoad(RH.right_png);
				Paintable.addToLoad(RH.up_png);
				Paintable.addToLoad(RH.down_png);
				Paintable.addToLoad(RH.money_symbol_png);
				Paintable.addToLoad(RH.background_tile_png);
				Paintable.addToLoad(RH.ramka_poziom_png);
				Paintable.addToLoad(RH.ramka_pion_png);
			}
			// Queues the image of every sprite already placed, including the player, monsters,
			// decorations and shops added by loadMap.
			for (int id = 0; id < spritesLayers.length; id++) {
				for (Sprite s = spritesLayers[id].next; s != spritesLayers[id]; s = s.next) {
					s.img.addToLoad();
				}
			}
			// Enemy sheets depend on the episode; FINAL uses the same sheet as CHINA.
			if (episode == Map.AZTEC) {
				Paintable.addToLoad(RH.usa_1_png);
				Paintable.addToLoad(RH.usa_2_png);

			}
			if ((episode == Map.CHINA) || (episode == Map.FINAL)) {
				Paintable.addToLoad(RH.russia_1_png);
				Paintable.addToLoad(RH.russia_1_png);

			}
			if ((episode == Map.BABYLON)) {
				Paintable.addToLoad(RH.japan_1_png);
				Paintable.addToLoad(RH.japan_2_png);
			}

			if ((episode == Map.EGYPT)) {
				Paintable.addToLoad(RH.china_1_png);
				Paintable.addToLoad(RH.china_2_png);
			}

			Paintable.addToLoad(RH.grave_png);
			if (!Main.smart) {
				Paintable.addToLoad(RH.HUD_perk_bg_png);
				Paintable.addToLoad(RH.HUD_counter_png);
				Paintable.addToLoad(RH.hud_png);
			} else {
				HUDUp.addToLoad();
			}

			Paintable.addToLoad(RH.transp_png);

			Paintable.addToLoad(RH.button_unselect_png);
			Paintable.loadResources(false);

			// Loads bitmaps only for tile ids the level uses. Ids are 1-based: id n is tiles[n -
			// 1], resource TILES_000_png + n - 1. A wall with a side also needs id + 8, the side
			// drawn on the tile below it. Ids 30 and 38 are always loaded, because drawTile paints
			// tiles[29] under each bonus and tiles[37] on the tile below it; afterwards every
			// loaded tile resource is copied in and the rest stay null.
			if (tiles == null) {
				tiles = new Bitmap[RH.RESOURCE_NUM - RH.TILES_000_png];
				for (int y = 0; y < mapHeight; y++) {
					for (int x = 0; x < mapWidth; x++) {
						loadTile(walls[x][y]);
						if (isWallWithSide(walls[x][y]))
							loadTile(walls[x][y] + 8);
						loadTile(floor[x][y]);
					}
				}
				loadTile(30);
				loadTile(38);
				Paintable.loadResources(false);

				for (int id = 0; id < tiles.length; id++) {
					Paintable p = Paintable.createFromResMan(RH.TILES_000_png + id);
					if (p.img != null)
						tiles[id] = p.img;
				}

			}
			// Smart layouts draw the static frame art once into a screen-sized bitmap; paint()
			// then copies HUDbuffer instead of rebuilding the frame on every frame.
			if (Main.smart && HUDbuffer == null) {
				HUDbuffer = Bitmap.createBitmap(DispManager.getManager().getScreenWidth(), DispManager.getManager().getScreenHeight(),
						Bitmap.Config.ARGB_8888);
				Graphics g = new Graphics(HUDbuffer);
				Menu.createBgFullScreen().paint(g, 0, 0, 20);
				Paintable weaponsButton = Paintable.createFromResMan(RH.tools_blank_png);
				int x = weaponsButton.getWidth() / 4;
				int y = weaponsButton.getHeight();
				y += (weaponsButton.getHeight() + 10) * 3 / 2;
				perkIcon.paint(g, x, y, 20);
				int bw = Main.fontBold.getStringWidth("000000kB") + 4;
				int bh = Main.fontBold.getHeight() + 6;
				int barH = 4;
				int dy = perkIcons[0].getHeight() + 4 + barH;
				int w1 = perkIcons[0].getWidth() + 4;
				g.translate(Paintable.createFromResMan(RH.ramka_pion_png).getWidth() / 3 + Paintable.createFromResMan(RH.Joystick_big_png).getWidth(),
						(getHeight() - mapViewHeight) / 2);
			}
			// One tile more than the view covers, plus one for a partial tile, so a view that is
			// not tile-aligned is still filled; e.g. a 330-pixel view with 32-pixel tiles gives 10
			// + 1 + 1 = 12 tiles.
			int viewTilesX = mapViewWidth / tileWidth + 1 + ((mapViewWidth % tileWidth) > 0 ? 1 : 0);
			bufferTilesX = viewTilesX;
			int viewTilesY = mapViewHeight / tileHeight + 1 + ((mapViewHeight % tileHeight) > 0 ? 1 : 0);
			bufferTilesY = viewTilesY;
			// In full-repaint mode there is no cached background, and centerOn draws the visible
			// tiles straight to the screen each frame.
			if (imgBgBuffer == null && !fullRepaint) {
				imgBgBuffer = Bitmap.createBitmap(bufferTilesX * tileWidth, bufferTilesY * tileHeight, Bitmap.Config.ARGB_8888);
				bgBuffer = new Graphics(imgBgBuffer);
				bgBuffer.setColor(0);
				bgBuffer.fillRect(0, 0, imgBgBuffer.getWidth(), imgBgBuffer.getHeight());
			}
			// t, f and pq are built again on every load because the pause key and the win notice
			// set them to null; the queue is sized for a quarter of the tiles, e.g. 25 for a 10x10
			// map.
			t = new short[getMapWidth()][getMapHeight()];
			f = new byte[getMapWidth()][getMapHeight()];
			pq = new PriorityQueue(mapWidth * mapHeight / 4);

			resourcesAllocated = true;

			isLoading = false;
			// gameTime is reset only after the first completed load, so resuming after a pause
			// keeps the level clock and every timer measured from it.
			if (firstLoad) {
				firstLoad = false;
				gameTime = 0;
			}
			System.out.println("=========================== pauseButton=" + pauseButton.getResourceId());
		} catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(new Exception(e.toString() + "\nMap::allocateResources() "));
		}
	}

	/**
	 * Draws animated wall decorations and the cash shine over the buffered tile range, on top of
	 * the cached background. Each tile starts its animation late by t = (cx * 5 + cy * 3) % 23 *
	 * 40 ms so that neighbours do not move in step; e.g. tile (2, 1) gives 13 * 40 = 520 ms, and
	 * its frame is (gameTime + 520) / 250 modulo the frame count.
	 */
	public void drawAnimatedTiles(Graphics g) {
		int frameSpeed = 250;
		for (int cy = Math.max(0, bufferY); cy < mapHeight && cy < bufferY + bufferTilesY; cy++) {
			for (int cx = Math.max(0, bufferX); cx < mapWidth && cx < bufferX + bufferTilesX; cx++) {
				int t = (cx * 5 + cy * 3) % 23 * 40;
				TileSet p = null;
				switch (walls[cx][cy]) {
				case ANIMATED_DECO1:
					p = deco1;
					break;
				case ANIMATED_DECO2:
					p = deco2;
					break;
				case ANIMATED_MACHINE:
					p = fountain;
					break;
				// parts of a machine whose top-left tile is outside the buffer paint the whole machine
				case ANIMATED_MACHINE_TR:
					if (cx - 1 < bufferX)
						fountain.paint(g, (cx - 1) * tileWidth, cy * tileHeight, (gameTime + t) / frameSpeed % fountain.pos.length, 20, false);
					break;
				case ANIMATED_MACHINE_BR:
					// Only at the buffer's top-left corner are the top-left, top-right and
					// bottom-left parts all outside, so this is the one case where the
					// bottom-right part draws the machine; each machine is drawn by exactly one of
					// its parts.
					if (cx == bufferX && cy == bufferY)
						fountain.paint(g, (cx - 1) * tileWidth, (cy - 1) * tileHeight, (gameTime + t) / frameSpeed % fountain.pos.length, 20, false);
					break;
				case ANIMATED_MACHINE_BL:
					if (cy - 1 < bufferY)
						fountain.paint(g, cx * tileWidth, (cy - 1) * tileHeight, (gameTime + t) / frameSpeed % fountain.pos.length, 20, false);
					break;
				}
				if (p != null)
					p.paint(g, cx * tileWidth, cy * tileHeight, (gameTime + t) / frameSpeed % p.pos.length, 20, false);
				// Cash on open tiles gets a moving light stripe from blink(), using the CASH25
				// frame for both kinds; cash hidden inside a wall gets none.
				if (getBonus(cx, cy) == CASH25 || getBonus(cx, cy) == CASH10)
					if (getWall(cx, cy) == 0) {
						blink(g, effects.img.img, effects.pos[CASH25][0], effects.pos[CASH25][1], effects.pos[CASH25][2], effects.pos[CASH25][3], tileWidth * cx + (tileWidth - effects.getWidth(0)) / 2, tileHeight * cy + (tileHeight - effects.getHeight(0)) / 2, blinkX, 5, 0x00ffffff);
					}
			}
		}
	}

	/**
	 * Draws map tile (tx, ty) into tile cell (scrX, scrY) of g. For bgBuffer callers pass cells
	 * relative to bufferX and bufferY; centerOn in full-repaint mode passes map cells to the
	 * screen. A wall with a side shows its side, tiles[id + 7], on the tile below it, and a bonus
	 * marks the tile below with tiles[37], so changing a wall or a bonus means redrawing the tile
	 * beneath as well.
	 */
	public void drawTile(Graphics g, int scrX, int scrY, int tx, int ty) {
		if (g == null)
			return;
		// Cells outside the map are filled black; this covers buffer columns and rows past the map
		// edges.
		if (tx < 0 || tx >= mapWidth || ty < 0 || ty >= mapHeight) {
			g.setColor(0);
			g.fillRect(scrX * tileWidth, scrY * tileHeight, tileWidth, tileHeight);
			return;
		}
		// Water is drawn as its own tile with no floor, then gets the same overlays from the tile
		// above as open floor.
		if ((walls[tx][ty] < Map.TILES_TYPE.length) && (Map.TILES_TYPE[walls[tx][ty]] == Map.TILE_WATER)) {
			g.drawImage(tiles[walls[tx][ty] - 1], scrX * tileWidth, scrY * tileHeight, 20);
			if (ty > 0) {
				if (isWallWithSide(walls[tx][ty - 1]))
					g.drawImage(tiles[walls[tx][ty - 1] + 7], scrX * tileWidth, scrY * tileHeight, 20);
				if (getBonus(tx, ty - 1) != -1 && getWall(tx, ty - 1) == 0) {
					g.drawImage(tiles[37], scrX * tileWidth, scrY * tileHeight, 20);
				}
			}

		} else if (!isWallWithSide(walls[tx][ty])) {
			// Floor first, then the overlays from the tile above, then any bonus on its pedestal
			// (tiles[29], tile id 30), then the wall id on top.
			if (floor[tx][ty] != 0)
				g.drawImage(tiles[floor[tx][ty] - 1], scrX * tileWidth, scrY * tileHeight, 20);
			if (ty > 0) {
				if (isWallWithSide(walls[tx][ty - 1]))
					g.drawImage(tiles[walls[tx][ty - 1] + 7], scrX * tileWidth, scrY * tileHeight, 20);
				if (getBonus(tx, ty - 1) != -1 && getWall(tx, ty - 1) == 0) {
					g.drawImage(tiles[37], scrX * tileWidth, scrY * tileHeight, 20);
				}
			}
			if (getBonus(tx, ty) != -1) {
				g.drawImage(tiles[29], scrX * tileWidth, scrY * tileHeight, 20);
				// Both cash kinds are drawn with the CASH25 frame; any other bonus value is itself
				// an effects frame index.
				if (getBonus(tx, ty) == CASH10 || getBonus(tx, ty) == CASH25) {
					effects.paint(g, scrX * tileWidth + (tileWidth - effects.getWidth(0)) / 2, scrY * tileHeight + (tileHeight - effects.getHeight(0)) / 2, CASH25, 20, false);
				} else
					effects.paint(g, scrX * tileWidth + (tileWidth - effects.getWidth(0)) / 2, scrY * tileHeight + (tileHeight - effects.getHeight(0)) / 2, getBonus(tx, ty), 20, false);
			}
			// Wall ids with no tile bitmap slot, such as the animated ids or SHOP, are skipped
			// here; drawAnimatedTiles and the sprites draw those.
			if (walls[tx][ty] > 0 && walls[tx][ty] - 1 < tiles.length)
				g.drawImage(tiles[walls[tx][ty] - 1], scrX * tileWidth, scrY * tileHeight, 20);
		} else if (walls[tx][ty] != 0 && walls[tx][ty] < Map.TILES_TYPE.length) {
			// Walls with a side: the side of the wall above or else the floor, then the wall. No
			// bonus is drawn, so bonuses under these walls stay hidden except during X-ray.
			if ((ty > 0) && isWallWithSide(walls[tx][ty - 1]))
				g.drawImage(tiles[walls[tx][ty - 1] + 7], scrX * tileWidth, scrY * tileHeight, 20);
			else if (floor[tx][ty] - 1 >= 0)
				g.drawImage(tiles[floor[tx][ty] - 1], scrX * tileWidth, scrY * tileHeight, 20);
			g.drawImage(tiles[walls[tx][ty] - 1], scrX * tileWidth, scrY * tileHeight, 20);
		}
	}

	/**
	 * Draws the HUD (HP and armor bars, the selected weapon and its count, the perk button, cash)
	 * and also handles touches on it. A touch on the weapon area sends 789012 and one on the perk
	 * area sends 890123 to keyPressed(); the handled points are removed from DispManager.pressed
	 * so later checks do not see them.
	 */
	public void paintCounters(Graphics g) {
		if (!Main.smart) {
			int y = HUDUp.getHeight() * 2 / 3;
			HUDUp.paint(g, width >> 1, 0, 80);
			// HP is drawn as five bars of startHP / 5 each plus a partial one; e.g. startHP 100000
			// and HP 47000 give t = 20000, two full bars and a third 17 * 7000 / 20000 = 5 pixels
			// wide.
			int t = player.startHP / 5;
			int bars = player.HP / t;
			int barY = 3;
			int barW = 17;
			int barH = 4;
			int barDelay = 2;
			int sx = (width - HUDUp.getWidth()) / 2 + 3;
			g.setColor(0x00ff00);
			for (int i = 0; i < bars; i++)
				g.fillRect(i * 19 + sx, barY, barW, barH);
			int rest = player.HP % t;
			g.fillRect(bars * 19 + sx, barY, barW * rest / t, barH);
			// Armor bars sit on the right half of the HUD, 20000 armor per bar.
			sx = (width + HUDUp.getWidth()) / 2 - 3 - 95 + barDelay;
			g.setColor(712175);
			bars = player.armor / 20000;
			for (int i = 0; i < bars; i++)
				g.fillRect(i * 19 + sx, barY, barW, barH);
			rest = player.armor % 20000;
			g.fillRect(bars * 19 + sx, barY, barW * rest / 20000, barH);
			int h = Math.max(weaponIcons[0].getHeight(), Main.fontBold.getHeight()) + 2;
			HUDCounter.setMirror(false);
			HUDCounter.paint(g, -3, perkIcons[0].getHeight() / 2 + y, 36);
			// Touch points are read and removed while holding the lock on DispManager.pressed.
			synchronized (DispManager.pressed) {
				if (mode != MODE_PERK && mode != MODE_WEAPON)
					if (DispManager.isAnyPointInRect(DispManager.pressed, 0, 0, HUDCounter.getWidth(), HUDCounter.getHeight() * 2 + y)) {
						Log.i(getClass().getSimpleName(), "2 Probably weapon/perk pressed");
						DispManager.removePointsInRect(DispManager.pressed, 0, 0, HUDCounter.getWidth(), HUDCounter.getHeight() * 2 + y);
						keyPressed(789012);
					}
			}
			// With the infinity perk on the single bomb, the perk icon stands in for the weapon
			// and no count is written.
			if (weaponsNum[player.actualWeapon] > 0 || player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE) {
				if (player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE)
					perkIcons[PERK_INIFINITY].paint(g, 2, y, 20);
				else {
					weaponIcons[player.actualWeapon].paint(g, 0, y, 20);
					Main.fontBold.write(g, "x" + weaponsNum[player.actualWeapon], weaponIcons[0].getWidth() - 3, h / 2 + y - 2, 36);
				}
			}
			synchronized (DispManager.pressed) {
				if (mode != MODE_PERK)
					if (DispManager.isAnyPointInRect(DispManager.pressed, HUDCounter.getWidth() + 4, 0, HUDCounter.getWidth() + 4 + perkIcon.getWidth() * 3 / 2,
							perkIcon.getHeight() * 2 + y)) {
						DispManager.removePointsInRect(DispManager.pressed, HUDCounter.getWidth() + 4, 0, HUDCounter.getWidth() + 4 + perkIcon.getWidth() * 3 / 2,
								perkIcon.getHeight() * 2 + y);
						keyPressed(890123);
					}
			}
			if (DispManager.usesPointer)
				perkIcon.paint(g, HUDCounter.getWidth() + 4, (perkIcons[0].getHeight() - perkIcon.getHeight()) / 2 + y, 20);
			HUDCounter.setMirror(true);
			// Cash is written twice, one pixel apart, to thicken the text.
			HUDCounter.paint(g, getWidth() - Math.min(Main.fontBold.getStringWidth("00000kB") - 8, HUDCounter.getWidth()), perkIcons[0].getHeight() / 2 + y, 36);
			Main.fontBold.write(g, Saver.cash + "kB", getWidth() - 4, h / 2 + y - 2, 40);
			Main.fontBold.write(g, Saver.cash + "kB", getWidth() - 5, h / 2 + y - 2, 40);
		} else {
			HUDUp.paint(g, width >> 1, 0, 80);
			// Smart layout: five slots per bar on a coloured strip, each slot cleared to black,
			// then full green slots and a partial one for HP; armor fills its slots at 100000 / 5
			// = 20000 per slot.
			int t = player.startHP / 5;
			int HP = player.HP / t;
			int barY = 9;
			int barW = 21;
			int barH = 6;
			int barX = 4;
			if (Main.R_480x) {
				barY = 13;
				barW = 34;
				barH = 10;
				barX = 6;
			}
			int DOT_X_DIST = 1;
			int sx = (width - HUDUp.getWidth()) / 2 + barX;
			g.setColor(712175);
			g.fillRect(sx, barY, (barW + DOT_X_DIST) * 5, barH);
			g.setColor(0);
			for (int i = 0; i < 5; i++)
				g.fillRect(i * (barW + DOT_X_DIST) + sx, barY, barW, barH);
			g.setColor(0x00ff00);
			for (int i = 0; i < HP; i++)
				g.fillRect(i * (barW + DOT_X_DIST) + sx, barY, barW, barH);
			g.fillRect(HP * (barW + DOT_X_DIST) + sx, barY, barW * (player.HP % t) / t, barH);
			sx = (width + HUDUp.getWidth()) / 2 - barX - ((barW + DOT_X_DIST) * 5) + DOT_X_DIST;
			g.setColor(712175);
			g.fillRect(sx, barY, (barW + DOT_X_DIST) * 5, barH);
			for (int i = 0; i < 5; i++)
				g.fillRect(i * (barW + DOT_X_DIST) + sx, barY, barW, barH);
			g.setColor(0);
			for (int i = 0; i < 5; i++)
				g.fillRect(i * (barW + DOT_X_DIST) + sx, barY, barW, barH);
			g.setColor(712175);
			int armor = player.armor / (100000 / 5);
			for (int i = 0; i < armor; i++)
				g.fillRect((i) * (barW + DOT_X_DIST) + sx, barY, barW, barH);
			g.setColor(712175);
			g.fillRect((armor) * (barW + DOT_X_DIST) + sx, barY, barW * (player.armor % (100000 / 5)) / (100000 / 5), barH);
			Paintable weaponsButton = Paintable.createFromResMan(RH.tools_blank_png);
			int x = weaponsButton.getWidth() / 4;
			int y = weaponsButton.getHeight();
			int h = weaponsButton.getHeight();
			weaponsButton.paint(g, x, y, 20);
			synchronized (DispManager.pressed) {
				if (mode != MODE_PERK && mode != MODE_WEAPON)
					if (DispManager.isAnyPointInRect(DispManager.pressed, x, 0, x + weaponsButton.getWidth(), y + weaponsButton.getHeight())) {
						Log.i(getClass().getSimpleName(), "1 Probably weapon/perk pressed");
						DispManager.removePointsInRect(DispManager.pressed, x, 0, x + weaponsButton.getWidth(), y + weaponsButton.getHeight());
						keyPressed(789012);
					}
			}
			if (weaponsNum[player.actualWeapon] > 0 || player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE) {
				if (player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE)
					perkIcons[PERK_INIFINITY].paint(g, x - 2, h / 2 + y, 36);
				else {
					weaponIcons[player.actualWeapon].paint(g, x - 2, h / 2 + y, 36);
					Main.fontBold.write(g, "x" + weaponsNum[player.actualWeapon], x - 2 + weaponIcons[0].getWidth(), h / 2 + y, 36);
				}
			}
			y += (weaponsButton.getHeight() + 10) * 3 / 2;
			synchronized (DispManager.pressed) {
				if (mode != MODE_PERK && mode != MODE_WEAPON)
					if (DispManager.isAnyPointInRect(DispManager.pressed, x, y, x + perkIcon.getWidth(), y + perkIcon.getHeight() * 2)) {
						DispManager.removePointsInRect(DispManager.pressed, x, y, x + perkIcon.getWidth(), y + perkIcon.getHeight() * 2);
						keyPressed(890123);
					}
			}
			// A tap stored in press on the perk icon opens the perk list, and press is cleared so
			// it acts once.
			if ((mode != MODE_PERK && mode != MODE_WEAPON) && press != null && press.x >= x && press.x < x + perkIcon.getWidth() && press.y >= y
					&& press.y < y + perkIcon.getHeight()) {
				keyPressed(890123);
				press = null;
			}
			// The cash box goes right of the map view but never past the screen edge: x starts at
			// screen width less box and margin, is pushed right to the end of the map view, then
			// pulled back so the whole box fits.
			int bw = Main.fontBold.getStringWidth("000000kB") + 4;
			int bh = Main.fontBold.getHeight() + 6;
			x = getWidth() - bh - bw;
			x = Math.max(x, mapXOffset + mapViewWidth);
			x = Math.min(x, getWidth() - bw);
			y = bh;
			g.setColor(0);
			g.fillRect(x, y, bw, bh);
			g.setColor(712175);
			g.fillRect(x + 1, y + 1, bw - 2, bh - 2);
			g.setColor(0);
			g.fillRect(x + 2, y + 2, bw - 4, bh - 4);
			Paintable.createFromResMan(RH.money_symbol_png).paint(g, x, y, 96);
			Main.fontBold.write(g, Saver.cash + "kB", x + bw - 4, y + 2, 24);
		}
	}

	/**
	 * Chooses the frame of a liquid effect of total length T from its age t. With ANIM_PHASE_1
	 * 1000, ANIM_PHASE_2 750, ANIM_PHASE_3 2000 and T 5000: t = 500 draws a1[1]; t = 1800 draws
	 * a2[(800 % 750) * 2 / 750] = a2[0]; t = 4000 draws a3[(4000 - 3000) * 2 / 2000] = a3[1].
	 */
	public void paintPhasedExpl(Graphics g, int t, int T, int x, int y, Paintable[] a1, Paintable[] a2, Paintable[] a3) {
		if (t < ANIM_PHASE_1)
			a1[(a1.length * t) / ANIM_PHASE_1].paint(g, x, y, 20);
		else if (t < T - ANIM_PHASE_3)
			a2[((t - ANIM_PHASE_1) % ANIM_PHASE_2) * a2.length / ANIM_PHASE_2].paint(g, x, y, 20);
		else
			a3[((t - (T - ANIM_PHASE_3)) * a3.length) / ANIM_PHASE_3].paint(g, x, y, 20);
	}

	/**
	 * Draws one frame once the level and its images are ready: camera, cached background, animated
	 * tiles, effects, sprites, aim marker, HUD, perk timers, kill messages and touch controls,
	 * turning touches into key events along the way. Until then it shows a loading note over a
	 * mission briefing and calls allocateResources(). centerOn must run before the background and
	 * sprites are drawn, because it sets the translation and scrolls the buffer.
	 */
	@Override
	public void paint(Graphics g) {
		bgNeedsRepaint--;
		// The open weapon or perk list is drawn over the frame art, so the frame is copied again
		// while it is shown.
		if (mode == MODE_PERK || mode == MODE_WEAPON)
			bgNeedsRepaint = 2;

		// Drawing needs the player, finished loading, a background buffer unless in full-repaint
		// mode, no image load in progress and a loaded HUD image; anything else falls through to
		// the loading branch.
		if (player != null && resourcesAllocated && !isLoading && (imgBgBuffer != null || fullRepaint) && !Paintable.isLoading && HUDUp.getType() != Paintable.UNLOADED) {

			if (!Main.smart) {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				// HUDbuffer is copied on the first frame and for the frames right after something
				// asked for it through bgNeedsRepaint; otherwise the frame art on screen is left
				// as it is.
				if (!wasPainted || bgNeedsRepaint >= 1)
					g.drawImage(HUDbuffer, 0, 0, 20);
				DispManager.saveClip(g);
				mapXOffset = Paintable.createFromResMan(RH.Joystick_big_png).getWidth();
				if (!Main.R_480x) {
					mapXOffset = Paintable.createFromResMan(RH.Joystick_big_png).getWidth() * 2 / 3;
				}
				if (Main.R_480x)
					mapYOffset = 0;
				else
					mapYOffset = (getHeight() - mapViewHeight) / 2;
				g.translate(mapXOffset, mapYOffset);
				g.setClip(0, 0, mapViewWidth, mapViewHeight);
			}
			// After a win the camera pans from the player's centre to the exit over CENTER_TIME
			// and then holds on the exit for FOCUS_TIME; e.g. at t = 2000 it is halfway. Positions
			// are fixed point, hence exitX << PRECISION.
			if (mode == MODE_SHOW_EXIT) {
				int t = gameTime - winNotifyShowedTime;
				if (t < CENTER_TIME + FOCUS_TIME && winNotifyShowed) {
					if (t <= CENTER_TIME)
						centerOn(g, player.x + player.getWidth() / 2 + (((exitX << PRECISION) - player.x - player.getWidth() / 2) * t / CENTER_TIME), player.y + player.getHeight() / 2
								+ (((exitY << PRECISION) - player.y - player.getHeight() / 2) * t / CENTER_TIME));
					else
						centerOn(g, exitX << PRECISION, exitY << PRECISION);
				} else {
					mode = MODE_NORMAL;
					// Within 50 ms after the pan ends the whole cached background is redrawn once,
					// before the camera goes back to the player.
					if (t - 50 < CENTER_TIME + FOCUS_TIME)
						repaintBuffer();
					centerOn(g, player.x + player.getWidth() / 2, player.y + player.getHeight() / 2);
				}
			} else
				centerOn(g, player.x + player.getWidth() / 2, player.y + player.getHeight() / 2);
			// The first frame after onShow redraws the whole cached background, because it may
			// hold stale tiles.
			if (!fullRepaint) {
				if (!wasPainted)
					repaintBuffer();
				g.drawImage(imgBgBuffer, bufferX * tileWidth, bufferY * tileHeight, 20);
			}
			drawAnimatedTiles(g);
			for (int cy = Math.max(0, bufferY); cy < mapHeight && cy < bufferY + bufferTilesY; cy++) {
				for (int cx = Math.max(0, bufferX); cx < mapWidth && cx < bufferX + bufferTilesX; cx++) {
					// Expiring effects are animated by age through paintPhasedExpl; traps and webs
					// draw their perk icon; the grave is clipped to its tile.
					switch (getEffect(cx, cy)) {
					case EFFECT_ACID:
						paintPhasedExpl(g, gameTime - effectsTime[cx][cy], EFFECT_TIME[EFFECT_ACID], cx * tileWidth, cy * tileHeight, acidBoom1, acidBoom2, acidBoom3);
						break;
					case EFFECT_NAPALM:
						paintPhasedExpl(g, gameTime - effectsTime[cx][cy], EFFECT_TIME[EFFECT_NAPALM], cx * tileWidth, cy * tileHeight, napalmBoom1, napalmBoom2, napalmBoom3);
						break;
					case EFFECT_OIL:
						paintPhasedExpl(g, gameTime - effectsTime[cx][cy], EFFECT_TIME[EFFECT_ACID], cx * tileWidth, cy * tileHeight, oilBoom1, oilBoom2, oilBoom3);
						break;
					case EFFECT_TRAP:
						perkIcons[PERK_TRAP].paint(g, cx * tileWidth, cy * tileHeight, 20);
						break;
					case EFFECT_WEB:
						perkIcons[PERK_WEB].paint(g, cx * tileWidth, cy * tileHeight, 20);
						break;
					case EFFECT_SLOW:
						paintPhasedExpl(g, gameTime - effectsTime[cx][cy], EFFECT_TIME[EFFECT_SLOW], cx * tileWidth, cy * tileHeight, oilBoom1, oilBoom2, oilBoom3);
						break;
					case EFFECT_GRAVE:
						DispManager.saveClip(g);
						g.clipRect(cx * tileWidth, cy * tileHeight, tileWidth, tileHeight);
						grave.paint(g, cx * tileWidth, cy * tileHeight, 20);
						DispManager.loadClip(g);
						break;
					}
					// X-ray: bonuses hidden under walls slide into view
					if (getWall(cx, cy) != 0 && getBonus(cx, cy) != -1 && gameTime - XRayActivationTime < XRAY_TIME) {
						// With T = 750 the icon rises into its tile during the first 750 ms and
						// sinks during the last 750 ms of XRAY_TIME. E.g. at t = 375, h becomes
						// half the icon height, so the icon is drawn half a height lower and
						// clipped, showing its top half.
						int t = gameTime - XRayActivationTime;
						final int T = 750;

						Paintable ic;
						if (getBonus(cx, cy) != CASH10 && getBonus(cx, cy) != CASH25)
							ic = new Paintable(effects, getBonus(cx, cy));
						else
							ic = new Paintable(effects, CASH25);

						int h = ic.getHeight();

						if (t < T)
							h = h * t / T;
						if (t > XRAY_TIME - T) {
							t = t - (XRAY_TIME - T);
							t = T - t;
							h = (h * t / T);
						}
						h = ic.getHeight() - h;
						DispManager.saveClip(g);
						g.setClip(cx * tileWidth, cy * tileHeight, ic.getWidth(), ic.getHeight());

						ic.paint(g, cx * tileWidth, cy * tileHeight + h, 20);
						DispManager.loadClip(g);
					}
				}
			}
			// The superclass draws the sprite layers with the map translation still in place.
			super.paint(g);
			if (mode == MODE_AIMED_BOMB || mode == MODE_AIMED_NUKE || mode == MODE_AIMED_TELEPORT)
				target.paint(g, targetX * tileWidth + tileWidth / 2, targetY * tileHeight + tileHeight / 2, 96);
			// A touch on the map view sets the aim tile: the screen point minus the view offset
			// plus the camera offset, divided by the tile size.
			synchronized (DispManager.pressed) {
				if (DispManager.isAnyPointInRect(DispManager.pressed, mapXOffset, mapYOffset, mapXOffset + mapViewWidth, mapYOffset + mapViewHeight)) {
					Point press = DispManager.getPointInRect(DispManager.pressed, mapXOffset, mapYOffset, mapXOffset + mapViewWidth, mapYOffset + mapViewHeight);
					targetX = (press.x - mapXOffset + tx) / tileWidth;
					targetY = (press.y - mapYOffset + ty) / tileHeight;
				}
			}
			// Removes the map translation; everything after this is drawn in screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			if (Main.smart) {
				DispManager.loadClip(g);
			}
			// Non-smart layouts blank the area under the map that the touch pad and any leftover
			// height take up.
			if (!Main.smart) {
				int vh = 0;
				if (showVirtualKeyboard)
					vh = touchDown.getHeight() * 2;
				if (getHeight() - mapHeight * tileHeight > 0)
					vh += getHeight() - mapHeight * tileHeight;
				if (vh > 0) {
					int vx = 0;
					int vy = super.getHeight() - vh;
					g.setColor(0);
					g.fillRect(vx, vy, width, vh);
				}
			}
			// The HUD is drawn in every mode but MODE_SHOW_EXIT, and the weapon or perk list is
			// drawn over it when open.
			switch (mode) {
			case MODE_NORMAL:
			case MODE_AIMED_BOMB:
			case MODE_AIMED_NUKE:
			case MODE_AIMED_TELEPORT:
				paintCounters(g);
				break;
			case MODE_WEAPON:
				paintCounters(g);
				paintWeaponPerkChoose(g, weaponIcons, weaponsNum, player.actualWeapon, true);
				break;
			case MODE_PERK:
				paintCounters(g);
				paintWeaponPerkChoose(g, perkIcons, perkNum, perk, false);
				break;
			}

			int x = 2;
			int y = getHeight();
			int barY = getHeight() - 2;
			int barX = 4;
			int barH = 4;
			int dx = HUDPerkBg.getWidth() + 1;
			int w = HUDPerkBg.getWidth() - 8;
			int bw = Main.fontBold.getStringWidth("000000kB") + 4;
			int dy = perkIcons[0].getHeight() + 4 + barH;
			int barW = w - 8;

			// Non-smart layout: one box per active perk along the bottom, left to right. Each
			// timer bar empties over the perk's duration; e.g. a 40000 ms speed-up 10000 ms in,
			// with w = 40, leaves 40 - 10000 * 40 / 40000 = 30 pixels red.
			if (!Main.smart) {
				if (player.maxBombs > 1) {
					HUDPerkBg.paint(g, x, y, 6);
					if (player.maxBombs == 2)
						perkIcons[Map.PERK_TWO_BOMBS].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					else
						perkIcons[Map.PERK_THREE_BOMBS].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					x += dx;
				}
				if (player.speedUpEnd > gameTime) {
					HUDPerkBg.paint(g, x, y, 6);
					g.setColor(0);
					g.drawRect(x + barX - 1, barY - barH - 1, w + 1, barH + 1);
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, barY - barH, w, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, barY - barH, (w) - (gameTime - player.speedUpStart) * (w) / (player.speedUpEnd - player.speedUpStart), barH);
					perkIcons[PERK_SPEED_UP_1].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					x += dx;
				}
				if (player.forceFieldVanishTime > gameTime) {
					HUDPerkBg.paint(g, x, y, 6);
					g.setColor(0);
					g.drawRect(x + barX - 1, barY - barH - 1, w + 1, barH + 1);
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, barY - barH, w, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, barY - barH, (w) - (gameTime - player.forceFieldStart) * (w) / (player.forceFieldVanishTime - player.forceFieldStart), barH);
					perkIcons[PERK_FORCE_FIELD_1].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					x += dx;
				}
				if (player.isPushActive) {
					HUDPerkBg.paint(g, x, y, 6);
					perkIcons[PERK_PUSHER].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					x += dx;
				}
				if (player.hasInfinitySingleBombs) {
					HUDPerkBg.paint(g, x, y, 6);
					perkIcons[PERK_INIFINITY].paint(g, HUDPerkBg.getWidth() / 2 + x, y - HUDPerkBg.getHeight() - 2, 80);
					x += dx;
				}
			} else {
				int barY1 = perkIcons[0].getHeight() + barH;
				int w1 = perkIcons[0].getWidth() + 4;
				x = Math.max(getWidth() - Paintable.createFromResMan(RH.ramka_pion_png).getWidth() - bw + 1, mapXOffset + mapViewWidth + 10);
				y = Main.fontBold.getHeight() * 2 + 10;
				// icons are laid out two per row
				tx = 0;
				// tx is only an icon counter here: an even count moves right by one slot, an odd
				// one moves back left and down a row. It overwrites the camera offset, but
				// centerOn sets that again before it is next read.
				if (player.maxBombs > 1) {
					if (player.maxBombs == 2)
						perkIcons[PERK_TWO_BOMBS].paint(g, w1 / 2 + x, y, 80);
					else
						perkIcons[PERK_THREE_BOMBS].paint(g, w1 / 2 + x, y, 80);
					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				if (player.speedUpEnd > gameTime) {
					g.setColor(0);
					g.drawRect(x + barX - 1, y + barY1 - barH - 1, barW + 2, (barH + 1));
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, y + barY1 - barH, barW, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, y + barY1 - barH, (barW) - (gameTime - player.speedUpStart) * (barW) / (player.speedUpEnd - player.speedUpStart), barH);
					perkIcons[PERK_SPEED_UP_1].paint(g, w1 / 2 + x, y, 80);
					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				if (player.forceFieldVanishTime > gameTime) {
					g.setColor(0);
					g.drawRect(x + barX - 1, y + barY1 - barH - 1, barW + 2, (barH + 1));
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, y + barY1 - barH, barW, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, y + barY1 - barH, (barW) - (gameTime - player.forceFieldStart) * (barW) / (player.forceFieldVanishTime - player.forceFieldStart), barH);
					perkIcons[PERK_FORCE_FIELD_1].paint(g, w1 / 2 + x, y, 80);

					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				// The no-clip and X-ray timers are shown as bars only, with no icon.
				if (player.noClipEnd > gameTime) {
					g.setColor(0);
					g.drawRect(x + barX - 1, y + barY1 - barH - 1, barW + 2, (barH + 1));
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, y + barY1 - barH, barW, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, y + barY1 - barH, (barW) - (gameTime - player.noClipStart) * (barW) / (player.noClipEnd - player.noClipStart), barH);
					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				if (XRayActivationTime + XRAY_TIME > gameTime) {
					g.setColor(0);
					g.drawRect(x + barX - 1, y + barY1 - barH - 1, barW + 2, (barH + 1));
					g.setColor(255, 245, 155);
					g.fillRect(x + barX, y + barY1 - barH, barW, barH);
					g.setColor(0xff0000);
					g.fillRect(x + barX, y + barY1 - barH, (barW) - (gameTime - XRayActivationTime) * (barW) / (XRAY_TIME), barH);
					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				if (player.isPushActive) {
					perkIcons[Map.PERK_PUSHER].paint(g, w1 / 2 + x, y, 80);
					if (tx % 2 == 0)
						x += w1;
					else {
						x -= w1;
						y += dy;
					}
					tx++;
				}
				if (player.hasInfinitySingleBombs) {
					perkIcons[Map.PERK_INIFINITY].paint(g, w1 / 2 + x, y, 80);
					tx++;
				}
			}
			// The pause button is only drawn here; pointerReleased opens the pause menu for a
			// release in this corner.
			pauseButton.paint(g, getWidth() - 2, super.getHeight() - 2, 10);
			// Kill messages slide in from the left over the first t1 ms, as cx grows with t / t1,
			// and after CENTER_TIME slide right out of view. E.g. at t = 4500, t becomes 4500 -
			// 5000 + 1000 = 500 and cx grows by half. Texts and rewards are indexed by kills minus
			// 2, capped at the last entry.
			if (player.HP > 0) {
				final int T = MULTI_KILL_MESSAGE_TIME;
				final int t1 = 1000;
				int t = gameTime - Monster.killStart;
				int cx;
				if (t < T && Monster.killNum > 1) {
					bgNeedsRepaint = 2;
					cx = (getWidth() + Main.fontBold.getStringWidth(Text.KILL_TEXTS[Math.min(Text.KILL_TEXTS.length - 1, Monster.killNum - 2)])) / 2;
					if (t < t1)
						cx = cx * t / t1;
					if (t > CENTER_TIME) {
						t = t - T + t1;
						cx += cx * t / t1;
					}
					Main.fontBold.write(g, Text.KILL_TEXTS[Math.min(Text.KILL_TEXTS.length - 1, Monster.killNum - 2)], cx, (getHeight() >> 1) - Main.fontBold.getHeight(), 40);
					Main.fontBold.write(g, "+" + Text.MULTI_KILL_REWARD[Math.min(2, Monster.killNum - 2)] + "kB",
							cx - Main.fontBold.getStringWidth(Text.KILL_TEXTS[Math.min(Text.KILL_TEXTS.length - 1, Monster.killNum - 2)]) / 2, (getHeight() >> 1), 96);
				}
				// The remote-kill message uses the same slide timing, one line lower.
				t = gameTime - Monster.remoteKillStart;
				if (t < T) {
					bgNeedsRepaint = 2;
					cx = (getWidth() + Main.fontBold.getStringWidth(Text.getText(Text.REMOTE_KILL))) / 2;
					if (t < t1)
						cx = cx * t / t1;
					if (t > CENTER_TIME) {
						t = t - T + t1;
						cx += cx * t / t1;
					}
					Main.fontBold.write(g, Text.getText(Text.REMOTE_KILL), cx, (getHeight() >> 1) + Main.fontBold.getHeight(), 40);
					Main.fontBold.write(g, "+" + Monster.remoteKillCash + "kB", cx - Main.fontBold.getStringWidth(Text.getText(Text.REMOTE_KILL)) / 2, (getHeight() >> 1)
							+ Main.fontBold.getHeight() * 2, 96);
				}
			}
			// Non-smart touch pad: left, down and right in a row at the bottom with up above down,
			// each drawn highlighted while a point is on it. Key codes are sent only on a change,
			// a press when touching starts and a release when it stops, as tracked by the *Pressed
			// flags.
			Paintable img;
			if (!Main.smart) {
				x = -5;
				y = super.getHeight();
				img = touchLeft;

				y -= touchDown.getHeight() - img.getHeight() / 2;
				if (DispManager.isAnyPointInRect(DispManager.pressed, x, y - img.getHeight(), img.getWidth() + x, y)) {
					if (!leftPressed)
						DispManager.getManager().keyPressed(456789);
					leftPressed = true;
					touchHighLeft.paint(g, x, y, 6);
				} else {
					img.paint(g, x, y, 6);
					if (leftPressed) {
						leftPressed = false;
						DispManager.getManager().keyReleased(456789);
					}
				}
				y += touchDown.getHeight() - img.getHeight() / 2;

				x += touchLeft.getWidth();
				img = touchDown;
				if (DispManager.isAnyPointInRect(DispManager.pressed, x, y - img.getHeight(), img.getWidth() + x, y)) {
					if (!downPressed)
						DispManager.getManager().keyPressed(678901);
					downPressed = true;
					touchHighDown.paint(g, x, y, 6);
				} else {
					img.paint(g, x, y, 6);
					if (downPressed) {
						downPressed = false;
						DispManager.getManager().keyReleased(678901);
					}
				}
				x += touchDown.getWidth();
				img = touchRight;
				y -= touchDown.getHeight() - img.getHeight() / 2;
				if (DispManager.isAnyPointInRect(DispManager.pressed, x, y - img.getHeight(), img.getWidth() + x, y)) {
					if (!rightPressed)
						DispManager.getManager().keyPressed(567890);
					rightPressed = true;
					touchHighRight.paint(g, x, y, 6);
				} else {
					img.paint(g, x, y, 6);
					if (rightPressed) {
						rightPressed = false;
						DispManager.getManager().keyReleased(567890);
					}
				}
				y += touchDown.getHeight() - img.getHeight() / 2;
				x -= touchDown.getWidth();
				y -= touchDown.getHeight();
				img = touchUp;
				if (DispManager.isAnyPointInRect(DispManager.pressed, x, y - img.getHeight(), img.getWidth() + x, y)) {
					if (!upPressed)
						DispManager.getManager().keyPressed(901234);
					upPressed = true;
					touchHighUp.paint(g, x, y, 6);
				} else {
					img.paint(g, x, y, 6);
					if (upPressed) {
						upPressed = false;
						DispManager.getManager().keyReleased(901234);
					}
				}
				// In normal mode fire places a bomb directly; in any other mode it sends a press
				// and release of 123456 through keyPressed and keyReleased, then removes the
				// pressed points in the rectangle ending at x, y.
				x = getWidth() - touchFire.getWidth() * 9 / 10;

				y = super.getHeight() - touchFire.getHeight() * 11 / 8;

				img = touchFire;
				boolean ok = false;
				synchronized (DispManager.pressed) {
					if (DispManager.isAnyPointInRect(DispManager.pressed, x, y - img.getHeight(), img.getWidth() + x, y)) {
						firePressed = true;
						if (mode == MODE_NORMAL) {
							if (player != null)
								player.placeBomb();
						} else {
							keyPressed(123456);
							keyReleased(123456);
						}
						DispManager.removePointsInRect(DispManager.pressed, x - img.getWidth(), y - img.getHeight(), x, y);
						ok = true;
						touchHighFire.paint(g, x, y, 6);
					}
					if (!ok) {
						firePressed = false;
						touchFire.paint(g, x, y, 6);
					}
				}
			}
			// Smart fire button: the hit box reaches past the image by two fifths of its width on
			// the left, one fifth on the right, and a full height above.
			if (Main.smart) {
				Paintable img1 = Paintable.createFromResMan(RH.FIRE_png);
				x = getWidth() - img1.getWidth() / 2;
				y = getHeight() - (img1.getHeight() * 3 / 4);
				if (!Main.R_480x)
					x = getWidth();
				int ew = img1.getWidth() / 5;
				int eh = img1.getHeight() / 2;
				synchronized (DispManager.pressed) {
					if (DispManager.isAnyPointInRect(DispManager.pressed, x - img1.getWidth() - ew * 2, y - img1.getHeight() - eh * 2, x + ew, (eh / 4) + y)) {
						firePressed = true;
						if (mode == MODE_NORMAL) {
							if (player != null)
								player.placeBomb();
						} else {
							keyPressed(123456);
							keyReleased(123456);
						}
						DispManager.removePointsInRect(DispManager.pressed, x - img1.getWidth() - ew * 2, y - img1.getHeight() - eh * 2, x + ew, (eh / 4) + y);
					} else {
						firePressed = false;
					}
				}
				// At 480-pixel layouts the frame art under the button is copied back from
				// HUDbuffer first, because the frame is not redrawn every frame and the button
				// changes between normal and highlighted.
				if (Main.R_480x) {
					DispManager.saveClip(g);
					g.setClip(x - img1.getWidth(), y - img1.getHeight(), img1.getWidth(), img1.getHeight());
					g.drawImage(HUDbuffer, 0, 0, 20);
					DispManager.loadClip(g);
				}
				if (DispManager.isAnyPointInRect(DispManager.current, x - img1.getWidth() - ew * 2, y - img1.getHeight() - eh * 2, x + ew, (eh / 4) + y))
					img1 = Paintable.createFromResMan(RH.select_FIRE_png);
				img1.paint(g, x, y, 10);
				x = Paintable.createFromResMan(RH.ramka_pion_png).getWidth() / 4 + Paintable.createFromResMan(RH.Joystick_big_png).getWidth() / 2;
				y = getHeight() - Paintable.createFromResMan(RH.ramka_poziom_png).getHeight() / 4 - Paintable.createFromResMan(RH.Joystick_big_png).getHeight();
				img = Paintable.createFromResMan(RH.Joystick_big_png);
				if (Main.R_480x) {
					DispManager.saveClip(g);
					g.setClip(x - img.getWidth() / 2, y - img.getHeight() / 2, img.getWidth(), img.getHeight());
					g.drawImage(HUDbuffer, 0, 0, 20);
					DispManager.loadClip(g);
				}
				img.paint(g, x, y, 96);
				dx = 0;
				dy = 0;
				boolean ok = false;
				// The joystick reads every current touch lying between 1/5 and 3/4 of its width
				// from the centre. Its diagonals split it into sectors: upRight means dy < dx and
				// upLeft means dy < -dx, with y growing downward. E.g. dx = 30, dy = -10 gives
				// upRight true and upLeft false, which is right. When several touches qualify, the
				// last one sets the direction.
				for (Point c : DispManager.current.values()) {
					if (c != null) {
						dx = c.x - x;
						dy = c.y - y;
					}
					// the joystick is split into four sectors by its diagonals
					if (c != null && Math.sqrt(dx * dx + dy * dy) <= img.getWidth() * 3 / 4 && Math.sqrt(dx * dx + dy * dy) > img.getWidth() / 5) {
						boolean upRight = c.y - y < c.x - x;
						boolean upLeft = c.y - y < x - c.x;
						bgNeedsRepaint = 2;
						ok = true;
						if (upRight && upLeft) {
							if (leftPressed)
								DispManager.getManager().keyReleased(456789);
							if (rightPressed)
								DispManager.getManager().keyReleased(567890);
							if (downPressed)
								DispManager.getManager().keyReleased(678901);
							if (!upPressed)
								DispManager.getManager().keyPressed(901234);
							downPressed = false;
							rightPressed = false;
							leftPressed = false;
							upPressed = true;
							Paintable.createFromResMan(RH.up_png).paint(g, x, y, 96);
						}
						if (upRight && !upLeft) {
							if (leftPressed)
								DispManager.getManager().keyReleased(456789);
							if (upPressed)
								DispManager.getManager().keyReleased(901234);
							if (downPressed)
								DispManager.getManager().keyReleased(678901);
							if (!rightPressed)
								DispManager.getManager().keyPressed(567890);
							rightPressed = true;
							upPressed = false;
							downPressed = false;
							leftPressed = false;
							Paintable.createFromResMan(RH.right_png).paint(g, x, y, 96);
						}
						if (!upRight && upLeft) {
							if (rightPressed)
								DispManager.getManager().keyReleased(567890);
							if (upPressed)
								DispManager.getManager().keyReleased(901234);
							if (downPressed)
								DispManager.getManager().keyReleased(678901);
							if (!leftPressed)
								DispManager.getManager().keyPressed(456789);
							leftPressed = true;
							upPressed = false;
							downPressed = false;
							rightPressed = false;
							Paintable.createFromResMan(RH.left_png).paint(g, x, y, 96);
						}
						if (!upRight && !upLeft) {
							if (leftPressed)
								DispManager.getManager().keyReleased(456789);
							if (rightPressed)
								DispManager.getManager().keyReleased(567890);
							if (upPressed)
								DispManager.getManager().keyReleased(901234);
							if (!downPressed)
								DispManager.getManager().keyPressed(678901);
							downPressed = true;
							upPressed = false;
							rightPressed = false;
							leftPressed = false;
							Paintable.createFromResMan(RH.down_png).paint(g, x, y, 96);
						}
					}
				}
				// With no touch on the joystick ring every held direction is released.
				if (!ok) {
					if (leftPressed)
						DispManager.getManager().keyReleased(456789);
					if (rightPressed)
						DispManager.getManager().keyReleased(567890);
					if (upPressed)
						DispManager.getManager().keyReleased(901234);
					if (downPressed)
						DispManager.getManager().keyReleased(678901);
					leftPressed = false;
					rightPressed = false;
					upPressed = false;
					downPressed = false;
				}
			}
			wasPainted = true;
		} else {
			// Loading note over a mission briefing; the text width is measured before the dots are
			// added so the text does not shift as the dots cycle from none to three every 250 ms.
			if (prev != null && prev instanceof TextDisplayer)
				if (((TextDisplayer) prev).isMissionBriefing) {
					g.setColor(712175);
					String s = Text.getText(Text.LOADING);
					int w = Main.fontBold.getStringWidth(s + "......") + 10;
					int h = Main.fontBold.getHeight() * 4;
					g.fillRect((getWidth() - w - 2) / 2, ((super.getHeight() - h - 2) >> 1), w + 2, h + 2);
					g.setColor(0);
					g.fillRect((getWidth() - w) / 2, ((super.getHeight() - h) >> 1), w, h);
					long t = (System.currentTimeMillis() / 250) % 4;
					int sw = Main.fontBold.getStringWidth(s);
					for (int id = 0; id < t; id++)
						s += '.';
					Main.fontBold.write(g, s, (getWidth() - sw) / 2, super.getHeight() / 2, 36);
				}
			allocateResources();
		}
	}

	/**
	 * Smallest cs with cs * cs >= l, so a list of l entries fits a cs by cs square; e.g. 5 gives 3
	 * and 0 gives 1.
	 */
	private int nearestSquare(int l) {
		int cs = 1;
		while (cs * cs < l)
			cs++;
		return cs;
	}

	/**
	 * Draws the weapon or perk list as a grid filled column by column and handles taps on it.
	 * Columns come from getCounterColumns and rows are nc / ndc rounded up; e.g. 5 entries in 3
	 * columns give 2 rows, laid out as 2, 2 and 1.
	 */
	private void paintWeaponPerkChoose(Graphics g, Paintable[] img, int[] counter, int actual, boolean weapons) {
		int nc = countAboveZero(counter);
		// the infinite single bomb counts as a weapon even with no bombs left
		if (weapons && player.hasInfinitySingleBombs && weaponsNum[WEAPON_SINGLE] == 0)
			nc++;
		int hMax = Math.max(img[0].getHeight(), Main.fontBold.getHeight()) + 2;
		if (Main.smart)
			hMax = (hMax * 3) / 2;
		int ndc = getCounterColumns(img, counter, weapons);
		int ndr = (nc + ndc - 1) / ndc;
		int w = getCounterElementWidth(img);
		int x = 6;
		int y = 20;
		int cx = x;
		int cy = y;
		int nct = (w * ndc + transp.getWidth() - 1) / transp.getWidth();
		int ndrt = (hMax * ndr + transp.getHeight() - 1) / transp.getHeight();
		DispManager.saveClip(g);
		g.setClip(x, y, w * ndc, ndr * hMax);
		// Any press outside the panel closes the list.
		synchronized (DispManager.pressed) {
			for (Point press : DispManager.pressed.values()) {
				if (press != null) {
					if (press.x < x || press.x >= w * ndc + 6 || press.y < y || press.y >= ndr * hMax + 20) {
						mode = MODE_NORMAL;
					}
				}
			}
		}
		g.setColor(0);
		g.fillRect(x, y, w * ndc, ndr * hMax);
		g.setColor(128);
		g.drawRect(x, y, w * ndc - 1, ndr * hMax - 1, 2.0F);
		DispManager.loadClip(g);
		int i = 0;
		int j = 0;
		do {
			// Shows entries with a count, plus the single bomb under the infinity perk; perks
			// whose effect is already active (two or three bombs, pusher) are hidden.
			if ((counter[i] > 0 || weapons && player.hasInfinitySingleBombs && i == 0)
					&& (weapons || (i != PERK_TWO_BOMBS || player.maxBombs < 2) && (i != PERK_THREE_BOMBS || player.maxBombs < 3) && (i != PERK_PUSHER || !player.isPushActive))) {
				if (i == actual) {
					g.setColor(712175);
					g.drawRect(cx, cy - 1, w, hMax);
				}
				if (weapons && i == 0 && player.hasInfinitySingleBombs)
					perkIcons[PERK_INIFINITY].paint(g, cx + 2, cy, 20);
				else {
					img[i].paint(g, cx + 2, hMax / 2 + cy, 36);
					Main.fontBold.write(g, "x" + counter[i], cx + 4 + img[0].getWidth(), cy + hMax / 2, 36);
					Main.fontBold.write(g, "x" + counter[i], cx + 5 + img[0].getWidth(), cy + hMax / 2, 36);
				}
				synchronized (DispManager.pressed) {
					// A tap selects the entry and sends 123456, the code the fire button sends, to
					// the display manager, then removes the points so the tap is handled once.
					if (DispManager.isAnyPointInRect(DispManager.pressed, cx, cy, cx + w, cy + hMax)) {
						if (mode == MODE_WEAPON) {
							player.actualWeapon = i;
							DispManager.getManager().keyPressed(123456);
						} else {
							DispManager.getManager().keyPressed(123456);
							perk = i;
						}
						DispManager.removePointsInRect(DispManager.pressed, cx, cy, cx + w, cy + hMax);
					}
				}
				// After ndr shown entries the next column starts at the top.
				cy += hMax;
				j++;
				if (j % ndr == 0) {
					cy = y;
					cx += w;
				}
			}
		} while (++i < counter.length);
	}

	/**
	 * Width of one grid cell: the icon (twice its width on smart layouts) plus room for the text
	 * "x000".
	 */
	private int getCounterElementWidth(Paintable[] img) {
		return Main.smart ? img[0].getWidth() * 2 + Main.fontBold.getStringWidth("x000") : img[0].getWidth() + Main.fontBold.getStringWidth("x000");
	}

	/**
	 * Columns for the list: the square root of the entry count rounded up, but no more columns
	 * than fit across the screen.
	 */
	private int getCounterColumns(Paintable[] img, int[] counter, boolean weapons) {
		int nc = countAboveZero(counter);
		if (weapons && counter[0] == 0 && player.hasInfinitySingleBombs)
			nc++;
		int s = nearestSquare(nc);
		int elementWidth = img[0].getWidth() + Main.fontBold.getStringWidth("x000");
		return Math.min(getWidth() / elementWidth, s);
	}

	/**
	 * Counts entries above zero; negative counts are not counted.
	 */
	int countAboveZero(int[] n) {
		int nc = 0;
		for (int i = 0; i < n.length; i++)
			if (n[i] > 0)
				nc++;
		return nc;
	}

	/**
	 * Reads "/level_<episode>_<level>.bom" once, as big-endian shorts unless noted: width, height,
	 * floor ids, wall ids, player start, an int count of monster records, an int count of
	 * decorations, a short count of bonuses, the exit, a short count of shops, then the time limit
	 * in seconds. It then scatters the random bonuses for this episode and level. Any error is
	 * reported through DispManager.reportError.
	 */
	private void loadMap(int level, int episode) {
		if (mapWidth != 0)
			return;
		try {
			String filename = "/level_" + episode + "_" + level + ".bom";
			DataInputStream dis = new DataInputStream(Main.getResourceAsStream(filename));
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			bonus = new short[mapWidth][mapHeight];
			floor = new short[mapWidth][mapHeight];
			walls = new short[mapWidth][mapHeight];
			bonusNum = new byte[mapWidth][mapHeight];
			effect = new byte[mapWidth][mapHeight];
			inDanger = new boolean[mapWidth][mapHeight];
			effectsTime = new int[mapWidth][mapHeight];
			objects = new MapObject[mapWidth][mapHeight][3];
			int y, cx, cy, x;
			// Ids are stored row by row, x varying fastest, but kept as [x][y]; every bonus starts
			// at -1, meaning none.
			for (cy = 0; cy < mapHeight; cy++) {
				for (cx = 0; cx < mapWidth; cx++) {
					bonus[cx][cy] = -1;
					floor[cx][cy] = dis.readShort();
				}
			}
			for (cy = 0; cy < mapHeight; cy++) {
				for (cx = 0; cx < mapWidth; cx++) {
					walls[cx][cy] = dis.readShort();
				}
			}
			int playerX = dis.readShort();
			int playerY = dis.readShort();
			player = new Player(this, playerX, playerY);
			addSprite(LAYER_ON_MAP, player);
			// Each monster record is position, type byte, then hp, speed, damage, chase, consume,
			// dodge, bomb, reward and area as shorts; the constructor takes them in a different
			// order, and consume only counts as above zero or not.
			int num = dis.readInt();
			for (int i = 0; i < num; i++) {
				x = dis.readShort();
				y = dis.readShort();
				byte foeType = dis.readByte();
				int hp = dis.readShort();
				int speed = dis.readShort();
				int dmg = dis.readShort();
				int chase = dis.readShort();
				int consume = dis.readShort();
				int dodge = dis.readShort();
				int bomb = dis.readShort();
				int reward = dis.readShort();
				int area = dis.readShort();
				monstersNum++;
				addSprite(LAYER_ON_MAP, new Monster(this, foeType, x, y, hp, dmg, speed, dodge, chase, bomb, consume > 0, reward, area));
			}
			num = dis.readInt();
			for (int i = 0; i < num; i++) {
				x = dis.readShort();
				y = dis.readShort();
				byte type = dis.readByte();
				addSprite(LAYER_ON_MAP, new Deco(this, x, y, type));
			}
			num = dis.readShort();
			for (int i = 0; i < num; i++) {
				x = dis.readShort();
				y = dis.readShort();
				int bt = dis.readShort();
				// file ids use 19 tiles per row, the effects tile set has 3
				bt = bt / 19 * 3 + bt % 19;
				// E.g. file id 40 becomes 40 / 19 * 3 + 40 % 19 = 6 + 2 = 8.
				bonus[x][y] = (short) bt;
			}
			exitX = dis.readShort();
			exitY = dis.readShort();
			num = dis.readShort();
			int id = 0;
			for (; id < num; id++) {
				shopX = dis.readShort();
				shopY = dis.readShort();
				addSprite(LAYER_BG, new Sprite(shopX << PRECISION, (shopY + 1) << PRECISION, Sprite.SHOP, Paintable.createAnimWithTileSet(shop, new int[] { 0 }, 600)));
				// Each shop tile gets the SHOP wall id, which getWall reports as open; shopX and
				// shopY keep the last shop read.
				walls[shopX][shopY] = SHOP;
			}
			mapTime = dis.readShort();
			dis.close();

			// Each revealed bonus retries random tiles until it finds open floor (wall id 0) away
			// from the player start, shops and other bonuses.
			for (id = 0; id < Map.AVIABLE_RANDOM_REVEALED[episode][level].length; id++) {
				do {
					x = DispManager.nextRandInt(mapWidth);
					y = DispManager.nextRandInt(mapHeight);
				} while (getWall(x, y) > Map.TILES_TYPE.length || playerX == x && playerY == y || walls[x][y] != 0 || shopY == x && shopX == y || getBonus(x, y) != -1
						|| getWall(x, y) == Map.SHOP);
				// Item codes become bonus values: 27 CASH10, 28 CASH25, 29 BARREL, weapon ids the
				// weapon icon's tile id; e.g. { 13, 1 } is perk 2, stored as perkIcons[2]'s tile
				// id with count 1.
				int w = Map.AVIABLE_RANDOM_REVEALED[episode][level][id][0];
				if (w == 27)
					bonus[x][y] = Map.CASH10;
				else if (w == 28)
					bonus[x][y] = Map.CASH25;
				else if (w == 29)
					bonus[x][y] = Map.BARREL;
				else if (w < Map.WEAPON_NUM)
					bonus[x][y] = (short) weaponIcons[w].getTileId();
				else
					bonus[x][y] = (short) perkIcons[w - Map.WEAPON_NUM].getTileId();
				bonusNum[x][y] = (byte) Map.AVIABLE_RANDOM_REVEALED[episode][level][id][1];
			}

			// Hidden bonuses go only on destroyable wall tiles (type TILE_WALL_DESTROY_ABLE) that
			// have no bonus yet and are not the player start.
			for (id = 0; id < Map.AVIABLE_RANDOM_HIDDEN[episode][level].length; id++) {
				do {
					x = DispManager.nextRandInt(mapWidth);
					y = DispManager.nextRandInt(mapHeight);
				} while (getWall(x, y) >= Map.TILES_TYPE.length || getWall(x, y) < 0 || Map.TILES_TYPE[getWall(x, y)] != Map.TILE_WALL_DESTROY_ABLE || getBonus(x, y) != -1 || playerX == x && playerY == y);
				int w = Map.AVIABLE_RANDOM_HIDDEN[episode][level][id][0];
				if (w == 27)
					bonus[x][y] = Map.CASH10;
				else if (w == 28)
					bonus[x][y] = Map.CASH25;
				else if (w == 29)
					bonus[x][y] = Map.BARREL;
				else if (w < Map.WEAPON_NUM)
					bonus[x][y] = (short) weaponIcons[w].getTileId();
				else
					bonus[x][y] = (short) perkIcons[w - Map.WEAPON_NUM].getTileId();
				bonusNum[x][y] = (byte) Map.AVIABLE_RANDOM_HIDDEN[episode][level][id][1];
			}
		} catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(new Exception(e.toString() + "\nMap::loadMap"));
		}
	}

	/**
	 * Queues the tile resource for 1-based id t unless it is already loaded; id 0 and ids beyond
	 * the tile range are ignored.
	 */
	private void loadTile(int t) {
		t--;
		if (t >= 0 && t < tiles.length) {
			if (tiles[t] == null)
				Paintable.addToLoad(RH.TILES_000_png + t);
		}
	}

	/**
	 * Redraws the part of the cached background that lies inside the map; cells past the map edge
	 * keep what they held.
	 */
	public void repaintBuffer() {
		for (int cy = bufferY; cy < bufferY + bufferTilesY && cy < mapHeight; cy++) {
			for (int cx = bufferX; cx < bufferX + bufferTilesX && cx < mapWidth; cx++)
				drawTile(bgBuffer, cx - bufferX, cy - bufferY, cx, cy);
		}
	}

	/**
	 * Touch point followed from press to release; pointerDragged keeps it up to date.
	 */
	Point current;

	@Override
	public void pointerPressed(int x, int y) {
		Log.i(getClass().getSimpleName(), "pointerPressed");
		super.pointerPressed(x, y);
		// Any touch during the pan to the exit ends it and clears all touch point maps, so that
		// touch does not also act as a control.
		if (mode == MODE_SHOW_EXIT) {
			DispManager.pressed.clear();
			DispManager.released.clear();
			DispManager.current.clear();
			mode = MODE_NORMAL;
		}
		current = new Point(x, y);
	}

	@Override
	public void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
		if (current != null) {
			current.x = x;
			current.y = y;
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		// The pause menu opens only for a release in the bottom-right pause-button area, and only
		// once a frame has been drawn.
		if (DispManager.isAnyPointInRect(DispManager.released, DispManager.getManager().getScreenWidth() - pauseButton.getWidth(), DispManager.getManager().getScreenHeight()
				- pauseButton.getHeight(), DispManager.getManager().getScreenWidth(), DispManager.getManager().getScreenHeight()) && wasPainted) {
			new Menu(Menu.PAUSE).display();
		}
		current = null;
		press = null;
	}

	/**
	 * Handles a key by mode. Nothing happens before loading ends and the first frame is drawn, or
	 * after a win. The right soft key opens pause in every mode. Lists move with arrows or 2, 4, 6
	 * and 8, star opens the weapon list and pound the perk list, and fire or 5 confirms. Aiming
	 * modes move the target tile and drop the chosen weapon there.
	 */
	@Override
	public void keyPressed(int keyCode) {
		Log.i(getClass().getSimpleName(), "keyPressed:" + keyCode + " | mode: " + mode);
		if (player == null || !wasPainted || !resourcesAllocated)
			return;
		if (won || !wasPainted)
			return;
		// The right soft key opens the pause menu. t, f, pq and the cached background are dropped first;
		// loading builds them again when the map is shown.
		if (DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT_SOFT) {
			if (map != null) {
				map.pq = null;
				map.f = null;
				map.t = null;
				map.imgBgBuffer = null;
				map.bgBuffer = null;
			}
			new Menu(Menu.PAUSE).display();
		}
		switch (mode) {
		// A key during the pan to the exit ends it and is released straight away.
		case MODE_SHOW_EXIT:
			DispManager.keyCode = 0;
			DispManager.getManager().keyReleased(keyCode);
			mode = MODE_NORMAL;
			break;
		case MODE_PERK:
			// Fire and 5 confirm the highlighted perk, which applies only while its count is
			// above zero.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM5) && perkNum[perk] > 0) {
				// Perk effects: armor +40000 up to 100000 or full, speed-up for 40 s or 90 s, HP
				// +40000 or +100000 up to startHP, a 30 s force field, and a trap or web on the
				// player's tile.
				switch (perk) {
				case PERK_ARMOR_1:
					player.armor = Math.min(player.armor + 40000, 100000);
					break;
				case PERK_ARMOR_2:
					player.armor = 100000;
					break;
				case PERK_SPEED_UP_1:
					player.speedUpEnd = gameTime + 40000;
					player.speedUpStart = gameTime;
					player.setMoveSpeedLevel(FAST);
					break;
				case PERK_SPEED_UP_2:
					player.speedUpEnd = gameTime + 90000;
					player.speedUpStart = gameTime;
					player.setMoveSpeedLevel(FAST);
					break;
				case PERK_MEDKIT_1:
					player.HP = Math.min(player.HP + 40000, player.startHP);
					break;
				case PERK_MEDKIT_2:
					player.HP = Math.min(player.HP + 100000, player.startHP);
					break;
				case PERK_FORCE_FIELD_1:
					player.setForceField(gameTime + 30000);
					break;
				case PERK_TRAP:
					setEffect(player.tx, player.ty, EFFECT_TRAP);
					break;
				case PERK_WEB:
					setEffect(player.tx, player.ty, EFFECT_WEB);
					break;
				case PERK_MINION_WEAK:
				case PERK_MINION_STRONG:
					// The fifth constructor argument is (perk - PERK_MINION_WEAK) * 50 + 50, i.e.
					// 50 for the weak minion and 100 for the strong one. The minion faces the
					// player's last direction when the tile that way can be entered.
					int loaded = Paintable.loaded;
					Paintable animationPaintable = Paintable.createFromResMan(perk == PERK_MINION_WEAK ? RH.ghost_2_png : RH.ghost_1_png);
					TileSet animationSet = new TileSet(animationPaintable, 3, 3);
					Paintable image = new Paintable(animationSet, 0);
					Object anims = Monster.anims;
					Monster minion = new Monster(this, player.tx, player.ty, 50, (perk - PERK_MINION_WEAK) * 50 + 50, image);
					if (minion.canAcces(Monster.getXfromDir(minion.tx, minion.ty, player.lastDir), Monster.getYfromDir(minion.tx, minion.ty, player.lastDir))) {
						minion.dir = player.lastDir;
						minion.setAnim(minion.animations[minion.dir + 1]);
					}
					addSprite(LAYER_ON_MAP, minion);
					break;
				case PERK_TWO_BOMBS:
				case PERK_THREE_BOMBS:
					// Sets the bomb limit to 2 or 3 from the perk id.
					player.maxBombs = perk - PERK_TWO_BOMBS + 2;
					break;
				// Teleport only starts aiming at the player's tile; the perk is used up when the
				// jump is made in MODE_AIMED_TELEPORT.
				case PERK_TELEPORT:
					targetX = player.tx;
					targetY = player.ty;
					mode = MODE_AIMED_TELEPORT;
					break;
				case PERK_PUSHER:
					player.isPushActive = true;
					break;
				case PERK_INIFINITY:
					player.hasInfinitySingleBombs = true;
					break;
				}
				// perks that switch to an aiming mode are consumed later
				if (mode == MODE_PERK) {
					mode = MODE_NORMAL;
					// Used perks are counted by Saver as well as taken from perkNum.
					perkNum[perk]--;
					Saver.addPerkUse(perk);
					// Moves the highlight on to a perk that can still be used, at most once round
					// the list, so it stops when no perk left can be used.
					if (countAboveZero(perkNum) > 0)
						for (int n = 0; n < Map.PERK_NUM && (perkNum[perk] <= 0 || perk == PERK_TWO_BOMBS && player.maxBombs > 1 || perk == PERK_THREE_BOMBS && player.maxBombs > 2); n++)
							perk = (perk + 1) % Map.PERK_NUM;
				}
			}

			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR)
				mode = MODE_WEAPON;
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_POUND)
				mode = MODE_NORMAL;
			// In the list, down/8 and up/2 step one entry, the vertical neighbour, because the
			// grid fills by column. Right/6 and left/4 step ndr entries, which is one column.
			// Hidden perks are skipped.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_DOWN || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM8) && countAboveZero(perkNum) > 0) {
				// The n counter caps the search at PERK_NUM steps, so it ends even when every perk
				// is hidden.
				int n = 0;
				do {
					perk = (perk + 1) % perkIcons.length;
				} while (++n < Map.PERK_NUM && (perkNum[perk] == 0 || perk == PERK_TWO_BOMBS && player.maxBombs >= 2 || perk == PERK_THREE_BOMBS && player.maxBombs >= 3 || perk == PERK_PUSHER && player.isPushActive));
			}
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_UP || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM2) && countAboveZero(perkNum) > 0) {
				int n = 0;
				do {
					perk = (perk + perkIcons.length - 1) % perkIcons.length;
				} while (++n < Map.PERK_NUM && (perkNum[perk] == 0 || perk == PERK_TWO_BOMBS && player.maxBombs >= 2 || perk == PERK_THREE_BOMBS && player.maxBombs >= 3 || perk == PERK_PUSHER && player.isPushActive));
			}
			// E.g. 5 usable perks in 3 columns give ndr = 2, so right steps two usable entries
			// forward, to the same row of the next column.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM6) && countAboveZero(perkNum) > 0) {
				int nc = countAboveZero(perkNum);
				int ndc = getCounterColumns(perkIcons, perkNum, false);
				int ndr = (nc + ndc - 1) / ndc;
				for (int id = 0, n = 0; id < ndr; id++, n = 0)
					do {
						perk = (perk + 1) % perkIcons.length;
					} while (++n < Map.PERK_NUM && (perkNum[perk] == 0 || perk == PERK_TWO_BOMBS && player.maxBombs >= 2 || perk == PERK_THREE_BOMBS && player.maxBombs >= 3 || perk == PERK_PUSHER && player.isPushActive));
			}
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_LEFT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM4) && countAboveZero(perkNum) > 0) {
				int nc = countAboveZero(perkNum);
				int ndc = getCounterColumns(perkIcons, perkNum, false);
				int ndr = (nc + ndc - 1) / ndc;
				for (int id = 0, n = 0; id < ndr; id++, n = 0)
					do {
						perk = (perk + Map.PERK_NUM - 1) % (Map.PERK_NUM);
					} while (++n < Map.PERK_NUM && (perkNum[perk] == 0 || perk == PERK_TWO_BOMBS && player.maxBombs >= 2 || perk == PERK_THREE_BOMBS && player.maxBombs >= 3 || perk == PERK_PUSHER && player.isPushActive));
			}
			DispManager.keyCode = 0;
			break;
		case MODE_WEAPON:
			// Confirming the aimed bomb or the nuke starts aiming at the player's tile; any other
			// weapon just closes the list.
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR || DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM5) {
				if (player.actualWeapon == Map.WEAPON_AIMED) {
					targetX = player.tx;
					targetY = player.ty;
					mode = MODE_AIMED_BOMB;
				} else if (player.actualWeapon == Map.WEAPON_NUKE) {
					targetX = player.tx;
					targetY = player.ty;
					mode = MODE_AIMED_NUKE;
				} else {
					mode = MODE_NORMAL;
				}
			}
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_DOWN || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM8) && countAboveZero(weaponsNum) > 0) {
				// The guard on countAboveZero means at least one weapon has stock, so this search
				// ends.
				do {
					player.actualWeapon++;
					player.actualWeapon %= weaponIcons.length;
				} while (weaponsNum[player.actualWeapon] == 0 && !(player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE));
			}
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_UP || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM2) && countAboveZero(weaponsNum) > 0) {
				do {
					player.actualWeapon += weaponIcons.length - 1;
					player.actualWeapon %= weaponIcons.length;
				} while (weaponsNum[player.actualWeapon] == 0 && !(player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE));
			}
			// Like the perk list, right and left jump ndr usable entries, one column of the grid.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM6) && countAboveZero(weaponsNum) > 0) {
				int nc = countAboveZero(weaponsNum);
				int ndc = getCounterColumns(weaponIcons, weaponsNum, true);
				int ndr = (nc + ndc - 1) / ndc;
				for (int id = 0; id < ndr; id++)
					do {
						player.actualWeapon++;
						player.actualWeapon %= weaponIcons.length;
					} while (weaponsNum[player.actualWeapon] == 0 && !(player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE));
			}
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_LEFT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM4) && countAboveZero(weaponsNum) > 0) {
				int nc = countAboveZero(weaponsNum);
				int ndc = getCounterColumns(weaponIcons, weaponsNum, true);
				int ndr = (nc + ndc - 1) / ndc;
				for (int id = 0; id < ndr; id++)
					do {
						player.actualWeapon += weaponIcons.length - 1;
						player.actualWeapon %= weaponIcons.length;
					} while (weaponsNum[player.actualWeapon] == 0 && !(player.hasInfinitySingleBombs && player.actualWeapon == WEAPON_SINGLE));
			}
			DispManager.keyCode = 0;
			break;
		case MODE_NORMAL:
			// Star and pound open the lists only while the player is alive and has something to
			// choose.
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR && countAboveZero(weaponsNum) > 0 && player.HP > 0) {
				mode = MODE_WEAPON;
				Log.i(getClass().getSimpleName(), "About to set MODE_WEAPON...");
			}
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_POUND && countAboveZero(perkNum) > 0 && player.HP > 0) {
				mode = MODE_PERK;
				Log.i(getClass().getSimpleName(), "About to set MODE_PERK...");
			}
			// Records the key and its time for later reads.
			keyPressed = keyCode;
			pressTime = gameTime;
			break;
		case MODE_AIMED_BOMB:
			// Aimed bomb: star and pound reopen the lists, arrows move the target inside the map.
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR)
				mode = MODE_WEAPON;
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_POUND)
				mode = MODE_PERK;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_DOWN || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM8) && targetY < mapHeight - 1)
				targetY++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_UP || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM2) && targetY > 0)
				targetY--;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM6) && targetX < mapWidth - 1)
				targetX++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_LEFT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM4) && targetX > 0)
				targetX--;
			// The target is also kept inside the buffered tiles, from bufferX up to bufferX +
			// bufferTilesX - 2; e.g. with bufferX 4 and 12 buffer tiles it stays within columns 4
			// to 14.
			targetX = Math.min(bufferX + bufferTilesX - 2, Math.max(bufferX, targetX));
			targetY = Math.min(bufferY + bufferTilesY - 2, Math.max(bufferY, targetY));
			// A bomb needs an open tile with no bomb and no monster.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM5) && weaponsNum[player.actualWeapon] > 0 && getWall(targetX, targetY) == 0
					&& !containObjectOfType(targetX, targetY, Sprite.BOMB) && !containObjectOfType(targetX, targetY, Sprite.MONSTER)) {
				// Fuse of EXPLOSION_TIME + 500 = 2500 ms; the bomb starts a full view height above
				// and a quarter to the right, and moveTo brings it to its tile over 500 ms.
				int tt = EXPLOSION_TIME + 500;
				Bomb bomb = new Bomb(this, targetX, targetY, 50, tt, 3, null);
				addSprite(LAYER_ON_MAP, bomb);
				int fx = bomb.x;
				int fy = bomb.y;
				// the bomb falls in from above the view
				bomb.x += fromPx(getTileHeight() * bufferTilesY / 4);
				bomb.y -= fromPx(getTileHeight() * bufferTilesY);
				bomb.moveTo(fx, fy, 500);
				weaponsNum[player.actualWeapon]--;
				Saver.addWeaponUse(player.actualWeapon);
				// When this weapon runs out, the next one is chosen; if that is the nuke, aiming
				// continues in MODE_AIMED_NUKE.
				if (weaponsNum[player.actualWeapon] == 0) {
					player.switchToNextWeapon();
					if (player.actualWeapon != Map.WEAPON_NUKE)
						mode = MODE_NORMAL;
					else
						mode = MODE_AIMED_NUKE;
				}
			}
			DispManager.keyCode = 0;
			break;
		case MODE_AIMED_NUKE:
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR)
				mode = MODE_WEAPON;
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_POUND)
				mode = MODE_PERK;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_DOWN || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM8) && targetY < mapHeight - 1)
				targetY++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_UP || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM2) && targetY > 0)
				targetY--;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM6) && targetX < mapWidth - 1)
				targetX++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_LEFT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM4) && targetX > 0)
				targetX--;
			// Nuke: drops up to three bombs on random free tiles of the 3x3 area around the
			// target, clipped to the map. Free means open, with no bomb and no monster.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM5) && weaponsNum[player.actualWeapon] > 0) {
				int radius = 1;
				int bn = 3;
				int minX = Math.max(0, targetX - radius), minY = Math.max(0, targetY - radius), maxX = Math.min(mapWidth, targetX + radius + 1), maxY = Math.min(mapHeight, targetY + radius + 1);
				int numSquares = 0;
				for (int cx = minX; cx < maxX; cx++) {
					for (int cy = minY; cy < maxY; cy++) {
						if (getWall(cx, cy) == 0 && !containObjectOfType(cx, cy, Sprite.BOMB) && !containObjectOfType(cx, cy, Sprite.MONSTER))
							numSquares++;
					}
				}
				bn = Math.min(numSquares, bn);
				// With no free tile the nuke is not used and the key is ignored.
				if (numSquares == 0)
					break;
				// Holds the positions of all bombs but the last, which is all the duplicate check
				// needs; e.g. 3 bombs store 2 pairs in 4 ints.
				int[] created = new int[bn * 2 - 2];
				for (int i = 0; i < Math.min(bn, numSquares); i++) {
					int cx, cy;
					boolean found;
					do {
						// Math.abs of nextInt() modulo the area width gives 0 up to width - 1; a
						// spot is retried until it is free and not already chosen.
						cx = Math.abs(DispManager.random.nextInt() % (maxX - minX)) + minX;
						cy = Math.abs(DispManager.random.nextInt() % (maxY - minY)) + minY;
						found = true;
						if (getWall(cx, cy) == 0 && !containObjectOfType(cx, cy, Sprite.BOMB) && !containObjectOfType(cx, cy, Sprite.MONSTER)) {
							for (int j = 0; j < i; j++) {
								if (cx == created[j * 2] && cy == created[j * 2 + 1])
									found = false;
							}
						} else
							found = false;
					} while (!found);
					if (i * 2 < created.length) {
						created[i * 2] = cx;
						created[i * 2 + 1] = cy;
					}
					// Bomb i (from 0) has fuse 2500, 3000 or 3500 ms and falls from i + 1 times as
					// far over (i + 1) * 500 ms, so the bombs land and explode one after another.
					int tt = EXPLOSION_TIME + (i + 1) * 500;
					Bomb bomb = new Bomb(this, cx, cy, 75, tt, 4, null);
					addSprite(LAYER_ON_MAP, bomb);
					int fx = bomb.x;
					int fy = bomb.y;
					bomb.x += fromPx(getTileHeight() * bufferTilesY / 4) * (i + 1);
					bomb.y -= fromPx(getTileHeight() * bufferTilesY) * (i + 1);
					bomb.moveTo(fx, fy, (i + 1) * 500);
				}
				weaponsNum[player.actualWeapon]--;
				Saver.addWeaponUse(player.actualWeapon);
				// When the nukes run out, aiming continues only if the next weapon is the aimed
				// bomb.
				if (weaponsNum[player.actualWeapon] == 0) {
					player.switchToNextWeapon();
					if (player.actualWeapon != Map.WEAPON_AIMED)
						mode = MODE_NORMAL;
					else
						mode = MODE_AIMED_BOMB;
				}
			}
			DispManager.keyCode = 0;
			break;
		case MODE_AIMED_TELEPORT:
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_STAR)
				mode = MODE_WEAPON;
			if (DispManager.translateKey(keyCode) == DispManager.MKEY_POUND)
				mode = MODE_PERK;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_DOWN || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM8) && targetY < mapHeight - 1)
				targetY++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_UP || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM2) && targetY > 0)
				targetY--;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_RIGHT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM6) && targetX < mapWidth - 1)
				targetX++;
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_LEFT || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM4) && targetX > 0)
				targetX--;
			// Teleport needs an open target tile. The player is taken off its tiles in objects,
			// given the target tile, and alignToTx gives the new pixel position; the old position
			// is put back so moveTo can carry the player there over 1000.
			if ((DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE || DispManager.translateKey(keyCode) == DispManager.MKEY_NUM5) && getWall(targetX, targetY) == 0) {
				int ox = player.x, oy = player.y;
				player.moveProgress = 0;
				player.dir = player.lastDir = MapObject.DIR_NONE;
				remove(player);
				player.tx = targetX;
				player.ty = targetY;
				player.alignToTx();
				int nx = player.x, ny = player.y;
				player.x = ox;
				player.y = oy;
				player.moveTo(nx, ny, 1000);
				mode = MODE_NORMAL;
				perkNum[PERK_TELEPORT]--;
				Saver.addPerkUse(PERK_TELEPORT);

				// Frame 0 of animation 3 is shown during the jump.
				player.img = player.animations[3].frames[0];
				Paintable animationFadeIn = Paintable.createAnimWithTileSet(teleport, new int[] { 0, 1, 2, 3, 4 }, 500);
				addSprite(LAYER_ON_MAP, new Sprite(ox, oy, Sprite.SFX, animationFadeIn, true));
				// the arrival animation starts after the departure one has played half way
				Paintable[] fadeOutFrames = new Paintable[] { Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0),
						Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0),
						new Paintable(teleport, 4), new Paintable(teleport, 3), new Paintable(teleport, 2), new Paintable(teleport, 1),
						new Paintable(teleport, 0) };
				// Five blank frames come before the reversed teleport frames, so the arrival
				// animation shows up after the departure animation at the old spot has started.
				Paintable animationFadeOut = Paintable.createAnim(fadeOutFrames, 1000);
				addSprite(LAYER_ON_MAP, new Sprite(nx, ny, Sprite.SFX, animationFadeOut, true));
			}
			DispManager.keyCode = 0;
			break;
		}
	}

	/**
	 * Advances the level each frame. Aimed weapons force their aiming mode, kill rewards are paid
	 * once when their message time passes, the tutorial starts on the first level, the cash shine
	 * moves, sprites and the clock advance unless paused, and the win notice starts the pan to the
	 * exit.
	 */
	@Override
	public void update(int time) {
		debug += time;
		if (debug > 2000)
			debug = 0;

		if (player != null) {
			if (mode == MODE_NORMAL && player.actualWeapon == WEAPON_AIMED) {
				mode = MODE_AIMED_BOMB;
			}
			if (mode == MODE_NORMAL && player.actualWeapon == WEAPON_NUKE) {
				mode = MODE_AIMED_NUKE;
			}
		}
		if (!resourcesAllocated) {
			return;
		} else {
			// True for one update only: the remote-kill message time is past now but was not
			// before this step's time was added, so its cash is paid exactly once, when the
			// message ends.
			if (gameTime - Monster.remoteKillStart - time <= MULTI_KILL_MESSAGE_TIME && gameTime - Monster.remoteKillStart > MULTI_KILL_MESSAGE_TIME)
				Saver.cash += Monster.remoteKillCash;
			// The multi-kill reward is paid once, in the update where 500 ms since the last kill
			// is reached, and only for two or more kills; the reward index is capped at 2.
			if (gameTime - Monster.lastKill >= 500 && gameTime - Monster.lastKill - time < 500 && Monster.killNum > 1)
				Saver.cash += Text.MULTI_KILL_REWARD[Math.min(2, Monster.killNum - 2)];
			// tutorial on the first level
			if (level == 0 && episode == EGYPT && gameTime > 500 && gameTime - time <= 500) {
				// Three notes are chained, objectives then controls then weapons (or the key help
				// and tutorial text without a pointer); each OK shows the next. All share one
				// frame height, the smaller of 17/20 of the screen and 8 font lines plus 2/3 of
				// the tallest text.
				int w = mapViewWidth - TextDisplayer.X_MARGIN * 2;
				Paintable p = Paintable.createFormatedPaintable(Text.getText(DispManager.usesPointer ? Text.TUTORIAL_WEAPONS : Text.TUTORIAL_TEXT), Main.fonts, null, w, Graphics.HCENTER, false);
				int hm = p.getHeight();
				hm = Math.max(hm, Paintable.createFormatedPaintable(Text.getText(DispManager.usesPointer ? Text.TUTORIAL_CONTROLS : Text.HELP_KEYS), Main.fonts, null, w, Graphics.HCENTER, false).getHeight());
				hm = Math.max(hm, Paintable.createFormatedPaintable(Text.getText(Text.TUTORIAL_OBJECTIVES), Main.fonts, null, w, Graphics.HCENTER, false).getHeight());
				p = Paintable.createFormatedPaintable(Text.getText(DispManager.usesPointer ? Text.TUTORIAL_WEAPONS : Text.TUTORIAL_TEXT), Main.fonts, null, w, Graphics.HCENTER, false);
				hm = hm * 2 / 3;
				Log.i(getClass().getSimpleName(), "*********************************");
				Log.i(getClass().getSimpleName(), "!!!!! getHeight()*17/20 \t\t\t==> " + getHeight() * 17 / 20);
				Log.i(getClass().getSimpleName(), "!!!!! (hm + Main.fontBold.getHeight()*8) \t==> " + (Main.fontBold.getHeight() * 8 + hm));
				Log.i(getClass().getSimpleName(), "!!!!! hm ==> " + hm);
				Log.i(getClass().getSimpleName(), "!!!!! (Main.fontBold.getHeight()*8) \t==> " + Main.fontBold.getHeight() * 8);
				TextDisplayer td3 = new TextDisplayer(p, this, Menu.createFrameBg(mapViewWidth + 10, Math.min(getHeight() * 17 / 20, Main.fontBold.getHeight() * 8 + hm)),
						new Paintable(Text.getText(Text.OK), Main.fontBold));
				td3.tutorial = 2;
				p = Paintable.createFormatedPaintable(Text.getText(DispManager.usesPointer ? Text.TUTORIAL_CONTROLS : Text.HELP_KEYS), Main.fonts, null, w, Graphics.HCENTER, false);
				TextDisplayer td2 = new TextDisplayer(p, td3, Menu.createFrameBg(mapViewWidth + 10, Math.min(getHeight() * 17 / 20, Main.fontBold.getHeight() * 8 + hm)),
						new Paintable(Text.getText(Text.OK), Main.fontBold));
				td2.tutorial = 1;
				p = Paintable.createFormatedPaintable(Text.getText(Text.TUTORIAL_OBJECTIVES), Main.fonts, null, w, Graphics.HCENTER, false);
				TextDisplayer td1 = new TextDisplayer(p, td2, Menu.createFrameBg(mapViewWidth + 10, Math.min(getHeight() * 17 / 20, Main.fontBold.getHeight() * 8 + hm)),
						new Paintable(Text.getText(Text.OK), Main.fontBold));
				td1.display();
			}
			// The shine moves one screen width every 3000 ms; past blinkT it restarts at 0 with a
			// new blinkT of the map's pixel width plus a random part of half its pixel height,
			// which varies the gap between passes.
			blinkX += getWidth() * time / 3000;
			if (blinkX > blinkT) {
				blinkT = mapWidth * tileWidth + DispManager.nextRandInt(mapHeight * tileHeight / 2);
				blinkX = 0;
			}
			if (!paused) {
				// While aiming a teleport or choosing from a list the game runs at a third of its
				// speed.
				super.update(mode == MODE_AIMED_TELEPORT || mode == MODE_PERK || mode == MODE_WEAPON ? time / 3 : time);
				// The win notice waits 1000 ms after the win and until any multi-kill message has
				// finished; it starts the pan to the exit and drops t, f and pq.
				if (player != null && winTime > 0 && gameTime - winTime >= 1000 && !winNotifyShowed && gameTime - Monster.killStart > MULTI_KILL_MESSAGE_TIME) {
					winNotifyShowed = true;
					winNotifyShowedTime = gameTime;
					mode = Map.MODE_SHOW_EXIT;
					map.pq = null;
					map.f = null;
					map.t = null;
					if (!Main.smart) {
						Paintable p = new Paintable(Text.getText(level == 0 && episode == FINAL ? Text.FINAL_TEXT : Text.GRATULATIONS_NOTIFY_WIN), Main.fontNormal, Graphics.HCENTER, width * 2 / 3);
						new TextDisplayer(p, this, Menu.createFrameBg(p.getWidth() + 30, p.getHeight() + Main.fontBold.getHeight() * 7), new Paintable(Text
								.getText(Text.OK), Main.fontBold)).display();
					} else {
						Paintable p = new Paintable(Text.getText(level == 0 && episode == FINAL ? Text.FINAL_TEXT : Text.GRATULATIONS_NOTIFY_WIN), Main.fontNormal, Graphics.HCENTER, DispManager.getManager().getScreenWidth() / 2);
						new TextDisplayer(p, this, Menu.createFrameBg(p.getWidth() + 35, p.getHeight() + Main.fontBold.getHeight() * 7), new Paintable(Text
								.getText(Text.OK), Main.fontBold)).display();
					}
				}
			}
		}
	}

	/**
	 * Puts mo in the first free slot of its tile, unless mo is already in an earlier slot; with
	 * all three slots taken, mo is not recorded.
	 */
	public void add(int x, int y, MapObject mo) {
		for (int id = 0; id < objects[x][y].length && objects[x][y][id] != mo; id++)
			if (objects[x][y][id] == null) {
				objects[x][y][id] = mo;
				break;
			}
	}

	/**
	 * Clears mo from its own tile and from the neighbouring tile in direction mo.dir, one slot
	 * each.
	 */
	public void remove(MapObject mo) {
		int x, y;
		for (int id = 0; id < objects[x = mo.tx][y = mo.ty].length; id++)
			if (objects[x][y][id] == mo) {
				objects[x][y][id] = null;
				break;
			}
		for (int id = 0; id < objects[x = MapObject.getXfromDir(mo.tx, mo.ty, mo.dir)][y = MapObject.getYfromDir(mo.tx, mo.ty, mo.dir)].length; id++)
			if (objects[x][y][id] == mo) {
				objects[x][y][id] = null;
				break;
			}
	}

	/**
	 * True when any of the tile's object slots holds an object of the given typeId.
	 */
	public boolean containObjectOfType(int x, int y, int type) {
		for (int id = 0; id < objects[x][y].length; id++) {
			if (objects[x][y][id] != null && objects[x][y][id].typeId == type)
				return true;
		}
		return false;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	/**
	 * Returns 0 for a tile that can be entered: wall id 0, a TILE_PASABLE id, or SHOP; otherwise
	 * the raw wall id, e.g. 27 for a fixed wall or 1041 for an animated decoration. Callers such
	 * as matchDanger treat any non-zero result as blocked.
	 */
	final int getWall(int x, int y) {
		// outside the map counts as a wall
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return 6;
		return (walls[x][y] < Map.TILES_TYPE.length && Map.TILES_TYPE[walls[x][y]] == Map.TILE_PASABLE || walls[x][y] == SHOP ? 0 : walls[x][y]);
	}

	/**
	 * Floor id, or 0 off the map.
	 */
	int getFloor(int x, int y) {
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return 0;
		return floor[x][y];
	}

	/**
	 * Replaces the wall at a tile, playing the wall explosion sprite when the old wall is
	 * destroyable or one of the listed ids. It then redraws the tile and the one below, since the
	 * below tile shows this wall's side.
	 */
	void setWall(int tx, int ty, int id) {
		if (tx < 0 || tx >= mapWidth || ty < 0 || ty >= mapHeight)
			return;
		int tid = walls[tx][ty];
		if (tid == 84 || tid == 198 || tid == 236 || tid == 274 || tid == 312 || tid == 410 || tid == 412) {
			Paintable animationExplode = Paintable.createAnimWithTileSet(explodeWall, new int[] { 0, 1, 2 }, 750);
			addSprite(LAYER_BG, new Sprite(tx << PRECISION, (ty + 1) << PRECISION, Sprite.SFX, animationExplode, true));
		} else if (isWallDestroyable(tid)) {
			Paintable animationExplode = Paintable.createAnimWithTileSet(explodeWall, new int[] { 0, 1, 2 }, 750);
			addSprite(LAYER_BG, new Sprite(tx << PRECISION, (ty + 1) << PRECISION, Sprite.SFX, animationExplode, true));
		}
		walls[tx][ty] = (short) id;
		drawTile(bgBuffer, tx - bufferX, ty - bufferY, tx, ty);
		if (ty + 1 < mapHeight && ty - bufferY + 1 < bufferTilesY)
			drawTile(bgBuffer, tx - bufferX, ty - bufferY + 1, tx, ty + 1);
	}

	/**
	 * Centres the camera on fixed-point position (x, y), clamped so the view stays inside the map,
	 * and translates g. E.g. with a 320-pixel view, a 640-pixel-wide map and a player at pixel
	 * 600, tx = 440 is clamped to 320. The cached background then follows the camera tile by tile,
	 * or in full-repaint mode the visible tiles are drawn directly.
	 */
	public void centerOn(Graphics g, int x, int y) {
		int px = toPx(x), py = toPx(y);
		tx = px - Math.min(getWidth(), mapViewWidth) / 2;
		ty = py - Math.min(getHeight(), mapViewHeight) / 2;
		tx = Math.min(tx, mapWidth * tileWidth - Math.min(getWidth(), mapViewWidth));
		ty = Math.min(ty, mapHeight * tileHeight - Math.min(getHeight(), mapViewHeight));
		if (tx < 0)
			tx = 0;
		if (ty < 0)
			ty = 0;
		g.translate(-tx, -ty);
		int nbx = tx / tileWidth, nby = ty / (tileHeight);
		if (fullRepaint) {
			bufferX = nbx;
			bufferY = nby;
			for (int cy = bufferY; cy < mapHeight && cy < bufferY + bufferTilesY; cy++) {
				for (int cx = bufferX; cx < mapWidth && cx < bufferX + bufferTilesX; cx++)
					drawTile(g, cx, cy, cx, cy);
			}
		} else {
			// scroll the cached background one tile at a time and draw the uncovered edge
			if (nbx != bufferX) {
				// Scrolling left copies the buffer onto itself shifted one tile right, column by
				// column from right to left so that each source column is read before it is
				// overwritten, then draws the new column 0.
				while (nbx < bufferX) {
					for (int cx = bufferTilesX - 1; cx > 0; cx--) {
						bgBuffer.setClip(cx * tileWidth, 0, tileWidth, imgBgBuffer.getHeight());
						bgBuffer.drawImage(imgBgBuffer, tileWidth, 0, 20);
					}
					bgBuffer.setClip(0, 0, imgBgBuffer.getWidth(), imgBgBuffer.getHeight());
					if (--bufferX >= 0) {
						for (int cy = 0; cy < bufferTilesY && bufferY + cy < mapHeight; cy++)
							drawTile(bgBuffer, 0, cy, bufferX, bufferY + cy);
					}
				}
				// Scrolling right goes left to right with the image shifted one tile left, then
				// draws the new last column when it is still inside the map.
				while (nbx > bufferX) {
					for (int cx = 0; cx < bufferTilesX - 1; cx++) {
						bgBuffer.setClip(cx * tileWidth, 0, tileWidth, imgBgBuffer.getHeight());
						bgBuffer.drawImage(imgBgBuffer, -tileWidth, 0, 20);
					}
					bgBuffer.setClip(0, 0, imgBgBuffer.getWidth(), imgBgBuffer.getHeight());
					bufferX++;
					if (bufferX + bufferTilesX - 1 < mapWidth) {
						for (int cy = 0; cy < bufferTilesY && bufferY + cy < mapHeight; cy++)
							drawTile(bgBuffer, bufferTilesX - 1, cy, bufferX + bufferTilesX - 1, bufferY + cy);
					}
				}
			}
			// Vertical scrolling works the same way with rows, bottom to top when moving up.
			if (nby != bufferY) {
				while (nby < bufferY) {
					for (int cy = bufferTilesY - 1; cy > 0; cy--) {
						bgBuffer.setClip(0, cy * tileHeight, imgBgBuffer.getWidth(), tileHeight);
						bgBuffer.drawImage(imgBgBuffer, 0, tileHeight, 20);
					}
					bgBuffer.setClip(0, 0, imgBgBuffer.getWidth(), imgBgBuffer.getHeight());
					if (--bufferY >= 0) {
						for (int cx = 0; cx < bufferTilesX && bufferX + cx < mapWidth; cx++)
							drawTile(bgBuffer, cx, 0, bufferX + cx, bufferY);
					}
				}
				while (nby > bufferY) {
					for (int cy = 0; cy < bufferTilesY; cy++) {
						bgBuffer.setClip(0, cy * tileHeight, imgBgBuffer.getWidth(), tileHeight);
						bgBuffer.drawImage(imgBgBuffer, 0, -tileHeight, 20);
					}
					bgBuffer.setClip(0, 0, imgBgBuffer.getWidth(), imgBgBuffer.getHeight());
					if (++bufferY + bufferTilesY - 1 < mapHeight) {
						for (int cx = 0; cx < bufferTilesX && bufferX + cx < mapWidth; cx++)
							drawTile(bgBuffer, cx, bufferTilesY - 1, bufferX + cx, bufferY + bufferTilesY - 1);
					}
				}
			}
		}
	}

	/**
	 * Ids at or above TILES_TYPE.length have no type and are not destroyable.
	 */
	public static final boolean isWallDestroyable(int w) {
		// E.g. 11 is destroyable, 27 is not, and 1041 is not because it has no type.
		return w < Map.TILES_TYPE.length && (Map.TILES_TYPE[w] == TILE_WALL_DESTROY_ABLE || Map.TILES_TYPE[w] == TILE_DESTROYABLE_NON_WALL);
	}

	/**
	 * Walls of either wall type have a side image at id + 8 that drawTile draws on the tile below.
	 */
	public static final boolean isWallWithSide(int w) {
		return w < Map.TILES_TYPE.length && (Map.TILES_TYPE[w] == Map.TILE_WALL_DESTROY_ABLE || Map.TILES_TYPE[w] == Map.TILE_WALL_NON_DESTROY_ABLE);
	}

	public static final boolean isRoughTerrain(int w) {
		return w < Map.TILES_TYPE.length && (Map.TILES_TYPE[w] == Map.TILE_SLOW);
	}

	/**
	 * Replaces any earlier effect on the tile and restarts its timer.
	 */
	public void setEffect(int x, int y, byte nEffect) {
		effect[x][y] = nEffect;
		effectsTime[x][y] = gameTime;
	}

	/**
	 * E.g. acid set at gameTime 1000 is still acid at 5999 and reads as EFFECT_NONE from 6000;
	 * effects with EFFECT_TIME 0 never expire here.
	 */
	public final int getEffect(int x, int y) {
		int e = effect[x][y];
		if ((gameTime - effectsTime[x][y]) >= EFFECT_TIME[e] && EFFECT_TIME[e] != 0) {
			e = EFFECT_NONE;
		}
		return e;
	}

	/**
	 * Rebuilds inDanger at most once per game time. A tile is marked when an object on it stands
	 * in acid or napalm. Each bomb marks its own tile and, unless it is a slow or oil bomb, a ray
	 * of up to explosionLength tiles each way that stops before the first tile getWall reports as
	 * non-zero.
	 */
	public void matchDanger() {
		if (gameTime == matchTime)
			return;
		matchTime = gameTime;
		final boolean[][] d = inDanger;
		for (int id = 0; id < d.length; id++) {
			for (int id2 = 0; id2 < d[id].length; id2++)
				d[id][id2] = false;
		}
		for (int ctx = 0; ctx < mapWidth; ctx++) {
			for (int cty = 0; cty < mapHeight; cty++) {
				for (int i = 0; i < objects[ctx][cty].length; i++) {
					if (objects[ctx][cty][i] != null)
						if (getEffect(ctx, cty) == EFFECT_ACID || getEffect(ctx, cty) == EFFECT_NAPALM)
							d[ctx][cty] = true;
						else if (objects[ctx][cty][i].typeId == Sprite.BOMB) {
							Bomb b = (Bomb) objects[ctx][cty][i];
							d[b.tx][b.ty] = true;
							if (b.effect == EFFECT_NONE || b.effect != EFFECT_SLOW && b.effect != EFFECT_OIL) {
								for (int id = b.tx + 1; id < getMapWidth() && id <= b.tx + b.explosionLength; id++) {
									if (getWall(id, b.ty) != 0)
										break;
									d[id][b.ty] = true;
								}
								for (int id = b.tx - 1; id >= 0 && id >= b.tx - b.explosionLength; id--) {
									if (getWall(id, b.ty) != 0)
										break;
									d[id][b.ty] = true;
								}
								for (int id = b.ty + 1; id < getMapHeight() && id <= b.ty + b.explosionLength; id++) {
									if (getWall(b.tx, id) != 0)
										break;
									d[b.tx][id] = true;
								}
								for (int id = b.ty - 1; id >= 0 && id >= b.ty - b.explosionLength; id--) {
									if (getWall(b.tx, id) != 0)
										break;
									d[b.tx][id] = true;
								}
							}
						}
				}
			}
		}
	}

	/**
	 * -1 means no bonus, and is also returned for any tile off the map.
	 */
	final int getBonus(int x, int y) {
		return (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight ? -1 : bonus[x][y]);
	}

	/**
	 * Tiles off the map are ignored. The tile below is redrawn as well, because its look depends
	 * on the bonus above.
	 */
	void setBonus(int x, int y, short t) {
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return;
		bonus[x][y] = t;
		drawTile(bgBuffer, x - bufferX, y - bufferY, x, y);
		if (y < getMapHeight() - 1)
			drawTile(bgBuffer, x - bufferX, y + 1 - bufferY, x, y + 1);
	}

	/**
	 * Runs its body once, because winTime starts negative and is then set to the win time; it
	 * needs a living player. Adds the exit sprite and clears the exit tile's wall so it can be
	 * entered.
	 */
	public void notifyWon() {
		if (winTime <= 0 && player.HP > 0) {
			System.out.println("notifyWon()");
			winTime = gameTime;
			addSprite(LAYER_BG, new Sprite(exitX << PRECISION, (exitY + 1) << PRECISION, Sprite.EXIT, Paintable.createAnimWithTileSet(exit, new int[] { 0 }, 600)));
			setWall(exitX, exitY, 0);
		}
	}

	/**
	 * Cash never drops below 0; a "+N kB" or "-N kB" label rises 1024 units over 1000 and is
	 * removed after 1000.
	 */
	public void addCash(int missX, int missY, int cashBonus) {
		DispManager.fx.play(DispManager.cashSound, 1, 1, 0, 0, 1);
		Saver.cash += cashBonus;
		Saver.cash = Math.max(0, Saver.cash);
		Sprite s = new Sprite(missX, missY, Sprite.CASH_BONUS, new Paintable((cashBonus > 0 ? "+" : "") + cashBonus + "kB", Main.fontBold));
		addSprite(LAYER_ON_MAP, s);
		s.moveTo(missX, missY - 1024, 1000);
		s.setLiveTime(1000);
	}

	/**
	 * Adds n of weapon w and shows its icon with "+n" rising from the pickup spot.
	 */
	public void addWeapon(int missX, int missY, int w, int n) {
		DispManager.fx.play(DispManager.bonusSound, 1, 1, 0, 0, 1);
		weaponsNum[w] += n;
		Paintable nDisp_ = new Paintable("+" + n, Main.fontBold);
		Paintable nDisp = new Paintable(nDisp_.getWidth() + weaponIcons[w].getWidth(), Math.max(nDisp_.getHeight(), weaponIcons[w].getHeight()));
		nDisp.addElement(0, nDisp.getHeight(), weaponIcons[w], 36);
		nDisp.addElement(weaponIcons[w].getWidth() - 1, nDisp.getHeight(), nDisp_, 36);
		Sprite s = new Sprite(missX, missY, Sprite.SFX, nDisp);
		addSprite(LAYER_ON_MAP, s);
		s.moveTo(missX, missY - 1024, 1000);
		s.setLiveTime(1000);
	}

	/**
	 * Same as addWeapon for perk p.
	 */
	public void addPerk(int missX, int missY, int p, int n) {
		DispManager.fx.play(DispManager.bonusSound, 1, 1, 0, 0, 1);
		perkNum[p] += n;
		Paintable nDisp_ = new Paintable("+" + n, Main.fontBold);
		Paintable nDisp = new Paintable(nDisp_.getWidth() + perkIcons[p].getWidth(), Math.max(nDisp_.getHeight(), perkIcons[p].getHeight()));
		nDisp.addElement(0, nDisp.getHeight(), perkIcons[p], 36);
		nDisp.addElement(perkIcons[p].getWidth() - 1, nDisp.getHeight(), nDisp_, 36);
		Sprite s = new Sprite(missX, missY, Sprite.SFX, nDisp);
		addSprite(LAYER_ON_MAP, s);
		s.moveTo(missX, missY - 1024, 1000);
		s.setLiveTime(1000);
	}

	/**
	 * Ends the level for a living player: pauses the game, saves progress with the time bonus,
	 * drops the per-level arrays, builds the result text and shows the next screen. Level 4 of an
	 * episode leads to the episode's closing animation, and FINAL level 0 to the end screen.
	 */
	public void win() {
		if (player.HP > 0) {
			won = true;
			this.paused = true;
			// Time left in ms; e.g. a 180 s limit and a win at 120000 leave 60000, paying 20 *
			// 60000 / 60000 = 20 cash.
			final int tt = Math.max(0, mapTime * 1000 - winTime);
			final int i = episode * 5 + level;
			// Skirmish and the FINAL level save nothing; after level 4 the save points to level 0
			// of the next episode.
			if (!skirmish && !(level == 0 && episode == FINAL)) {
				if (level + 1 == 5)
					Saver.save(0, episode + 1, 0, weaponsNum, perkNum, TIME_CASH_BONUS * tt / 60000 + Saver.cash, player.HP, player.armor);
				else
					Saver.save(0, episode, level + 1, weaponsNum, perkNum, TIME_CASH_BONUS * tt / 60000 + Saver.cash, player.HP, player.armor);
			}
			// Drops the level grids and counts so they can be collected; the static map reference
			// is kept only after the FINAL level.
			if (Map.map != null) {
				Map.map.pq = null;
				Map.map.f = null;
				Map.map.t = null;
				Map.map.tiles = null;
				Map.map.imgBgBuffer = null;
				Map.map.bgBuffer = null;
				Map.map.perkNum = null;
				Map.map.weaponsNum = null;
				Map.map.bonus = Map.map.floor = Map.map.walls = null;
				Map.map.objects = null;
				Map.map.effectsTime = null;
				Map.map.bonusNum = null;
				if (episode != FINAL || level != 0)
					Map.map = null;
			}
			Paintable.releaseAllResourceMemory();
			Paintable p = Paintable.createCompositionWithAutoResize();
			int w;
			if (Main.smart)
				w = width * 9 / 20;
			else
				w = width * 9 / 10;
			p.addElement(0, 0, new Paintable(Text.getText(Text.MISSION_FINISHED), Main.fontBold, Graphics.HCENTER, w));
			p.addElement(0, p.getHeight(), new Paintable(Text.getText(Text.YOUR_TIME_IS), Main.fontNormal, Graphics.HCENTER, w));
			String s = DispManager.timeToString(winTime / 1000, Text.getText(Text.SEC), Text.getText(Text.MIN));
			p.addElement(0, p.getHeight(), new Paintable(s, Main.fontBold, Graphics.HCENTER, w));
			p.addElement(0, p.getHeight(), new Paintable(Text.getText(Text.BONUS_FOR_TIME), Main.fontNormal, Graphics.HCENTER, w));
			p.addElement(0, p.getHeight(), new Paintable(String.valueOf(TIME_CASH_BONUS * tt / 60000) + "kB", Main.fontBold, Graphics.HCENTER, w));
			Disp next;
			if (level + 1 == 5)
				next = TextDisplayer.createFinalAnimationScreen(episode + 1, Menu.createAfterMissionMenu(p, 0, episode + 1, winTime / 1000, Saver.cash));
			else if (level == 0 && episode == FINAL)
				next = TextDisplayer.createFinalAnimationScreen(episode + 1, TextDisplayer.createFinalScreen());
			else
				next = Menu.createAfterMissionMenu(p, level + 1, episode, winTime / 1000, Saver.cash);
			String mu = "LevelUp.mid";
			if (level == 0 && episode == FINAL)
				mu = "TheEnd.mid";
			// The tune is started only if it is not already playing.
			if (!DispManager.musicFileName.equals(mu))
				DispManager.play(mu, true);
			// Reloads the saved game, bringing Saver's counts and cash back in line with what was
			// just saved, before the next screen shows.
			Saver.load(0);
			next.display();
		}
	}

	// draws a diagonal light stripe over the opaque pixels of an image region
	public static boolean blink(Graphics g, Bitmap img, int tx, int ty, int w, int h, int x, int y, int blinkX, int blinkW, int color) {
		// Returns false when the stripe misses the image: its start column blinkX - y is at or
		// left of x on the first row and only moves left, or it is already past the right edge on
		// the last row.
		if (blinkX - y <= x)
			return false;
		if (blinkX - y >= x + h + w - 1)
			return false;
		// Row by row the stripe moves one pixel left; on each row it fills the opaque pixels in
		// columns xx - x up to xx - x + blinkW, and the extra step at id == end closes a run still
		// open at the edge.
		int yy = y;
		int xx = blinkX - y;
		int[] rgb = new int[w * h];
		img.getPixels(rgb, 0, w, tx, ty, w, h);
		g.setColor(color);
		while (yy < y + h) {
			int yyy = w * (yy - y);
			int state = -1;
			int end = Math.min(w, xx - x + blinkW);
			for (int id = Math.max(0, xx - x); id <= end; id++) {
				if (id < end && (rgb[yyy + id] & 0xff000000) != 0) {
					if (state == -1)
						state = id;
				} else if (state != -1) {
					g.fillRect(state + x, yy, id - state, 1);
					state = -1;
				}
			}
			yy++;
			xx--;
		}
		return true;
	}

	@Override
	public int getHeight() {
		// Non-smart layouts report the height less two touch-pad button heights while the touch
		// pad is shown.
		return !Main.smart ? super.getHeight() - (showVirtualKeyboard ? touchDown.getHeight() * 2 : 0) : super.getHeight();
	}

}
