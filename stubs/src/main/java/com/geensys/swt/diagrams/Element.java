/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * one element of a diagram, with its selection feedback, handles, actions and moves.
 * Hit-testing type 0 selects; types 1 and 2 ask for the editing border zone. Drag steps: 1 begins,
 * 0 goes on, -1 ends.
 */
package com.geensys.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import com.geensys.swt.actions.Action;

public interface Element extends Displayable {
	Object getModel();

	Object getModel2();

	float[] getPoints();

	void setPoints(float[] points);

	float[] getReferencePoint();

	void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> resultList, EditingContext context);

	boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context);

	/** Type 0 asks for the feedback of a selected element, 1 for the one under the mouse. */
	void getSelectionFeedback(int type, List<Displayable> result, EditingContext context);

	List<Handle> getHandles(EditingContext context);

	/** Moves the element (handle null: its reference point goes to point) or one of its handles. */
	void move(Handle handle, float[] point, int step, EditingContext context);

	List<Action> getActions(EditingContext context);

	boolean toolTipRequest(float[] point, EditingContext context);

	public static abstract class Stub implements Element {
		public Object getModel() {
			return null;
		}

		public Object getModel2() {
			return null;
		}

		public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> resultList, EditingContext context) {
			if (type == 0) hitTesting(detectionPoint, detectionRectangle, resultList, context);
		}

		/** Selection hit-testing; by default nothing is hit. */
		public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> resultList, EditingContext context) {
		}

		public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
			List<Element> result = new ArrayList<Element>();
			hitTesting(detectionPoint, detectionRectangle, 0, result, context);
			return !result.isEmpty();
		}

		public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {
		}

		public List<Handle> getHandles(EditingContext context) {
			return new ArrayList<Handle>();
		}

		public void move(Handle handle, float[] point, int step, EditingContext context) {
		}

		public List<Action> getActions(EditingContext context) {
			return new ArrayList<Action>();
		}

		public boolean toolTipRequest(float[] point, EditingContext context) {
			return false;
		}
	}
}
