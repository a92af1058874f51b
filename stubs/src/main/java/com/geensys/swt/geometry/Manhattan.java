/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: orthogonal
 * (Manhattan) routing of polylines {x0, y0, x1, y1, ...} whose segments alternate between
 * horizontal and vertical, written from its callers.
 */
package com.geensys.swt.geometry;

public class Manhattan {

	private static float[] outward(int side, float length) {
		switch (side) {
		case 0: return new float[] { length, 0 };
		case 4: return new float[] { -length, 0 };
		case 2: return new float[] { 0, length };
		default: return new float[] { 0, -length };
		}
	}

	/**
	 * Routes from p1 on r1's border to p2 on r2's border: each end leaves its side at right angles
	 * for the given length, and the segments alternate horizontal and vertical.
	 */
	public static float[] routeFor2Rects(float[] p1, float[] r1, float length1, float[] p2, float[] r2, float length2) {
		int side1 = Geometry.positionOfPointRelativeToRectangle(p1, r1);
		int side2 = Geometry.positionOfPointRelativeToRectangle(p2, r2);
		float[] o1 = outward(side1, length1), o2 = outward(side2, length2);
		float ax = p1[0] + o1[0], ay = p1[1] + o1[1], bx = p2[0] + o2[0], by = p2[1] + o2[1];
		boolean h1 = side1 == 0 || side1 == 4, h2 = side2 == 0 || side2 == 4;
		float[] middle;
		if (h1 && h2) {
			float my = (ay + by) / 2;
			middle = new float[] { ax, my, bx, my };
		} else if (!h1 && !h2) {
			float mx = (ax + bx) / 2;
			middle = new float[] { mx, ay, mx, by };
		} else if (h1) {
			middle = new float[] { ax, by };
		} else {
			middle = new float[] { bx, ay };
		}
		float[] route = new float[8 + middle.length];
		route[0] = p1[0]; route[1] = p1[1]; route[2] = ax; route[3] = ay;
		System.arraycopy(middle, 0, route, 4, middle.length);
		int n = 4 + middle.length;
		route[n] = bx; route[n + 1] = by; route[n + 2] = p2[0]; route[n + 3] = p2[1];
		return route;
	}

	/** Whether a segment is horizontal; a zero-length one takes the opposite of a neighbour's. */
	static boolean isHorizontal(float[] polyline, int segment) {
		int n = Polyline.numPoints(polyline);
		float dx = polyline[2 * segment + 2] - polyline[2 * segment], dy = polyline[2 * segment + 3] - polyline[2 * segment + 1];
		if (dx != 0 || dy != 0) return Math.abs(dx) >= Math.abs(dy);
		if (segment > 0 && !isZero(polyline, segment - 1)) return !isHorizontal(polyline, segment - 1);
		if (segment + 2 < n && !isZero(polyline, segment + 1)) return !isHorizontal(polyline, segment + 1);
		return true;
	}

	private static boolean isZero(float[] p, int s) {
		return p[2 * s] == p[2 * s + 2] && p[2 * s + 1] == p[2 * s + 3];
	}

	/**
	 * Moves one point; its neighbours follow along the axis that keeps their segments horizontal
	 * or vertical. The touched area is added to impactedRect.
	 */
	public static void movePointTo(float[] polyline, float[] point, int index, float[] impactedRect) {
		int n = Polyline.numPoints(polyline);
		boolean hPrev = index > 0 && isHorizontal(polyline, index - 1);
		boolean hNext = index < n - 1 && isHorizontal(polyline, index);
		addPoints(polyline, index - 1, index + 1, impactedRect);
		polyline[2 * index] = point[0];
		polyline[2 * index + 1] = point[1];
		if (index > 0) polyline[2 * (index - 1) + (hPrev ? 1 : 0)] = point[hPrev ? 1 : 0];
		if (index < n - 1) polyline[2 * (index + 1) + (hNext ? 1 : 0)] = point[hNext ? 1 : 0];
		addPoints(polyline, index - 1, index + 1, impactedRect);
	}

	private static void addPoints(float[] polyline, int from, int to, float[] rect) {
		for (int i = Math.max(0, from); i <= Math.min(Polyline.numPoints(polyline) - 1, to); i++) {
			Geometry.addPointToRectangle(rect, polyline[2 * i], polyline[2 * i + 1]);
		}
	}

	/**
	 * Removes inner segments shorter than minLength (never one that touches an end), joining the
	 * two segments around each into one.
	 */
	public static float[] discardSmallSegments(float[] polyline, float minLength, float[] impactedRect) {
		for (int k = 1; k + 2 <= Polyline.numPoints(polyline) - 2; k++) {
			float len = Math.abs(polyline[2 * k + 2] - polyline[2 * k]) + Math.abs(polyline[2 * k + 3] - polyline[2 * k + 1]);
			if (len >= minLength) continue;
			boolean horizontal = isHorizontal(polyline, k - 1);
			addPoints(polyline, k - 1, k + 2, impactedRect);
			float[] shorter = new float[polyline.length - 4];
			System.arraycopy(polyline, 0, shorter, 0, 2 * k);
			System.arraycopy(polyline, 2 * k + 4, shorter, 2 * k, polyline.length - 2 * k - 4);
			// the point after the removed pair joins the segment before it
			shorter[2 * k + (horizontal ? 1 : 0)] = shorter[2 * (k - 1) + (horizontal ? 1 : 0)];
			polyline = shorter;
			k--;
		}
		return polyline;
	}

	/** Splits a segment by inserting two points at its middle, right after its first point. */
	public static float[] createPointPairOnSegment(float[] polyline, int segment) {
		float[] middle = Polyline.getSegmentMiddlePoint(polyline, segment);
		float[] result = new float[polyline.length + 4];
		System.arraycopy(polyline, 0, result, 0, 2 * segment + 2);
		result[2 * segment + 2] = result[2 * segment + 4] = middle[0];
		result[2 * segment + 3] = result[2 * segment + 5] = middle[1];
		System.arraycopy(polyline, 2 * segment + 2, result, 2 * segment + 6, polyline.length - 2 * segment - 2);
		return result;
	}
}
