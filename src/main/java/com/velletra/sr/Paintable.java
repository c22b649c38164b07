/*
 * Builds drawable objects of many kinds behind one class and manages the loading of packed image
 * resources. Every kind is a Paintable whose type field selects how size, update, paint and copy
 * behave; compositions and animations hold further Paintables, so these calls recurse through a
 * tree. Numbered resources live in a static registry with one shared object per id:
 * createFromResMan hands it out as UNLOADED, run reads the image headers on a background thread to
 * give it a size, addToLoad queues it, and loadResources decodes the bitmap into that same object
 * so every holder sees it turn into IMAGE. The release methods turn it back into UNLOADED.
 * createFormatedPaintable turns marked-up text into a composition of stacked line compositions
 * built by createLine.
 */
package com.velletra.sr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One class covers every kind; the fields width and height change meaning with the type, for
 * example elapsed time and cycle length for ANIMATION, or the tile id for TILE_SET_IMAGE.
 */
public class Paintable implements Runnable {
	/**
	 * UNLOADED marks a registry entry with no decoded bitmap yet; paint has no case for it, so it
	 * draws nothing while its size still reports.
	 */
	static final int 
	UNLOADED = -1, IMAGE = 0, ANIMATION = 1, COMPOSITION = 2,
	TEXT = 3, TILE_SET_IMAGE = 4, WITH_START_ANIM = 5, CLIPPED = 7,
	INVISIBLE_RECT = 6, RECT = 8, FILL_RECT = 9, ROUND_RECT = 10, FILL_ROUND_RECT = 11;
	/**
	 * Indices into clipOffsets for the four edges trimmed off a CLIPPED source.
	 */
	public static final int CLIP_LEFT = 0, CLIP_UP = 1, CLIP_RIGHT = 2, CLIP_DOWN = 3;
	/**
	 * Fixed-point weight for imageToOneColor: a scale of 1024 is the full tint, and the >> 10
	 * there divides by this value.
	 */
	public static final int MAX_SCALE = 1024;
	/**
	 * Together with PACK_POST and the number 200000, this is handed to PartialInputStream each
	 * time the resource pack is opened.
	 */
	public static final String PACK_PRE = "pack";
	public static final String PACK_POST = ".res";
	/**
	 * Cache for createImage, keyed by file name; the first Paintable made for a name holds the
	 * bitmap that later ones reuse.
	 */
	private static Hashtable images = new Hashtable(30);
	/**
	 * Sizes the two load-queue arrays below when the class is initialised.
	 */
	public static int RES_NUM = RH.RESOURCE_NUM;		
	/**
	 * Queue of registry Paintables indexed by resource id, paired with the flags in toLoad;
	 * addToLoad fills both and loadResources clears both.
	 */
	private static Object[] resources = new Object[RES_NUM];
	private static boolean[] toLoad = new boolean[RES_NUM];
	/**
	 * Registry of one Paintable per resource id, so every caller that asks for an id shares the
	 * object that loading later fills in.
	 */
	private static Hashtable res = new Hashtable(30);
	/**
	 * isLoading is set while loadResources runs and isPreloading while run reads sizes.
	 */
	public static boolean isLoading = false, isPreloading = false;		
	/**
	 * -1 means the object did not come from the registry; copy and addToLoad branch on this.
	 */
	private int resourceId = -1;
	/**
	 * Progress counters for loadResources: toLoadNum is the number of images it must decode and
	 * loaded is the number done so far.
	 */
	public static int toLoadNum = 0, loaded = 0;

	private int height, width;
	int type;
	Bitmap img;
	String imgName;
	TileSet tileset;
	Vector elements, pos;
	String[] text;
	ImageFont font;
	/**
	 * Holds the colour for the rectangle kinds and the alignment that TEXT passes to font.write.
	 */
	private int rgbOrAlign;	
	/**
	 * When set, addElement grows width and height to cover each new element; it never shrinks
	 * them.
	 */
	private boolean autoResize;
	private int round;
	Paintable[] frames;
	/**
	 * Four trims indexed by the CLIP_ constants, set only for CLIPPED.
	 */
	private int[] clipOffsets;
	/**
	 * WITH_START_ANIM shows start until its first cycle ends and then cont; CLIPPED uses start as
	 * the source it trims.
	 */
	Paintable cont, start;
	private boolean mirror;
	public final int getType() {	return type;	}
	/**
	 * Only ANIMATION and WITH_START_ANIM pass the flag down to their parts. IMAGE flips in paint,
	 * and TILE_SET_IMAGE hands the flag to the tileset.
	 */
	public final void setMirror( boolean mirror ) {
		this.mirror = mirror;
		switch( type ) {
		case ANIMATION:
			for( int i = 0; i < frames.length; i++ ) frames[i].setMirror( mirror );
			break;
		case WITH_START_ANIM:
			start.setMirror( mirror );
			cont.setMirror( mirror );
			break;
		}
	}

	/**
	 * Returns the registry object for an id, creating and registering an UNLOADED one on first
	 * request; its 1 by 2 size holds until run writes the real header size. A registry value that
	 * is not a Paintable yields null.
	 */
	public static Paintable createFromResMan( int resourceId ) {
		Object result = res.get( new Integer( resourceId ) );

		if( result != null ) {
			if( result instanceof Paintable) {
				result = (Paintable)result;
			} else result = null;

		} else {				
			Paintable p = new Paintable();
			p.type = UNLOADED;
			p.resourceId = resourceId;
			p.width = 1;
			p.height = 2;

			// Registering before returning makes later calls for this id get this same object,
			// which loading then fills in place.
			res.put( new Integer( resourceId ), p );
			result = p;
		}		

		return (Paintable)result;
	}
	/**
	 * The first call for a name decodes the bitmap through getImage and caches the object; later
	 * calls make a fresh Paintable that shares that bitmap, so each copy keeps its own mirror flag
	 * while one bitmap stays in memory.
	 */
	public static Paintable createImage( String name ) {		
		Object result;
		if( images.get( name ) == null ) {	
			Paintable p = new Paintable();
			p.type = IMAGE;
			p.imgName = name;
			p.width = p.getImage().getWidth();
			p.height = p.getImage().getHeight();
			images.put( name, p );									
			result = p;	
		} else {	
			Paintable p = new Paintable();
			p.type = IMAGE;
			p.img = ((Paintable)images.get( name )).getImage();
			p.imgName = name;
			p.width = p.getImage().getWidth();
			p.height = p.getImage().getHeight();							
			result = p;
		}		
		return (Paintable)result;
	}
	/**
	 * The visible size is the source size minus the trims: a 100 by 50 source with offsets 10, 5,
	 * 20, 5 gives 70 by 40, and paint shifts the source left by 10 and up by 5 so that region
	 * shows.
	 */
	static Paintable createClippedPaintable( Paintable img, int leftOffset, int upOffset, int rightOffset, int downOffset ) {
		Paintable p = new Paintable();
		p.clipOffsets = new int[4];
		p.clipOffsets[ Paintable.CLIP_LEFT ] = leftOffset;
		p.clipOffsets[ Paintable.CLIP_UP ] = upOffset;
		p.clipOffsets[ Paintable.CLIP_RIGHT ] = rightOffset;
		p.clipOffsets[ Paintable.CLIP_DOWN ] = downOffset;

		p.type = CLIPPED;
		p.start = img;
		return p;
	}
	/**
	 * Takes up space but paints nothing; createFormatedPaintable and createLine use it as a spacer
	 * to fix a width or a line height.
	 */
	static Paintable createInvisibleRect( int width, int height ) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.type = INVISIBLE_RECT;
		return p;
	}
	static Paintable createRect( int width, int height, int rgb ) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgbOrAlign = rgb;
		p.type = RECT;
		return p;
	}
	static Paintable createRoundRect( int width, int height, int rgb, int round ) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgbOrAlign = rgb;
		p.round = round;
		p.type = ROUND_RECT;
		return p;
	}
	static Paintable createFilledRoundRect( int width, int height, int rgb, int round ){
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgbOrAlign = rgb;
		p.round = round;
		p.type = FILL_ROUND_RECT;
		return p;
	}
	static Paintable createFilledRect( int width, int height, int rgb ) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgbOrAlign = rgb;
		p.type = FILL_RECT;
		return p;
	}
	public int getRgb() { 	return rgbOrAlign; }
	public void setRgb( int rgb ) { rgbOrAlign = rgb; }
	public int getRound() { return round;	}
	static final Paintable createPaintableWithStartAnim( Paintable start, Paintable cont ) {		
		Paintable p = new Paintable();	
		p.type = WITH_START_ANIM;
		p.start = start;
		p.cont = cont;
		return p;
	}	
	/**
	 * width holds the elapsed time, starting at 0, and height the length of one cycle through all
	 * frames.
	 */
	static final Paintable createAnim( Paintable[] frames, int animDuration ) {
		Paintable p = new Paintable();
		p.frames = frames;
		p.width = 0;
		p.height = animDuration ;
		p.type = ANIMATION;
		return p;
	}
	/**
	 * Each frame becomes a TILE_SET_IMAGE of frameSet for the tile id at the same index.
	 */
	static final Paintable createAnimWithTileSet( TileSet frameSet, int[] frames, int animDuration ) {
		Paintable p = new Paintable();
		p.frames = new Paintable[ frames.length ];
		for( int i = 0; i < frames.length; i++ ) p.frames[i] = new Paintable( frameSet, frames[i] );
		p.width = 0;
		p.height = animDuration ;
		p.type = ANIMATION;
		return p;
	}	
	public static final Paintable createCompositionWithAutoResize() {
		Paintable p = new Paintable();
		p.elements = new Vector();
		p.pos = new Vector();
		p.type = COMPOSITION;		
		p.setAutoResize( true );
		
		return p;
	}	
	/**
	 * TILE_SET_IMAGE keeps its tile id in width, so this reads that field.
	 */
	public int getTileId() {
		return width;
	}
	/**
	 * Most kinds return the stored field; ANIMATION, WITH_START_ANIM, CLIPPED and TILE_SET_IMAGE
	 * work their size out from their parts at each call, so it follows the current frame or phase.
	 */
	public int getWidth() {
		switch( type ) {
		case UNLOADED:
			return width;
		case IMAGE:
			return width;
		case ANIMATION:
			return getActualFrame().getWidth();
		case COMPOSITION:
			return width;
		case TEXT:
			return width; 
		case TILE_SET_IMAGE:
			// column 2 of a tile entry holds its width
			return tileset.pos[ width ][ 2 ];
		case WITH_START_ANIM:
			// The start part decides the size until its first cycle completes, and cont after
			// that.
			return start.getAnimationCycles() == 0 ? start.getWidth() : cont.getWidth();
		case CLIPPED:
			return start.getWidth() - clipOffsets[ Paintable.CLIP_LEFT ] - clipOffsets[ Paintable.CLIP_RIGHT ];
		case INVISIBLE_RECT:
			return width;
		case RECT:
			return width;
		case FILL_RECT:
			return width;
		case ROUND_RECT:
			return width;
		case FILL_ROUND_RECT:
			return width;
		}
		
		// A type with no case reports 0.
		return 0;
	}
	public int getHeight() {
		switch( type ) {
		case UNLOADED:
			return height;
		case IMAGE:
			return height;
		case ANIMATION:
			return getActualFrame().getHeight();
		case COMPOSITION:
			return height;
		case TEXT:
			// Text height is worked out from the line count times the font height, so the stored
			// height field plays no part here.
			return text.length * font.getHeight();
		case TILE_SET_IMAGE:
			// column 3 of a tile entry holds its height
			return tileset.pos[ width ][ 3 ];
		case WITH_START_ANIM:
			return start.getAnimationCycles() == 0 ? start.getHeight() : cont.getHeight();
		case CLIPPED:
			return start.getHeight() - clipOffsets[ Paintable.CLIP_UP ] - clipOffsets[ Paintable.CLIP_DOWN ];
		case INVISIBLE_RECT:
			return height;
		case RECT:
			return height;
		case FILL_RECT:
			return height;
		case ROUND_RECT:
			return height;
		case FILL_ROUND_RECT:
			return height;

		}		
		return 0;
	}
	public void setWidth( int w ) {
		width = w;
	}
	public void setHeight( int h ) {
		height = h;
	}
	/**
	 * Elements and positions go into two parallel vectors paired by index. With auto-resize, an
	 * element 30 by 10 at (50, 5) in a 60 by 12 composition grows it to 80 by 15.
	 */
	public void addElement( int x, int y, Paintable el ) {
		elements.addElement( el );
		pos.addElement( new Point( x, y ) );
		
		if( getAutoResize() ) {
			if( el.getWidth() + x > getWidth() ) width = el.getWidth() + x;
			if( el.getHeight() + y > getHeight() ) height = el.getHeight() + y;
		}

	}
	public void addElement( int relX, int relY, Paintable el, int align ) {
		// The align flags turn an anchor point into a top-left corner through TileSet, which uses
		// the element's own size.
		addElement( TileSet.transformX( relX, el.getWidth(), align ), TileSet.transformY( relY, el.getHeight(), align ), el );
	}
	/**
	 * Counts completed cycles: time 250 with a duration of 100 gives 2. Kinds that do not animate
	 * report Integer.MAX_VALUE, so a WITH_START_ANIM whose start is static shows cont straight
	 * away.
	 */
	public int getAnimationCycles() {
		switch( type ) {
		case ANIMATION:
			return getAnimationTime() / getAnimationDuration();
		case WITH_START_ANIM:
			// Stays 0 while start is in its first cycle, and then follows cont.
			return start.getAnimationCycles() == 0 ? 0 : cont.getAnimationCycles();
		default:
			return Integer.MAX_VALUE;
		}
	}
	/**
	 * Advances ANIMATION time and forwards the step to children. WITH_START_ANIM advances only the
	 * part being shown, so cont begins at time 0 once start finishes.
	 */
	public void update( int time ) {
		switch( type ) {
		case ANIMATION:
			setAnimationTime( getAnimationTime() + time );
			break;
		case COMPOSITION:
			for( int i = 0; i < elements.size(); i++ ) {
				((Paintable)elements.elementAt( i ) ).update( time );
			}
			break;
		case WITH_START_ANIM:
			if( start.getAnimationCycles() == 0 ) start.update( time );
			else cont.update( time );
			break;
		case CLIPPED:
			start.update( time );
			break;
		}
	}	
	/**
	 * Rectangles, text, tiles and compositions come back as new objects; a composition copies each
	 * element in turn. ANIMATION gets its own time but shares the frames array, while
	 * WITH_START_ANIM and CLIPPED share their parts. An entry that is still UNLOADED falls to the
	 * default and copies as null.
	 */
	public Paintable copy() {
		Paintable p;
		
		switch( getType() ) {
		case Paintable.TEXT: 
			p = new Paintable();
			p.type = this.type;
			p.text = text;
			p.font = font;
			p.width = width;
			p.height = height;			
			p.setRgb( getRgb() );
			break;
		case Paintable.RECT:
			p = Paintable.createRect( getWidth(), getHeight(), getRgb() );
			break;
		case Paintable.IMAGE:
			// A registry image copies as the shared registry object itself, not as a new one.
			if( resourceId != -1 ) p = Paintable.createFromResMan( resourceId );
			else p = Paintable.createImage( imgName );				
			break;
		case Paintable.ANIMATION:
			p = new Paintable();
			p.type = this.type;
			p.frames = this.frames;
			p.width = width;
			p.height = height;
			break;
		case Paintable.COMPOSITION:
			p = new Paintable( width, height );
			for( int i = 0; i < elements.size(); i++ ) {				
				p.addElement( ((Point)pos.elementAt( i )).x , ((Point)pos.elementAt( i )).y , ((Paintable)elements.elementAt( i )).copy() );
			}			
			break;
		case Paintable.TILE_SET_IMAGE:
			p = new Paintable( tileset, width );
			break;
		case Paintable.WITH_START_ANIM:
			p = createPaintableWithStartAnim( start, cont );
			break;
		case Paintable.CLIPPED:
			p = createClippedPaintable( start, clipOffsets[ Paintable.CLIP_LEFT ],  clipOffsets[ Paintable.CLIP_UP ],
					clipOffsets[ Paintable.CLIP_RIGHT ], clipOffsets[ Paintable.CLIP_DOWN ] );
			break;
		case Paintable.INVISIBLE_RECT:
			p = createInvisibleRect( getWidth(), getHeight() );
			break;
		case Paintable.FILL_RECT:
			p = Paintable.createFilledRect( getWidth(), getHeight(), getRgb() );
			break;
		case Paintable.ROUND_RECT:
			p = Paintable.createRoundRect( getWidth(), getHeight(), getRgb(), getRound() );
			break;
		case Paintable.FILL_ROUND_RECT:
			p = Paintable.createFilledRoundRect( getWidth(), getHeight(), getRgb(), getRound() );
			break;
		default:
			p = null;
			break;
		}
		return p;
	}

	/**
	 * The anchor and the object's size turn (x, y) into a top-left corner through TileSet before
	 * drawing; ANIMATION, TILE_SET_IMAGE, WITH_START_ANIM and TEXT pass the anchor on to their
	 * delegate.
	 */
	public void paint( Graphics g, int x, int y, int anchor ) {
		switch( type ) {
		case RECT:
			x = TileSet.transformX( x, getWidth(), anchor );
			y = TileSet.transformY( y, getHeight(), anchor );
			g.setColor( getRgb() );
			g.drawRect( x, y, getWidth(), getHeight() );

			break;
		case Paintable.FILL_RECT:
			x = TileSet.transformX( x, getWidth(), anchor );
			y = TileSet.transformY( y, getHeight(), anchor );
			g.setColor( getRgb() );
			g.fillRect( x, y, getWidth(), getHeight() );
			break;
		case Paintable.ROUND_RECT:
			x = TileSet.transformX( x, getWidth(), anchor );
			y = TileSet.transformY( y, getHeight(), anchor );
			g.setColor( getRgb() );
			g.drawRoundRect( x, y, getWidth(), getHeight(), getRound(), getRound() );
			break;
		case Paintable.FILL_ROUND_RECT:
			x = TileSet.transformX( x, getWidth(), anchor );
			y = TileSet.transformY( y, getHeight(), anchor );
			g.setColor( getRgb() );
			g.fillRoundRect( x, y, getWidth(), getHeight(), getRound(), getRound() );
			break;

		case IMAGE:
			// Scale (-1, 1) mirrors around x = 0 and the translation by width + x moves it back
			// into place: for width 40 at x 10, column 0 lands at 50 and column 40 at 10.
			if( mirror ) {
				x = TileSet.transformX( x, width, anchor );
				y = TileSet.transformY( y, height, anchor );
				Matrix m = new Matrix();
				m.setScale( -1, 1 );			
				m.postTranslate( width + x, y );

				// The mirrored path draws the img field directly instead of calling getImage, so
				// the bitmap has to be decoded already.
				g.getCanvas().drawBitmap( img, m, g.getPaint() );

			} else {
			   g.drawImage( getImage(), x, y, anchor );
			}
			break;
		case ANIMATION:
			// The frame index comes from the elapsed time, so update decides which frame shows.
			getActualFrame().paint( g, x, y, anchor );
			break;
		case COMPOSITION:
			x = TileSet.transformX( x, width, anchor );
			y = TileSet.transformY( y, height, anchor );
			for( int i = 0; i < elements.size(); i++ ) {					
				( (Paintable)(elements.elementAt( i )) ).paint( g, x + ((Point)(pos.elementAt( i ))).x , y + ((Point)(pos.elementAt( i ))).y, 20 );
			}

			break;
		case TEXT:  
			font.write( g, text, x, y, anchor, 0, text.length, rgbOrAlign, width );
			break;
		case TILE_SET_IMAGE:
			tileset.paint( g, x, y, width, anchor, mirror );
			break;
		case WITH_START_ANIM:
			if( start.getAnimationCycles() == 0 ) start.paint( g, x, y, anchor );
			else cont.paint( g, x, y, anchor );
			break;
		case CLIPPED:
			x = TileSet.transformX( x, getWidth(), anchor );
			y = TileSet.transformY( y, getHeight(), anchor );
			// saveClip and loadClip bracket the narrowed clip so the caller's clip comes back
			// after the source is drawn shifted by the left and up trims.
			DispManager.saveClip( g );
			g.clipRect( x, y, getWidth(), getHeight() );
			start.paint( g, x - clipOffsets[ Paintable.CLIP_LEFT ], y -  clipOffsets[ Paintable.CLIP_UP ], 20 );
			DispManager.loadClip( g );
			break;
		}

	}
	/**
	 * Loads lazily from the file imgName + ".png" on first use. On an exception it prints the name
	 * and returns what img holds, which is null if nothing was ever decoded; registry images get
	 * img from loadResources instead.
	 */
	private Bitmap getImage() {
		if( img == null )  {
			try{
				InputStream in = Main.getResourceAsStream( imgName + ".png" );
				img = BitmapFactory.decodeStream( in );
				in.close();
			} catch( Exception e ) { System.out.println( "blad w czasie wczytywania obrazka: " + imgName ); }
		}
		return img;
	}
	public final int getActualFrameNum() {
		// Maps time into frames: 4 frames, a duration of 400 and a time of 550 give 550 * 4 / 400
		// = 5, and 5 % 4 = 1. A duration of 0 always gives frame 0.
		return getAnimationDuration() == 0 ? 0 : getAnimationTime() * frames.length / getAnimationDuration() % frames.length;
	}
	public Paintable getActualFrame() {
		return frames[ getActualFrameNum() ];
	}
	public final void setAnimationTime( int animTime ) {
		// ANIMATION reuses width as its elapsed time.
		width = animTime;
	}
	public final int getAnimationTime() {
		return width;
	}
	public final int getAnimationDuration() {
		return height;
	}
	public final void setAutoResize( boolean autoResize ) {
		this.autoResize = autoResize;
	}
	public final boolean getAutoResize() {
		return autoResize;
	}
	public final static int halign( int width, int align, int elWidth ) {
		// 0x40 centers horizontally, 8 aligns right
		return ( align & Graphics.HCENTER ) != 0 ? ( width - elWidth ) >> 1: ( align & Graphics.RIGHT ) != 0 ? width - elWidth  : 0;
	}
	public int getResourceId() {
		return resourceId;
	}
	/**
	 * Registry entries are queued under their id, and queuing one twice only rewrites the same
	 * slot. Other kinds queue their parts recursively, so file-named images, text and rectangles
	 * are never queued. Null is ignored.
	 */
	public static final void addToLoad( Paintable p ) {
		if( p != null ) {
			if( p.resourceId != -1 ) {
				resources[ p.resourceId ] = p;
				toLoad[ p.resourceId ] = true;
			} else {
				switch( p.type ) {
				case Paintable.COMPOSITION:
					for( int i = 0; i < p.elements.size(); i++ ) Paintable.addToLoad( (Paintable)p.elements.elementAt( i ) );
					break;
				case Paintable.ANIMATION:
					for( int i = 0; i < p.frames.length; i++ ) Paintable.addToLoad( p.frames[ i ] );
					break;
				case Paintable.WITH_START_ANIM:
					Paintable.addToLoad( p.start );
					Paintable.addToLoad( p.cont );
					break;
				case Paintable.CLIPPED:
					Paintable.addToLoad( p.start );
					break;
				case Paintable.TILE_SET_IMAGE:
					Paintable.addToLoad( p.tileset.img );
					break;
				}
			}
		}
	}
	/**
	 * Fetches or creates the registry entry, queues it, and returns it ready to use.
	 */
	public static final Paintable addToLoad( int resId ) {
		Paintable p = createFromResMan( resId );
		addToLoad( p );	
		return p;
	}
	/**
	 * Unloads the decoded registry images that are not in the current queue; holders keep the same
	 * object, which now draws nothing until a later loadResources decodes it again.
	 */
	public static void releaseResourceMemory() {		
		Enumeration en = res.elements();
		while( en.hasMoreElements() ) {
			Object obj = en.nextElement();
			if( obj instanceof Paintable ) {
				Paintable p = (Paintable)obj;
				if( !toLoad[ p.resourceId ]  && p.getType() == IMAGE ) {
					p.img = null;
					p.type = UNLOADED;
				}
			} 				
		}
	}
	/**
	 * Unloads every decoded registry image whether it is queued or not.
	 */
	public static void releaseAllResourceMemory() {
		Enumeration en = res.elements();
		while( en.hasMoreElements() ) {
			Object obj = en.nextElement();
			if( obj instanceof Paintable ) {
				Paintable p = (Paintable)obj;
				if( p.getType() == IMAGE ) {
					p.img = null;
					p.type = UNLOADED;
				}
			} 				
		}
	}
	/**
	 * First counts the queued entries that are still UNLOADED and remembers the highest such id in
	 * last, so parsing stops there. It then walks the pack in id order, decoding images into the
	 * shared objects, and clears the queue whatever happened. Passing true first unloads the
	 * images the queue does not name.
	 */
	public static void loadResources( boolean releasePreviousMem ) {
		
		int last = 0;
		if( releasePreviousMem ) releaseResourceMemory();
		loaded = 0;
		toLoadNum = 0;
		
		for( int i = 0; i < RES_NUM; i++ )
			if( toLoad[ i ] ) {
				Paintable p = (Paintable)resources[ i ];
				// Entries that are already decoded stay queued but are not counted, so toLoadNum
				// reflects real decoding work only.
				if( p.type == UNLOADED ) {
					toLoadNum++;
					last = i;
				}
			}
		isLoading = true;
		
		// With nothing to decode the pack is never opened and the queue is reset through new
		// arrays.
		if( toLoadNum != 0 ) {
			int lastParsedResourceId = 0;
			ResManParser rmp;
			try{ 	 
				rmp = new ResManParser( new PartialInputStream( PACK_PRE, PACK_POST, 200000) );
				for( int i = 0; i <=last; i++ ){
					if( toLoad[ i ]  ) {
						Paintable p = (Paintable)resources[ i ];
						// The parser moves by the gap since the last parsed id: queued ids 3 and 7
						// give skip(3) and then skip(4), because the count starts from 0.
						rmp.skip( i - lastParsedResourceId );
						lastParsedResourceId = i;
						switch( rmp.getActualType() ) {
						// Only images are decoded, into a bitmap. The loaded counter against
						// toLoadNum gives progress.
						case ResManParser.TYPE_IMAGE:
							if( p.type == UNLOADED ) { 
								Bitmap img = rmp.getImage();
								p.type = Paintable.IMAGE;
								p.img = img;		
								loaded++;
							}
							break;
						default: System.err.println( "Za\ufffd\ufffddano wczytania zasobu nieznanego typu.");
						}
					}
				}
				rmp.close();
				// Hints that the runtime may reclaim the parse buffers now that the parser is
				// closed.
				System.gc();
			}
			catch( Throwable e ) {
				// Any Throwable is reported through DispManager, and the queue is still cleared
				// below, so entries not reached stay UNLOADED.
				e.printStackTrace();
				DispManager.reportError( new Exception( e + "\nloadResources" ) );
			}
			for(int i = 0; i < resources.length; i++ ) {
				resources[ i ] = null;
				toLoad[ i ] = false;
			}
			
			isLoading = false;
		} else {
			resources = new Object[ RES_NUM ];			
			toLoad = new boolean[ RES_NUM ];
			isLoading = false;
		}
		
	}

	/**
	 * Runs on the thread started by loadSizes. It first reads only the header of each image
	 * resource so registry entries get their real size before any bitmap is decoded. After that it
	 * calls the Monster, Player and Map init methods, works out the touch hint positions from
	 * image sizes, and sets several frame images to a zero size.
	 */
	public void run() {
	

		Paintable.RES_NUM = RH.RESOURCE_NUM;
		Paintable ramkaRozek, ramkaGorna, ramkaDolna, ramka, ramkaRozekFlipped, ramkaPoziom, ramkaPion;
		
		this.loaded = 0;
		this.isPreloading = true;	 
	   int[] touchXY;
	 
		try {
			ResManParser rmp;
			rmp = new ResManParser( new PartialInputStream( PACK_PRE, PACK_POST, 200000 ) );			
			// Every id is visited in pack order; non-image resources are passed over with next.
			for( int i = 0; i < RES_NUM; i++ ) {
				if( rmp.getActualType() == ResManParser.TYPE_IMAGE) {
					rmp.parseImageHeader();
					Paintable p = Paintable.createFromResMan( i );
					p.width = rmp.width;
					p.height = rmp.height;
					// skip the rest of the resource after its 6-byte header
					rmp.dis.skip( rmp.getResSize( i ) -6  );
					rmp.hasBeenLoaded = rmp.parsed = true;				
					rmp.next();
				} else rmp.next();		
			}
			rmp.close();
	    } catch( Exception e ) {
	    	 DispManager.reportError( new Exception( e.toString() + "\nloadSizes" ) );
	  };

	  // These calls run once the sizes are known and before the touch-hint code below, which reads
	  // image sizes and Map fields.
	  Monster.init();
	  Player.init();
	  Map.init();
	  
	// Eight values alternate horizontal and vertical positions computed from image and screen
	// sizes. For a FIRE image 100 wide on a 480-wide screen, the x is 480 - 140 = 340 with R_480x
	// and 480 - 80 = 400 without.
	if( Main.smart ) {

		if( Main.R_480x )
			touchXY = new int[] {
				Paintable.createFromResMan( RH.tools_blank_png ).getWidth() / 3,
				Paintable.createFromResMan( RH.tools_blank_png ).getHeight() * 7 / 5,
				Paintable.createFromResMan( RH.tools_blank_png ).getWidth() / 6,
				Paintable.createFromResMan( RH.tools_blank_png ).getHeight() * 11 / 3,
				Paintable.createFromResMan( RH.Joystick_big_png ).getWidth() * 2 / 5,
				DispManager.getManager().getHeight() - Paintable.createFromResMan( RH.Joystick_big_png ).getHeight() / 2,
				DispManager.getManager().getWidth() - Paintable.createFromResMan( RH.FIRE_png ).getWidth() * 7 / 5,
				DispManager.getManager().getHeight() - Paintable.createFromResMan( RH.FIRE_png ).getHeight() * 7 / 5
			};
		else
			touchXY = new int[] {
				Paintable.createFromResMan( RH.tools_blank_png ).getWidth() / 3,
				Paintable.createFromResMan( RH.tools_blank_png ).getHeight() * 6 / 5,
				Paintable.createFromResMan( RH.tools_blank_png ).getWidth() /6,
				Paintable.createFromResMan( RH.tools_blank_png ).getHeight() * 9 / 3,
				Paintable.createFromResMan( RH.Joystick_big_png ).getWidth() * 2 / 5,
				DispManager.getManager().getHeight() - Paintable.createFromResMan( RH.Joystick_big_png ).getHeight() / 2,
				DispManager.getManager().getWidth() - Paintable.createFromResMan( RH.FIRE_png ).getWidth() * 4 / 5,
				DispManager.getManager().getHeight() - Paintable.createFromResMan( RH.FIRE_png ).getHeight() * 7 / 5
			};
		Map.TOUCH_HINT_XY = touchXY;
		
		ramkaRozek = Paintable.createFromResMan( RH.ramka_rozek_png );
		// The object is the shared registry entry, so every holder of this id now reports a 0 by 0
		// size; loadResources changes only img and type, so the size stays 0 after decoding too.
		Paintable.createFromResMan( RH.ramka_rozek_png ).height = Paintable.createFromResMan( RH.ramka_rozek_png ).width = 0;
		
		ramka = Paintable.createFromResMan( RH.ramka_png );
		Paintable.createFromResMan( RH.ramka_png ).height = Paintable.createFromResMan( RH.ramka_png ).width = 0;

		ramkaGorna = Paintable.createFromResMan( RH.ramka_top_png );
		Paintable.createFromResMan( RH.ramka_top_png ).height = Paintable.createFromResMan( RH.ramka_top_png ).width = 0;
		
		ramkaDolna =  Paintable.createFromResMan( RH.ramka_bottom_png );
		Paintable.createFromResMan( RH.ramka_bottom_png ).height = Paintable.createFromResMan( RH.ramka_bottom_png ).width = 0;
		
		ramkaRozekFlipped = Paintable.createFromResMan( RH.ramka_rozek_flipped_png );
		Paintable.createFromResMan( RH.ramka_rozek_flipped_png ).height = Paintable.createFromResMan( RH.ramka_rozek_flipped_png ).width = 0;

		ramkaPoziom = Paintable.createFromResMan( RH.ramka_poziom_png );
		Paintable.createFromResMan( RH.ramka_poziom_png ).height = Paintable.createFromResMan( RH.ramka_poziom_png ).width = 0;
		
		ramkaPion = Paintable.createFromResMan( RH.ramka_pion_png );
		Paintable.createFromResMan( RH.ramka_pion_png ).height = Paintable.createFromResMan( RH.ramka_pion_png ).width = 0;
		
	} else {
		// Without Main.smart the positions come from Map's icon objects and fixed pixel margins.
		touchXY = new int[] { 
				0, Map.perkIcons[ 0 ].getHeight() + 7 + 5,
				Map.HUDCounter.getWidth() + 30 - Map.HAND_TX,
				Map.perkIcons[ 0 ].getHeight() + 7 + 5,
				Map.touchDown.getWidth() * 3 / 2,
				DispManager.getManager().getHeight() - Map.touchDown.getHeight() * 3 / 2,
				DispManager.getManager().getWidth() - Map.touchFire.getWidth() * 9 / 10,
				DispManager.getManager().getHeight() - Map.touchFire.getHeight() * 11 / 8				
		};		
		Map.TOUCH_HINT_XY = touchXY;
	
		ramkaPoziom = Paintable.createFromResMan( RH.ramka_poziom_png );
		Paintable.createFromResMan( RH.ramka_poziom_png ).height = Paintable.createFromResMan( RH.ramka_poziom_png ).width = 0;
		
		ramkaPion = Paintable.createFromResMan( RH.ramka_pion_png );
		Paintable.createFromResMan( RH.ramka_pion_png ).height = Paintable.createFromResMan( RH.ramka_pion_png ).width = 0;
	}
	  
	  // Cleared only after the sizes, the init calls and the hint positions are all in place.
	  isPreloading = false;

	}

	/**
	 * Returns at once; the header pass runs on a new thread through a throwaway Paintable.
	 */
	public static void loadSizes() {	
		Paintable p = new Paintable();
		new Thread( p ).start(); 
	}

	/**
	 * Instance form of the static queueing call; it returns this so calls can be chained, as
	 * createLine does.
	 */
	public Paintable addToLoad() {
		Paintable.addToLoad( this );		
		return this;
	}

	/**
	 * Draws the non-transparent pixels as a silhouette in one colour, one 1-pixel-high fill per
	 * run. A run is filled when a transparent pixel or the end of the row ends it.
	 */
	public static void paintInOneColor( Graphics g, Bitmap img, int gx, int gy, int gw, int gh, int iX, int iY, int color ) {
	  // getPixels reads the gw by gh region at (gx, gy) with row stride gw. Any nonzero alpha
	  // counts as painted, so a row opaque in columns 2 to 4 and clear at 5 gives one fill at iX +
	  // 2, 3 wide.
	  int[] data = new int[ gw * gh ];
	  int ax;
		img.getPixels( data, 0, gw, gx, gy, gw, gh );        
		g.setColor( color );  	        
	    for( int sy = 0; sy < gh; sy++ ) { 
	        int offset = gw * sy;
	        ax = -1;
	    	for( int x = 0; x < gw; x++ ) {
	         	if( ( data[ offset +x ] & 0xff000000 ) != 0 ) {
	         		if( ax == -1 ) ax = x;            		
	         	} else if( ax != -1 ){ 
	         		g.fillRect( ax + iX, iY + sy, x - ax, 1 );  
	         		ax = -1;
	         	}         
	    	}
	    	if( ax != -1 ) g.fillRect( ax + iX, iY + sy, gw - ax, 1 );
	    }	    	    
	}	
	/**
	 * Blends each pixel's RGB toward (tr, tg, tb) by scale / 1024 and keeps the alpha; the
	 * sign-extended value from >> 24 still lands in the top byte after << 24. For example scale
	 * 256, red 200 and a target of 0 give (768 * 200) >> 10 = 150. A given px array is reused as
	 * the buffer.
	 */
	public static Bitmap imageToOneColor( Graphics g, Bitmap img,  int scale, int tr, int tg, int tb, int[] px, int x, int y, int w, int h ) {
		int[] data;
		int ca, cr, cg, cb;
		
		if( px == null ) data = new int[ w * h ];
		else data = px;
		
		img.getPixels( data, 0, w, x, y, w, h );
		for( int i = 0; i < data.length; i++ ) {
			ca = data[ i ] >> 24;
			cr = ( data[ i ] >> 16 ) & 0xff;
			cg = ( data[ i ] >> 8 ) & 0xff;
			cb = data[ i ] & 0xff;
			data[ i ] = ca << 24 |
						( (  ( MAX_SCALE - scale ) * cr + tr * scale ) >> 10 )  << 16 |
						( (  ( MAX_SCALE - scale ) * cg + tg * scale ) >> 10 )  << 8 |
						( (  ( MAX_SCALE - scale ) * cb + tb * scale ) >> 10 ) ;			 
		}
		return Bitmap.createBitmap( data, w, h, Bitmap.Config.ARGB_8888 );
	}

	/**
	 * Reads decimal digits from startPos and returns the index after them along with their value:
	 * "ab12x" from 2 gives {4, 12}, and no digits give {startPos, 0}.
	 */
	private static int[] loadInt( String s, int startPos ) {
		char c;
		int result = 0, i = startPos;
		while( i < s.length() && s.charAt( i ) >= '0' ) {	
			c = s.charAt( i );
			if( c > '9' ) break; 
			result = ( result * 10 ) + c - '0' ;
			i++;
		}

		return new int[] { i , result };
	}
	
	// zawiera system formatujacy tekst
	public static Paintable createFormatedPaintable( String str, ImageFont[] fonts, String[] values, int width, int includingAlign, boolean dontFillSmallPaintables ) {
		// The first pass replaces %n with values[n], %% with %, \\ with \ and \n with a newline.
		// The second pass lays out the result: #n switches to fonts[n], $n places registry image
		// n, @B, @T and @C set the vertical alignment, and a doubled marker stands for the
		// character itself. Each finished line becomes a createLine composition, stacked below the
		// previous one at x 0, width / 2 or width, chosen by includingAlign.
		Paintable p = createCompositionWithAutoResize();		
		// This spacer makes the result width wide from the start; it is removed at the end, but
		// the width it forced stays.
		p.addElement( 0, 0, Paintable.createInvisibleRect( width, 0 ) );
		int i;

		// Stops one short of the end so a marker in the last position stays literal. "%0x" with
		// values {"15"} becomes "15x", and i moves past the inserted "15" so it is not scanned
		// again.
		for( i = 0; i < str.length()-1; i++ ) {	
			if( str.charAt( i ) == '%' )
				if( str.charAt( i + 1) == '%' ) str = str.substring( 0, i ) + str.substring( i + 1, str.length() );
				else {
					int[] t = loadInt( str, i + 1 );
					str = str.substring( 0, i ) + values[ t[1] ] + str.substring( t[0], str.length() );
					i += values[ t[1] ].length() - 1;
			}
			if( str.charAt( i ) == '\\' ) {
				if( str.charAt( i + 1 ) == '\\' ) str = str.substring( 0, i ) + str.substring( i+1, str.length() );
				else if( str.charAt( i + 1 ) == 'n' ) str = str.substring( 0, i ) + (char)0x0a + str.substring( i+2, str.length() );
			}
		}

		// startFont is the font in force where the current line begins, so createLine can start in
		// it before any # inside the line.
		ImageFont font = fonts[0], startFont = fonts[0];
		int lineWidth = 0, lineHeight = 0, lineStart = 0;
		int tmpWordCharCount = 0, valign = Graphics.VCENTER, t[];
		
		for( i = 0; i < str.length(); i++ ) {
			if( str.charAt( i ) == '#' && i != str.length() - 1 && str.charAt( i + 1) != '#' ) {
				tmpWordCharCount = 0;
				t = loadInt( str, i + 1 );
				font = fonts[ t[1] ];
				i = t[0] - 1;
			} else if( str.charAt( i ) == '$' && i != str.length() - 1 &&  str.charAt( i+1 ) != '$' ) {
				t = loadInt( str, i + 1);
				// The token counts as characters of the current word, so a break right after the
				// image moves the whole token to the next line.
				tmpWordCharCount += t[0] - i;
				// An image that does not fit closes the current line just before its token and
				// starts the next line with the image's width.
				Paintable paintable = createFromResMan( t[1] );
				if( paintable.getWidth() + lineWidth >= width ) {
					
					if(  Graphics.LEFT  == includingAlign )
						p.addElement( 0, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, false ) );
					else if( Graphics.HCENTER == includingAlign ) 
						p.addElement( width >> 1, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, false ), 80 );
					else
						p.addElement( width, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, false ), 24 );
					
					lineWidth = paintable.getWidth();
					startFont = font;
					lineStart = i; 
					i--;
					lineHeight = 0; 
				} else lineWidth += paintable.getWidth();
				lineHeight = Math.max( paintable.getHeight(), lineHeight );
				i = t[0] - 1;
 			} else if( str.charAt( i ) == '@' && i != str.length() - 1 &&  str.charAt( i+1 ) != '@' ) {
				// The letter after @ is always consumed; letters other than B, T and C leave the
				// alignment as it was.
				i++;		
				switch( str.charAt( i ) ) {
				case 'B': valign = Graphics.BOTTOM; break;
				case 'T': valign = Graphics.TOP; break;
				case 'C': valign = Graphics.VCENTER; break;				
				}
			} else {
				// An ordinary character raises the line height to the current font's height.
				lineHeight = Math.max( font.getHeight(), lineHeight );
				if( ( str.charAt( i ) == '$' || str.charAt( i ) == '#' || str.charAt( i ) == '@' ) && i < str.length() - 1 && str.charAt( i ) == str.charAt( i + 1 ) ) i++;
				char c = str.charAt( i );
				if( font.getCharWidth( c ) + lineWidth < width && c != '\n'  ) {
					if( ! isWhiteChar( str.charAt( i ) ) ) tmpWordCharCount++;
					else tmpWordCharCount = 0;
					lineWidth += font.getCharWidth( str.charAt( i ) );		
				} else {	
					// The index just before the current word. If that lies after the line start, the
					// line breaks there and the word moves down. Otherwise the word alone fills
					// the line and is cut where a '-' still fits.
					int startChars = i - tmpWordCharCount - 1;
					// A newline stays in place so the next line starts just after it; any other
					// character is stepped back over so it is measured again on the new line.
					if( c != '\n' ) i--;
					boolean add = false;
					if( startChars > lineStart ) {
						while( i >= startChars && !isWhiteChar( str.charAt( i ) ) ) lineWidth -= font.getCharWidth( str.charAt( i-- ) );
					}
					else {
						// add makes createLine extend the line's end by one character.
						add = true;
						while( i >= startChars && font.getCharWidth( '-' ) + lineWidth > width ) lineWidth -= font.getCharWidth( str.charAt( i-- ) );

					}
					
					if(  Graphics.LEFT  == includingAlign ) 						
						p.addElement( 0, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, add) );
					else if( Graphics.HCENTER == includingAlign )
						p.addElement( width >> 1, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, add), 80 );
					else p.addElement( width, p.getHeight(), createLine( lineHeight, str, lineStart, i, startFont, fonts, valign, add), 24 );

					
					lineWidth = 0;
					startFont = font;										
					if( c == '\n' ) lineStart = i + 1;
					else lineStart = i;					
					lineHeight = 0;
					tmpWordCharCount = 0;
				}
			}
		} 

		
		if( Graphics.LEFT == includingAlign )
			p.addElement( 0, p.getHeight(), createLine( lineHeight, str, lineStart, str.length(), startFont, fonts, valign, false ) );
		else if( Graphics.HCENTER ==  includingAlign ) 
			p.addElement( width >> 1, p.getHeight(), createLine( lineHeight, str, lineStart, str.length(), startFont, fonts, valign, false ), 80 );
		else p.addElement( width, p.getHeight(), createLine( lineHeight, str, lineStart, str.length(), startFont, fonts, valign, false ), 24 );

		
		// The spacer and its position are removed together so the two vectors stay paired.
		p.elements.removeElementAt( 0 );
		p.pos.removeElementAt( 0 );
		if( dontFillSmallPaintables && p.elements.size() == 1 ) {
			Paintable pa = (Paintable)p.elements.elementAt( 0 );
			p.setWidth( pa.getWidth() );
			p.setHeight( pa.getHeight() );			
			Point po = (Point)p.pos.elementAt( 0 );
			po.x = po.y = 0;
		} 
		
		return p;
	}
	
	/**
	 * Word breaks happen only at these four characters.
	 */
	private final static boolean isWhiteChar( char c ) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t';
	}
	/**
	 * Builds one line from str between startPos and endPos. A zero-width spacer of the line height
	 * goes first, so p.getHeight() is the line height used for vertical alignment. Each text run
	 * becomes a TEXT Paintable and each $n a queued registry image, each placed at the line's
	 * current right edge: at y 0 for TOP, at the line height for BOTTOM and at half of it for
	 * VCENTER.
	 */
	private static Paintable createLine( int height, String str, int startPos, int endPos, ImageFont font, ImageFont[] fonts, int valign, boolean addMoreText ) {
		Paintable p = createCompositionWithAutoResize();
		p.addElement( 0, 0, Paintable.createInvisibleRect( 0, height ) );
		String txt;
		int i, t[];
		
		if( addMoreText ) {
			if( 	endPos == str.length() )
				endPos += 45;
			endPos++;
		}
		
		for( i = startPos; i < endPos; i++ ) {			
			if( str.charAt( i ) == '#' && i < str.length() - 1 &&  str.charAt( i+1 ) != '#' ) {
				t = loadInt( str, i + 1 );
				font = fonts[ t[1] ];
				i = t[0] - 1;
			} else if( str.charAt( i ) == '@' && i < str.length() - 1 &&  str.charAt( i + 1 ) != '@' ) i++;
			else if( str.charAt( i ) == '$' && i < str.length() - 1 &&  str.charAt( i+1 ) != '$' ) {
				t = loadInt( str, i + 1 );
				// Queuing here means the next loadResources decodes every image the text uses.
				Paintable paintable = Paintable.createFromResMan( t[1] ).addToLoad();
				switch( valign ) {
				case Graphics.BOTTOM: 
					p.addElement( p.getWidth(), p.getHeight(), paintable, 6 );
					break;
				case Graphics.TOP:
					p.addElement( p.getWidth(), 0, paintable, 20 );
					break;
				case Graphics.VCENTER:
					p.addElement( p.getWidth(), p.getHeight() / 2, paintable, 36 );
					break;
				}
				i = t[0] - 1;
			}  else {
				txt = "";
				// A run collects characters up to endPos or an unescaped $ or # marker, collapsing
				// doubled markers to one character.
				while( i < endPos && !( str.charAt( i ) == '$' && i + 1 < str.length() && str.charAt( i + 1 ) != '$' ) && !( str.charAt( i ) == '#' && i + 1 < str.length() && str.charAt( i + 1 ) != '#' ) ){
					if( (str.charAt( i ) == '$' || str.charAt( i ) == '#') && i + 1 < str.length() && str.charAt( i ) == str.charAt( i + 1 ) ) i++;
					txt += str.charAt( i++ );
				}
				// Stepping back makes the loop's increment land on the marker, so the next pass
				// handles it.
				if( i + 1 < endPos && (str.charAt( i ) == '$' && str.charAt( i + 1 ) != '$'  || str.charAt( i ) == '#' && str.charAt( i + 1 ) != '#' ) ) i--;
				switch( valign ) {
				case Graphics.TOP: p.addElement( p.getWidth(), 0, new Paintable( txt, font ), 20 );
					break;
				case Graphics.BOTTOM: p.addElement( p.getWidth(), p.getHeight(), new Paintable( txt, font ), 6 );
					break;
				case Graphics.VCENTER: p.addElement( p.getWidth(), p.getHeight() / 2, new Paintable( txt, font ), 36 );
					break;				
				}
			}
		}
		return p;
	}

	/**
	 * Fields keep Java defaults, so type starts as IMAGE (0) until a factory sets it.
	 */
	private Paintable() {}
	/**
	 * A fixed-size composition without auto-resize; copy uses it to rebuild compositions at their
	 * old size.
	 */
	public Paintable( int w, int h ) {
		elements = new Vector();
		pos = new Vector();
		width = w;
		height = h;
		type = COMPOSITION;
		setAutoResize( false );
	}
	/**
	 * Wraps a bitmap that is already decoded and takes its size from it.
	 */
	public Paintable( Bitmap img )	{
		type = IMAGE;
		this.img = img;		// current image
		width = img.getWidth();
		height = img.getHeight();
	}
	/**
	 * The tile id is kept in width, where getTileId, getWidth and paint read it.
	 */
	Paintable( TileSet tileset, int tileId ) {
		this.tileset = tileset;
		width = tileId;
		type = TILE_SET_IMAGE;
	}
	/**
	 * Single-line text aligned LEFT, with width measured by the font.
	 */
	Paintable( String text, ImageFont font ) {
		this.text = new String[] { text };
		this.font = font;
		this.rgbOrAlign = Graphics.LEFT;
		width = font.getStringWidth( text );
		height = width;
		type = TEXT;
	}
	/**
	 * The font wraps the text to lineWidth; an empty wrap result is replaced by one empty line
	 * with a height of 0.
	 */
	Paintable( String text, ImageFont font, int align, int lineWidth ) {
		
		this.text = font.wrap( text, lineWidth );		
		this.font = font;
		this.rgbOrAlign = align;
		this.width = lineWidth;
		if( this.text.length > 0 ) {
			height = font.getStringWidth( this.text[ 0 ] );
			for( int i = 1; i < this.text.length; i++ )
				 height = Math.max( height, font.getStringWidth( this.text[ 0 ] ) );
		 } else { this.text = new String[] { "" }; height = 0; };
		 type = TEXT;
	}
}
