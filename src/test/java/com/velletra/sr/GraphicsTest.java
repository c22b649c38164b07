/*
 * Checks the pixels that Graphics draws on a 40 x 40 black bitmap. It covers tiles placed by their
 * anchor with and without a translation, and a clip that is narrowed, saved and restored through
 * DispManager and then translated. It also checks a one-colour silhouette of an image.
 */
package com.velletra.sr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing through Graphics as TileSet, ImageFont and the menus call it. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	/**
	 * These are opaque ARGB values, in the form that Bitmap.getPixel returns.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLACK = 0xff000000;

	private static Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		return b;
	}

	/** A 2 x 1 sheet: tile 0 red, tile 1 green, each 4 x 4. */
	private static TileSet sheet() {
		Bitmap img = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		img.eraseColor(RED);
		for (int x = 4; x < 8; x++)
			for (int y = 0; y < 4; y++)
				img.setPixel(x, y, GREEN);
		return new TileSet(new Paintable(img), 2, 1);
	}

	@Test
	public void aTileLandsWhereItsAnchorSaysAndOnlyThatTileShows() {
		Bitmap b = screen();
		Graphics g = new Graphics(b);
		// BOTTOM | RIGHT: (20, 20) is one past the right edge and on the last row.
		sheet().paint(g, 20, 20, 1, Graphics.BOTTOM | Graphics.RIGHT, false);
		// The green tile fills x 16 to 19 and y 17 to 20; the three black pixels lie one step
		// right of, left of and above it.
		assertEquals(GREEN, b.getPixel(16, 17));
		assertEquals(GREEN, b.getPixel(19, 20));
		assertEquals(BLACK, b.getPixel(20, 20));
		assertEquals(BLACK, b.getPixel(15, 17));
		assertEquals(BLACK, b.getPixel(16, 16));
		// HCENTER | VCENTER after a translation
		g.translate(10, 5);
		// After the translation the anchor lands at (20, 15) on the bitmap, and centring a 4 x 4
		// tile subtracts 2 each way, giving x 18 to 21 and y 13 to 16.
		sheet().paint(g, 10, 10, 0, Graphics.HCENTER | Graphics.VCENTER, false);
		assertEquals(RED, b.getPixel(18, 13));
		assertEquals(RED, b.getPixel(21, 16));
		assertEquals(BLACK, b.getPixel(22, 16));
	}

	@Test
	public void theClipStackRestoresTheClipAndTranslationKeepsItInPlace() {
		Bitmap b = screen();
		Graphics g = new Graphics(b);
		// The clip stack is reached through static methods, so it is emptied first to keep earlier
		// state out of this test.
		DispManager.resetClipStack();
		g.setClip(5, 5, 10, 10);
		DispManager.saveClip(g);
		// The intersection of (5, 5, 10, 10) with (0, 0, 8, 8) runs from 5 to 8, giving width 3,
		// so only pixels 5 to 7 get painted.
		g.clipRect(0, 0, 8, 8);
		assertEquals(5, g.getClipX());
		assertEquals(3, g.getClipWidth());
		g.setColor(0xff0000);
		g.fillRect(0, 0, 40, 40);
		assertEquals(RED, b.getPixel(7, 7));
		assertEquals(BLACK, b.getPixel(8, 8));
		DispManager.loadClip(g);
		assertEquals(10, g.getClipWidth());
		// The clip stays at canvas 5 to 14, and translating by (2, 3) only shifts how it is
		// reported: 5 - 2 = 3 and 5 - 3 = 2.
		g.translate(2, 3);
		assertEquals(3, g.getClipX());
		assertEquals(2, g.getClipY());
		g.setColor(0, 255, 0);
		// The fill is far larger than the clip, so the painted area is the clip itself: green at
		// 14, black at 15 and at 4.
		g.fillRect(-10, -10, 40, 40);
		assertEquals(GREEN, b.getPixel(14, 14));
		assertEquals(BLACK, b.getPixel(15, 15));
		assertEquals(BLACK, b.getPixel(4, 4));
	}

	@Test
	public void aSilhouetteCoversItsImageUpToTheLastColumn() {
		Bitmap b = screen();
		Bitmap img = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		img.eraseColor(GREEN);
		// Paints the 4 x 4 image's shape in red at (10, 10), so x 10 to 13 turn red and x 14 stays
		// black.
		Paintable.paintInOneColor(new Graphics(b), img, 0, 0, 4, 4, 10, 10, 0xff0000);
		assertEquals(RED, b.getPixel(10, 10));
		assertEquals(RED, b.getPixel(13, 13));
		assertEquals(BLACK, b.getPixel(14, 13));
	}
}
