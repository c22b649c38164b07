/*
 * A decoration object. Type 0 is painted by the inherited paint and gets a pseudo-random direction
 * from 0 to 3 whenever one is asked for. Any other type is drawn as twelve 2-by-2 black dots that
 * drift around the object's position. The constructor rolls each dot's values once, and paint
 * animates them from parent.gameTime through osc.
 */
package com.velletra.sr;

// ---------------------------------------------------
public class Deco extends MapObject
{
	// ------------------------------------
	int[][]	tab;
	int		type;

	// ------------------------------------
	public Deco( Map map, int x, int y, int type )
	{
		super( map, Map.SPEEDS[Map.SLOW] * 5, DIR_DOWN, x, y, DECO, Paintable.createInvisibleRect( 0, 0 ),
				false );
		// One row per dot: columns 0 and 1 hold base x and y offsets, 2 and 3 the oscillation
		// periods, and 4 and 5 the amplitudes, whose bound shrinks as the base offset grows.
		tab = new int[12][6];
		this.type = type;

		// =====================
		dir = DIR_NONE;
		for ( int cx = 0; cx < tab.length; cx++ )
		{
			tab[cx][0] = DispManager.nextRandInt( 10 );
			tab[cx][1] = DispManager.nextRandInt( 10 );
			tab[cx][2] = DispManager.nextRandInt( 800 ) + 400;
			tab[cx][3] = DispManager.nextRandInt( 800 ) + 400;
			tab[cx][4] = DispManager.nextRandInt( 15 - tab[cx][0] ) + 10;
			tab[cx][5] = DispManager.nextRandInt( 15 - tab[cx][1] ) + 10;
		}
	}

	// ------------------------------------
	@Override
	public int getNextDir()
	{
		return type == 0 ? Math.abs( DispManager.random.nextInt() ) % 4 : -1;
	}

	// ------------------------------------
	@Override
	public void paint( Graphics g )
	{
		if ( type == 0 ) super.paint( g );
		else
		{
			g.setColor( 0 );
			for ( int i = 0; i < tab.length; i++ )
			{
				// Offsets are added to x and subtracted from y, so the dots hover above the
				// object's point.
				g.fillRect( parent.toPx( x ) + tab[i][0] + osc( parent.gameTime, tab[i][2], tab[i][4] ), parent
						.toPx( y ) - tab[i][1] - osc( parent.gameTime, tab[i][3], tab[i][5] ), 2, 2 );
			}
		}
	}

	// triangle wave between 0 and a with period 2 * T
	int osc( int t, int T, int a )
	{
		int b = t / T;
		int tt = t % T;
		// The wave rises in even periods and falls in odd ones. With T 1000 and a 10, t 1200 gives
		// b 1 and tt 200, so the result is 10 * 800 / 1000 = 8.
		return b % 2 == 0 ? ( a * tt ) / T : ( a * ( T - tt ) ) / T;
	}

	// ------------------------------------
	@Override
	public void update( int t )
	{
	}

	// ------------------------------------
}
