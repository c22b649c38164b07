package com.velletra.sr;

/**
 * A mutable pair of int coordinates: touch positions and the element offsets of compositions.
 */
public class Point {
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
