package com.velletra.sr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws on an android Canvas with anchors, a translation and a clip rectangle given in the
 * translated coordinates. Anchor bits: LEFT 4, RIGHT 8, HCENTER 64 across; TOP 16, BOTTOM 2,
 * VCENTER 32 down, so 20 is TOP | LEFT and 96 centres both ways.
 */
public class Graphics {
	public static final int BOTTOM = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int VCENTER = 32;
	public static final int HCENTER = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private int tx, ty;
	// The clip in canvas coordinates, without the translation.
	private int clipX, clipY, clipWidth, clipHeight;
	private int saveCount;

	public Graphics(Bitmap bitmap) {
		this(new Canvas(bitmap));
	}

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		saveCount = canvas.save();
		clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
		paint.setColor(0xff000000);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public void setColor(int r, int g, int b) {
		setColor((r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff));
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/** The outline covers w + 1 by h + 1 pixels, its lines run through the pixel centres. */
	public void drawRect(int x, int y, int w, int h) {
		drawRect(x, y, w, h, 1f);
	}

	public void drawRect(int x, int y, int w, int h, float lineWidth) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		canvas.drawRect(x + .5f, y + .5f, x + w + .5f, y + h + .5f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcWidth / 2f, arcHeight / 2f, paint);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		canvas.drawRoundRect(new RectF(x + .5f, y + .5f, x + w + .5f, y + h + .5f), arcWidth / 2f,
				arcHeight / 2f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawImage(Bitmap img, int x, int y, int anchor) {
		x = TileSet.transformX(x, img.getWidth(), anchor);
		y = TileSet.transformY(y, img.getHeight(), anchor);
		canvas.drawBitmap(img, x, y, paint);
	}

	public void translate(int dx, int dy) {
		tx += dx;
		ty += dy;
		canvas.translate(dx, dy);
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	/** Replaces the clip; the canvas is brought back to its saved state and clipped anew. */
	public void setClip(int x, int y, int w, int h) {
		clipX = clamp((long) x + tx);
		clipY = clamp((long) y + ty);
		clipWidth = clamp(Math.max(0, (long) x + tx + w - clipX));
		clipHeight = clamp(Math.max(0, (long) y + ty + h - clipY));
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		canvas.translate(tx, ty);
	}

	/** Narrows the clip to its intersection with the given rectangle. */
	public void clipRect(int x, int y, int w, int h) {
		long left = Math.max(clipX, (long) x + tx);
		long top = Math.max(clipY, (long) y + ty);
		long right = Math.min((long) clipX + clipWidth, (long) x + tx + w);
		long bottom = Math.min((long) clipY + clipHeight, (long) y + ty + h);
		setClip(clamp(left - tx), clamp(top - ty), clamp(right - left), clamp(bottom - top));
	}

	private static int clamp(long v) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
	}

	public int getClipX() {
		return clipX - tx;
	}

	public int getClipY() {
		return clipY - ty;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}
}
