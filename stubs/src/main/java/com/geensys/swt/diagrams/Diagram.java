/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * a diagram, the ordered list of its elements (drawn first to last) over a gridded background.
 */
package com.geensys.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import com.geensys.swt.SwtResources;
import com.geensys.swt.actions.Action;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.graphics.GC;

public abstract class Diagram {
	public static final float GRID = 10;
	private final List<Element> elements = new ArrayList<Element>();
	private float[] bounds;

	public abstract void build();

	public abstract Object getModel();

	public List<Element> getElements() {
		return elements;
	}

	public void addElement(Element element) {
		elements.add(element);
		invalidateBounds();
	}

	public void addElement(int index, Element element) {
		elements.add(index, element);
		invalidateBounds();
	}

	public void clearElements() {
		elements.clear();
		invalidateBounds();
	}

	/** The first element of the class whose model is the given object, or null. */
	public Element findElement(Class<? extends Element> type, Object model) {
		for (Element element : elements) {
			if (type.isInstance(element) && element.getModel() == model) return element;
		}
		return null;
	}

	public void invalidateBounds() {
		bounds = null;
	}

	/** The rectangle holding every element, or null for an empty diagram. */
	public float[] getBounds(DisplayingContext context) {
		if (bounds == null && !elements.isEmpty()) {
			float[] all = new float[4], one = new float[4];
			Geometry.setNullRectangle(all);
			for (Element element : elements) {
				element.getBounds(one, context);
				Geometry.addPointToRectangle(all, one[0], one[1]);
				Geometry.addPointToRectangle(all, one[2], one[3]);
			}
			bounds = all;
		}
		return bounds;
	}

	public List<Action> getActions(EditingContext context) {
		return new ArrayList<Action>();
	}

	/** Called at each step of a drag, after the dragged element moved. */
	public void move(int step, EditingContext context) {
	}

	public Class<? extends SwtResources> getSwtResourcesClass() {
		return SwtResources.class;
	}

	public void displayBackground(GC gc, DisplayingContext context) {
		fillBackground(gc, context);
		drawGrid(gc, context);
	}

	public void fillBackground(GC gc, DisplayingContext context) {
		float[] area = context.getVisibleAreaBounds();
		gc.setBackground(context.getResources().paperColor);
		gc.fillRectangle(Math.round(area[0]) - 1, Math.round(area[1]) - 1, Math.round(area[2] - area[0]) + 2,
				Math.round(area[3] - area[1]) + 2);
	}

	/** Dots every five grid steps over the visible area. */
	public void drawGrid(GC gc, DisplayingContext context) {
		float[] area = context.getVisibleAreaBounds();
		float step = GRID * 5;
		gc.setForeground(context.getResources().getSystemColor(org.eclipse.swt.SWT.COLOR_GRAY));
		for (float x = (float) Math.floor(area[0] / step) * step; x <= area[2]; x += step) {
			for (float y = (float) Math.floor(area[1] / step) * step; y <= area[3]; y += step) {
				gc.drawPoint(Math.round(x), Math.round(y));
			}
		}
		gc.setForeground(context.getResources().drawColor);
	}
}
