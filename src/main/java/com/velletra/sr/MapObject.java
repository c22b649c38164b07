/*
 * Moves a sprite across the map tile by tile. update adds frame time to moveProgress, and each
 * time it passes MAX_MOVE_PROGRESS the object steps one tile and applies the effects there: trap
 * or web stops it, oil keeps its direction, and otherwise getNextDir picks a new one. setDir
 * accepts only reachable tiles and also adds the object to the target tile on the map. alignToTx
 * turns the tile and progress into x and y, and paint uses them to clip the shadow.
 */
package com.velletra.sr;

public class MapObject extends Sprite {
	/**
	 * Game time until which update skips movement; trap and web tiles set it.
	 */
	int blockedTo;
	/**
	 * Progress needed to cross one tile.
	 */
	public static final int MAX_MOVE_PROGRESS = 4096;

	/**
	 * Directions index animations at dir + 1, so DIR_NONE maps to slot 0, the standing animation.
	 */
	public static final int DIR_UP = 0;
	public static final int DIR_LEFT = 3;
	public static final int DIR_DOWN = 2;
	public static final int DIR_RIGHT = 1;
	public static final int DIR_NONE = -1;

	static Paintable[] shadows = { Paintable.createFromResMan(RH.shadow_small_png),
			Paintable.createFromResMan(RH.shadow_med_png) };

	Paintable[] animations = new Paintable[5];
	/**
	 * Progress units per second: a moveTime of 1000 gives 4096, one tile per second.
	 */
	int moveSpeed; // per 1000 ms

	int dir;
	int lastDir = DIR_NONE;
	protected boolean onMap;
	int tx, ty;
	int moveProgress;
	Map map;
	int HP;
	int startHP;
	boolean damageAble;
	boolean isSlowed;
	int speedLevel;
	boolean noClip = false;

	public MapObject(Map map, int moveTime, int dir, int tx, int ty, int type,
			Paintable left, Paintable up, Paintable right, Paintable down,
			Paintable stand, boolean onMap) {
		super(0, 0, type, stand.copy());
		this.map = map;
		setMoveSpeed(moveTime);
		this.dir = dir;
		this.tx = tx;
		this.ty = ty;
		this.onMap = onMap;
		animations[DIR_LEFT+1] = left.copy();
		animations[DIR_UP+1] = up.copy();
		animations[DIR_RIGHT+1] = right.copy();
		animations[DIR_DOWN+1] = down.copy();
		animations[0] = stand.copy();
		alignToTx();
		if (onMap) {
			map.add(tx, ty, this);
		}

	}

	public MapObject(Map map, int moveTime, int dir, int tx, int ty, int type,
			Paintable anim, boolean onMap) {
		super(0, 0, type, anim.copy());
		this.map = map;
		moveSpeed = (MAX_MOVE_PROGRESS * 1000) / moveTime;
		this.dir = dir;
		this.tx = tx;
		this.ty = ty;
		this.onMap = onMap;
		// All five slots share a single copy of anim.
		animations[0] = animations[DIR_DOWN+1] = animations[DIR_RIGHT+1] = animations[DIR_UP+1] = animations[DIR_LEFT+1] = anim.copy();
		alignToTx();
		if (onMap) {
			map.add(tx, ty, this);
		}

	}

	public void setMoveSpeed(int moveTime) {
		moveSpeed = (MAX_MOVE_PROGRESS * 1000) / moveTime;
	}

	public void setMoveSpeedLevel(int level) {
		speedLevel = level;
		setMoveSpeed(Map.SPEEDS[level]);
	}

	public void setHP(int HP) {
		// HP and startHP are scaled by 1000, so setHP(3) stores 3000.
		this.HP = (startHP = HP * 1000);
		damageAble = true;
	}

	@Override
	public void onRemove() {
		if (onMap) {
			map.remove(this);
		}
	}

	@Override
	public void update(int delta) {
		super.update(delta);
		// A damageable object at zero HP stops updating.
		if(damageAble && HP<=0)
			return;
		if(parent.gameTime < blockedTo)
		{
			// While blocked, a monster re-picks its facing only when gameTime crosses a 500 ms
			// boundary, for example from 990 to 1010.
			if(this instanceof Monster && parent.gameTime / 500 != (parent.gameTime-delta)/500)
			{
				lastDir = getNextDir();
				setLastDirAnim();
			}
			return;
		}
		// When idle, the object asks getNextDir; progress restarts only if a direction is
		// accepted.
		if (dir == DIR_NONE) {
			int d = getNextDir();
			if (d != DIR_NONE) {
				setDir(d);
				moveProgress = 0;
			}
		}
		// Checks the current tile and the tile ahead; napalm is tested second, so it wins when
		// both effects are present.
		int dmg = 0;
		if (map.getEffect(tx, ty) == Map.EFFECT_ACID
				|| map.getEffect(getXfromDir(tx, ty, dir), getYfromDir(tx, ty,
						dir)) == Map.EFFECT_ACID)
			dmg = Map.ACID_DMG;
		if (map.getEffect(tx, ty) == Map.EFFECT_NAPALM
				|| map.getEffect(getXfromDir(tx, ty, dir), getYfromDir(tx, ty,
						dir)) == Map.EFFECT_NAPALM)
			dmg = Map.NAPALM_DMG;
		if (dmg > 0) {
			if (this instanceof Monster) {
				// A monster with bombsLevel 0 loses all of its HP at once.
				if (((Monster) this).bombsLevel == 0)
					hit(HP);
				else
					hit(dmg * delta / 1000);
			} else {
				// Damage scales with frame time: dmg 500 over a 40 ms frame subtracts 20.
				hit(dmg * delta / 1000);
			}
		}
		
		// Local copy so slow effects last one frame only. The slow effect and rough terrain stack: 3/2
		// slow, then 2/3.
		int moveSpeed = this.moveSpeed;
		// the slow effect slows down everything except foes of type 0
		if ((map.getEffect(tx, ty)==Map.EFFECT_SLOW || map.getEffect(getXfromDir(tx, ty, dir),
						getYfromDir(tx, ty, dir))==Map.EFFECT_SLOW)
						&& (!(this instanceof Monster) || ((Monster)this).foeType != 0))
			moveSpeed = moveSpeed * Map.SLOW_FACTOR / 100;
		if ((Map.isRoughTerrain(map.getFloor(tx, ty)) || Map
				.isRoughTerrain(map.getFloor(getXfromDir(tx, ty, dir),
						getYfromDir(tx, ty, dir))))
						&& (!(this instanceof Monster) || ((Monster)this).foeType != 0))
			moveSpeed = moveSpeed * 2 / 3;
		if (dir != DIR_NONE) {
			// At speed 4096, a 40 ms frame adds 163.
			moveProgress += (moveSpeed * delta) / 1000;
			
			// The loop lets one long frame cross several tiles; progress of exactly 4096 waits for
			// the next frame.
			while (moveProgress > MAX_MOVE_PROGRESS) {
				moveProgress -= MAX_MOVE_PROGRESS;
				if (onMap) {
					map.remove(this);
				}
				tx = getXfromDir(tx, ty, dir);
				ty = getYfromDir(tx, ty, dir);
				if (onMap) {
					map.add(tx, ty, this);
				}
				// setDir(DIR_NONE) runs first, so animations[dir+1] is slot 0 and the object
				// freezes on the first standing frame. Monsters of foeType 0 are exempt.
				if (map.getEffect(tx, ty) == Map.EFFECT_TRAP
						&& (!(this instanceof Monster) || ((Monster)this).foeType != 0))
				{
					blockedTo = parent.gameTime+Map.TRAP_DURATION;
					setDir(DIR_NONE);
					setAnim(Paintable.createAnim(new Paintable[]{animations[dir+1].frames[0]}, animations[dir+1].getAnimationDuration()));
					alignToTx();
					return;
				}

				// Unlike traps, webs stop every object, foeType 0 included.
				if (map.getEffect(tx, ty) == Map.EFFECT_WEB)
				{
					blockedTo = parent.gameTime+Map.WEB_DURATION;
					setDir(DIR_NONE);
					setAnim(Paintable.createAnim(new Paintable[]{animations[dir+1].frames[0]}, animations[dir+1].getAnimationDuration()));
					alignToTx();
					return;
				}
				// oil keeps the current direction
				if (map.getEffect(tx, ty) == Map.EFFECT_OIL
						&& canAcces(getXfromDir(tx, ty, dir), getYfromDir(tx, ty, dir))) {
					setDir(dir);
				} else {
					// change direction of movement
					setDir(getNextDir());
				}
			}
			alignToTx();
		}
	}

	private void setDir(int d) {
		// An unreachable or out-of-map target leaves the object standing.
		if (d == DIR_NONE || !canAcces(getXfromDir(tx, ty, d), (getYfromDir(tx, ty, d)))) {
			dir = DIR_NONE;
		}
		else {
			dir = d;
			if (onMap) {
				// The object is also added to the target tile while it moves toward it.
				map.add(getXfromDir(tx, ty, dir), getYfromDir(tx, ty, dir), this);
			}
			setAnim(animations[dir + 1]);
		}
		
		if (dir != DIR_NONE) {
			setAnim(animations[dir+1]);
			lastDir = dir;	
		}
		else {
			setLastDirAnim();
		}
	}

	protected void setLastDirAnim() 
	{
		// set standing animation
		if (dir == DIR_NONE) 
		{
			// Math.max keeps the index at least 0; a paintable without frames is used whole as the
			// standing image.
			if(animations[Math.max(lastDir, DIR_NONE)+1].frames != null)
				this.img = this.animations[Math.max(lastDir, DIR_NONE)+1].frames[0];
			else
				this.img = this.animations[Math.max(lastDir, DIR_NONE)+1];
		}
	}

	public void alignToTx() {
		int xd = getXfromDir(tx, ty, dir) - tx, yd = getYfromDir(tx, ty, dir)
				- ty;
		// Example: tx 2 moving right at moveProgress 2048 gives x = 2048 + 1024*2048/4096 = 2560.
		// y is the last unit of row ty, since ty + 1 << Disp.PRECISION parses as (ty + 1) << Disp.PRECISION.
		x = (tx << Disp.PRECISION) + 1024 * xd * moveProgress / MAX_MOVE_PROGRESS;
		y = (ty + 1 << Disp.PRECISION) - 1 + 1024 * yd * moveProgress / MAX_MOVE_PROGRESS;
	}

	/**
	 * y is ignored; vertical moves and DIR_NONE keep x.
	 */
	public static int getXfromDir(int x, int y, int d) {
		if(d == DIR_UP || d == DIR_DOWN || d == DIR_NONE)
			return x;
		if(d == DIR_LEFT)
			return x-1;
		return x+1;
	}

	public static int getYfromDir(int x, int y, int d) {
		if(d == DIR_LEFT || d == DIR_RIGHT || d == DIR_NONE)
			return y;
		if(d == DIR_UP)
			return y-1;
		return y+1;
	}

	/**
	 * Returns DIR_NONE, so an object that keeps this method never starts moving on its own.
	 */
	public int getNextDir() {
		return DIR_NONE;
	}
	
	public void hit(int dmg)
	{
		HP-=dmg;
		// Any HP at or below zero removes the object.
		if(HP<=0)
			remove();
	}
	
	public boolean canAcces(int tx, int ty) {
		// Blocked by map edges, by walls unless noClip, and by any bomb on the tile.
		return (tx >= 0 && ty >= 0 && tx < map.getMapWidth()
				&& ty < map.getMapHeight() && (map.getWall(tx, ty) == 0 || noClip) && !map
				.containObjectOfType(tx, ty, BOMB));
	}
	
	public void onExplode(Bomb bomb) {
	}

	@Override
	public void paint(Graphics g) {
		Paintable s = shadows[0];
		// When the image is animated, the shadow alternates between small and medium by frame
		// number.
		if(img.getType() == Paintable.ANIMATION)
		s = shadows[img.getActualFrameNum() % shadows.length];
		DispManager.saveClip(g);
		// Clips only when the row below holds a wall or a bonus (getBonus other than -1), so the
		// shadow stays inside the tiles the object occupies.
		if(ty + 1 < map.getMapHeight() && (map.getWall(tx, ty + 1) != 0 || map.getWall(getXfromDir(tx, ty, dir),
				getYfromDir(tx, ty, dir) + 1) != 0 || map.getBonus(tx, ty + 1) != -1 || map.getBonus(getXfromDir(tx, ty, dir),
				getYfromDir(tx, ty, dir) + 1) != -1) ) {
			// clip to the occupied tiles so walls or bonuses below are not covered
			if(getYfromDir(tx, ty, dir) != ty) 
				g.clipRect(parent.toPx(x), Math.min(ty, getYfromDir(tx, ty, dir)) * map.getTileHeight(),map.getTileWidth(), map.getTileHeight()*2);
			else
				g.clipRect(parent.toPx(x), ty * map.getTileHeight(),map.getTileWidth(), map.getTileHeight());
		}
		// The shadow is drawn only when moveTime is 0 and the R_480x set is off.
		if (moveTime == 0 && !Main.R_480x) {
			s.paint(g, parent.toPx(x + getWidth() / 2), parent.toPx(y),
					96);
                }
		DispManager.loadClip(g);
		super.paint(g);
	}

	public boolean hitsMapObject(MapObject b) {
		// x is the left edge and y the bottom edge; boxes that only touch do not count as a hit.
		return x + getWidth() > b.x && b.x + b.getWidth() > x
				&& y - getHeight() < b.y && b.y - b.getHeight() < y;
	}
}
