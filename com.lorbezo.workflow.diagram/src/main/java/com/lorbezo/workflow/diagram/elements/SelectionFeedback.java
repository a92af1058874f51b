package com.lorbezo.workflow.diagram.elements;

import com.lorbezo.workflow.diagram.utils.ConfigSetting30;
import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.geometry.Transformation;
import com.geensys.swt.graphics.GC;

import org.eclipse.swt.graphics.Color;

/**
 * Dashed rectangle drawn around a selected or newly created element.
 */
public class SelectionFeedback implements Displayable{

	private float[] rect;
	public SelectionFeedback(float[] rect) {
		this.rect = rect;
		// The rectangle passed in is expanded in place by 8 on each side, so the caller's array is
		// changed too.
		Geometry.expandRectangle(rect, 2*4, 2*4);	
	}
	@Override
	public void display(GC gc, DisplayingContext context) {
		// normal feedback to be displayed with the created element.
		int lineWidth = gc.getLineWidth();
		// The line width and colour are saved now and put back at the end, and the line made solid
		// again, so later drawing on the same GC is not affected.
		Color foreground = gc.getForeground();

		gc.setForeground(context.getResources().getColor(ConfigSetting30.SWC_SELECT_FKG));
		gc.setLineWidth(2);
		// Dashed outline around the selected rectangle.
		gc.setLineDash(new int[]{4,2,4});
		float[] tr = context.getTransformationMatrix();
		float x = Transformation.transformX(tr, rect[0], rect[1]);
		float y = Transformation.transformY(tr, rect[0], rect[1]);
		// The size is transformed as a vector so that the translation does not shift the width and
		// height.
		float w = Transformation.vectorTransformX(tr, rect[2]-rect[0], rect[3]-rect[1]);
		float h = Transformation.vectorTransformY(tr, rect[2]-rect[0], rect[3]-rect[1]);
		gc.drawRectangle(Math.round(x), Math.round(y),
				Math.round(w), Math.round(h));
		gc.setLineWidth(lineWidth);
		gc.setForeground(foreground);
		gc.setLineDash(null);
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(rect, boundingRectangle);
		// A margin of 4 covers the 2 pixel dashed line at the edge of the rectangle.
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

}
