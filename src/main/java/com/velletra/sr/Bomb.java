/*
 * A bomb sits on a map tile, can be pushed a few tiles, and goes off when it is removed, when a
 * push is blocked or meets a monster, or when another plain bomb's blast reaches it. onAdd passes
 * timeToExplode to setLiveTime, and onRemove calls explode(). explode() runs once: it notifies the
 * owner, removes the bomb, and spreads the blast outward along both axes. explode(int, int)
 * handles one tile and tells the caller whether the blast may go on. While a push moves the bomb,
 * moveTo takes it off the map grid and update puts it back where the move ends.
 */
package com.velletra.sr;

public class Bomb extends MapObject
{
	// ------------------------------------
	int	tilesToGo;
	/**
	 * Direction of the current push; it stays -1 until push() is first accepted.
	 */
	int	pushDir		= -1;

	// ------------------------------------
	boolean	exploded	= false;
	/**
	 * Effect spread by the blast; only the first constructor sets it, the others leave the byte at
	 * 0.
	 */
	byte	effect;

	// ------------------------------------
	int			timeToExplode;
	/**
	 * Reach of each of the four blast arms in tiles, not counting the bomb's own tile.
	 */
	int			explosionLength;
	/**
	 * Receives onExplode when the bomb goes off; may be null.
	 */
	MapObject	owner;

	// ------------------------------------
	int	damage;

	// ------------------------------------
	public Bomb( Map map, int tx, int ty, byte effect, int timeToExplode, MapObject owner )
	{
		// Effect bombs use their effect's image and a fixed reach of 2, and their damage stays 0.
		super( map, 10000, DIR_NONE, tx, ty, BOMB, Map.bombs[effect].copy(), true );
		this.effect = effect;
		this.timeToExplode = timeToExplode;
		explosionLength = 2;
		this.owner = owner;
	}

	public Bomb( Map map, int tx, int ty, int damage, int timeToExplode, int explosionLength, MapObject owner )
	{
		super( map, Map.SPEEDS[Map.FAST], DIR_NONE, tx, ty, BOMB, Map.bombs[0].copy(), true );
		// Damage is stored scaled by 1000, so a damage of 3 reaches hit() as 3000.
		this.damage = damage * 1000;
		this.timeToExplode = timeToExplode;
		this.explosionLength = explosionLength;
		this.owner = owner;
	}

	public Bomb( Map map, int tx, int ty, int damage, int timeToExplode, int explosionLength, MapObject owner,
			int bombImage )
	{
		// Same as the constructor above, but the image is picked from Map.bombs by bombImage.
		super( map, Map.SPEEDS[Map.FAST], DIR_NONE, tx, ty, BOMB, Map.bombs[bombImage].copy(), true );
		this.damage = damage * 1000;
		this.timeToExplode = timeToExplode;
		this.explosionLength = explosionLength;
		this.owner = owner;
	}

	// ------------------------------------
	public void push( int dir )
	{
		// A push is ignored while an earlier one still has tiles left; each accepted push lasts 4
		// steps.
		if ( tilesToGo == 0 )
		{
			pushDir = dir;
			tilesToGo = 4;
		}
	}

	// ------------------------------------
	@Override
	public int getNextDir()
	{
		// The counter drops before the move is checked, so push() followed by four clear steps
		// returns pushDir four times and -1 after that. A blocked next tile explodes the bomb and
		// returns -1. A monster on the current tile that hitsMapObject accepts also explodes it,
		// yet pushDir is still returned.
		if ( tilesToGo > 0 )
		{
			tilesToGo--;
			if ( canAcces( getXfromDir( tx, ty, pushDir ), getYfromDir( tx, ty, pushDir ) ) )
			{
				for ( int i = 0; i < map.objects[tx][ty].length; i++ )
				{
					if ( map.objects[tx][ty][i] == null )
						continue;
					if ( map.objects[tx][ty][i].typeId == MONSTER )
						if ( hitsMapObject( map.objects[tx][ty][i] ) )
							explode();
				}
				return pushDir;
			}
			else explode();
		}
		return -1;
	}

	// ------------------------------------
	@Override
	public void onAdd()
	{
		// The countdown is handed to setLiveTime only once the bomb is added to a screen.
		setLiveTime( timeToExplode );
	}

	@Override
	public void onRemove()
	{
		// Removal always leads to explode(); the exploded flag stops a bomb that has already blown
		// up from doing it again.
		super.onRemove();
		explode();
	}

	// ------------------------------------
	public void explode()
	{
		// Sound and vibration play only when the bomb's tile lies inside the map's buffered tile
		// window.
		if ( !exploded )
		{
			// -----------------------
			if ( tx >= map.bufferX && tx < map.bufferX + map.bufferTilesX && ty >= map.bufferY
					&& ty < map.bufferY + map.bufferTilesY )
			{
				DispManager.vibra();
				DispManager.fx.play( DispManager.soundExplode, 1.0f, 1.0f, 0, 0, 1.0f );
			}
			if ( owner != null ) owner.onExplode( this );

			// ---------------------
			remove();
			// Set before the blast spreads, so when a chained bomb's blast reaches this tile, its
			// explode() call returns at once.
			exploded = true;

			// ------------------------
			explode( tx, ty );

			// ------------------------
			int cx;
			// Each arm walks out until the map edge, explosionLength tiles, or a tile that stops
			// it. With tx 5 and length 2, it visits columns 6 and 7, then 4 and 3. The centre
			// tile's result is ignored, so every arm starts.
			for ( cx = tx + 1; cx < map.getMapWidth() && cx <= tx + explosionLength; cx++ )
				if ( !explode( cx, ty ) )
				{
					break;
				}
			for ( cx = tx - 1; cx >= 0 && cx >= tx - explosionLength; cx-- )
				if ( !explode( cx, ty ) )
				{
					break;
				}

			// ------------------------
			int cy;
			for ( cy = ty + 1; cy < map.getMapHeight() && cy <= ty + explosionLength; cy++ )
				if ( !explode( tx, cy ) )
				{
					break;
				}
			for ( cy = ty - 1; cy >= 0 && cy >= ty - explosionLength; cy-- )
				if ( !explode( tx, cy ) )
				{
					break;
				}
		}
	}

	// returns true when the blast may spread further past this tile
	private boolean explode( int cx, int cy )
	{
		boolean ok = true;

		// Plain bombs and other effect bombs set the bonus to -1 on a tile without a wall; oil and
		// slow leave the bonus as it is.
		if ( effect != Map.EFFECT_OIL && effect != Map.EFFECT_SLOW && map.getWall( cx, cy ) == 0 ) map
				.setBonus( cx, cy, (short)-1 );
		if ( map.getEffect( cx, cy ) == Map.EFFECT_WEB ) map.setEffect( cx, cy, Map.EFFECT_NONE );
		if ( effect != Map.EFFECT_NONE )
		{
			// Effect bombs stop at the first wall and write their effect on every wall-free tile
			// before it.
			if ( map.getWall( cx, cy ) != 0 ) return false;
			map.setEffect( cx, cy, effect );
		}
		else
		{
			boolean destroyedWall = false;
			// A destructible wall is cleared and the tile counts as open, but the arm stops after
			// it, so one arm breaks at most one wall.
			if ( Map.isWallDestroyable( map.getWall( cx, cy ) ) )
			{
				map.setWall( cx, cy, 0 );
				destroyedWall = true;
			}
			if ( map.getWall( cx, cy ) == 0 )
			{
				for ( int i = 0; i < map.objects[cx][cy].length; i++ )
				{
					if ( map.objects[cx][cy][i] == null ) continue;

					// -----------------------------
					if ( map.objects[cx][cy][i].damageAble )
					{
						// Every damageable object on a reached tile takes the full damage, with no
						// falloff by distance.
						map.objects[cx][cy][i].hit( damage );
					}

					// -----------------------------
					if ( map.objects[cx][cy][i] instanceof Bomb && map.objects[cx][cy][i] != this )
					{
						( (Bomb)map.objects[cx][cy][i] ).explode();
					}
				}

				// ---------------------------
				Sprite expl = new Sprite( ( ( cx ) << Disp.PRECISION ), ( ( cy + 1 ) << Disp.PRECISION ), EXPLOSION,
						Map.boomAnim.copy(), true );
				// The sprite's y is the tile's lower edge (cy + 1) in fixed point, matching the
				// bottom-anchored sprites that Disp.paint culls.
				map.addSprite( Map.LAYER_ON_MAP, expl );

				if ( destroyedWall ) return false;
			}
			else return false;
		}
		return ok;
	}

	// ------------------------------------
	@Override
	public void update( int elapsedTime )
	{
		// Read before the move advances, so the bomb rejoins the map grid only on the frame its
		// move ends, at its new tx, ty.
		boolean wasMoving = moveTime != 0;
		super.update( elapsedTime );
		if ( wasMoving && moveTime == 0 && onMap ) map.add( tx, ty, this );
	}

	// ------------------------------------
	@Override
	public void moveTo( int destX, int destY, int time )
	{
		// The bomb is off the map grid while travelling, so it is not found on its old tile.
		if ( onMap ) map.remove( this );
		super.moveTo( destX, destY, time );
	}

	// ------------------------------------
}
