/*
 * A screen that owns a fixed number of sprite layers, each a circular linked list headed by a
 * sentinel Sprite. addSprite links a sprite in and calls onAdd. update runs every sprite's update,
 * unlinks the ones flagged toRemove, calls their onRemove, then advances gameTime. paint draws the
 * layers in index order and skips sprites outside the view. toPx and fromPx convert between pixels
 * and fixed-point positions, where 1 << PRECISION is one tile.
 */
package com.velletra.sr;

// -------------------------------------------
public class Disp
{
	// ---------------------------------------
	public static final int	PRECISION	= 10;
	public static int		TILE		= 25;
	// ------------------------------------

	// ---------------------------------------
	protected int	gameTime;
	/**
	 * The list loops start at the sentinel's next and stop when they come back to the sentinel.
	 */
	Sprite[]		spritesLayers;
	protected int		width, height;

	// ---------------------------------------
	public Disp( int spriteLayers )
	{
		spritesLayers = new Sprite[spriteLayers];
		for ( int i = 0; i < spriteLayers; i++ )
		{
			spritesLayers[i] = new Sprite();
		}
		DispManager disp = DispManager.getManager();
		width = disp.getScreenWidth();
		height = disp.getScreenHeight();
	}

	// ------------------------------------
	public void addSprite( int layer, Sprite s )
	{
		// parent is set before onAdd, so onAdd and later paint calls can use it, as Deco.paint
		// does with parent.toPx.
		s.parent = this;
		s.addAfter( spritesLayers[layer] );
		s.onAdd();
	}

	// ------------------------------------
	public void onShow()
	{
	}

	public void onHide()
	{
	}

	// ------------------------------------
	public void display()
	{
		DispManager.setDisp( this );
	}

	// ------------------------------------
	public void paint( Graphics g )
	{
		// The negated translation is the view's top-left corner in pixels. A sprite is drawn only
		// if its box, with x at its left edge and y at its bottom edge, overlaps the
		// width-by-height view.
		int tx = -g.getTranslateX();
		int ty = -g.getTranslateY();
		for ( int i = 0; i < spritesLayers.length; i++ )
		{
			for ( Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = s.next )
			{
				{
					if ( toPx( s.x + s.getWidth() ) >= tx && toPx( s.x ) < width + tx
							&& toPx( s.y ) >= ty && toPx( s.y - s.getHeight() ) < height + ty ) s.paint( g );
				}
			}
		}
	}

	// ------------------------------------
	public void update( int time )
	{
		for ( int i = 0; i < spritesLayers.length; i++ )
		{
			Sprite nextSprite;
			for ( Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = nextSprite )
			{
				nextSprite = s.next;

				// ---------------
				s.update( time );
			}
			// Removal is a second pass, so a sprite flagged by any update in this frame is still
			// unlinked this frame. onRemove runs only after the sprite is out of the list.
			for ( Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = nextSprite )
			{
				nextSprite = s.next;

				if ( s.toRemove )
				{
					s.prev.next = s.next;
					s.next.prev = s.prev;
					s.onRemove();
				}
			}
		}
		// Sums the elapsed times passed in; Deco animates from it.
		gameTime += time;
	}

	// ------------------------------------
	public void keyPressed( int keyCode )
	{
	}

	public void keyReleased( int keyCode )
	{
	}

	public void keyRepeated( int keyCode )
	{
	}

	public void pointerDragged( int x, int y )
	{
	}

	public void pointerPressed( int x, int y )
	{
	}

	public void pointerReleased( int x, int y )
	{
	}

	// ------------------------------------
	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	// ------------------------------------
	public final int toPx( int a )
	{
		// With TILE 25, a = 2048 (two tiles) gives 25 * 2048 >> 10 = 50 px.
		return ( TILE * a ) >> PRECISION;
	}

	// ------------------------------------
	public final int fromPx( int a )
	{
		// Keeps whole tiles only: 60 px gives 60 / 25 = 2, then 2 << 10 = 2048.
		return ( ( a / TILE ) << PRECISION );
	}

	// ------------------------------------
}
