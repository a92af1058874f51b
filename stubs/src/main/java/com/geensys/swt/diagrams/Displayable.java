/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * something drawn on a diagram.
 */
package com.geensys.swt.diagrams;

import com.geensys.swt.graphics.GC;

public interface Displayable {
	void display(GC gc, DisplayingContext context);

	void getBounds(float[] boundingRectangle, DisplayingContext context);
}
