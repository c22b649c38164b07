/*
 * Draws single tiles cut from one image, each described by a row {x, y, width, height} in source
 * pixels. paint() clips to the tile's place on screen, draws the whole image shifted so the tile
 * lands there, then restores the clip.
 */
package com.velletra.sr;

public class TileSet {
	Paintable img;
	int[][] pos;

	public TileSet(Paintable img, int[][] pos) {
		this(img, pos, true);
	}

	/**
	 * With process set, corner rows {x1, y1, x2, y2} in the caller's array are rewritten in place:
	 * {10, 20, 42, 36} becomes {10, 20, 32, 16}.
	 */
	public TileSet(Paintable img, int[][] pos, boolean process) {
		this.img = img;
		this.pos = pos;
		if (process) for (int i = 0; i < pos.length; i++) {
			pos[i][2] = pos[i][2] - pos[i][0];
			pos[i][3] = pos[i][3] - pos[i][1];
		}
	}

	/**
	 * Cuts the image into x columns and y rows numbered row by row: a 128x64 image split 4 by 2
	 * gives 32x32 tiles, and tile 5 starts at (32, 32).
	 */
	public TileSet(Paintable img, int x, int y) {
		this.img = img;
		int imgTileX = img.getWidth() / x;
		int imgTileY = img.getHeight() / y;
		pos = new int[x * y][];
		for (int iy = 0; iy < y; iy++) 
			for (int ix = 0; ix < x; ix++) {
				pos[iy * x + ix] = new int[] { ix * imgTileX, iy * imgTileY, imgTileX, imgTileY };
			}
	}

	public int[][] getPoses() {
		return pos;
	}
	
	public int getWidth(int id) {
		return pos[id][2];
	}
	
	public int getHeight(int id) {
		return pos[id][3];
	}

	public void paint(Graphics g, int x, int y, int id, int anchor, boolean mirror) {
		DispManager.saveClip(g);
		y = transformY(y, getHeight(id), anchor);
		x = transformX(x, getWidth(id), anchor);
		g.clipRect(x, y, pos[id][2], pos[id][3]);
		if (!mirror) {
			img.paint(g, x - pos[id][0], y - pos[id][1], Graphics.LEFT | Graphics.TOP);
		} else {
			// The mirrored image flips the tile's position, so its offset is measured from the
			// right edge of the image.
			img.setMirror(true);
			img.paint(g, x - (img.getWidth() - pos[id][0] - getWidth(id)), y - pos[id][1], Graphics.LEFT | Graphics.TOP);
			img.setMirror(false);
		}
		DispManager.loadClip(g);
	}

	/**
	 * BOTTOM puts y on the tile's last row: y 100 with height 16 gives a top of 85; VCENTER
	 * subtracts half the height.
	 */
	public static final int transformY(int y, int getHeight, int anchor) {
		if ((anchor & Graphics.BOTTOM) > 0) y = y - getHeight+1; else
		if ((anchor & Graphics.VCENTER) > 0) y -= (getHeight/2);
		return y;
	}

	public static final int transformX(int x, int getWidth, int anchor) {
		if ((anchor & Graphics.RIGHT) > 0) x -= getWidth; else
		if ((anchor & Graphics.HCENTER) > 0) x -= (getWidth/2);
		return x;
	}
}
