/*
 * Models the hero on the tile map: each frame it reads the movement and fire keys, applies timed
 * effects (reversed controls, slowdown, speed-up, no-clip, force field), collects bonuses, takes
 * contact damage from monsters and checks the exit and shop tiles. Bomb placement, barrel
 * surprises and weapon cycling all act on the shared map object, whose weaponsNum array holds the
 * stock of each weapon and is indexed by actualWeapon. Timed effects store absolute times and are
 * compared against parent.gameTime on every update. Death starts a four-second float-away
 * animation, and removal then releases the map's data and opens the lost menu.
 */
package com.velletra.sr;

import android.util.Log;

public class Player extends MapObject{
	//Paintables references
	static TileSet ball, hero;
	/**
	 * Shared by all players and filled by init(), which must run before any Player is constructed
	 * because the constructor passes these animations to the superclass.
	 */
	static Paintable playerMoveLeft, playerMoveUp, playerMoveRight, playerMoveDown, playerStand;
	/**
	 * True while the hero stands on a shop tile, so the shop opens once on entry and not again on
	 * every frame spent there.
	 */
	boolean onShop;
	
	/**
	 * One-shot flag: getNextDir clears it after the first bomb is pushed.
	 */
	boolean isPushActive;
	
	//time for revert dir effect
	int revertTime = -REVERT_DURATION;
	/**
	 * revertTime and hitTime start at minus this value, so at gameTime 0 the difference is 10000:
	 * this is not below 10000, and neither effect is active at the start.
	 */
	private final static int REVERT_DURATION = 10000;
	
	//time for blinking effect
	int hitTime=-REVERT_DURATION;
	
	//Slowdown state (lower speed)
	int slowDownStart, slowDownEnd;
	
	//NoClip state (ability to enter walls)
	int noClipStart, noClipEnd;
	
	//Speedup state (higher speed)
	int speedUpStart, speedUpEnd;
	
	//armor absorbs damage before HP; force field blocks damage until it vanishes
	int armor;
	/**
	 * forceFieldVanishTime is absolute; hit() ignores damage while parent.gameTime has not passed
	 * it.
	 */
	int forceFieldStart, forceFieldVanishTime;
	
	//Maximum bombs number player can place
	int maxBombs = 1;
	/**
	 * Count of this player's bombs still on the map; placeBomb increments it and onExplode
	 * decrements it, and it is compared with maxBombs.
	 */
	int bombs;
	/**
	 * Last detonator bomb placed; while it exists and has not exploded, the fire key explodes it
	 * instead of placing a new bomb.
	 */
	Bomb detonable;
	
	//Time the hero has spent inside a wall; after too long the hero dies
	int inWall;	
	
	/**
	 * Left and right use the same frames 6 to 8, and only the left animation is mirrored.
	 */
	static void init(){
		ball = new TileSet(Paintable.createFromResMan(RH.Kula_u_nogi_png), 3, 1);
		hero = new TileSet(Paintable.createFromResMan(RH.bohater_png),3,3);
		
		playerMoveLeft = Paintable.createAnimWithTileSet(hero, new int[]{6,7,8}, 250);
		playerMoveUp = Paintable.createAnimWithTileSet(hero,  new int[]{3,4,5}, 250);
		playerMoveRight = Paintable.createAnimWithTileSet(hero, new int[]{6,7,8}, 250);
		playerMoveDown = Paintable.createAnimWithTileSet(hero, new int[]{0,1,2}, 250);
		
		playerStand = Paintable.createAnimWithTileSet(hero, new int[]{0}, 250);
		
		playerMoveLeft.setMirror(true);
	}
	
	/**
	 * Index into map.weaponsNum and the weapon icon and text arrays.
	 */
	int actualWeapon;
	int nextDir;
	boolean hasInfinitySingleBombs;
	/**
	 * Starts on tile (tx, ty) at medium speed with no direction.
	 */
	public Player(Map map, int tx, int ty) {
		super(map, Map.SPEEDS[Map.MEDIUM], DIR_NONE, tx, ty, PLAYER, playerMoveLeft, playerMoveUp, playerMoveRight, playerMoveDown, playerStand, true);
		setHP(100);		
		
		// hit() subtracts damage from armor first, so HP only falls once a hit pushes armor below
		// zero.
		armor = 100000;
		
		setMoveSpeedLevel(Map.MEDIUM);
	}
	
	@Override
	public void setAnim(Paintable p){
		// Once HP reaches zero, animation changes are ignored so the death animation set in hit()
		// stays on screen.
		if(this.HP > 0)
			super.setAnim(p);
	}
	
	@Override
	/**
	 * Per-frame update: input, pickups, monster contact, exit and shop checks
	 */
	public void update(int elapsedTime) {	
		// A dead hero still runs the base update so its death movement and live time proceed.
		if(HP <= 0){
			super.update(elapsedTime);
			return;
		}
		// Sampled before super.update so a step that finishes during this frame can be detected
		// below.
		boolean moved = (moveTime != 0);
		super.update(elapsedTime);
		
		//if you are in the wall long enough, you die
		if(map.getWall(tx, ty) != 0 && noClip == false){
			// Milliseconds accumulate over frames spent in a wall without no-clip. For example, 61
			// frames of 50 ms give 3050, which exceeds 3000 and kills the hero.
			if((inWall += elapsedTime) > 3 * 1000)
				hit(9999999);
		}else
			inWall = 0;
		
		if(HP <= 0)
			return;

		//this is a funny (and not obvious) situaton: when you are moving between two fields,
		//you dont have in the list in either of two fields until you move to next field... so
		//we add player to the next field when he finished moving
		if(moved && moveTime == 0)
			map.add(tx, ty, this);
		
		//if we are on not speed boost period (started previously), check current state and change
		//player speed
		if(speedUpEnd <= parent.gameTime){
			// Runs on every frame once the boost has ended, and the slowdown check below runs
			// afterwards, so an active slowdown wins over the medium reset.
			setMoveSpeedLevel(Map.MEDIUM);
		}
		
		//same as above, but for slowdown
		if(slowDownEnd > parent.gameTime){
			isSlowed = true;
			setMoveSpeedLevel(Map.SLOW);
		}else{
			isSlowed = false;
		}
		
		//noClip ends when its time runs out
		if(noClipEnd < parent.gameTime)
			noClip = false;
		
		
		// Uses the key currently held.
		int key = DispManager.translateKey(DispManager.keyCode);
		
		//if no key is held, use a key pressed shortly before
		if(key == DispManager.MKEY_NONE && (map.gameTime-map.pressTime) < 500){
			// The buffered press is cleared after use so it is consumed only once.
			key = DispManager.translateKey(map.keyPressed);
			map.keyPressed=0;
		}
		
		// Movement keys are ignored outside normal mode, for example while an aimed bomb or nuke
		// is being targeted.
		if(this.HP > 0 && map.mode == Map.MODE_NORMAL){
			if(key == DispManager.MKEY_LEFT || key == DispManager.MKEY_NUM4)
				nextDir = DIR_LEFT;
			else if(key == DispManager.MKEY_UP || key == DispManager.MKEY_NUM2)
				nextDir = DIR_UP;
			else if(key == DispManager.MKEY_RIGHT || key == DispManager.MKEY_NUM6)
				nextDir = DIR_RIGHT;
			else if(key == DispManager.MKEY_DOWN || key == DispManager.MKEY_NUM8)
				nextDir = DIR_DOWN;
			else
				nextDir = DIR_NONE;
		}else{
			nextDir = DIR_NONE;
		}
		
		//while blocked, only the facing direction follows the pressed key
		if(nextDir != DIR_NONE && parent.gameTime < blockedTo)
			lastDir = nextDir;
		
		if(nextDir != DIR_NONE){
			// Reverse controls last 10000 ms from revertTime. Each direction becomes (nextDir + 2)
			// % 4, so 1 becomes 3 and 3 becomes 1.
			if((parent.gameTime - revertTime) < REVERT_DURATION)
				nextDir = (nextDir + 2) % 4;
		}
		
		//if we pressed the fire key we want to place a bomb
		//(or detonate it if we have detonator and we have placed something before)
		if((key == DispManager.MKEY_FIRE || key == DispManager.MKEY_NUM5) && map.mode == Map.MODE_NORMAL && moveTime == 0){
			placeBomb();
		}
		
		// Bonuses under a wall are not collected, and the bonus is cleared to -1 at the end so it
		// is picked up only once.
		if(map.getBonus(tx, ty) != -1  && map.getWall(tx, ty) == 0){
			final int b = map.getBonus(tx,ty);
			// Matches the bonus tile id against each perk icon, then against each weapon icon
			// below.
			for(int weapon=0;weapon< Map.perkIcons.length;weapon++)
			if(b == Map.perkIcons[weapon].getTileId()){
				// Spawns the pickup above the hero's position with the count stored for this
				// field.
				map.addPerk(x,y-getHeight(),weapon, map.bonusNum[this.tx][this.ty]);
				// Perk tutorial flags are stored after the weapon flags, at index weapon + WEAPON_NUM.
				if(!Saver.weaponsTut[weapon + Map.WEAPON_NUM]){
					Paintable logo = Paintable.createInvisibleRect(0, 0);
					// Text width is half the screen minus both margins on smart devices and the
					// full screen minus margins otherwise.
					Paintable descPaintable = new Paintable(Text.PERKS_DESC[weapon], Main.fontNormal, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2));
					// Name width also leaves room for the icon and a 2 px gap.
					Paintable namePaintable = new Paintable(Text.PERK_LONG_NAMES[weapon], Main.fontBold, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2) - 2 - Map.perkIcons[weapon].getWidth());
					Paintable p = Paintable.createCompositionWithAutoResize();
					p.addElement(0, 0, Map.perkIcons[weapon]);
					// The name sits right of the icon, offset vertically by half of the taller of
					// the two.
					p.addElement(Map.perkIcons[weapon].getWidth() + 2, Math.max(namePaintable.getHeight(), Map.perkIcons[weapon].getHeight())/2, namePaintable, 36);
					// Each following block is placed 12 px below the composition's current height,
					// so the order of these calls sets the layout.
					p.addElement(0, p.getHeight() + 12, descPaintable);
					p.addElement(0, p.getHeight() + 12, new Paintable(Text.PERK_PARAMS[weapon], Main.fontNormal, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2)));
					TextDisplayer perksDisplayer = new TextDisplayer(p, parent, Menu.createFrameBg((Main.smart ? parent.getWidth()*5/10 : parent.getWidth()*9/10), parent.getHeight()*13/20), new Paintable(Text.getText(Text.OK), Main.fontBold), logo);
					perksDisplayer.display();
					// The flag is saved so the tutorial dialog appears only the first time this
					// item is picked up.
					Saver.weaponsTut[weapon + Map.WEAPON_NUM] = true;
					Saver.saveWeaponTut();
				}
			}
			for(int weapon=0;weapon< Map.weaponIcons.length;weapon++)
			if(b == Map.weaponIcons[weapon].getTileId()){
				map.addWeapon(x,y-getHeight(),weapon, map.bonusNum[this.tx][this.ty]);
				if(!Saver.weaponsTut[weapon]){
					Paintable logo = Paintable.createInvisibleRect(0, 0);
					Paintable descPaintable = new Paintable(Text.WEAPONS_DESC[weapon], Main.fontNormal, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2));
					Paintable namePaintable = new Paintable(Text.WEAPON_LONG_NAMES[weapon], Main.fontBold, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2) - 2 - Map.weaponIcons[weapon].getWidth());
					Paintable p = Paintable.createCompositionWithAutoResize();
					p.addElement(0, 0, Map.weaponIcons[weapon]);
					p.addElement(Map.weaponIcons[weapon].getWidth() + 2, Math.max(namePaintable.getHeight(), Map.weaponIcons[weapon].getHeight())/2, namePaintable, 36);
					p.addElement(0, p.getHeight() + 12, descPaintable);
					p.addElement(0, p.getHeight() + 12, new Paintable(Text.WEAPON_PARAMS[weapon], Main.fontNormal, Graphics.LEFT,
							(Main.smart ? DispManager.getManager().getScreenWidth()/2 - TextDisplayer.X_MARGIN*2 : DispManager.getManager().getScreenWidth() - TextDisplayer.X_MARGIN*2)));
					TextDisplayer weaponDisplayer = new TextDisplayer(p, parent, Menu.createFrameBg((Main.smart ? parent.getWidth()*5/10 : parent.getWidth()*9/10), parent.getHeight()*13/20), new Paintable(Text.getText(Text.OK), Main.fontBold), logo);
					weaponDisplayer.display();
					Log.i(getClass().getSimpleName(), "[!!!!! 2]");
					Saver.weaponsTut[weapon] = true;
					Saver.saveWeaponTut();
				}
			}
			if(b == Map.BARREL)
				barrel(tx, ty);
			if(b == Map.CASH25)
				map.addCash(x, y - getHeight(), 25);
			if(b == Map.CASH10)
				map.addCash(x, y - getHeight(), 10);
			map.setBonus(tx, ty, (short) -1);
		}
				
		//if monster in that same field then do damage
		for(int i=0;i<map.objects[tx][ty].length;i++)
			if(map.objects[tx][ty][i] != null && map.objects[tx][ty][i].typeId == MONSTER)
				if(this.hitsMapObject(map.objects[tx][ty][i]))
					this.hit(((Monster)map.objects[tx][ty][i]).damage * elapsedTime /1000);
		
		//if monster is in the field we move to, then do damage
		int ntx = this.getXfromDir(tx, ty, dir);
		int nty = this.getYfromDir(tx, ty, dir);
		if(ntx != tx || nty != ty)
		for(int i=0;i<map.objects[ntx][nty].length;i++)
			if(map.objects[ntx][nty][i] != null && map.objects[ntx][nty][i].typeId == MONSTER){
				if(this.hitsMapObject(map.objects[ntx][nty][i])){
					// A monster listed in both fields was already counted above, so it is skipped
					// to avoid double damage.
					boolean nonRepeat = true;
					for(int j=0;j<map.objects[tx][ty].length;j++)
						if(map.objects[tx][ty][j] == map.objects[ntx][nty][i]){
							nonRepeat = false;
							break;
						}
					if(nonRepeat)
						this.hit(((Monster)map.objects[ntx][nty][i]).damage * elapsedTime /1000);
				}
			}
		
		// The exit only works once winTime is positive; returning skips the shop check.
		if(map.winTime > 0 && tx == map.exitX && ty == map.exitY){
			map.win();		
			return;
		}
		
		//if player is on the shop tile
		if(map.walls[tx][ty] == Map.SHOP){
			if(onShop == false){	//and he wasnt on shop before, go to shop
				// Map drawing buffers are released before the shop menu is shown.
				Map.map.pq = null;
				Map.map.f = null;
				Map.map.t = null;
				Map.map.tiles = null;
				Map.map.imgBgBuffer = null;
				Map.map.bgBuffer = null;

				// Current weapon and perk counts are copied into Saver for the shop to use.
				for(int i=0;i<Map.WEAPON_NUM;i++)
					Saver.weaponsNum[i] = map.weaponsNum[i];
				for(int i=0;i<Map.PERK_NUM;i++)
					Saver.perkNum[i] = map.perkNum[i];
				
				Menu shop = new Menu(Menu.SHOP);
				shop.display();
			}			
			onShop = true;
		}else
			onShop = false;
	}
	
	/**
	 * Place bomb, or detonate the placed detonator if there is one
	 */
	public void placeBomb(){
		// A live detonator takes priority over placing a new bomb.
		if(this.detonable != null && detonable.exploded == false){
			detonable.explode();
			// Clears the held and buffered key so the same press is not read again on the next
			// update.
			DispManager.keyCode = 0;
			map.keyPressed = 0;
		}
		else if(((bombs < maxBombs || (actualWeapon >= Map.WEAPON_DET_SINGLE && actualWeapon <= Map.WEAPON_DET_TRIPLE)) && map.containObjectOfType(tx, ty, BOMB) == false && (map.weaponsNum[actualWeapon] > 0 || (hasInfinitySingleBombs && actualWeapon == Map.WEAPON_SINGLE)))){
			if(map.getWall(tx,ty) != 0)
				return;
			
			//if hero is in move, throw bomb on the next field
			int bx = tx, by = ty;
			// Once moveProgress passes 2048 during a step, the bomb goes on the next field along
			// dir.
			if(moveProgress > 2048){
				bx = this.getXfromDir(tx, ty, dir);
				by = this.getYfromDir(tx, ty, dir);
			}
			
			switch(actualWeapon){
			case Map.WEAPON_SINGLE:
				bombs++;
				// Adding one here cancels the shared decrement below, so the infinite single-bomb
				// stock stays unchanged.
				if(this.hasInfinitySingleBombs)
					map.weaponsNum[actualWeapon]++;
				// The first number grows with tier, here 20, 30, 40, 50 for single to quadruple,
				// and the argument after EXPLOSION_TIME runs from 1 to 4.
				map.addSprite(Map.LAYER_ON_MAP, new Bomb(map, bx, by, 20,Map.EXPLOSION_TIME,1,this));
			break;
			case Map.WEAPON_DOUBLE:
				bombs++;
				map.addSprite(Map.LAYER_ON_MAP, new Bomb(map, bx, by, 30,Map.EXPLOSION_TIME,2,this));
			break;
			case Map.WEAPON_TRIPLE:
				bombs++;
				map.addSprite(Map.LAYER_ON_MAP, new Bomb(map, bx, by, 40,Map.EXPLOSION_TIME,3,this));
			break;
			case Map.WEAPON_QUADRALUPE:
				bombs++;
				map.addSprite(Map.LAYER_ON_MAP, new Bomb(map, bx, by, 50,Map.EXPLOSION_TIME,4,this));
			break;
			case Map.WEAPON_SUPER:
				bombs++;
				// Passes the larger map dimension where the smaller bombs pass 1 to 4.
				Bomb b = new Bomb(map, bx, by, 125,Map.EXPLOSION_TIME,Math.max(map.getMapHeight(), map.getMapWidth()),this);
				// All five animation slots share one copy of the super bomb graphic.
				b.animations[4] = b.animations[3] = b.animations[2] = b.animations[1] = b.animations[0] = Map.bombs[1].copy();
				b.setAnim(Map.bombs[1].copy());
				map.addSprite(Map.LAYER_ON_MAP, b);
			break;
			case Map.WEAPON_DET_SINGLE:
			case Map.WEAPON_DET_DOUBLE:
			case Map.WEAPON_DET_TRIPLE:
				bombs++;
				// Tier offset from the weapon index: the first numeric argument becomes n*10 + 20
				// and the next but one becomes n + 1.
				int n=actualWeapon+1 - 5;
				// Uses Integer.MAX_VALUE/2 where the other bombs pass EXPLOSION_TIME, and is kept
				// in detonable so the next fire press explodes it.
				map.addSprite(Map.LAYER_ON_MAP, detonable = new Bomb(map, bx, by, n*10 + 20,Integer.MAX_VALUE/2,n + 1,this,4));
				b = detonable;
				b.animations[4] = b.animations[3] = b.animations[2] = b.animations[1] = b.animations[0] = Map.bombs[5].copy();
				b.setAnim(Map.bombs[5].copy());				
			break;
			case Map.WEAPON_NAPALM:
				bombs++;
				map.addSprite(Map.LAYER_ON_MAP, new Bomb(map, bx, by, Map.EFFECT_NAPALM, Map.EXPLOSION_TIME, this));
			break;
			}
			
			map.weaponsNum[actualWeapon] -= 1;
			Saver.addWeaponUse(actualWeapon);
			// Moves to the next weapon with stock. If that is an aimed bomb or nuke, the map
			// leaves normal mode, which blocks movement and fire keys in update.
			switchToNextWeapon();
			if(actualWeapon == Map.WEAPON_AIMED)
				map.mode = Map.MODE_AIMED_BOMB;
			if(actualWeapon == Map.WEAPON_NUKE)
				map.mode = Map.MODE_AIMED_NUKE;
		}
	}

	/**
	 * Slow hero down for given time
	 * @param time ms to slow down
	 */
	public void startSlowDown(int time){
		// Only slowDownEnd is read by update; speed returns to medium once gameTime reaches it.
		slowDownStart = parent.gameTime;
		slowDownEnd = parent.gameTime + time;
	}
	
	/**
	 * Applies one random surprise from a barrel bonus at field (bx, by), chosen by the switch on
	 * effect.
	 */
	public void barrel(int bx, int by){
		int effect;
		effect = DispManager.nextRandInt(11);
		final int h = Main.fontBold.getHeight()*7;
		
		switch(effect){
			case 0:
				// hit(0) takes no armor but sets hitTime, so the hero blinks.
				HP /= 2;
				hit(0);
				new TextDisplayer(new Paintable(Text.getText(Text.YOUVE_LOST_HALF_OF_LIFE), Main.fontBold, Graphics.HCENTER, (!Main.smart ? map.getWidth()*3/4 : map.getWidth()/2)-TextDisplayer.X_MARGIN*2),parent,Menu.createFrameBg((!Main.smart ? parent.width*3/4 : parent.width/2), h),new Paintable(Text.getText(Text.OK), Main.fontBold)).display();
				Log.i(getClass().getSimpleName(), "[!!!!! 3]");
			break;
			case 1:
				// Capped at startHP. For example, HP 40 becomes 60, and HP 80 with startHP 100
				// becomes 100, not 120.
				HP = Math.min(HP*3/2, startHP);
				new TextDisplayer(new Paintable(Text.getText(Text.ADDITIONAL_LIFE), Main.fontBold, Graphics.HCENTER, (!Main.smart ? map.getWidth()*3/4 : map.getWidth()/2)-TextDisplayer.X_MARGIN*2),parent,Menu.createFrameBg((!Main.smart ? parent.width*3/4 : parent.width/2), h),new Paintable(Text.getText(Text.OK), Main.fontBold)).display();
				Log.i(getClass().getSimpleName(), "[!!!!! 4]");
			break;
			case 2:
				// Gives 46 plus a random amount; the next case takes the same range away.
				map.addCash(x, y-getHeight(), 46 + DispManager.nextRandInt(5));
			break;
			case 3:
				map.addCash(x, y-getHeight(), -46 - DispManager.nextRandInt(5));
			break;
			case 4:
				int n = 0;
				// Weapons whose first level is at or below this level index count as unlocked.
				int lev = map.episode * 5 + map.level;
				for(int i=0;i<Map.WEAPON_FIRST_LEVELS.length;i++)
					if(Map.WEAPON_FIRST_LEVELS[i] <= lev)
						n++;
				// n becomes 1 to the unlocked count, and the loop below picks the n-th unlocked
				// weapon. With 3 unlocked and a draw of 1, n is 2 and the second unlocked weapon
				// is spawned.
				n = 1 + DispManager.nextRandInt(n);
				for(int i=0;i<Map.WEAPON_FIRST_LEVELS.length;i++)
					if(Map.WEAPON_FIRST_LEVELS[i] <= lev){
						n--;
						if(n == 0){
							map.addWeapon(x, y-getHeight(), i, 1);
							break;
						}
					}
			break;
			case 5:
				n = 0;
				lev = map.episode * 5 + map.level;
				for(int i=0;i<Map.PERK_FIRST_LEVELS.length;i++){
					if(Map.PERK_FIRST_LEVELS[i] <= lev)
						n++;
				}
				n = 1 + DispManager.nextRandInt(n);
				for(int i=0;i<Map.PERK_FIRST_LEVELS.length;i++){
					if(Map.PERK_FIRST_LEVELS[i] <= lev){
						n--;
						// n only reaches zero once, so exactly one perk is added even without a
						// break.
						if(n == 0){
							map.addPerk(x, y-getHeight(), i,1);
						}
					}
				}
			break;
			case 6:
				// A bomb with no owner, so no player's bomb count is involved.
				Bomb b = new Bomb(map, bx, by, DispManager.nextRandInt(81) + 20, 0, 1, null);
				parent.addSprite(Map.LAYER_ON_MAP, b);
			break;
			case 7:
				int r = 5;
				int num = 3;
				// The box spans up to 5 fields before the barrel; kx and ky are exclusive. With bx
				// 2 on a wide map, sx is 0 and kx is 8, covering columns 0 to 7.
				int sx = Math.max(0, bx - r);
				int sy = Math.max(0, by - r);
				int kx = Math.min(map.getMapWidth()-1, bx + r + 1);
				int ky = Math.min(map.getMapHeight()-1, by + r + 1);
				
				// Free fields are counted first so the random retry loop below can always find a
				// spot; no monsters are spawned if there are none.
				int empty = 0;
				for(int x = sx;x < kx;x++)
					for(int y = sy; y < ky; y++)
						if(map.getWall(x, y) == 0 && map.containObjectOfType(x, y, BOMB) == false && map.containObjectOfType(x, y, MONSTER) == false)
							empty++;
				
				if(empty != 0){
				num = Math.min(empty, num);
				int[] created = new int[num*2-2];
				for(int i=0;i<Math.min(num, empty);i++){
					int x, y;
					boolean ok;
					do{
						ok = true;
						// Draws random coordinates inside the box until the field is free of
						// walls, bombs and monsters and differs from positions already used.
						x = Math.abs((DispManager.random.nextInt()) % (kx - sx)) + sx;
						y = Math.abs((DispManager.random.nextInt()) % (ky - sy)) + sy;
						if(map.getWall(x, y) != 0 || map.containObjectOfType(x, y, BOMB) || map.containObjectOfType(x, y, MONSTER))
							ok = false;
						else{
							for(int j=0;j<i;j++)
								if(x == created[j*2+0] && y == created[j*2+1])
									ok = false;
						}
					}while(ok == false);
					if(i*2 < created.length){
						created[i*2+0] = x;
						created[i*2+1] = y;
					}
					Monster m = null;
					// Monster kinds and stats depend on the episode, with a coin flip between two
					// kinds.
					map.monstersNum++;
					switch(map.episode){
					case 0:
						if(DispManager.nextRandInt(2) == 0)
							m = new Monster(map, 9, x, y, 10, 10, Map.SLOW, 0, 0, 0, false, 5, 4);
						else
							m = new Monster(map, 10, x, y, 20, 10, Map.SLOW, 0, 0, 1, false, 20, 4);
					break;
					case 1:
						if(DispManager.nextRandInt(2) == 0)
							m = new Monster(map, 6, x, y, 20, 20, Map.SLOW, 0, 1, 0, false, 5, 4);
						else
							m = new Monster(map, 7, x, y, 30, 20, Map.SLOW, 1, 0, 1, false, 20, 4);
					break;
					case 2:
						if(DispManager.nextRandInt(2) == 0)
							m = new Monster(map, 0, x, y, 20, 20, Map.MEDIUM, 1, 2, 0, false, 5, 4);
						else
							m = new Monster(map, 1, x, y, 30, 30, Map.MEDIUM, 1, 1, 1, false, 20, 4);
					break;
					case 3:
					case 4:
						if(DispManager.nextRandInt(2) == 0)
							m = new Monster(map, 3, x, y, 30, 30, Map.MEDIUM, 1, 2, 0, false, 5, 4);
						else
							m = new Monster(map, 4, x, y, 30, 40, Map.MEDIUM, 1, 3, 2, false, 20, 4);
					break;
					}
					map.addSprite(Map.LAYER_ON_MAP, m);
				}
				new TextDisplayer(new Paintable(Text.getText(Text.NEW_ENEMIES), Main.fontBold, Graphics.HCENTER, (!Main.smart ? map.getWidth()*3/4 : map.getWidth()/2)-TextDisplayer.X_MARGIN*2),parent,Menu.createFrameBg((!Main.smart ? parent.width*3/4 : parent.width/2), h),new Paintable(Text.getText(Text.OK), Main.fontBold)).display();
				Log.i(getClass().getSimpleName(), "[!!!!! 6]");
				}
			break;
			case 8:
			// Starts the 10000 ms reverse-controls window checked in update.
			revertTime = parent.gameTime;
			new TextDisplayer(new Paintable(Text.getText(Text.SUPRISE), Main.fontBold, Graphics.HCENTER, (!Main.smart ? map.getWidth()*3/4 : map.getWidth()/2)-TextDisplayer.X_MARGIN*2),parent,Menu.createFrameBg((!Main.smart ? parent.width*3/4 : parent.width/2), h),new Paintable(Text.getText(Text.OK), Main.fontBold)).display();
			Log.i(getClass().getSimpleName(), "[!!!!! 5]");
			break;
			case 9:
				startSlowDown(8000);
			break;
			case 10:
				map.setEffect(tx, ty, Map.EFFECT_TRAP);
				// While gameTime is below blockedTo, keys only turn the hero (see update).
				blockedTo = parent.gameTime + Map.TRAP_DURATION;
			break;
			}
	}
	
	public void switchToNextWeapon(){
		// The outer check keeps the loop from spinning forever when every stock is zero.
		if(map.countAboveZero(map.weaponsNum) > 0)
			while(map.weaponsNum[actualWeapon] == 0 && (hasInfinitySingleBombs == false || actualWeapon != Map.WEAPON_SINGLE)){
				// Advances cyclically: after the last weapon index it wraps to 0.
				actualWeapon = (actualWeapon+1) % map.weaponsNum.length;
			}
	}
	
	@Override
	public int getNextDir(){
		if(this.nextDir != DIR_NONE){
			// Records the facing direction even when a push happens.
			lastDir = nextDir;
			if(isPushActive){
				int nx = this.getXfromDir(tx, ty, nextDir);
				int ny = this.getYfromDir(tx, ty, nextDir);
				//push bomb
				if(nx >= 0 && nx < map.getMapWidth() && ny >= 0 && ny < map.getMapHeight()){
					for(int j=0;j<map.objects[nx][ny].length;j++)
						if(map.objects[nx][ny][j] != null && map.objects[nx][ny][j].typeId == BOMB){
							((Bomb)map.objects[nx][ny][j]).push(nextDir);
							isPushActive = false;
							break;
						}
				}
			}
		}
		return nextDir;
	}

	/**
	 * set new value for force field vanishing time  (absolute time, not time from now)
	 */
	public void setForceField(int to){
		forceFieldVanishTime = to;
		forceFieldStart = parent.gameTime;
	}
	
	@Override
	public void hit(int damage){
		if(HP <= 0)
			return;
		// Set even while the force field blocks damage, so the blink still shows.
		hitTime = parent.gameTime;
		
		if(parent.gameTime > forceFieldVanishTime){
			// Armor absorbs first. For example, armor 10 and damage 25 leave armor at -15, so HP
			// drops by 15 and armor is set to 0.
			armor -= damage;
			if(armor < 0){
				HP += armor;
				armor = 0;
			}
			if(HP <= 0){
				// The defeat tune is started only if it isn't already playing.
				if(DispManager.musicFileName.equals("Defeated.mid") == false)
					DispManager.play("Defeated.mid", true);
				map.setEffect(tx, ty, Map.EFFECT_GRAVE);
				// Taken off the map grid so monsters and bombs no longer find the hero.
				map.remove(this);
				map.mode = Map.MODE_NORMAL;
				// Floats the hero to just above the top edge over 4000 ms, matching the death
				// animation and live time.
				this.moveTo(x, 0 - getHeight(),4000);
				this.dir = DIR_NONE;
				// Calls super.setAnim because the override ignores animation changes once HP is
				// zero.
				super.setAnim(Paintable.createAnimWithTileSet(Map.deadHero, new int[]{0,0,0,0,1,2,3,3,3}, 4000));
				this.setLiveTime(4000);
				return;
			}
		}	
	}
	
	@Override
	public void onRemove(){
		// Releases the map's grids and buffers, then clears Map.map, so nothing may read Map.map
		// after this; the lost menu is shown last.
		super.onRemove();
		Map.map.pq = null;
		Map.map.f = null;
		Map.map.t = null;
		Map.map.tiles = null;
		Map.map.imgBgBuffer = null;
		Map.map.bgBuffer = null;
		Map.map.perkNum = null;
		Map.map.weaponsNum = null;
		Map.map.bonus = null;
		Map.map.floor = null;
		Map.map.walls = null;
		Map.map.objects = null;
		Map.map.effectsTime = null;
		Map.map.bonusNum = null;
		Map.map = null;
		Menu menu = new Menu(Menu.LOST);
		menu.display();
	}

	@Override
	public void onExplode(Bomb b) {
		// Frees a slot so placeBomb can place another bomb under maxBombs.
		bombs--;
	}
	
	@Override
	public void moveTo(int destX, int destY, int time){
		// Leaving the grid before moving pairs with update re-adding the hero once moveTime
		// returns to 0.
		map.remove(this);
		super.moveTo(destX, destY, time);
	}

	@Override
	public void paint(Graphics g) {
		// While a step is in progress and the hero lives, nothing is drawn here.
		if(moveTime != 0 && HP > 0)
			return;
		// The slowed hero is drawn with a ball tile whose frame, offset and draw order depend on
		// the facing direction; facing up draws it after the hero, the other directions before.
		if(isSlowed && HP > 0){
			switch(lastDir){
			case DIR_UP:
				paintPlayer(g);
				ball.paint(g, parent.toPx(x + getWidth()/2), parent.toPx(y), 0, 80, false);
			break;
			case DIR_RIGHT:
				ball.paint(g, parent.toPx(x + getWidth()/3), parent.toPx(y - getHeight()), 1, 24, true);
				paintPlayer(g);
			break;
			case DIR_LEFT:
				ball.paint(g, parent.toPx(x + getWidth()*2/3), parent.toPx(y - getHeight()), 1, 20, false);
				paintPlayer(g);
			break;
			default:
				ball.paint(g, parent.toPx(x + getWidth()/2), parent.toPx(y - getHeight()/2), 2, 66, false);
				paintPlayer(g);
			break;
			}
		}
		else{
		paintPlayer(g);
		}
	}

	private void paintPlayer(Graphics g) {
		// The hit animation is chosen for 250 ms after the last hit.
		if(parent.gameTime - hitTime <= 250 && HP > 0){
			int frame = 0;
			//pick the hit animation row for the facing direction
			if(lastDir == DIR_RIGHT)
				frame = 6;
			if(lastDir == DIR_UP)
				frame = 3;
			if(lastDir == DIR_LEFT)
				frame = 6;
			
			// The hit animation shows for 250 ms, cycling 3 frames every 125 ms from the row
			// offset. It is mirrored when facing left.
			Map.heroHitAnim.paint(g, parent.toPx(x), parent.toPx(y - getHeight()), frame + (parent.gameTime / 125) % 3 , 20, dir == DIR_LEFT);
		}
		else if(noClip && (map.getWall(tx,ty) != 0 || map.getWall(this.getXfromDir(tx, ty, dir),this.getYfromDir(tx, ty, dir)) != 0)){
			//inside a wall the hero is drawn as a grey silhouette
			Paintable p = img.getType() == Paintable.ANIMATION ? img.getActualFrame() : img;
			// Paints the current frame's tile rectangle from its tileset image in a single flat
			// color.
			Paintable.paintInOneColor(g, p.tileset.img.img, p.tileset.pos[p.getTileId()][0], p.tileset.pos[p.getTileId()][1], 
					p.tileset.pos[p.getTileId()][2], p.tileset.pos[p.getTileId()][3], parent.toPx(x), parent.toPx(y - getHeight()), 0x808080);
		}
		else
			super.paint(g);
	}	
}
