/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: polylines
 * stored as flat arrays {x0, y0, x1, y1, ...}, written from their callers.
 */
package com.geensys.swt.geometry;

public class Polyline {

	public static int numPoints(float[] polyline) {
		return polyline.length / 2;
	}

	public static float[] getPoint(float[] polyline, int index) {
		return Geometry.getPoint(polyline, index);
	}

	public static float[] getSegmentMiddlePoint(float[] polyline, int segment) {
		return new float[] { (polyline[2 * segment] + polyline[2 * segment + 2]) / 2,
				(polyline[2 * segment + 1] + polyline[2 * segment + 3]) / 2 };
	}

	/** True when a segment of the polyline crosses or touches the rectangle. */
	public static boolean intersectsRectangle(float[] polyline, float[] rect) {
		if (rect == null) return false;
		for (int i = 0; i + 3 < polyline.length; i += 2) {
			float[] box = new float[4];
			Geometry.computeBoundingRectangle(new float[] { polyline[i], polyline[i + 1], polyline[i + 2], polyline[i + 3] }, box);
			// Manhattan segments are horizontal or vertical, so their bounding box is the segment.
			if (Geometry.rectangleIntersectsRectangle(box, rect)) return true;
		}
		return false;
	}
}
