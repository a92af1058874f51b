/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: planar
 * geometry on flat float arrays, written from its callers. Rectangles are {x1, y1, x2, y2}; side and
 * corner codes are 0 east, 1 south-east, 2 south, 3 south-west, 4 west, 5 north-west, 6 north,
 * 7 north-east, and -1 the centre.
 */
package com.geensys.swt.geometry;

public class Geometry {

	public static float[] copyPoints(float[] src) {
		return src.clone();
	}

	public static void copyPoints(float[] src, float[] dst) {
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	public static float[] getPoint(float[] points, int index) {
		return new float[] { points[2 * index], points[2 * index + 1] };
	}

	public static void expandRectangle(float[] rect, float dx, float dy) {
		rect[0] -= dx;
		rect[1] -= dy;
		rect[2] += dx;
		rect[3] += dy;
	}

	public static void setNullRectangle(float[] rect) {
		rect[0] = rect[1] = Float.MAX_VALUE;
		rect[2] = rect[3] = -Float.MAX_VALUE;
	}

	/** Grows rect so that it holds the point (x, y). */
	public static void addPointToRectangle(float[] rect, float x, float y) {
		rect[0] = Math.min(rect[0], x);
		rect[1] = Math.min(rect[1], y);
		rect[2] = Math.max(rect[2], x);
		rect[3] = Math.max(rect[3], y);
	}

	public static void computeBoundingRectangle(float[] points, float[] rect) {
		setNullRectangle(rect);
		for (int i = 0; i + 1 < points.length; i += 2) {
			addPointToRectangle(rect, points[i], points[i + 1]);
		}
	}

	public static boolean rectangleContainsPoint(float[] rect, float[] point) {
		return point[0] >= rect[0] && point[0] <= rect[2] && point[1] >= rect[1] && point[1] <= rect[3];
	}

	public static boolean rectangleIntersectsRectangle(float[] r1, float[] r2) {
		return r1[0] <= r2[2] && r2[0] <= r1[2] && r1[1] <= r2[3] && r2[1] <= r1[3];
	}

	public static float distanceSquared(float[] p1, float[] p2) {
		float dx = p1[0] - p2[0], dy = p1[1] - p2[1];
		return dx * dx + dy * dy;
	}

	public static void translatePointsBy(float[] points, float dx, float dy) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			points[i] += dx;
			points[i + 1] += dy;
		}
	}

	/** The point of the rectangle at a side or corner code, or its centre for -1. */
	public static float[] getRectanglePoint(float[] rect, int position) {
		float cx = (rect[0] + rect[2]) / 2, cy = (rect[1] + rect[3]) / 2;
		switch (position) {
		case 0: return new float[] { rect[2], cy };
		case 1: return new float[] { rect[2], rect[3] };
		case 2: return new float[] { cx, rect[3] };
		case 3: return new float[] { rect[0], rect[3] };
		case 4: return new float[] { rect[0], cy };
		case 5: return new float[] { rect[0], rect[1] };
		case 6: return new float[] { cx, rect[1] };
		case 7: return new float[] { rect[2], rect[1] };
		default: return new float[] { cx, cy };
		}
	}

	public static int oppositeDirection(int position) {
		return position < 0 ? position : (position + 4) % 8;
	}

	/** True when both codes lie on the same axis: east/west sides, or north/south sides. */
	public static boolean isParallelTo(int position1, int position2) {
		return position1 >= 0 && position2 >= 0 && (position1 % 4) == (position2 % 4);
	}

	/**
	 * The side code of the rectangle nearest to the point (0, 2, 4 or 6); a point inside or on
	 * the border belongs to the side it is closest to.
	 */
	public static int positionOfPointRelativeToRectangle(float[] point, float[] rect) {
		float x = point[0], y = point[1];
		float east = x - rect[2], west = rect[0] - x, south = y - rect[3], north = rect[1] - y;
		float max = Math.max(Math.max(east, west), Math.max(south, north));
		if (max == east) return 0;
		if (max == west) return 4;
		if (max == south) return 2;
		return 6;
	}

	/** Moves the point onto the nearest point of the rectangle's border. */
	public static void projectPointOnRectangle(float[] point, float[] rect) {
		point[0] = Math.max(rect[0], Math.min(rect[2], point[0]));
		point[1] = Math.max(rect[1], Math.min(rect[3], point[1]));
		switch (positionOfPointRelativeToRectangle(point, rect)) {
		case 0: point[0] = rect[2]; break;
		case 4: point[0] = rect[0]; break;
		case 2: point[1] = rect[3]; break;
		default: point[1] = rect[1];
		}
	}

	/**
	 * Moves the corner or side of the rectangle given by its code to (x, y), keeping at least the
	 * minimum width and height; the opposite side stays where it is.
	 */
	public static void moveRectanglePointTo(float[] rect, float x, float y, int position, float minWidth, float minHeight) {
		if (position == 7 || position == 0 || position == 1) rect[2] = Math.max(x, rect[0] + minWidth);
		if (position == 3 || position == 4 || position == 5) rect[0] = Math.min(x, rect[2] - minWidth);
		if (position == 1 || position == 2 || position == 3) rect[3] = Math.max(y, rect[1] + minHeight);
		if (position == 5 || position == 6 || position == 7) rect[1] = Math.min(y, rect[3] - minHeight);
	}
}
