/*
 * Builds placeholder game resources and writes them under src/main/res relative to the working
 * directory. main runs writeSet once per screen set, then writeSounds, writeLevels and writeIcon,
 * each writing its own files. writeSet takes its record order from tableOf, draws each record with
 * writeFont, shape or tileColour, encodes it with paletteRecord and splits the joined pack into
 * PART_SIZE chunks. The static blocks fill SPECS and TILES_TYPE at class load, so both are
 * complete before main reads them. An exception at any step stops the run, leaving files written
 * before it in place.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/res: the image packs of the three screen sets, the
 * bitmap fonts rasterised from DejaVu Sans, the start logo, the short sounds and the level maps.
 * Every image is a plain placeholder: one solid shape (one per cell of a sprite sheet) in a
 * colour that tells it apart. Run from the project folder: java tools/Generate.java
 */
public class Generate {
	static final String RES = "src/main/res/";
	/**
	 * An absolute path; if the fonts are not there, Font.createFont throws and writeSet stops
	 * before writing anything for that set.
	 */
	static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
	/**
	 * The pack is cut into chunks of this many bytes; a 450000-byte pack with 11 parts gives parts
	 * of 200000, 200000 and 50000 bytes, and parts 3 to 10 are written as empty files.
	 */
	static final int PART_SIZE = 200000;
	/**
	 * SETS, PARTS and the setIndex passed to writeSet run in parallel: index 0 is big_, 1 smart_,
	 * 2 r_480x_, and only index 2 is drawn at scale 2.
	 */
	static final String[] SETS = { "big_", "smart_", "r_480x_" };
	static final int[] PARTS = { 11, 33, 55 };

	/** Image name -> { width, height, columns, rows, colour, shape } at a 25 px tile. */
	static final LinkedHashMap<String, int[]> SPECS = new LinkedHashMap<>();
	/**
	 * Shape codes stored as the sixth spec value and tested in shape(); any value other than RECT
	 * and OVAL draws a rounded rectangle.
	 */
	static final int RECT = 0, OVAL = 1, ROUND = 2;

	/**
	 * SPECS is a LinkedHashMap, so a second call with the same name replaces the values but keeps
	 * the first insertion position.
	 */
	static void spec(String name, int w, int h, int cols, int rows, int rgb, int shape) {
		SPECS.put(name, new int[] { w, h, cols, rows, rgb, shape });
	}

	static {
		// Sprite sheets give width and height as multiples of T with matching columns and rows, so
		// each cell is one tile: bohater is 75x75 in 3x3 cells of 25 px.
		int T = 25;
		spec("accept", 20, 20, 1, 1, 0x30c030, OVAL);
		spec("arrow_left", 16, 16, 1, 1, 0xe0e040, OVAL);
		spec("arro_sel_small", 12, 12, 1, 1, 0xffe040, OVAL);
		spec("arro_uns_small", 12, 12, 1, 1, 0x807020, OVAL);
		spec("background_tile", 30, 60, 1, 1, 0x203048, RECT);
		spec("banner_logos", 200, 40, 1, 1, 0x2850a0, ROUND);
		spec("belka_select", 170, 28, 1, 1, 0x3070e0, ROUND);
		spec("belka_unselect", 170, 28, 1, 1, 0x203870, ROUND);
		spec("bohater", 3 * T, 3 * T, 3, 3, 0x40a0ff, OVAL);
		for (int i = 1; i <= 6; i++)
			spec("bomb_" + i, 3 * T, T, 3, 1, 0x404040 + i * 0x200810, OVAL);
		spec("btn_minus_sel", 30, 30, 1, 1, 0xff6060, OVAL);
		spec("btn_minus_uns", 30, 30, 1, 1, 0x903030, OVAL);
		spec("btn_plus_sel", 30, 30, 1, 1, 0x60ff60, OVAL);
		spec("btn_plus_uns", 30, 30, 1, 1, 0x309030, OVAL);
		spec("bug_big", 50, 50, 1, 1, 0x80ff40, OVAL);
		spec("bug_med", 30, 30, 1, 1, 0x80ff40, OVAL);
		spec("Button_perk", 36, 36, 1, 1, 0x6040a0, ROUND);
		spec("button_select", 100, 24, 1, 1, 0x3070e0, ROUND);
		spec("button_sklep", 40, 60, 1, 1, 0x604090, ROUND);
		spec("button_unselect", 100, 24, 1, 1, 0x203870, ROUND);
		spec("down", 30, 30, 1, 1, 0x90a0b0, OVAL);
		spec("end_graphic", 200, 150, 1, 1, 0x305060, ROUND);
		spec("exit", T, T, 1, 1, 0x00e0e0, ROUND);
		for (int i = 1; i <= 4; i++)
			spec("explode_" + i, 6 * T, T, 6, 1, new int[] { 0xffa020, 0x80ff20, 0x806020, 0xff4010 }[i - 1], OVAL);
		spec("explode_enemy1", T, 7 * T, 1, 7, 0xc0ff80, OVAL);
		spec("explode_enemy2", T, 7 * T, 1, 7, 0xc0ff80, OVAL);
		// A colour of -1 makes colours() give each of the 39 cells its own hue instead of one
		// colour.
		spec("EXTRAS", 3 * T, 13 * T, 3, 13, -1, OVAL);
		spec("FIRE", 70, 70, 1, 1, 0xd03020, OVAL);
		spec("fountain", 3 * T, T, 3, 1, 0x4080c0, OVAL);
		spec("game_logo", 180, 60, 1, 1, 0x3060c0, ROUND);
		spec("game_logo_2", 120, 40, 1, 1, 0x3060c0, ROUND);
		spec("ghost_1", T, T, 1, 1, 0xe0e0ff, OVAL);
		spec("ghost_2", T, T, 1, 1, 0xc0c0ff, OVAL);
		spec("grave", T, T, 1, 1, 0x707070, ROUND);
		spec("hand", 24, 24, 1, 1, 0xffc090, OVAL);
		spec("hero_dead_anim", T, 4 * T, 1, 4, 0x2060a0, OVAL);
		spec("hud", 320, 30, 1, 1, 0x283040, ROUND);
		spec("hud_counter", 80, 20, 1, 1, 0x283040, ROUND);
		spec("HUD_counter", 80, 20, 1, 1, 0x283040, ROUND);
		spec("HUD_perk_bg", 40, 40, 1, 1, 0x283040, ROUND);
		spec("input_field", 150, 24, 1, 1, 0xe0e0e0, RECT);
		spec("Joystick_big", 100, 100, 1, 1, 0x506070, OVAL);
		spec("krata", 3 * T, T, 3, 1, 0x806040, RECT);
		spec("Kula_u_nogi", 3 * T, T, 3, 1, 0x303030, OVAL);
		spec("lampion", 3 * T, T, 3, 1, 0xffd040, OVAL);
		spec("left", 30, 30, 1, 1, 0x90a0b0, OVAL);
		spec("lock", 16, 16, 1, 1, 0xc0a000, RECT);
		spec("logo", 100, 50, 1, 1, 0x3060c0, ROUND);
		for (String m : new String[] { "mapa_chiny", "mapa_europa", "mapa_russia", "mapa_usa", "ostatnia_misja" })
			spec(m, 230, 190, 1, 1, 0x306040, ROUND);
		spec("mapka_actuve", 12, 12, 1, 1, 0xff3030, OVAL);
		spec("mapka_done", 12, 12, 1, 1, 0x30ff30, OVAL);
		spec("map_infection", 16, 16, 1, 1, 0xff8000, OVAL);
		spec("Menu1_art", 150, 100, 1, 1, 0x304880, ROUND);
		spec("money_symbol", 14, 14, 1, 1, 0xffd700, OVAL);
		spec("murek_explode", 3 * T, T, 3, 1, 0xa06030, RECT);
		spec("pause_btn", 30, 30, 1, 1, 0xa0a0a0, ROUND);
		spec("prad", 3 * T, 3 * T, 3, 3, 0xffff60, OVAL);
		for (String r : new String[] { "ramka", "ramka_bottom", "ramka_rozek", "ramka_rozek_flipped", "ramka_top" })
			spec(r, 10, 10, 1, 1, 0x5080c0, RECT);
		spec("ramka_pion", 10, 40, 1, 1, 0x5080c0, RECT);
		spec("ramka_poziom", 40, 10, 1, 1, 0x5080c0, RECT);
		spec("reboot_big", 180, 200, 1, 1, 0x2a4070, ROUND);
		spec("right", 30, 30, 1, 1, 0x90a0b0, OVAL);
		spec("scroll", 10, 10, 1, 1, 0x6080a0, RECT);
		spec("scroll_down", 10, 10, 1, 1, 0x6080a0, RECT);
		spec("scroll_mid", 10, 10, 1, 1, 0x405060, RECT);
		spec("scroll_up", 10, 10, 1, 1, 0x6080a0, RECT);
		spec("selector_scroll", 12, 12, 1, 1, 0xe0e0e0, OVAL);
		spec("select_FIRE", 70, 70, 1, 1, 0xff6040, OVAL);
		spec("servery", 440, 70, 1, 1, 0x304050, ROUND);
		spec("shadow_med", 20, 8, 1, 1, 0x101010, OVAL);
		spec("shadow_small", 14, 6, 1, 1, 0x101010, OVAL);
		spec("shop", T, T, 1, 1, 0xff40ff, ROUND);
		spec("sklep_grafika", 180, 200, 1, 1, 0x502870, ROUND);
		spec("teleport", 5 * T, T, 5, 1, 0x40ffff, OVAL);
		spec("tools_blank", 50, 50, 1, 1, 0x405060, ROUND);
		spec("tools_bomb", 50, 50, 1, 1, 0x604020, ROUND);
		spec("tools_btn", 50, 50, 1, 1, 0x6040a0, ROUND);
		spec("transp", 20, 20, 1, 1, 0x000000, RECT);
		spec("TUTORIAL_BOMBA", 24, 24, 1, 1, 0x604020, ROUND);
		spec("TUTORIAL_FIRE", 24, 24, 1, 1, 0xd03020, OVAL);
		spec("TUTORIAL_PERKI", 24, 24, 1, 1, 0x6040a0, ROUND);
		spec("TUTORIAL_STEROWANIE", 24, 24, 1, 1, 0x506070, OVAL);
		spec("up", 30, 30, 1, 1, 0x90a0b0, OVAL);
		String[] banners = { "europa", "russia", "china", "usa", "japan", "final_banner" };
		for (String b : banners)
			spec(b, 160, 40, 1, 1, 0x405080, ROUND);
		// Two colours per name: index i*2+j-1, so russia (i=1) gets 0xc02020 for _1... and
		// 0xc06000 for _2.
		int[] foes = { 0xff4040, 0xc02020, 0xffa040, 0xc06000, 0xa040ff, 0x6000c0, 0x40ff40, 0x00a000 };
		String[] foeNames = { "japan", "russia", "china", "usa" };
		for (int i = 0; i < 4; i++)
			for (int j = 1; j <= 2; j++)
				spec(foeNames[i] + "_" + j, 3 * T, 3 * T, 3, 3, foes[i * 2 + j - 1], OVAL);
		// The icon is 20x20 with no Kopia copy; the other five get a 50x50 shape and a darker
		// 50x50 copy.
		for (String t : new String[] { "down", "fire", "icon", "left", "right", "up" }) {
			spec("touch_" + t, t.equals("icon") ? 20 : 50, t.equals("icon") ? 20 : 50, 1, 1, 0x70a0d0, OVAL);
			if (!t.equals("icon"))
				spec("touch_Kopia_" + t, 50, 50, 1, 1, 0x405870, OVAL);
		}
	}

	/** Tiles: floor green, destroyable walls brown, fixed walls grey, blocked water blue. */
	static int tileColour(int t) {
		// Tile t is typed by TILES_TYPE[t+1]; TILES_8 reads index 9, type 2, and comes out brown.
		// Numbers past the table count as type 0.
		int type = t + 1 < 136 ? TILES_TYPE[t + 1] : 0;
		if (type == 2)
			return 0xa0602a;
		if (type == 3)
			return 0x808890;
		if (type == 4)
			return 0x2050a0;
		// Untyped tiles 8 to 40 fall through to this grey; TILES_20 reads TILES_TYPE[21] = 0 and
		// gets 0x505860.
		if (t >= 8 && t <= 40)
			return 0x505860; // faces of the walls above
		return 0x2e5a2e;
	}

	/**
	 * Type 0 means untyped; 2, 3 and 4 select the colours in tileColour.
	 */
	static final int[] TILES_TYPE = new int[136];
	static {
		for (int i = 9; i <= 13; i++)
			TILES_TYPE[i] = 2;
		for (int i : new int[] { 25, 26, 27, 28, 29, 30, 45, 89, 90, 91, 92, 93, 105, 106, 107, 108, 109, 121, 122, 123,
				124, 125 })
			TILES_TYPE[i] = 3;
		for (int i : new int[] { 41, 42, 43, 44, 49, 50, 51, 52, 57, 58, 59, 60, 61, 65, 66, 73, 74 })
			TILES_TYPE[i] = 4;
	}

	/**
	 * The three sets go first; an exception in any set skips the sounds, levels and icon.
	 */
	public static void main(String[] args) throws Exception {
		for (int s = 0; s < SETS.length; s++)
			writeSet(SETS[s], PARTS[s], s == 2 ? 2 : 1, s);
		writeSounds();
		writeLevels();
		writeIcon();
	}

	// ------------------------------------------------------------------ image packs

	static List<String> tableOf(int set) throws IOException {
		// The record order is RH.init's table for the set: read it from RH.java.
		String rh = new String(java.nio.file.Files.readAllBytes(new File("src/main/java/com/velletra/sr/RH.java").toPath()));
		// The marker picks the set's branch in RH.java; if it is missing, start is -1 and
		// substring throws.
		String marker = set == 0 ? "else if(Main.big){" : set == 1 ? "if(Main.smart){" : "if(Main.R_480x){";
		int start = rh.indexOf(marker);
		// The table ends at the first RESOURCE_NUM after the marker, so only that set's
		// assignments are matched.
		int end = rh.indexOf("RESOURCE_NUM", start);
		java.util.TreeMap<Integer, String> byIndex = new java.util.TreeMap<>();
		// Each match like "bold_png = 2;" maps 2 to "bold"; the TreeMap orders names by number,
		// gaps close up, and a repeated number keeps the last name.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)_png\\s*=\\s*(\\d+)\\s*;").matcher(rh.substring(start, end));
		while (m.find())
			byIndex.put(Integer.parseInt(m.group(2)), m.group(1));
		return new ArrayList<>(byIndex.values());
	}

	static void writeSet(String set, int parts, int scale, int setIndex) throws Exception {
		List<String> names = tableOf(setIndex);
		// Point sizes are 12 and 13, doubled to 24 and 26 for set 2.
		Font normal = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + "DejaVuSans.ttf")).deriveFont(12f * scale);
		Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + "DejaVuSans-Bold.ttf")).deriveFont(13f * scale);
		// Printable ASCII 32 to 126 followed by eighteen accented Latin letters.
		String latin = chars(32, 126) + "\u00f3\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u00d3\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b";
		// Printable ASCII, the 64 code points U+0410 to U+044F, and two more letters.
		String cyrillic = chars(32, 126) + chars(0x410, 0x44f) + "\u0401\u0451";
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		List<Integer> sizes = new ArrayList<>();
		for (String name : names) {
			BufferedImage img;
			// Only normal and bold also write a .fnt descriptor; bold_red passes null, so just its
			// atlas goes into the pack.
			if (name.equals("normal"))
				img = writeFont(set + "normal", normal, latin, 0xffffff, 1);
			else if (name.equals("bold"))
				img = writeFont(set + "bold", bold, latin, 0xffe070, 2);
			else if (name.equals("bold_red"))
				img = writeFont(null, bold, latin, 0xff5050, 2);
			else if (name.startsWith("TILES_"))
				img = shape(25 * scale, 25 * scale, 1, 1, tileColour(Integer.parseInt(name.substring(6))),
						Integer.parseInt(name.substring(6)) == 29 || Integer.parseInt(name.substring(6)) == 37 ? OVAL : RECT);
			else {
				// Every other name must have a SPECS entry, or the whole run stops.
				int[] sp = SPECS.get(name);
				if (sp == null)
					throw new IllegalStateException("no placeholder for " + name);
				// Most sizes scale with the set, but servery takes a fixed width per set and hud
				// stays 320 wide in all three.
				int w = sp[0] * scale, h = sp[1] * scale;
				if (name.equals("servery"))
					w = new int[] { 230, 440, 580 }[setIndex];
				if (name.equals("hud"))
					w = 320;
				// the weapon counter's button holds the icon and a four-digit count left of the map
				if (name.equals("tools_blank") && setIndex == 2)
					w = 150;
				img = shape(w, h, sp[2], sp[3], sp[4], sp[5]);
			}
			// Records are kept in table order and each length is saved for the header.
			byte[] rec = paletteRecord(img);
			sizes.add(rec.length);
			records.write(rec);
		}
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		// Header, big-endian as DataOutputStream writes: the value 1, the record count, each
		// record length, then the records.
		out.writeInt(1);
		out.writeInt(sizes.size());
		for (int size : sizes)
			out.writeInt(size);
		out.write(records.toByteArray());
		byte[] all = pack.toByteArray();
		for (int p = 0; p < parts; p++) {
			// Both ends are clamped to the pack length, so parts past the end come out empty
			// rather than failing.
			int from = Math.min(all.length, p * PART_SIZE), to = Math.min(all.length, (p + 1) * PART_SIZE);
			write(RES + "raw/" + set + "pack_" + p + ".res", java.util.Arrays.copyOfRange(all, from, to));
		}
		// The check comes after the parts are written, so an oversized pack leaves its first parts
		// on disk before throwing.
		if (all.length > parts * PART_SIZE)
			throw new IllegalStateException(set + " pack needs more parts");
		// Russian fonts are drawables with their own descriptors.
		ImageIO.write(writeFont(set + "normal_ru_fnt", normal, cyrillic, 0xffffff, 1), "png", new File(RES + "drawable/" + set + "normal_ru.png"));
		ImageIO.write(writeFont(set + "bold_ru_fnt", bold, cyrillic, 0xffe070, 2), "png", new File(RES + "drawable/" + set + "bold_ru.png"));
		// The start logo.
		BufferedImage logo = shape(160 * scale, 60 * scale, 1, 1, 0xe0a020, ROUND);
		ImageIO.write(logo, "png", new File(RES + "raw/" + set + "fazzi.png"));
	}

	/**
	 * Both ends are included: chars(32, 126) gives 95 characters.
	 */
	static String chars(int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int c = from; c <= to; c++)
			s.append((char) c);
		return s.toString();
	}

	/**
	 * Returns a one-element array used as [0] by shape(); cell 8 of EXTRAS gets hue 8 * 0.13 =
	 * 1.04, taken mod 1 as 0.04.
	 */
	static int[] colours(int rgb, int i) {
		// EXTRAS cells each get their own hue so every icon tells apart.
		return new int[] { rgb >= 0 ? rgb : Color.HSBtoRGB(i * 0.13f % 1f, 0.8f, 1f) & 0xffffff };
	}

	/**
	 * Every shape is filled opaque in one colour per cell with no antialiasing hint, so most
	 * images hold just one or two palette colours.
	 */
	static BufferedImage shape(int w, int h, int cols, int rows, int rgb, int shape) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// Integer division: 100 px over 3 columns gives 33-px cells and the last pixel column
		// stays transparent.
		int cw = w / cols, ch = h / rows;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				g.setColor(new Color(colours(rgb, r * cols + c)[0]));
				int x = c * cw, y = r * ch;
				if (shape == RECT)
					g.fillRect(x, y, cw, ch);
				else if (shape == OVAL)
					g.fillOval(x + cw / 8, y + ch / 8, cw - cw / 4, ch - ch / 4);
				else
					g.fillRoundRect(x, y, cw, ch, Math.min(cw, ch) / 2, Math.min(cw, ch) / 2);
			}
		g.dispose();
		return img;
	}

	/**
	 * A palette record as ResManParser reads it: type 1, format 4 (palette), width, height, the
	 * colour counts, the ARGB colours, then the pixels packed from the lowest bits of each byte.
	 */
	static byte[] paletteRecord(BufferedImage img) throws IOException {
		int w = img.getWidth(), h = img.getHeight();
		List<Integer> palette = new ArrayList<>();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		int[] idx = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			// Every fully transparent pixel becomes 0 so they share one palette entry; partly
			// transparent pixels keep their values.
			int c = (px[i] >>> 24) == 0 ? 0 : px[i];
			// Palette order is order of first appearance scanning row by row; indexOf makes this a
			// linear search per pixel.
			int k = palette.indexOf(c);
			if (k < 0) {
				k = palette.size();
				palette.add(c);
			}
			idx[i] = k;
		}
		if (palette.size() > 256)
			throw new IllegalStateException("too many colours");
		// Index width: 2 colours use 1 bit, 3 to 4 use 2 bits, 5 to 16 use 4, up to 256 use 8.
		int bits = palette.size() <= 2 ? 1 : palette.size() <= 4 ? 2 : palette.size() <= 16 ? 4 : 8;
		int perByte = 8 / bits;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeByte(1);
		out.writeByte(4);
		out.writeShort(w);
		out.writeShort(h);
		// The colour count is written twice.
		out.writeShort(palette.size());
		out.writeShort(palette.size());
		for (int c : palette)
			out.writeInt(c);
		// Pixels run on across row ends with no padding; the first pixel takes the lowest bits, so
		// 1-bit pixels 1, 0, 1 give 0b101 = 5, and a short last byte leaves its high bits zero.
		for (int i = 0; i < px.length; i += perByte) {
			int v = 0;
			for (int j = 0; j < perByte && i + j < px.length; j++)
				v |= idx[i + j] << (bits * j);
			out.writeByte(v);
		}
		return b.toByteArray();
	}

	// ------------------------------------------------------------------ fonts

	/**
	 * Rasterises the glyphs into an atlas (alpha in 16 steps, one colour) and, when a name is
	 * given, writes the descriptor the way ImageFont reads it.
	 */
	static BufferedImage writeFont(String descriptor, Font font, String chars, int rgb, int outline) throws IOException {
		// A 1x1 image only to get FontMetrics for the chosen font.
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(font);
		int lineHeight = fm.getAscent() + fm.getDescent(), atlasW = 256;
		int x = 0, y = 0;
		int[][] recs = new int[chars.length()][];
		for (int i = 0; i < chars.length(); i++) {
			int cw = Math.max(1, fm.charWidth(chars.charAt(i)));
			// A glyph wraps when it and its 1-px gap pass 256: a 7-px glyph at x 250 needs 258 and
			// starts the next row.
			if (x + cw + 1 > atlasW) {
				x = 0;
				y += lineHeight + 1;
			}
			recs[i] = new int[] { chars.charAt(i), x, y, cw, lineHeight };
			x += cw + 1;
		}
		// The height ends one line below the last row's top.
		BufferedImage atlas = new BufferedImage(atlasW, y + lineHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = atlas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(new Color(rgb));
		for (int[] r : recs)
			g.drawString(String.valueOf((char) r[0]), r[1], r[2] + fm.getAscent());
		g.dispose();
		int[] px = atlas.getRGB(0, 0, atlas.getWidth(), atlas.getHeight(), null, 0, atlas.getWidth());
		for (int i = 0; i < px.length; i++) {
			// Alpha is cut to multiples of 17, 16 levels: 200 gives 11 * 17 = 187, and 16 or less
			// gives 0. With one colour, the atlas thus has at most 16 pixel values, which keeps
			// paletteRecord at 4 bits.
			int a = (px[i] >>> 24) / 17 * 17;
			px[i] = a == 0 ? 0 : a << 24 | rgb;
		}
		atlas.setRGB(0, 0, atlas.getWidth(), atlas.getHeight(), px, 0, atlas.getWidth());
		// A null name returns the quantised atlas without writing a descriptor.
		if (descriptor == null)
			return atlas;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeBytes("BMF");
		out.writeByte(3);
		out.writeByte(1); // block 1: info
		// getSize() is the integer point size, 24 for set 2's normal font; it is written
		// big-endian, unlike the le16 fields below.
		out.writeShort(font.getSize());
		out.write(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 }); // bits, charset, stretch, aa, padding, spacing, outline
		out.writeBytes("DejaVu Sans");
		out.writeByte(0);
		out.writeByte(2); // block 2: common
		out.writeInt(15);
		le16(out, lineHeight);
		le16(out, fm.getAscent());
		le16(out, atlas.getWidth());
		le16(out, atlas.getHeight());
		le16(out, 1);
		out.write(new byte[] { 0, 0, 4, 4, 4 });
		out.writeByte(3); // block 3: pages, skipped by the reader
		le32(out, 0);
		out.writeByte(4); // block 4: chars
		// Each glyph entry is 20 bytes: a 4-byte code, seven 2-byte values and two single bytes.
		le32(out, recs.length * 20);
		for (int[] r : recs) {
			le32(out, r[0]);
			le16(out, r[1]);
			le16(out, r[2]);
			le16(out, r[3]);
			le16(out, r[4]);
			le16(out, 0);
			le16(out, 0);
			// ImageFont widens every advance by the outline width.
			le16(out, r[3] - outline + 1);
			out.writeByte(0);
			out.writeByte(15);
		}
		write(RES + "raw/" + descriptor + ".fnt", b.toByteArray());
		return atlas;
	}

	static void le16(DataOutputStream out, int v) throws IOException {
		// Low byte first: 300 is written as 0x2c, 0x01.
		out.writeByte(v & 0xff);
		out.writeByte(v >> 8 & 0xff);
	}

	static void le32(DataOutputStream out, int v) throws IOException {
		le16(out, v);
		// Low half then high half; le16 masks each byte, so the sign bits from the shift do not
		// matter.
		le16(out, v >> 16);
	}

	// ------------------------------------------------------------------ sounds, icon

	static void writeSounds() throws IOException {
		String[] effects = { "button", "electric", "kasa", "bonus", "defeated", "levelup", "theend" };
		String[] music = { "menu", "rebootmidi", "rebootingamemidi" };
		// f rises before each tone: the effects get 550, 660 up to 1210 Hz and the music 1265,
		// 1320 and 1375 Hz.
		int f = 440;
		for (String s : effects)
			write(RES + "raw/" + s + ".wav", wav(f += 110, 2000));
		for (String s : music)
			write(RES + "raw/" + s + ".wav", wav(f += 55, 8000));
	}

	/** 8 kHz, 8-bit mono PCM: a plain tone of the given length in samples. */
	static byte[] wav(int hz, int samples) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeBytes("RIFF");
		// RIFF size is the 36 header bytes after this field plus one byte per sample.
		le32(out, 36 + samples);
		out.writeBytes("WAVEfmt ");
		// A 16-byte fmt chunk: PCM, one channel, 8000 Hz, 8000 bytes a second, 1-byte blocks, 8
		// bits.
		le32(out, 16);
		le16(out, 1);
		le16(out, 1);
		le32(out, 8000);
		le32(out, 8000);
		le16(out, 1);
		le16(out, 8);
		out.writeBytes("data");
		le32(out, samples);
		for (int i = 0; i < samples; i++)
			out.writeByte(128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
		return b.toByteArray();
	}

	static void writeIcon() throws IOException {
		// One 48x48 icon, not scaled per set.
		ImageIO.write(shape(48, 48, 1, 1, 0x3080e0, ROUND), "png", new File(RES + "drawable/icon.png"));
	}

	// ------------------------------------------------------------------ levels

	static final short FLOOR = 1, WALL_DESTROYABLE = 9, WALL_FIXED = 25, BORDER = 26;

	/**
	 * Each level: a bordered field with fixed pillars on every second row and column and
	 * destroyable walls on part of the rest, the exit under a fixed wall until the last virus dies,
	 * the shop and the viruses. The first mission is a short lesson: the robot starts between a
	 * wall on its left and a penned virus on its right, one bomb breaks the one and kills the
	 * other, the exit lies behind the wall and the shop round the corner below. Later levels are larger
	 * and have more and tougher viruses; the last of an episode ends with a stronger one.
	 */
	static void writeLevels() throws IOException {
		// Episodes 0 to 3 get five levels each and episode 4 one, 21 files in all.
		for (int e = 0; e <= 4; e++)
			for (int l = 0; l < (e == 4 ? 1 : 5); l++)
				write(RES + "raw/level_" + e + "_" + l + ".bom", level(e, l));
	}

	static byte[] level(int episode, int level) throws IOException {
		// n counts levels across episodes from 0 to 20; the field grows from 13x11 at n 0 to 23x19
		// at n 20 and stays odd-sized, so the pillars on even cells never touch the border.
		int n = episode * 5 + level;
		int w = 13 + 2 * (n / 4), h = 11 + 2 * (n / 5);
		// The seed depends only on n, so each rerun writes the same maps.
		Random rnd = new Random(n * 7919L + 1);
		short[][] walls = new short[w][h];
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) {
				if (x == 0 || y == 0 || x == w - 1 || y == h - 1)
					walls[x][y] = BORDER;
				else if (x % 2 == 0 && y % 2 == 0)
					walls[x][y] = WALL_FIXED;
				else if (x + y > 6 && rnd.nextInt(100) < 35)
					walls[x][y] = WALL_DESTROYABLE;
			}
		// By default the robot starts top-left, the exit sits bottom-right and the shop
		// bottom-left.
		int px = 1, py = 1, exitX = w - 2, exitY = h - 2, shopX = 1, shopY = h - 2;
		List<int[]> foes = new ArrayList<>();
		if (n == 0) {
			px = 3;
			exitX = 1;
			exitY = 1;
			shopX = 1;
			shopY = 3;
			walls[2][1] = WALL_DESTROYABLE;
			walls[3][2] = 0;
			walls[3][4] = WALL_DESTROYABLE;
			walls[5][1] = WALL_DESTROYABLE;
			foes.add(new int[] { 4, 1 });
		}
		// Set after the lesson edits, so the exit always lies under a fixed wall and the shop cell
		// is always open.
		walls[exitX][exitY] = WALL_FIXED;
		walls[shopX][shopY] = 0;
		// For level 3 of episode 2 this gives 2 + 3 + 2 = 7; in the lesson the penned virus
		// already fills the one place.
		int count = n == 0 ? 1 : episode == 4 ? 6 : 2 + level + episode;
		while (foes.size() < count) {
			int x = 1 + rnd.nextInt(w - 2), y = 1 + rnd.nextInt(h - 2);
			// Foes are drawn at random until one lands on an open, unused cell away from the start
			// corner and the shop; the exit cell is a wall, so it is never picked.
			if (walls[x][y] == 0 && x + y > 6 && !contains(foes, x, y) && (x != shopX || y != shopY))
				foes.add(new int[] { x, y });
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// Layout: width and height, a floor layer all FLOOR, then the wall layer, both row by row
		// although walls is indexed [x][y].
		out.writeShort(w);
		out.writeShort(h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.writeShort(FLOOR);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.writeShort(walls[x][y]);
		out.writeShort(px);
		out.writeShort(py);
		out.writeInt(foes.size());
		for (int i = 0; i < foes.size(); i++) {
			// The boss is the last virus of level 4 in each episode and of the single level of
			// episode 4.
			boolean boss = (level == 4 || episode == 4) && i == foes.size() - 1;
			// Bosses of episodes 0 to 2 move one kind up; episode 1's boss is kind 1, while
			// episode 3's stays kind 2.
			int kind = new int[] { 4, 0, 6, 2, 2 }[episode] + (boss && episode < 3 ? 1 : 0);
			boolean penned = n == 0;
			out.writeShort(foes.get(i)[0]);
			out.writeShort(foes.get(i)[1]);
			out.writeByte(kind);
			// A boss in episode 4 gets 60 + 80 = 140.
			out.writeShort(boss ? 60 + 20 * episode : n < 5 ? 20 : 40); // hp: a plain bomb takes 20
			// n 0 to 7 gives 1, 8 to 15 gives 2, then capped at 3.
			out.writeShort(Math.min(3, 1 + n / 8)); // speed level
			out.writeShort(boss ? 40 : penned ? 25 : 10 + n); // damage a second
			out.writeShort(penned ? 0 : boss ? 6 : 3); // chase distance
			out.writeShort(0); // consumes bonuses
			out.writeShort(0); // dodge
			out.writeShort(boss ? 2 : 0); // bomb range
			out.writeShort(boss ? 50 : 10); // reward
			out.writeShort(penned ? 0 : 100); // area
		}
		// decorations on two border tiles
		out.writeInt(2);
		out.writeShort(w - 1);
		out.writeShort(h / 2);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(h / 2);
		out.writeByte(1);
		// cash on the way (file id 16 is the CASH25 icon cell); in the first mission on every
		// tile of the way to the shop, so the random bonuses fall elsewhere
		int[][] cash = n == 0 ? new int[][] { { 3, 2 }, { 3, 3 }, { 2, 3 } } : new int[][] { { 1, 2 } };
		// In the lesson the cash lies on (3,2), (3,3) and (2,3).
		out.writeShort(cash.length);
		for (int[] c : cash) {
			out.writeShort(c[0]);
			out.writeShort(c[1]);
			out.writeShort(16);
		}
		out.writeShort(exitX);
		out.writeShort(exitY);
		out.writeShort(1); // one shop
		out.writeShort(shopX);
		out.writeShort(shopY);
		// Time grows with the level within an episode: level 4 gets 300 seconds.
		out.writeShort(180 + 30 * level); // seconds
		return b.toByteArray();
	}

	/**
	 * Linear scan; the few foes per level keep it short.
	 */
	static boolean contains(List<int[]> list, int x, int y) {
		for (int[] p : list)
			if (p[0] == x && p[1] == y)
				return true;
		return false;
	}

	static void write(String path, byte[] data) throws IOException {
		// Creates missing folders; every caller's path has a parent, and an existing file is
		// overwritten.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(path)) {
			os.write(data);
		}
	}
}
