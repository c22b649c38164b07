/*
 * Loads a bitmap font from a binary .fnt descriptor plus an already loaded glyph atlas. Strings
 * are drawn by clipping to each glyph's cell and drawing the atlas shifted under it. The
 * constructor reads the descriptor's blocks, keeps one row per glyph in bmfChars, and builds
 * charMapping from character code to row. getCharWidth, getStringWidth and every write overload
 * look glyphs up through charMapping. wrap breaks text into lines against a pixel width, and the
 * array write overloads stack such lines vertically.
 */
package com.velletra.sr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class ImageFont
{
	// -------------------------------------------------
	private int		outlineWidth;
	private Bitmap	bmfBitmap;
	private String	bmfFontName;
	private int		bmfFontSize;
	private int		bmfBitField;
	private int		bmfCharSet;
	private int		bmfStrechtH;
	private int		bmfaa;
	private int		bmfPaddingUp;
	private int		bmfPaddingRight;
	private int		bmfPaddingDown;
	private int		bmfPaddingLeft;
	private int		bmfSpacingHoriz;
	private int		bmfSpacingVert;
	private int		bmfOutline;
	private int		bmfLineHeight;
	private int		bmfBase;
	private int		bmfScaleW;
	private int		bmfScaleH;
	private int		bmfPages;
	private int		bmfCommonBitField;
	private int		bmfAlphaChannel;
	private int		bmfRedChannel;
	private int		bmfGreenChannel;
	private int		bmfBlueChannel;
	private int[][]	bmfChars;
	/**
	 * Indexed by character code; holds the bmfChars row for that code, or -1 when the font has no
	 * such glyph.
	 */
	private int[]	charMapping;

	// -------------------------------------------------
	// -------------------------------------------------
	private static final int	BMF_CHAR_ID		= 0;
	/**
	 * Column indices into a bmfChars row, which holds the glyph id in column 0.
	 */
	private static final int	BMF_CHAR_X		= 1;
	private static final int	BMF_CHAR_Y		= 2;
	private static final int	BMF_CHAR_WIDTH	= 3;
	private static final int	BMF_CHAR_HEIGHT	= 4;
	private static final int	BMF_CHAR_XOFFSET	= 5;
	private static final int	BMF_CHAR_YOFFSET	= 6;
	private static final int	BMF_CHAR_XADVANCE	= 7;
	private static final int	BMF_CHAR_PAGE	= 8;
	private static final int	BMF_CHAR_CHNL	= 9;

	// -------------------------------------------------
	int					height;
	/**
	 * Advance of 'W', set when the font loads.
	 */
	protected int	width_;
	protected int	hSpacing_;
	protected int	vSpacing_;

	// -------------------------------------------------
	int[][]				pxPos;
	int[]				charPos;
	int[]				charsWidth;

	// ------------------------------------
	public ImageFont( Bitmap image, String fontFileName, int outlineWidth )
	{
		this.outlineWidth = outlineWidth;
		try
		{
			Log.i( getClass().getSimpleName(), "1111111111" );
			InputStream fontStream = Main.getResourceAsStream( fontFileName + ".fnt" );
			Log.i( getClass().getSimpleName(), "2222222222" );
			bmfBitmap = image;
			bmfFontName = "";

			// Most values are assembled from single bytes, low byte first. The readInt results are
			// discarded.
			DataInputStream dis = new DataInputStream( fontStream );

			// BLOCK INFO -----------------------------------------------------------
			dis.readInt();
			dis.read();
			bmfFontSize = dis.readShort();
			bmfBitField = dis.read();
			bmfCharSet = dis.read();
			bmfStrechtH = dis.read() | (dis.read() << 8);
			bmfaa = dis.read();
			bmfPaddingUp = dis.read();
			bmfPaddingRight = dis.read();
			bmfPaddingDown = dis.read();
			bmfPaddingLeft = dis.read();
			bmfSpacingHoriz = dis.read();
			bmfSpacingVert = dis.read();
			bmfOutline = dis.read();
			char c;
			// The font name runs up to a zero byte.
			while ( ( c = (char)dis.read() ) != '\0' )
			{
				bmfFontName += c;
			}
			dis.read();

			// BLOCK2 -----------------------------------------------------------
			dis.readInt();
			bmfLineHeight = dis.read() | (dis.read() << 8);
			bmfBase = dis.read() | (dis.read() << 8);
			bmfScaleW = dis.read() | (dis.read() << 8);
			bmfScaleH = dis.read() | (dis.read() << 8);
			bmfPages = dis.read() | (dis.read() << 8);
			bmfCommonBitField = dis.read();
			bmfAlphaChannel = dis.read();
			bmfRedChannel = dis.read();
			bmfGreenChannel = dis.read();
			bmfBlueChannel = dis.read();

			// BLOCK 3 -----------------------------------------------------------
			dis.read();
			// Block 3 is skipped: its low-byte-first length is read and that many bytes are
			// discarded.
			int blockLen = dis.read() | (dis.read() << 8) | (dis.read() << 16) | (dis.read() << 24);
			for ( int i = 0; i < blockLen; i++ )
			{
				dis.read();
			}

			// BLOCK 4 -----------------------------------------------------------
			dis.read();
			blockLen = dis.read() | (dis.read() << 8) | (dis.read() << 16) | (dis.read() << 24);
			// Each character record is 20 bytes (4 for the id, seven 2-byte fields, then page and
			// channel), so a block length of 1900 gives 95 glyphs.
			int charsNum = blockLen / 20;

			// BLOCK 5 -----------------------------------------------------------
			bmfChars = new int[charsNum][10];
			int maxId = 0;
			for ( int chid = 0; chid < charsNum; chid++ )
			{
				bmfChars[chid][BMF_CHAR_ID] = dis.read() | (dis.read() << 8) | (dis.read() << 16)
						| (dis.read() << 24);
				maxId = Math.max( maxId, bmfChars[chid][BMF_CHAR_ID] );
				bmfChars[chid][BMF_CHAR_X] = dis.read() | (dis.read() << 8);
				bmfChars[chid][BMF_CHAR_Y] = dis.read() | (dis.read() << 8);
				bmfChars[chid][BMF_CHAR_WIDTH] = dis.read() | (dis.read() << 8);
				bmfChars[chid][BMF_CHAR_HEIGHT] = dis.read() | (dis.read() << 8);
				// Offsets are signed 16-bit values.
				bmfChars[chid][BMF_CHAR_XOFFSET] = convertFrom16Bit( dis.read() | (dis.read() << 8) );
				bmfChars[chid][BMF_CHAR_YOFFSET] = convertFrom16Bit( dis.read() | (dis.read() << 8) );
				// For glyph id 65533, the x offset grows by outlineWidth, and the atlas y and the
				// y offset shrink by it.
				if ( bmfChars[chid][BMF_CHAR_ID] == 65533 || bmfChars[chid][BMF_CHAR_ID] == 65533
						|| bmfChars[chid][BMF_CHAR_ID] == 65533 )
				{
					bmfChars[chid][BMF_CHAR_XOFFSET] += outlineWidth;
					bmfChars[chid][BMF_CHAR_Y] -= outlineWidth;
					bmfChars[chid][BMF_CHAR_YOFFSET] -= outlineWidth;
				}
				// Every glyph's advance is widened by outlineWidth.
				bmfChars[chid][BMF_CHAR_XADVANCE] = ( dis.read() | (dis.read() << 8) ) + outlineWidth;
				bmfChars[chid][BMF_CHAR_PAGE] = dis.read();
				bmfChars[chid][BMF_CHAR_CHNL] = dis.read();
			}
			dis.close();

			// char code -> index in bmfChars
			// ---------------------------------------------------
			charMapping = new int[maxId + 1];
			// Sized by the largest id, so ids 32 to 126 give 127 slots; codes without a glyph keep
			// -1.
			for ( int i = 0; i < maxId + 1; i++ )
				charMapping[i] = -1;
			for ( int chid = 0; chid < charsNum; chid++ )
			{
				charMapping[bmfChars[chid][BMF_CHAR_ID]] = chid;
			}
			height = bmfLineHeight;
			// Needs charMapping built first.
			width_ = getCharWidth( 'W' );
			hSpacing_ = bmfSpacingHoriz;
			vSpacing_ = bmfSpacingVert;
		}
		catch ( Throwable e )
		{
			// Any failure while loading is logged and not rethrown; fields read so far keep their
			// values, the rest their defaults.
			Log.e( getClass().getSimpleName(), "FONT ERROR", e );
		}
	}

	// ----------------------
	int convertFrom16Bit( int value )
	{
		// Sign-extends: 65535 becomes -1, and 32767 stays 32767.
		return value >= 32768 ? value - 65536 : value;
	}

	// ------------------------------------
	public int getHeight()
	{
		return height;
	}

	public int getCharWidth( char c )
	{
		int chid = -1;
		// Codes beyond the table or without a glyph use the space glyph's advance, so the font
		// must contain ' '.
		if ( c < charMapping.length ) chid = charMapping[c];
		if ( chid == -1 ) chid = charMapping[' '];
		return bmfChars[chid][BMF_CHAR_XADVANCE];
	}

	// ------------------------------------
	public void write( Graphics g, String s, int x, int y, int anchor )
	{
		// UWzglednienie wyrownania
		DispManager.saveClip( g );
		// Alignment is applied once for the whole string: RIGHT moves x left by the full width and
		// HCENTER by half, while BOTTOM and VCENTER shift y by the line height.
		if ( ( anchor & Graphics.RIGHT ) == Graphics.RIGHT ) x -= getStringWidth( s );
		if ( ( anchor & Graphics.HCENTER ) == Graphics.HCENTER ) x -= getStringWidth( s ) / 2;
		if ( ( anchor & Graphics.BOTTOM ) == Graphics.BOTTOM ) y -= getHeight() - 1;
		if ( ( anchor & Graphics.VCENTER ) == Graphics.VCENTER ) y -= getHeight() / 2;
		int chid;
		for ( int i = 0; i < s.length(); i++ )
		{
			chid = -1;
			if ( s.charAt( i ) < charMapping.length ) chid = charMapping[s.charAt( i )];
			// An unmapped character draws nothing but still moves x by the space width.
			if ( chid != -1 )
			{
				// The clip is narrowed to the glyph's cell on screen, and the whole atlas is drawn
				// shifted so that the glyph's atlas rectangle lands in that cell.
				g.clipRect( bmfChars[chid][BMF_CHAR_XOFFSET] + x, bmfChars[chid][BMF_CHAR_YOFFSET] + y,
						bmfChars[chid][BMF_CHAR_WIDTH], bmfChars[chid][BMF_CHAR_HEIGHT] );
				g.drawImage( bmfBitmap, x - bmfChars[chid][BMF_CHAR_X] + bmfChars[chid][BMF_CHAR_XOFFSET], y
						- bmfChars[chid][BMF_CHAR_Y] + bmfChars[chid][BMF_CHAR_YOFFSET], 20 );
				DispManager.peekClip( g );
			}
			x += getCharWidth( s.charAt( i ) );
		}
		DispManager.loadClip( g );
	}

	public int getStringWidth( String s )
	{
		// Uses the same advances write moves x by, so the computed alignment matches what is
		// drawn.
		int x = 0;
		for ( int i = 0; i < s.length(); i++ )
			x += getCharWidth( s.charAt( i ) );
		return x;
	}

	ImageFont()
	{
	}

	// -------------------------------------------------
	public void write( Graphics g, String[] s, int x, int y, int anchor, int offset, int num )
	{
		// UWzglednienie wyrownania
		if ( ( anchor & Graphics.BOTTOM ) > 0 ) y -= height * s.length;
		// Vertical anchors shift by the height of the whole array, whatever offset and num are.
		if ( ( anchor & Graphics.VCENTER ) > 0 ) y -= height * s.length / 2;
		// num 0 means every line from offset to the end.
		if ( num == 0 ) num = s.length - offset;
		for ( int i = offset; i < offset + num; i++ )
		{
			// Each line keeps the anchor, so horizontal alignment is worked out per line around
			// the same x.
			write( g, s[i], x, y + ( i - offset ) * getHeight(), anchor );
		}
	}

	// -------------------------------------------------
	public String[] wrap( String text, int maxWidth )
	{
		// A null text gives an empty array.
		String[] result;
		if ( text != null )
		{
			Vector list = new Vector();
			String line = "";
			int pos = 0;
			while ( pos < text.length() )
			{
				// Characters are added while the line is still narrower than maxWidth, so a line
				// leaves this loop one character past the limit; '\n' ends a line at once.
				while ( getStringWidth( line ) < maxWidth && pos < text.length() )
				{
					char c = text.charAt( pos++ );
					if ( c == '\n' )
					{
						list.addElement( line );
						line = "";
					}
					else line += c;
				}

				// whole text consumed
				if ( pos == text.length() ) break;
				int i;
				// Searches back for the last whitespace, so the overlong line is broken there.
				for ( i = line.length() - 1; i >= 0; i-- )
				{
					if ( line.charAt( i ) == ' ' || line.charAt( i ) == '\n' || line.charAt( i ) == '\r'
							|| line.charAt( i ) == '\t' )
					{
						break;
					}
				}
				// The text before the break stays on this line, and the rest, trimmed, starts the
				// next one.
				if ( i > 0 )
				{
					list.addElement( line.substring( 0, i ) );
					line = line.substring( i ).trim();
				}
				else
				{
					// With no usable break, the last two characters move to the next line and the
					// current line ends with '-'.
					list.addElement( line.substring( 0, line.length() - 2 ) + '-' );
					line = line.substring( line.length() - 2, line.length() );
				}
			}
			// The text left when input runs out becomes the last line.
			if ( line.length() > 0 ) list.addElement( line );
			result = new String[list.size()];
			for ( int i = 0; i < list.size(); i++ )
			{
				result[i] = (String)list.elementAt( i );
			}
		}
		else
		{
			result = new String[0];
		}
		return result;
	}

	// -------------------------------------------------
	public void write( Graphics g, String[] s, int x, int y, int anchor, int offset, int num,
			int halign, int w )
	{
		// Unlike the overload above, vertical anchors shift by the num lines actually drawn, and
		// horizontal anchors shift a box of width w.
		if ( num == 0 ) num = s.length - offset;
		if ( ( anchor & Graphics.BOTTOM ) > 0 ) y -= height * num;
		if ( ( anchor & Graphics.VCENTER ) > 0 ) y -= height * num / 2;
		if ( ( anchor & Graphics.RIGHT ) == Graphics.RIGHT ) x -= w;
		if ( ( anchor & Graphics.HCENTER ) == Graphics.HCENTER ) x -= w / 2;
		for ( int i = offset; i < offset + num; i++ )
		{
			// A line starting below the clip ends the loop; lines wholly above it are skipped but
			// still take up their height.
			if ( y <= g.getClipY() + g.getClipHeight() )
			{
				if ( y + getHeight() > g.getClipY() )
				{
					// Paintable.halign places each line inside the box from the box width, halign
					// and the line's width.
					int px = Paintable.halign( w, halign, getStringWidth( s[i] ) );
					write( g, s[i], x + px, y, 20 );
				}
				y += getHeight();
			}
			else
			{
				break;
			}
		}
	}
	// ---------------------------
}
