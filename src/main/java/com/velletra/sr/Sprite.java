/*
 * Holds one game object as a node of a circular doubly linked list whose head is a guard made by
 * the no-argument constructor. Positions are game units that paint() converts to pixels through
 * the parent Disp. update() applies velocity, then any moveTo() interpolation, and flags the
 * sprite for removal; remove() only sets that flag.
 */
package com.velletra.sr;

public class Sprite {
	public static final int LIST_GUARD = 0x80000000;
	public static final int PLAYER = 1;
	public static final int EXPLOSION = -2;
	public static final int BOMB = -1;
	public static final int CASH_BONUS = -3;
	public static final int EXIT = 4;
	public static final int MINION = 3;
	public static final int MONSTER = 2;
	public static final int DECO = 5;
	public static final int SHOP = 6;
	public static final int SFX = 7;
	Disp parent;
	Sprite next;
	Sprite prev;
	int x;
 
	int oldX;
	int oldY;

	int y;
	int typeId;
	Paintable img;
 
	boolean physical;
	boolean toRemove;

	int endX, endY;

	int vx, vy;

	public Sprite(int x, int y, int typeId, Paintable img, boolean single) {
		this.x = x;
		this.y = y;
		this.typeId = typeId;
		this.img = img;
		this.single = single;
		next = this;
		prev = this;
	}

	public Sprite(int x, int y, int typeId, Paintable img) {
		this.x = x;
		this.y = y;
		this.typeId = typeId;
		this.img = img;
		next = this;
		prev = this;
	}

	public Sprite() {
		this.typeId = LIST_GUARD;
		next = this;
		prev = this;
	}
	
	public void setAnim(Paintable anim) {
		this.img = anim;
	}

	int startX, startY, moveStart, moveTime;
	
	/**
	 * Needs parent set; a time of 0 leaves the sprite in place, since update() interpolates only
	 * while moveTime is non-zero.
	 */
	public void moveTo(int x, int y, int time) {
		moveTime = time;
		startX = this.x;
		startY = this.y;
		endX = x;
		endY = y;
		moveStart = parent.gameTime;
	}

	public int getWidth() {
		return parent.fromPx(img.getWidth());
	}

	public int getHeight() {
		return parent.fromPx(img.getHeight());
	}

	public void paint(Graphics g) {
		img.paint(g, parent.toPx(x), parent.toPx(y), Graphics.BOTTOM
				| Graphics.LEFT);
	}

	public final void remove() {
		toRemove = true;
	}

	public final void addAfter(Sprite s) {
		next = s.next;
		prev = s;
		prev.next = this;
		next.prev = this;
		onAdd();
	}
	
	protected boolean single;

	public void update(int elapsedTime) {
		oldX = x;
		oldY = y;
		// Velocity is units per second: vx 200 over a 16 ms frame moves 200*16/1000 = 3 units, the
		// fraction is dropped.
		x += this.vx*elapsedTime/1000;
		y += this.vy*elapsedTime/1000;
		img.update(elapsedTime);
		if (moveTime != 0) {
			int t = parent.gameTime - moveStart;
			if (t >= moveTime) {
				moveTime = 0;
				x = endX;
				y = endY;
			} else {
				x = startX + (endX - startX)*t/moveTime;
				y = startY + (endY - startY)*t/moveTime;
			}
		}
		// A sprite expires once its lifetime passes or, if single, after its animation has
		// completed a cycle.
		if (liveTime<parent.gameTime && liveTime != 0 || 
			(single && img.getAnimationCycles()>0)) {
			remove();
		}
	}

	public void onRemove() {}
	public void onAdd() {}
	public void onCollision(Sprite s) {}
	/**
	 * 0 means no time limit; otherwise the game time after which update() flags the sprite for
	 * removal.
	 */
	int liveTime;
	public void setLiveTime(int i) { this.liveTime = parent.gameTime+i; }
}
