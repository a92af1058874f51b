/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * what an element needs to draw itself. Coordinates are the diagram's; the transformation
 * matrix {m11, m12, m21, m22, dx, dy} maps them to the screen.
 */
package com.geensys.swt.diagrams;

import com.geensys.swt.SwtResources;

public interface DisplayingContext {
	Diagram getDiagram();

	SwtResources getResources();

	float[] getTransformationMatrix();

	float[] getVisibleAreaBounds();
}
