/*
 * Drives enemy monsters and the player's minions on the tile map. Once per step, getNextDir picks
 * a direction. It can drop a bomb when the player is in line, chase the player with toPlayer, flee
 * danger with toSafeSpot, go back to the home tile with toArea, or follow walls and turn at
 * random. The three searches share the map's t, f and pq scratch grids and reset them before each
 * use, so one search cannot run while another is in progress. hit updates static kill counters and
 * decrements map.monstersNum, which onRemove checks before notifying the win. init must run before
 * the foe-type constructor, because that constructor reads monstersAnim.
 */
package com.velletra.sr;

public class Monster extends MapObject {
	/**
	 * The last bomb this monster placed. While it exists and has not exploded, no new bomb is
	 * dropped, and the monster checks whether its own tile is in danger.
	 */
	Bomb myBomb;
	/**
	 * Set by toPlayer while it searches so that canAcces ignores the home area. It stays true
	 * after a successful search until the next getNextDir call clears it.
	 */
	boolean wasChasing; 
	int foeType;
	static Paintable[][] monstersAnim;
	static TileSet[] anims;
	/**
	 * Manhattan radius around startX, startY that limits normal movement in canAcces and isInArea.
	 */
	int area = 100;
	/**
	 * Starting at -DANGERED_TIME keeps isInPanic false at game time 0, because 0 - (-2000) = 2000
	 * is not below 2000.
	 */
	private int dangeredTime = -DANGERED_TIME;
	public static final int DANGERED_TIME = 2000;
	/**
	 * Stored multiplied by 1000. Minions pass this value to hit when they explode.
	 */
	int damage;
	int dodge;
	int chase; //the area in which chases the player (chebyshev distance)
	/**
	 * Passed to Bomb as its level. The player scan is capped at 2 tiles, and zero or less turns
	 * bombing off.
	 */
	int bombsLevel;
	/**
	 * Incremented on every getNextDir call. When it is a multiple of 5, the monster turns at
	 * random at a junction.
	 */
	int moves;
	/**
	 * Kills less than this many milliseconds apart form a chain. killNum and lastKill are static,
	 * so all monsters share them.
	 */
	static final int KILL_DELAY = 500;
	static int killNum, lastKill;
	
	boolean consumeBonuses;
	int reward; //gold
	
	
	static int killStart = -536870912;
	
	/**
	 * Static cash total for kills outside the map's buffer window. It grows by 20 per kill within
	 * 5000 ms of remoteKillStart.
	 */
	static int remoteKillCash, remoteKillStart;
	
	int startX, startY;
	/**
	 * Set while heading back to the home area, which lets canAcces accept tiles outside it.
	 * Cleared once isInArea holds again.
	 */
	boolean returning;
	
	/**
	 * Builds five animations for each of the eight tile sets. Slots 0 and 2 share frames 6 to 8,
	 * but slot 0 is mirrored. Slot 4 uses new int[1], a single frame 0.
	 */
	static void init() {
		anims = new TileSet[] {
				new TileSet(Paintable.createFromResMan(RH.japan_1_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.japan_2_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.russia_1_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.russia_2_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.china_1_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.china_2_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.usa_1_png), 3, 3),
				new TileSet(Paintable.createFromResMan(RH.usa_2_png), 3, 3),
		};
		monstersAnim = new Paintable[anims.length][5];
		for(int i=0; i < monstersAnim.length; ++i) {
			monstersAnim[i][0] = Paintable.createAnimWithTileSet(anims[i], new int[] {6, 7, 8}, 300);
			monstersAnim[i][0].setMirror(true); // mirrored
			monstersAnim[i][1] = Paintable.createAnimWithTileSet(anims[i], new int[] {3, 4, 5}, 300);
			monstersAnim[i][2] = Paintable.createAnimWithTileSet(anims[i], new int[] {6, 7, 8}, 300);
			monstersAnim[i][3] = Paintable.createAnimWithTileSet(anims[i], new int[] {0, 1, 2}, 300);
			monstersAnim[i][4] = Paintable.createAnimWithTileSet(anims[i], new int[1], 300);
			
		}
	}
	
	/**
	 * foeType indexes monstersAnim, so init must run first. speedLevel indexes Map.SPEEDS. The
	 * spawn tile becomes the home tile for area checks and toArea.
	 */
	public Monster(Map map, int foeType, int tx, int ty, int hp, int damage, int speedLevel, int dodge, int chase,
			int bomb, boolean consumeBonuses, int reward, int area) {
		super(map, Map.SPEEDS[speedLevel], DIR_NONE, tx, ty, MONSTER, 
				monstersAnim[foeType][0],
				monstersAnim[foeType][1],
				monstersAnim[foeType][2],
				monstersAnim[foeType][3],
				monstersAnim[foeType][4], 
				true);
		this.foeType = foeType;
		setHP(hp);
		this.damage = damage * 1000;
		this.dodge = dodge;
		this.chase = chase;
		this.bombsLevel  = bomb;
		this.speedLevel  = speedLevel;
		this.consumeBonuses = consumeBonuses;
		this.reward = reward;
		this.area = area;
		this.startX = tx;
		this.startY = ty;
	}
	
	// minion: explodes when it touches a monster
	public Monster(Map map, int tx, int ty, int hp, int damage, 
			Paintable animation) {
		super(map, Map.SPEEDS[Map.MEDIUM], DIR_NONE, tx, ty, MINION, animation, false);
		// A minion always starts at 50 HP, whatever value it is given.
		setHP(50);
		this.damage = damage * 1000;
		this.speedLevel = Map.MEDIUM;
		onMap = true;
		// The animations are rebuilt from the tile set of the given animation, in a different slot
		// order from the foe constructor.
		this.animations[4] = Paintable.createAnimWithTileSet(animation.tileset, new int[] {6, 7, 8}, 300);
		this.animations[4].setMirror(true); // mirrored
		this.animations[1] = Paintable.createAnimWithTileSet(
				animation.tileset, new int[] {3, 4, 5}, 300).copy();
		this.animations[2] = Paintable.createAnimWithTileSet(animation.tileset, new int[] {6, 7, 8}, 300);
		this.animations[3] = Paintable.createAnimWithTileSet(animation.tileset, new int[] {0, 1, 2}, 300);
		this.animations[0] = Paintable.createAnimWithTileSet(animation.tileset, new int[1], 300);
	}
	
	@Override
	public void update(int tslu) {
		// Returning early here freezes all monsters once the player is missing or dead.
		if( map.player == null || map.player.HP <= 0 || map.pq == null)
			return;
		super.update(tslu);
		
		// A minion explodes when a monster is on its tile or on the tile ahead. It
		// damages only monsters on those two tiles and then removes itself.
		if( typeId == MINION && 
				(map.containObjectOfType(tx, ty, MONSTER) ||
				map.containObjectOfType(getXfromDir(tx, ty, dir), getYfromDir(tx, ty, dir), MONSTER)) ) {
			Sprite s = new Sprite(x, y, EXPLOSION, Map.boomAnim.copy(), true);
			
			map.addSprite(Map.LAYER_ON_MAP, s);

			// Damages every monster on the minion's own tile.
			for(int i=0; i < map.objects[tx][ty].length; ++i)
				if( map.objects[tx][ty][i] != null && map.objects[tx][ty][i].typeId == MONSTER)
					((Monster)map.objects[tx][ty][i]).hit(damage);
			
			// The tile ahead is checked only while moving, since DIR_NONE has no tile ahead.
			if( dir != DIR_NONE ) {
				int cx = getXfromDir(tx, ty, dir);
				int cy = getYfromDir(tx, ty, dir);
				for(int i=0; i < map.objects[cx][cy].length; ++i)
					if( map.objects[cx][cy][i] != null && map.objects[cx][cy][i].typeId == MONSTER)
						((Monster)map.objects[cx][cy][i]).hit(damage);
			}
			// Removed after dealing damage, so each minion explodes once.
			remove();
		}
		
		//consume the bonus lying on the tile
		if( map.getBonus(tx, ty) != -1 && consumeBonuses)
			map.setBonus(tx, ty, (short) -1);
	} 
	
	@Override
	public void onRemove() {
		super.onRemove();
		// monstersNum is decremented only in hit for non-minions. This check also runs when a
		// minion is removed.
		if(map.monstersNum == 0)
			map.notifyWon();
	}
	
	private final boolean isInPanic() {
		// For example, with dangeredTime 5000, panic holds at game time 6500 (1500 < 2000) and
		// ends at 7000.
		return parent.gameTime - dangeredTime < DANGERED_TIME;
	}

	@Override
	public int getNextDir() {
		if(isInArea(tx, ty))
			returning = false;
		if(wasChasing)
			wasChasing = false;
		
		moves++;
		int next_move=DIR_NONE;

		// Only dodgers record danger. They refresh the danger grid and start the panic window.
		if(map.inDanger[tx][ty] && dodge > 0) {
			map.matchDanger();
			dangeredTime = parent.gameTime;
		}
		// No bomb is dropped without bomb levels, with a live bomb, while blocked, or while in
		// danger or panic.
		if(bombsLevel <= 0 || (myBomb != null && !myBomb.exploded) || blockedTo > parent.gameTime || map.inDanger[tx][ty] || isInPanic()) {
			//nothing
		} else {
			boolean continus = false;
			// Each scan looks at most min(bombsLevel, 2) tiles out and stops at the first wall. A
			// bomb is dropped only if the player lies within that range.
			for(int cx = tx + 1; cx < map.getMapWidth()
				&& cx <= tx + this.bombsLevel
				&& cx <= tx + 2
				&& map.getWall(cx, ty) == 0; cx++) {
				if(map.containObjectOfType(cx, ty, PLAYER)) {
					continus = true;
				}
			}
			for(int cx = tx - 1; cx >= 0
				&& cx >= tx - this.bombsLevel
				&& cx >= tx - 2
				&& map.getWall(cx, ty) == 0; cx--) {
				if(map.containObjectOfType(cx, ty, PLAYER)) {
					continus = true;
				}
			}
			for(int cy = ty + 1; cy < map.getMapHeight()
				&& cy <= ty + this.bombsLevel
				&& cy <= ty + 2
				&& map.getWall(tx, cy) == 0; cy++) {
				if(map.containObjectOfType(tx, cy, PLAYER)) {
					continus = true;
				}
			}
			for(int cy = ty - 1; cy >= 0
				&& cy >= ty - this.bombsLevel
				&& cy >= ty - 2
				&& map.getWall(tx, cy) == 0; cy--) {
				if(map.containObjectOfType(tx, cy, PLAYER)) {
					continus = true;
				}
			}
			if(continus) {
				// The bomb goes on the monster's own tile, so a dodger flees it on a later call.
				Bomb b = new Bomb(map, tx, ty, 50, Map.EXPLOSION_TIME, this.bombsLevel, this);
				map.addSprite(Map.LAYER_ON_MAP, b);
				this.myBomb = b;
			}
		}
		
		// Monsters that both chase and dodge use the danger grid to flee before they chase.
		if(chase > 0 && dodge > 0 && !isInPanic()) {
			this.map.matchDanger();
			if(map.inDanger[tx][ty]) {
				next_move = toSafeSpot();
			} else {
				// toPlayer returns DIR_NONE when the player is out of range or unreachable. In
				// that case, a monster outside its area heads home.
				if((next_move = toPlayer()) != DIR_NONE) {					
				} else 
				if(!isInArea(tx, ty)){
					returning = true;
					int toArea;
					if((toArea = toArea()) != DIR_NONE) {
						next_move = toArea();
						return next_move;
					}
				}
				int ntx = getXfromDir(tx, ty, next_move);
				int nty = getYfromDir(tx, ty, next_move);
				// If the next tile is a wall and the monster can bomb, it drops a bomb and flees
				// instead of stepping. Otherwise, with no chase direction, it follows walls.
				if(map.getWall(ntx, nty) == 0 || bombsLevel <= 0 || (myBomb != null && !myBomb.exploded)) {
					if (next_move == DIR_NONE) {
						int maxm = 0;
						int ndir = this.dir;
						if(ndir == DIR_NONE)
							ndir = DIR_DOWN;
						if(canAcces(getXfromDir(tx, ty, (ndir + 1) % 4), getYfromDir(tx, ty, (ndir + 1) % 4)))
							ndir = (ndir + 1) % 4;
						while(!canAcces(getXfromDir(tx, ty, ndir), getYfromDir(tx, ty, ndir)) && maxm < 4) {
							ndir = (ndir + 3) % 4;
							maxm++;
						}
						if(maxm >= 4) {
							next_move = DIR_NONE;
						} else {
							next_move = ndir;
						}
					}
				} else {
					Bomb b = new Bomb(map, tx, ty, 50, Map.EXPLOSION_TIME, this.bombsLevel, this);
					map.addSprite(Map.LAYER_ON_MAP, b);
					this.myBomb = b;
					this.map.matchDanger();
					next_move = this.toSafeSpot();
				}
			} 

		} else {
			// Chasers that don't dodge still flee their own live bomb, but only when their tile is
			// in danger.
			if(chase > 0 && dodge == 0 && !isInPanic()) {
				if(this.myBomb != null && !this.myBomb.exploded) {
					this.map.matchDanger();
					if(map.inDanger[tx][ty]) {
						next_move = toSafeSpot();
						return next_move;
					}
				}
				if((next_move = toPlayer()) != DIR_NONE) {					
				} else 
				if(!isInArea(tx, ty)){
					returning = true;
					int toArea;
					if((toArea = toArea()) != DIR_NONE) {
						next_move = toArea();
						return next_move;
					}
				}
				int ntx = getXfromDir(tx, ty, next_move);
				int nty = getYfromDir(tx, ty, next_move);
				
				// Same wall rule as for dodgers. A blocking wall triggers a bomb and an immediate
				// flee.
				if(map.getWall(ntx, nty) == 0 || bombsLevel <= 0 || (myBomb != null && !myBomb.exploded)) {
				} else {
					Bomb b = new Bomb(map, tx, ty, 50, Map.EXPLOSION_TIME, this.bombsLevel, this);
					map.addSprite(Map.LAYER_ON_MAP, b);
					this.myBomb = b;
					this.map.matchDanger();
					next_move = this.toSafeSpot();
					return next_move;
				}
				if(next_move != DIR_NONE) {
					return next_move;
				}
			}
			// Dodgers that don't chase react only to their own live bomb.
			if(chase == 0 && dodge > 0) { 
				if(this.myBomb != null && !this.myBomb.exploded) {
					this.map.matchDanger();
					if(map.inDanger[tx][ty]) {
						next_move = toSafeSpot();
						return next_move;
					}
				}
			}
			if(isInPanic() && map.inDanger[tx][ty]) {
				next_move = toSafeSpot();
			} else {
				if(moves % 5 == 0) { //every fifth move, pick a random direction at junctions
					int valid = DIR_NONE;
					int ndirections = 0;
					for(int i = 0; i < 4; i++) {
						int ntx = getXfromDir(tx, ty, i);
						int nty = getYfromDir(tx, ty, i);
						if(canAcces(ntx, nty))
							ndirections++;
					}
					// With no open neighbour the monster stays put. With one or two it falls
					// through to wall following. Only at three or four open neighbours does it
					// pick at random.
					if(ndirections == 0)
						return DIR_NONE;
					else if(ndirections > 2) {
						// perm is in 0..ndirections-1, and the loop returns the perm-th open
						// direction. For example, with 3 open directions and perm 1, it returns
						// the second open direction in the order 0 to 3.
						int perm = Math.abs(DispManager.random.nextInt() % ndirections);
						
						for(int i = 0; i < 4; i++) {
							int ntx = getXfromDir(tx, ty, i);
							int nty = getYfromDir(tx, ty, i);
							if(canAcces(ntx, nty)) {
								if(perm-- == 0) {
									valid = i;
									break;
								}
							}
						}
						return valid;
					}
				}
				{
					// Wall following: try dir + 1 first, then turn by +3 (one step the other way)
					// up to four times. A monster with no direction starts from DIR_DOWN.
					int maxm = 0;
					int ndir = this.dir;
					if(ndir == DIR_NONE)
						ndir = DIR_DOWN;
					if(canAcces(getXfromDir(tx, ty, (ndir + 1) % 4), getYfromDir(tx, ty, (ndir + 1) % 4)))
						ndir = (ndir + 1) % 4;
					while(!canAcces(getXfromDir(tx, ty, ndir), getYfromDir(tx, ty, ndir)) && maxm < 4) {
						ndir = (ndir + 3) % 4;
						maxm++;
					}
					if(maxm >= 4) {
						next_move = DIR_NONE;
					} else if(dodge > 0){
						this.map.matchDanger();
						maxm = 0;
						for(; (!canAcces(getXfromDir(tx, ty, ndir), getYfromDir(tx, ty, ndir))
							|| (canBeBlasted(getXfromDir(tx, ty, ndir), getYfromDir(tx, ty, ndir))
								&& ((Math.abs(DispManager.random.nextInt()) % 4 < dodge)
											|| (dodge > 0 && bombsLevel > 0 && map.inDanger[tx][ty]))))
								&& maxm < 4; ndir = (ndir + 3) % 4, maxm++) {
						}
						if(maxm == 4) {
							if(bombsLevel > 0)
								ndir = DIR_NONE;
						}
						return ndir;
					} else {
						next_move = ndir;
					}
				}
			}
		}
		return next_move;
	}
 
	public boolean canBeBlasted(int cx, int cy) {
		return map.inDanger[cx][cy];
	}
	
	@Override
	public boolean canAcces(int x, int y) {
		return super.canAcces(x, y) && 
				!map.containObjectOfType(x, y, typeId) &&
				(wasChasing || Math.abs(x - startX) + Math.abs(y - startY) <= area ||  returning ||
				 (dodge > 0 && map.inDanger[tx][ty]));
	}
	
	
	/**
	 * For example, with start (5,5) and area 3, tile (7,6) has distance 2 + 1 = 3 and is inside.
	 */
	public boolean isInArea(int x, int y) {
		return Math.abs(x - startX) + Math.abs(y - startY) <= area;
	}
	
	/**
	 * Added to the path cost for a destroyable wall, so paths through walls cost far more than
	 * open tiles.
	 */
	private static final int WALL_COST = 100;
	
	/**
	 * Returns the first step toward the player, or DIR_NONE when the Chebyshev distance exceeds
	 * chase or no path is found.
	 */
	public int toPlayer() {
		wasChasing = true;
		final int targetX = map.player.tx;
		final int targetY = map.player.ty;

		if(Math.max(Math.abs(targetX - tx), Math.abs(targetY - ty)) > chase) {
			wasChasing = false;
			return DIR_NONE;
		}

		boolean da[][] = map.inDanger;
		short[][] t = map.t;
		int cx, cy, ncx, ncy, cost, tiles;
		
		// Resetting the shared grids makes them a fresh visited set, since another search may have
		// used them.
		for(int x = 0; x < t.length; x++) {
			for(int y = 0; y < t[x].length; y++) {
				t[x][y] = Short.MAX_VALUE;
			}
		}
		byte[][] f = map.f;
		for(int x = 0; x < f.length; x++) {
			for(int y = 0; y < f[x].length; y++) {
				f[x][y] = -1;
			}
		}
		
		PriorityQueue pq = map.pq;
		
		// Setting pos to 0 empties the shared queue.
		pq.pos = 0;
		pq.add(conv((short)tx, (short)ty, 0, 0));
		while(pq.pos > 0) {
			long r = pq.pop();
			cx = getTx(r);
			cy = getTy(r);
			cost = getCost(r);
			tiles = getTiles(r);
			for(byte i = 0; i < 4; i++) {
				ncx = getXfromDir(cx, cy, i);
				ncy = getYfromDir(cx, cy, i);

				// The search stores the entering direction, then walks backwards with (f + 2) % 4
				// until it reaches the monster. The last reverse step points from the first tile
				// back to the start, so adding 2 gives the first step. This relies on opposite
				// directions differing by 2.
				if(ncx == targetX && ncy == targetY) { //walk the path back to find the first step
					int tcx, tcy;
					f[ncx][ncy] = i;
					int cDir = DIR_NONE;
					while(ncx != tx || ncy != ty) {
						cDir = (f[ncx][ncy] + 2) % 4;
						tcx = getXfromDir(ncx, ncy, cDir);
						tcy = getYfromDir(ncx, ncy, cDir);
						ncx = tcx;
						ncy = tcy;
					}
					return (cDir + 2) % 4;
				}
				
				// Skips tiles outside the chase box or the map, tiles already visited, and danger
				// tiles, but danger tiles only while the monster itself is in danger.
				if(Math.max(Math.abs(ncx - tx), Math.abs(ncy - ty))  > chase || ncx < 0 || ncy < 0 || ncx >= map.getMapWidth() || ncy >= map.getMapHeight() 
						|| t[ncx][ncy] != Short.MAX_VALUE
						|| (da[ncx][ncy] && da[tx][ty])) {
					continue;
				}
				// A blocked tile is still queued at WALL_COST when it is a destroyable wall and
				// the monster can bomb. The bomb-drop logic in getNextDir then handles it.
				if(!canAcces(ncx, ncy) || tiles > area) {
					if(Map.isWallDestroyable(map.getWall(ncx, ncy)) && this.bombsLevel > 0) {
						pq.add(conv((short)ncx, (short)ncy, cost +  WALL_COST, tiles + 1));
						f[ncx][ncy] = i;
						t[ncx][ncy] = (short) (cost + WALL_COST);
					}
					continue;
				}
				
				// Writing t marks the tile as visited, so it is queued only once.
				pq.add(conv((short)ncx, (short)ncy, cost + 1, tiles + 1));
				f[ncx][ncy] = i;
				t[ncx][ncy] = (short) (cost + 1);
			}
		}
		wasChasing = false;
		return DIR_NONE;
	}

	/**
	 * Returns the first step toward the nearest reachable tile outside the danger grid, avoiding
	 * bomb tiles, or DIR_NONE when none is reachable. Safety is tested before a tile is queued, so
	 * the search stops at the first safe neighbour it finds.
	 */
	public int toSafeSpot() {
		short[][] t = map.t;
		for(int x = 0; x < t.length; x++) {
			for(int y = 0; y < t[x].length; y++) {
				t[x][y] = Short.MAX_VALUE;
			}
		}
		byte[][] f = map.f;
		for(int x = 0; x < f.length; x++) {
			for(int y = 0; y < f[x].length; y++) {
				f[x][y] = -1;
			}
		}
		boolean[][] da = map.inDanger;
		int cx, cy, ncx, ncy, cost, tiles;
		PriorityQueue pq = map.pq;

		pq.pos = 0;
		pq.add(conv((short)tx, (short)ty, 0, 0));
		while(pq.pos > 0) {
			long r = pq.pop();
			cx = getTx(r);
			cy = getTy(r);
			cost = getCost(r);
			tiles = getTiles(r);
			for(byte i = 0; i < 4; i++) {
				ncx = getXfromDir(cx, cy, i);
				ncy = getYfromDir(cx, cy, i);

				if(ncx < 0 || ncy < 0 || ncx >= map.getMapWidth() || ncy >= map.getMapHeight() 
						|| t[ncx][ncy] != Short.MAX_VALUE
						|| map.containObjectOfType(ncx, ncy, BOMB)) {
					continue;
				}
				if(!canAcces(ncx, ncy)) {
					continue;
				}

				if(!da[ncx][ncy]) { //walk the path back to find the first step
					int tcx, tcy;
					f[ncx][ncy] = i;
					int cDir = DIR_NONE;
					while(ncx != tx || ncy != ty) {
						cDir = (f[ncx][ncy] + 2) % 4;
						tcx = getXfromDir(ncx, ncy, cDir);
						tcy = getYfromDir(ncx, ncy, cDir);
						ncx = tcx;
						ncy = tcy;
					}
					return (cDir + 2) % 4;
				}
				pq.add(conv((short)ncx, (short)ncy, cost + 1, tiles + 1));
				f[ncx][ncy] = i;
				t[ncx][ncy] = (short) (cost + 1);
			}
		}
		return DIR_NONE;
	}
	
	/**
	 * Searches over accessible, bomb-free tiles for a path to the home tile and returns its first
	 * step, or DIR_NONE. The target is checked after the tile is queued, so its entering direction
	 * is already stored.
	 */
	public int toArea() {
		System.out.println("toArea");
		short[][] t = map.t;
		for(int x = 0; x < t.length; x++) {
			for(int y = 0; y < t[x].length; y++) {
				t[x][y] = Short.MAX_VALUE;
			}
		}
		byte[][] f = map.f;
		for(int x = 0; x < f.length; x++) {
			for(int y = 0; y < f[x].length; y++) {
				f[x][y] = -1;
			}
		}
		int cx, cy, ncx, ncy, cost, tiles;
		PriorityQueue pq = map.pq;

		pq.pos = 0;
		pq.add(conv((short)tx, (short)ty, 0, 0));
		while(pq.pos > 0) {
			long r = pq.pop();
			cx = getTx(r);
			cy = getTy(r);
			cost = getCost(r);
			tiles = getTiles(r);
			for(byte i = 0; i < 4; i++) {
				ncx = getXfromDir(cx, cy, i);
				ncy = getYfromDir(cx, cy, i);

				if(ncx < 0 || ncy < 0 || ncx >= map.getMapWidth() || ncy >= map.getMapHeight() 
						|| t[ncx][ncy] != Short.MAX_VALUE
						|| map.containObjectOfType(ncx, ncy, BOMB)) {
					continue;
				}
				if(!canAcces(ncx, ncy)) {
					continue;
				}

				pq.add(conv((short)ncx, (short)ncy, cost + 1, tiles + 1));
				f[ncx][ncy] = i;
				t[ncx][ncy] = (short) (cost + 1);

				if(ncx == startX && ncy == startY) { //walk the path back to find the first step
					int tcx, tcy;
					int cDir = DIR_NONE;
					while(ncx != tx || ncy != ty) {
						cDir = (f[ncx][ncy] + 2) % 4;
						tcx = getXfromDir(ncx, ncy, cDir);
						tcy = getYfromDir(ncx, ncy, cDir);
						ncx = tcx;
						ncy = tcy;
					}
					System.out.println("toArea returns " + ((cDir + 2) % 4));
					return (cDir + 2) % 4;
				}
			}
		}
		return DIR_NONE;
	}
	
	// packs tiles (bits 48+), cost (bits 32+), cy (bits 16+) and cx (bits 0-15)
	private final static long conv(short cx, short cy, int cost, int tiles) {
		// For example, cx 3, cy 2, cost 5 and tiles 1 pack to (1<<48)|(5<<32)|(2<<16)|3.
		return (long)tiles << 48 | (long)cost << 32 | cy << 16 | cx;
	}

	private final static short getTx(long t) {
		return (short) ((t) & 0xFFFF);
	}

	private final static short getTy(long t) {
		return (short) ((t >> 16) & 0xFFFF);
	}
	
	private final static int getCost(long t) {
		// The cost is read back as only 16 bits.
		return (int) ((t >> 32) & 0xFFFF);
	}
	
	private final static int getTiles(long t) {
		return (int) (t >> 48);
	}
	
	@Override
	public void hit(int points) {
		if(HP <= 0)
			return;
		super.hit(points);
		if(HP <= 0) {
			if(typeId != MINION) {
				// For example, kills at 1000 and 1300 give killNum 2 and killStart 1300. A kill at
				// 2000 resets killNum to 1.
				if(this.parent.gameTime - lastKill < KILL_DELAY) {
					killNum++;
					if(killNum == 2)
						killStart = this.parent.gameTime;
				} else {
					killNum = 1;
				}
				lastKill = this.parent.gameTime;
				
				// For example, remote kills at 1000 and 4000 give 40. A kill at 7000 is 6000 ms
				// later, so the total resets to 20 and the window restarts at 7000.
				if(tx < map.bufferX || tx >= map.bufferX + map.bufferTilesX
						|| ty < map.bufferY || ty >= map.bufferY + map.bufferTilesY) {
					if(this.parent.gameTime - remoteKillStart <= 5000) {
						remoteKillCash+=20;
					} else {
						remoteKillCash=20;
						remoteKillStart=this.parent.gameTime;
					}
				}
				// Only monsters, not minions, count toward monstersNum, which onRemove checks for the
				// win.
				map.monstersNum--;
			}
			// A 750 ms death effect plays frames 3 down to 0.
			Sprite s = new Sprite(x, y, SFX,
			Paintable.createAnimWithTileSet(Map.deadMonster1, new int[] {3, 2, 1, 0}, 750));
			this.parent.addSprite(Map.LAYER_ON_MAP, s);
			s.setLiveTime(750);
		}	
		// The reward is dropped as cash at the monster's position.
		if(HP <= 0 && reward > 0) {
			map.addCash(x, y, reward);
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		final int HPH = 4;
		
		int px = parent.toPx(x);
		// The bar sits HPH pixels above the sprite's top.
		int py = parent.toPx(y - getHeight()) - HPH;
		int pw = parent.toPx(getWidth());
		
		g.setColor(0x00000000);
		g.fillRect(px, py, pw, HPH);
		g.setColor(0x00FF0000);
		// For example, with pw 32, HP 50 and startHP 100, the inner fill is (30 × 50) / 100 = 15
		// px. Multiplying before dividing keeps the precision.
		g.fillRect(px + 1, py + 1, (pw-2) * this.HP / this.startHP, 2);
	}

}
