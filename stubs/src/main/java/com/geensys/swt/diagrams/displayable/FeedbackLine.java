/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * the line drawn from a source point to the mouse while the user drags out a connection.
 */
package com.geensys.swt.diagrams.displayable;

import org.eclipse.swt.graphics.Color;

import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.EditingContext;
import com.geensys.swt.geometry.Transformation;
import com.geensys.swt.graphics.GC;

public class FeedbackLine implements Displayable {
	public Color color;
	public final float[] sourcePoint = new float[2];
	public final float[] targetPoint = new float[2];

	/** Follows the mouse: step 1 shows the line, -1 takes it away. */
	public void manageMoveOfTargetPoint(float[] point, int step, EditingContext context) {
		targetPoint[0] = point[0];
		targetPoint[1] = point[1];
		if (step == 1) context.addFeedbackObject(this);
		if (step == -1) context.removeFeedbackObject(this);
		context.invalidateRectangle(null);
	}

	public void display(GC gc, DisplayingContext context) {
		float[] m = context.getTransformationMatrix();
		if (color != null) gc.setForeground(color);
		gc.setLineWidth(2);
		gc.drawLine(Math.round(Transformation.transformX(m, sourcePoint[0], sourcePoint[1])),
				Math.round(Transformation.transformY(m, sourcePoint[0], sourcePoint[1])),
				Math.round(Transformation.transformX(m, targetPoint[0], targetPoint[1])),
				Math.round(Transformation.transformY(m, targetPoint[0], targetPoint[1])));
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		boundingRectangle[0] = Math.min(sourcePoint[0], targetPoint[0]);
		boundingRectangle[1] = Math.min(sourcePoint[1], targetPoint[1]);
		boundingRectangle[2] = Math.max(sourcePoint[0], targetPoint[0]);
		boundingRectangle[3] = Math.max(sourcePoint[1], targetPoint[1]);
	}
}
