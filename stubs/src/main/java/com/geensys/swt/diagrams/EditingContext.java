/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * what an element needs while the user selects, drags and edits it.
 */
package com.geensys.swt.diagrams;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Control;

public interface EditingContext extends DisplayingContext {
	/** The elements changed by the current drag or action; the diagram saves them at its end. */
	Set<Element> getTouchedElements();

	List<Element> getSelectedElements();

	/** The mouse position in diagram coordinates, a new array each call. */
	float[] getMousePoint();

	Control getControl();

	void invalidate(Element element);

	void invalidateRectangle(float[] rectangle);

	/** Snaps the point to the grid. */
	void applyGrid(float[] point);

	/** Snaps the point to half the grid. */
	void applyHalfGrid(float[] point);

	void showBalloon(String text);

	/** The feedback object of the given class shown during the current drag, or null. */
	Object getFeedbackObject(Class<?> type);

	void addFeedbackObject(Displayable feedback);

	void removeFeedbackObject(Displayable feedback);

	/** The topmost element at the point, or null. */
	Element findElementUnder(float[] point);
}
