/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * a small square grip. Rectangle handles carry the side or corner code as their index; polyline
 * handles are of type 101 (a point, index the point's) or 200 (a segment, index the segment's).
 */
package com.geensys.swt.diagrams.displayable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.Handle;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.geometry.Polyline;
import com.geensys.swt.geometry.Transformation;
import com.geensys.swt.graphics.GC;

public class SimpleHandle extends Handle.Stub implements Displayable {
	public static final int RECTANGLE = 100, POINT = 101, SEGMENT = 200;

	public SimpleHandle(Element element, int type, int index, float[] point) {
		this.element = element;
		this.type = type;
		this.index = index;
		this.x = point[0];
		this.y = point[1];
	}

	/** The eight corner and side handles of a resizable rectangle; none when it is not resizable. */
	public static List<Handle> createRectangleHandles(Element element, float[] rect, boolean movable, boolean resizable) {
		List<Handle> handles = new ArrayList<Handle>();
		if (resizable) {
			for (int position = 0; position < 8; position++) {
				handles.add(new SimpleHandle(element, RECTANGLE, position, Geometry.getRectanglePoint(rect, position)));
			}
		}
		return handles;
	}

	public static void createRectangleHandles(Element element, float[] rect, boolean movable, boolean resizable, List<Displayable> result) {
		for (Handle handle : createRectangleHandles(element, rect, movable, resizable)) result.add((Displayable) handle);
	}

	/** A handle on each point, and on the middle of each segment to split it. */
	public static void createPolylineHandles(Element element, float[] polyline, boolean points, boolean segments, List<Displayable> result) {
		int n = Polyline.numPoints(polyline);
		for (int i = 0; points && i < n; i++) {
			result.add(new SimpleHandle(element, POINT, i, Polyline.getPoint(polyline, i)));
		}
		for (int i = 0; segments && i < n - 1; i++) {
			result.add(new SimpleHandle(element, SEGMENT, i, Polyline.getSegmentMiddlePoint(polyline, i)));
		}
	}

	public void display(GC gc, DisplayingContext context) {
		float[] m = context.getTransformationMatrix();
		int sx = Math.round(Transformation.transformX(m, x, y) - screenWidth / 2);
		int sy = Math.round(Transformation.transformY(m, x, y) - screenHeight / 2);
		gc.setBackground(context.getResources().getSystemColor(type == SEGMENT ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
		gc.fillRectangle(sx, sy, Math.round(screenWidth), Math.round(screenHeight));
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(sx, sy, Math.round(screenWidth), Math.round(screenHeight));
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		boundingRectangle[0] = boundingRectangle[2] = x;
		boundingRectangle[1] = boundingRectangle[3] = y;
	}
}
