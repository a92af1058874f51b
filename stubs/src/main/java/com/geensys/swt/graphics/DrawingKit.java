/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: drawing
 * primitives on float coordinates, handed on to SWT.
 */
package com.geensys.swt.graphics;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;

import com.geensys.swt.geometry.Geometry;

public class DrawingKit {

	public static class TextLine {
		public final String text;
		public final int width;
		public final int height;

		public TextLine(String text, int width, int height) {
			this.text = text;
			this.width = width;
			this.height = height;
		}
	}

	/** Fills the rectangle with the background colour and outlines it with the foreground. */
	public static void drawRectangle(GC gc, float[] rect, boolean rounded) {
		int x = Math.round(rect[0]), y = Math.round(rect[1]);
		int w = Math.round(rect[2] - rect[0]), h = Math.round(rect[3] - rect[1]);
		if (rounded) {
			gc.fillRoundRectangle(x, y, w, h, 8, 8);
			gc.drawRoundRectangle(x, y, w, h, 8, 8);
		} else {
			gc.fillRectangle(x, y, w, h);
			gc.drawRectangle(x, y, w, h);
		}
	}

	public static void displayPolyline(GC gc, float[] polyline) {
		int[] points = new int[polyline.length];
		for (int i = 0; i < polyline.length; i++) points[i] = Math.round(polyline[i]);
		gc.drawPolyline(points);
	}

	/** Draws the polyline with its bends rounded by the given radius. */
	public static void displayRoundedConnection(GC gc, float[] polyline, float radius) {
		Path path = new Path(gc.getDevice());
		path.moveTo(polyline[0], polyline[1]);
		int n = polyline.length / 2;
		for (int i = 1; i < n - 1; i++) {
			float px = polyline[2 * i - 2], py = polyline[2 * i - 1], x = polyline[2 * i], y = polyline[2 * i + 1];
			float nx = polyline[2 * i + 2], ny = polyline[2 * i + 3];
			float r1 = Math.min(radius, (Math.abs(x - px) + Math.abs(y - py)) / 2);
			float r2 = Math.min(radius, (Math.abs(nx - x) + Math.abs(ny - y)) / 2);
			path.lineTo(x - Math.signum(x - px) * r1, y - Math.signum(y - py) * r1);
			path.quadTo(x, y, x + Math.signum(nx - x) * r2, y + Math.signum(ny - y) * r2);
		}
		path.lineTo(polyline[2 * n - 2], polyline[2 * n - 1]);
		gc.drawPath(path);
		path.dispose();
	}

	/** Draws a triangle inside the box {x1, y1, x2, y2}, its tip on the side given by direction. */
	public static void drawTriangle(GC gc, float[] box, int direction, boolean fill) {
		float[] tip = Geometry.getRectanglePoint(box, direction);
		float[] base1 = Geometry.getRectanglePoint(box, (direction + 3) % 8);
		float[] base2 = Geometry.getRectanglePoint(box, (direction + 5) % 8);
		int[] points = { Math.round(tip[0]), Math.round(tip[1]), Math.round(base1[0]), Math.round(base1[1]),
				Math.round(base2[0]), Math.round(base2[1]) };
		if (fill) {
			gc.setBackground(gc.getForeground());
			gc.fillPolygon(points);
		}
		gc.drawPolygon(points);
	}

	/**
	 * Draws the lines one under the other from y, each centred on x when the anchor is 6 (north),
	 * else starting at x.
	 */
	public static void drawParagraph(GC gc, List<TextLine> lines, float x, float y, int anchor, float lineHeight, boolean transparent) {
		float top = y;
		for (TextLine line : lines) {
			float left = anchor == 6 ? x - line.width / 2f : x;
			gc.drawText(line.text, Math.round(left), Math.round(top), transparent);
			top += lineHeight;
		}
	}

	/** Draws the image scaled, with its anchor point (-1 its centre, 5 its top left) at (x, y). */
	public static void drawImageAligned(GC gc, Image image, float x, float y, int anchor, float scaleX, float scaleY) {
		Rectangle b = image.getBounds();
		float w = b.width * scaleX, h = b.height * scaleY;
		float[] corner = anchor == -1 ? new float[] { x - w / 2, y - h / 2 } : new float[] { x, y };
		gc.drawImage(image, 0, 0, b.width, b.height, Math.round(corner[0]), Math.round(corner[1]), Math.round(w), Math.round(h));
	}
}
