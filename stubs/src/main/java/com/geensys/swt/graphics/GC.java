/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: the
 * graphics context the diagram elements draw with, handing each call on to an SWT GC.
 */
package com.geensys.swt.graphics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

public class GC {
	/** Stands for "no clipping"; SWT's own clipping does not survive its transforms. */
	private static final Rectangle NO_CLIPPING = new Rectangle(-100000, -100000, 200000, 200000);
	private final org.eclipse.swt.graphics.GC gc;
	private Rectangle clipping;
	private Transform transform;

	public GC(Drawable drawable) {
		gc = new org.eclipse.swt.graphics.GC(drawable);
	}

	public void dispose() { gc.dispose(); }
	public Device getDevice() { return gc.getDevice(); }
	public void setTransform(Transform transform) {
		this.transform = transform;
		gc.setTransform(transform);
	}
	public void setAntialias(int antialias) { gc.setAntialias(antialias); }
	public void setAlpha(int alpha) { gc.setAlpha(alpha); }
	public Color getForeground() { return gc.getForeground(); }
	public void setForeground(Color color) { gc.setForeground(color); }
	public Color getBackground() { return gc.getBackground(); }
	public void setBackground(Color color) { gc.setBackground(color); }
	public Font getFont() { return gc.getFont(); }
	public void setFont(Font font) { gc.setFont(font); }
	public int getLineWidth() { return gc.getLineWidth(); }
	public void setLineWidth(int width) { gc.setLineWidth(width); }
	public void setLineStyle(int style) { gc.setLineStyle(style); }
	public void setLineDash(int[] dashes) { gc.setLineDash(dashes); }
	public Rectangle getClipping() { return clipping == null ? NO_CLIPPING : clipping; }

	/**
	 * Clips to the rectangle, given in the coordinates of the current transform; SWT gets it in
	 * device coordinates, with no transform set while it changes the clipping.
	 */
	public void setClipping(Rectangle rectangle) {
		clipping = rectangle == NO_CLIPPING ? null : rectangle;
		Rectangle device = null;
		if (clipping != null) {
			float[] corners = { clipping.x, clipping.y, clipping.x + clipping.width, clipping.y + clipping.height };
			if (transform != null) transform.transform(corners);
			device = new Rectangle(Math.round(corners[0]), Math.round(corners[1]), Math.round(corners[2] - corners[0]), Math.round(corners[3] - corners[1]));
		}
		gc.setTransform(null);
		gc.setClipping(device);
		gc.setTransform(transform);
	}

	public Point textExtent(String text) { return gc.textExtent(text); }
	public void drawText(String text, int x, int y, boolean transparent) { gc.drawText(text, x, y, transparent); }
	public void drawLine(int x1, int y1, int x2, int y2) { gc.drawLine(x1, y1, x2, y2); }
	public void drawPoint(int x, int y) { gc.drawPoint(x, y); }
	public void drawPolyline(int[] points) { gc.drawPolyline(points); }
	public void drawPolygon(int[] points) { gc.drawPolygon(points); }
	public void fillPolygon(int[] points) { gc.fillPolygon(points); }
	public void drawPath(Path path) { gc.drawPath(path); }
	public void drawRectangle(int x, int y, int width, int height) { gc.drawRectangle(x, y, width, height); }
	public void fillRectangle(int x, int y, int width, int height) { gc.fillRectangle(x, y, width, height); }
	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) { gc.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight); }
	public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) { gc.fillRoundRectangle(x, y, width, height, arcWidth, arcHeight); }
	public void fillOval(int x, int y, int width, int height) { gc.fillOval(x, y, width, height); }
	public void drawImage(Image image, int x, int y) { gc.drawImage(image, x, y); }

	public void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height) {
		gc.drawImage(image, srcX, srcY, srcWidth, srcHeight, x, y, width, height);
	}
}
