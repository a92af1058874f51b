package com.lorbezo.workflow.diagram.elements;

import com.lorbezo.workflow.diagram.utils.MySwtResources;
import com.geensys.swt.SwtResources;
import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.Handle;
import com.geensys.swt.geometry.Transformation;
import com.geensys.swt.graphics.GC;

/**
 * Transient handle shown over a task from which the user drags out a new connector; it is drawn as
 * a 16 by 16 pixel icon.
 */
public class DragConnectorFeedback extends Handle.Stub implements Handle, Displayable {

	/**
	 * Handle type code that tells this handle apart from point handles (101) and segment handles
	 * (200) that a flow's move method checks for.
	 */
	public static final int DRAG_CONNECTOR = 300;

	/**
	 * values applied to the delta graphic primitives to match the desired display.
	 */
	public final float[] deltaTransfo = { 5, 0, 0, 5, 0, 0 };
	/**
	 * affine transformation applied to adjust the UI image size.
	 */
	public final float[] imageSizeTransfo = { 16, 0, 0, 16, 0, 0 };

	protected SwtResources resources;

	/**
	 * Creates a handle to drag a connector from the supplied task.
	 * 
	 * @param taskElement the task the handle attaches itself to.
	 * @param clickedPoint the position of the handle.
	 */
	public DragConnectorFeedback(TaskElement taskElement, float[] clickedPoint) {
		// Resources are taken from the shared instance, so every handle draws the same cached
		// image.
		super();
		resources = SwtResources.getSharedInstance(MySwtResources.class);
		this.element = taskElement;
		this.type = DRAG_CONNECTOR;
		this.index = 0;
		this.x = clickedPoint[0];
		this.y = clickedPoint[1];
		// Width and height are in screen pixels and match the icon size, so the hit area stays the
		// same size at any zoom.
		this.screenWidth = 16;
		this.screenHeight = 16;
		this.screenOffsetX = 15;
		this.screenOffsetY = 15;
		this.toolTipText = "Drag a connector from this task";
	}

	/**
	 * The cast always succeeds because the constructor only ever stores a task as the element.
	 */
	public TaskElement getTaskElement() {
		return (TaskElement)this.element;
	}
	/**
	 * Computes the bounding rectangle of the handle, centered on its position.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
	
		// Width and height are inverse transformed as vectors, not points, so the zoom applies and
		// the translation does not.
		float[] transformation = context.getTransformationMatrix();
		// Convert the screen size of the handle into diagram units.
		float width = Transformation.vectorInverseTransformX(transformation, screenWidth, 0);
		float height = Transformation.vectorInverseTransformY(transformation, 0, screenHeight);
		// The rectangle is centered on the handle position; at zoom 2 a 16 pixel handle spans 8
		// diagram units, from x minus 4 to x plus 4.
		boundingRectangle[0] = this.x - (width / 2f);
		boundingRectangle[1] = this.y - (height / 2f);
		boundingRectangle[2] = boundingRectangle[0] + width;
		boundingRectangle[3] = boundingRectangle[1] + height;
	}

	public void display(GC gc, DisplayingContext context) {
		float screenX = Transformation.transformX(context.getTransformationMatrix(), this.x, this.y);
		float screenY = Transformation.transformY(context.getTransformationMatrix(), this.x, this.y);
		// Subtracting half the size centres the icon on the point; the integer division is exact
		// because the size is 16.
		gc.drawImage(resources.getImage("/icons/add.png"), Math.round(screenX - (screenWidth / 2)), Math.round(screenY - (screenHeight / 2)));
	}
}
