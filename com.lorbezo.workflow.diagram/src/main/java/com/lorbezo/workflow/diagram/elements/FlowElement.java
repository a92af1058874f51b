package com.lorbezo.workflow.diagram.elements;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.utils.ConfigSetting30;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.EditingContext;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.Handle;
import com.geensys.swt.diagrams.displayable.SimpleHandle;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.geometry.Manhattan;
import com.geensys.swt.geometry.Polyline;
import com.geensys.swt.graphics.DrawingKit;
import com.geensys.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;

import workflow.Flow;
import workflow.FlowDirectionEnum;

/**
 * Connection between two tasks, drawn as an orthogonal polyline stored as a flat array of x, y
 * pairs.
 */
public class FlowElement extends WorkFlowElement {
	protected static float ARROW_WIDTH = 10;
	protected static float ARROW_HEIGHT = 4;

	protected float[] polyline;
	// Shared buffer for the area to repaint after a move.
	private static float[] impactedRect = new float[4];

	/**
	 * Default length for the initial routing segments near an end.
	 */
	public static final float initialSegmentLength = 15;

	/**
	 * The task at the first extremity of the connection.
	 */
	protected TaskElement sourceBox;
	/**
	 * The task at the second extremity of the connection.
	 */
	protected TaskElement targetBox;
	/**
	 * True in case this graphic object is considered as currently displayed.
	 * <p>The default value is true.</p>
	 */
	protected boolean visible = true;
	/**
	 * True in case this connection is moving e.g. because one of its extremities is moving.
	 * <p>The default value is false.</p>
	 */
	protected boolean moving = false;
	/**
	 * The image representing the type of connection, like an arrow.
	 */
	protected Image image = null;
	/**
	 * Creates a line connecting two graphical objects.
	 */
	public FlowElement() {
		super();
	}

	private Flow model;

	public FlowElement(Flow connection) {
		super();
		this.model = connection;
	}

	@Override
	public EObject getModel() {
		return model;
	}

	public Flow getFlow() {
		return model;
	}
	public TaskElement getSourceBox() {
		return sourceBox;
	}
	public void setSourceBox(TaskElement source ) {
		this.sourceBox = source;
	}
	public TaskElement getTargetBox() {
		return targetBox;
	}
	public void setTargetBox(TaskElement target) {
		this.targetBox = target;
	}
	/**
	 * Returns the points defining the polyline of the component.
	 * @return the polyline of this connection.
	 */
	public float[] getPoints() {
		return this.polyline;
	}
	public void setPoints(float[] point) {
		this.polyline = point;
	}
	/**
	 * Returns the reference point relative to this connection.
	 * <p><b>Note:</b> the reference point is the central point for an odd number of points,
	 * and the middle point of the central segment for an even number of points.</p>
	 * @return an absolute point identifying this connection, i.e. a point included in at least one segment.
	 */
	public float[] getReferencePoint() {
		// Odd count example: 5 points give point index 2; even count: 4 points give the middle of
		// segment 1.
		int n = Polyline.numPoints(this.polyline);
		if (n % 2 == 0)
			return Polyline.getSegmentMiddlePoint(this.polyline, n / 2 - 1);
		else
			return Polyline.getPoint(this.polyline, (n - 1) / 2);
	}
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.computeBoundingRectangle(this.polyline, boundingRectangle);
		// Expanded by 4 so the line width and the rounded corners fall inside the repaint area.
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	public void display(GC gc, DisplayingContext context) {
		gc.setLineWidth(2);
		gc.setForeground(context.getResources().getColor(ConfigSetting30.SWC_TASK_BORDER_COLOR));
		DrawingKit.displayRoundedConnection(gc, this.polyline, 6);
		
		int length = this.polyline.length;
		float[] arrowPoint = null;
		// A null direction is drawn like source to target, so a flow without a direction still
		// shows its target arrow.
		if(getFlow().getDirection() == null || getFlow().getDirection() == FlowDirectionEnum.SOURCE_TO_TARGET || getFlow().getDirection() == FlowDirectionEnum.BIDIRECTIONAL) {
			arrowPoint = new float[] { polyline[length - 2], polyline[length - 1] };
			// The side of the task the end point lies on decides which way the arrow points.
			int position = Geometry.positionOfPointRelativeToRectangle(arrowPoint, getTargetBox().getAdjustedRect());
			drawArrow(gc,arrowPoint, position);
		}
		
		if(getFlow().getDirection() == FlowDirectionEnum.TARGET_TO_SOURCE || getFlow().getDirection() == FlowDirectionEnum.BIDIRECTIONAL) {
			arrowPoint = new float[] { polyline[0], polyline[1] };
			int position = Geometry.positionOfPointRelativeToRectangle(arrowPoint, getSourceBox().getAdjustedRect());
			drawArrow(gc, arrowPoint, position);
		}
	}

	public void drawArrow(GC gc, float[] arrowPoint, int position) {
		// Position codes 0, 2, 4 and 6 each mark one side of the rectangle; any other code draws
		// no arrow.
		int arrowDirection = Geometry.oppositeDirection(position);
		
		if(position == 4) {
			// Each box is ARROW_WIDTH long along the segment and ARROW_HEIGHT wide across it, with
			// one edge on the end point.
			float[] arrowPoints = {arrowPoint[0]-ARROW_WIDTH, arrowPoint[1]-(ARROW_HEIGHT/2),
					arrowPoint[0], arrowPoint[1]+(ARROW_HEIGHT/2)};
			DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, true);
		}
		if(position == 0) {
			float[] arrowPoints = {arrowPoint[0], arrowPoint[1]-(ARROW_HEIGHT/2),
					arrowPoint[0]+ARROW_WIDTH, arrowPoint[1]+(ARROW_HEIGHT/2)};
			DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, true);
		}
		if(position == 6) {
			float[] arrowPoints = {arrowPoint[0]-(ARROW_HEIGHT/2), arrowPoint[1]-ARROW_WIDTH,
					arrowPoint[0]+(ARROW_HEIGHT/2), arrowPoint[1]};
			DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, true);
		}
		if(position == 2) {
			float[] arrowPoints = {arrowPoint[0]-(ARROW_HEIGHT/2), arrowPoint[1],
					arrowPoint[0]+(ARROW_HEIGHT/2), arrowPoint[1]+ARROW_WIDTH};
			DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, true);
		}
	}
	
	public void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, List<Element> resultList, EditingContext context) {
		if (Polyline.intersectsRectangle(this.polyline, selectionAreaRectangle))
			resultList.add(this);
	}
	/**
	 * Puts in the supplied list the handles to edit the points of this connection.
	 * <p>Nothing is added when the diagram is not editable.</p>
	 */
	@Override
	public void getSelectionFeedback(int decorations, List<Displayable> result, EditingContext context) {
		// Handles are only offered on editable diagrams, and only when no extra decorations are
		// requested.
		if(!((WorkflowDiagram)context.getDiagram()).isEditable()) 
			return;
		if (decorations == 0)
			SimpleHandle.createPolylineHandles(this, this.polyline, true, true, result);
	}
	/**
	 * Moves the whole connection or one of its points.
	 * <p>Without handle the connection is translated. With a point handle the point is moved,
	 * and extremities stay on their task rectangle. With a segment handle a new point pair is created.</p>
	 * @param handle the moved handle, or null to move the whole connection.
	 * @param point the desired new position array of coordinates in diagram coordinate system.
	 * @param step the requested step; -1 ends the move.
	 * @param context the interaction engine requesting this move.
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		if(!((WorkflowDiagram)context.getDiagram()).isEditable()) 
			return;
		if (handle == null) {
			// Snapping comes first so the translated reference point lands on the half grid.
			context.applyHalfGrid(point);
			float[] refPoint = getReferencePoint();
			// Invalidated before and after the translation so that both the old area and the new
			// area get repainted.
			context.invalidate(this);
			Geometry.translatePointsBy(this.polyline, point[0] - refPoint[0], point[1] - refPoint[1]);
			context.invalidate(this);
		} else {
			// A point handle moves a single point; a segment handle splits a segment.
			if (handle.getType() == SimpleHandle.POINT) {
				context.applyHalfGrid(point);
				// Moving a point keeps an orthogonal routing, done by the Manhattan class.
				Geometry.setNullRectangle(impactedRect);
				// The first point is projected onto the source rectangle so the end stays attached
				// to its task.
				if (handle.getIndex() == 0) {
					int oldPosition = Geometry.positionOfPointRelativeToRectangle(
							Polyline.getPoint(this.polyline, 0), sourceBox.getRectangle());
					Geometry.projectPointOnRectangle(point, getSourceBox().getRectangle());
					int newPosition = Geometry.positionOfPointRelativeToRectangle(point, sourceBox.getRectangle());
					// While the end stays on the same side, only that point moves; moving to
					// another side needs a full reroute so that the segments stay orthogonal.
					if (oldPosition == newPosition) {
						Manhattan.movePointTo(this.polyline, point, handle.getIndex(), impactedRect);
					} else {
						// The whole route changes, so the old and the new one are repainted.
						context.invalidate(this);
						this.polyline = Manhattan.routeFor2Rects(point, sourceBox.getRectangle(), initialSegmentLength,
								Polyline.getPoint(this.polyline, Polyline.numPoints(this.polyline) - 1),
								targetBox.getRectangle(), initialSegmentLength);
						context.invalidate(this);
					}
				} else if (handle.getIndex() == this.polyline.length / 2 - 1) {
					int oldPosition = Geometry.positionOfPointRelativeToRectangle(
							Polyline.getPoint(this.polyline, Polyline.numPoints(this.polyline) - 1), targetBox.getRectangle());
					Geometry.projectPointOnRectangle(point, getTargetBox().getRectangle());
					int newPosition = Geometry.positionOfPointRelativeToRectangle(point, targetBox.getRectangle());
					if (oldPosition == newPosition) {
						Manhattan.movePointTo(this.polyline, point, handle.getIndex(), impactedRect);
					} else {
						context.invalidate(this);
						this.polyline = Manhattan.routeFor2Rects(Polyline.getPoint(polyline, 0),
								sourceBox.getRectangle(), initialSegmentLength, point, targetBox.getRectangle(),
								initialSegmentLength);
						context.invalidate(this);
					}
				} else {
					Manhattan.movePointTo(this.polyline, point, handle.getIndex(), impactedRect);
				}
				// This is done to remove an intermediary segment whose length decreases
				// to a value smaller than a constant.
				if(step == -1) {
					this.polyline = Manhattan.discardSmallSegments(this.polyline, 1, impactedRect);
				}
				// Grown by 1 so the edges of the line also get repainted.
				Geometry.expandRectangle(impactedRect, 1, 1);
				context.invalidateRectangle(impactedRect);
			}
			if (handle.getType() == SimpleHandle.SEGMENT) {
				// A pair of points is inserted, so the handle index shifts to the new movable
				// point, and from then on the handle acts as a point handle for the rest of
				// the drag.
				this.polyline = Manhattan.createPointPairOnSegment(this.polyline, handle.getIndex());
				if(handle.getIndex() == 0)
					handle.setIndex(handle.getIndex() + 2);
				else
					handle.setIndex(handle.getIndex() + 1);
				handle.setType(SimpleHandle.POINT);
			}
		}
	}
	/**
	 * Returns an orthogonal path connecting the source and target tasks of this connection.
	 * @return an array of coordinates representing the polyline of this connection.
	 */
	public float[] computeInitialRouting(WorkflowDiagram diagram) {
		// Rectangles are read as x1, y1, x2, y2.
		float[] rectSource = sourceBox.getRectangle();
		float[] rectTarget = targetBox.getRectangle();
		float[] point1 = null;
		float[] point2 = null;
		// Tasks whose tops differ by at most the source height count as side by side and are
		// joined through their left and right sides; otherwise they are joined through their top
		// and bottom sides.
		if(Math.abs(rectSource[1]- rectTarget[1]) <= rectSource[3]-rectSource[1]) {
			if(rectSource[0] < rectTarget[0]) {
				point1 = new float[] {rectSource[2], (rectSource[1]+rectSource[3])/2};
				point2 = new float[] {rectTarget[0], (rectTarget[1]+rectTarget[3])/2};
			}
			else {
				point1 = new float[] {rectSource[0], (rectSource[1]+rectSource[3])/2};
				point2 = new float[] {rectTarget[2], (rectTarget[1]+rectTarget[3])/2};
			}
		}
		else {
			// A source below the target leaves from its top and reaches the target's bottom.
			if(rectSource[1] > rectTarget[1]) {
				point1= new float[] {(rectSource[0]+rectSource[2])/2, rectSource[1]};
				point2= new float[] {(rectTarget[0]+rectTarget[2])/2, rectTarget[3]};
			}
			else {
				point1= new float[] {(rectSource[0]+rectSource[2])/2, rectSource[3]};
				point2= new float[] {(rectTarget[0]+rectTarget[2])/2, rectTarget[1]};
			}
		}
		return Manhattan.routeFor2Rects(point1, rectSource, initialSegmentLength, point2, rectTarget, initialSegmentLength);
	}
	
	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		if(!((WorkflowDiagram)context.getDiagram()).isEditable()) 
			return actions;
		
		Action.Stub action = new Action.Stub("Change Flow Direction(s)") {
			
			@Override
			public int getVisibility() {
				
				return 1;
			}
			
			@Override
			public void run() {
				// Each run moves the direction one step: null or source to target becomes
				// bidirectional, then target to source, then source to target again.
				if(getFlow().getDirection() != null) {
					if(getFlow().getDirection() != FlowDirectionEnum.SOURCE_TO_TARGET) {
						if (getFlow().getDirection() ==  FlowDirectionEnum.BIDIRECTIONAL) {
							getFlow().setDirection(FlowDirectionEnum.TARGET_TO_SOURCE);
						}
						else if(getFlow().getDirection() ==  FlowDirectionEnum.TARGET_TO_SOURCE) {
							getFlow().setDirection(FlowDirectionEnum.SOURCE_TO_TARGET);
						}
					}
					else {
						getFlow().setDirection(FlowDirectionEnum.BIDIRECTIONAL);
					}
				}
				else {
					getFlow().setDirection(FlowDirectionEnum.BIDIRECTIONAL);
				}
				// Adding the element to the touched list marks it so that the change gets handled.
				context.getTouchedElements().add(FlowElement.this);
			}
		};
		action.setStyle(3);
		actions.add(action);
		
		action = new Action.Stub("Delete") {
			
			@Override
			public int getVisibility() {
				
				return 1;
			}
			
			@Override
			public void run() {
				// Only the model is changed here; the diagram element is registered as touched.
				getFlow().getWorkflow().getFlows().remove(getFlow());
				context.getTouchedElements().add(FlowElement.this);
			}
		};
		action.setStyle(3);
		actions.add(action);
		return actions;
	}
	
	@Override
	public void save() {
		// Clearing first stops stale coordinates from staying behind when the polyline has fewer
		// points than before.
		getFlow().getPosition().clear();
		for(int i=0; i <polyline.length; i++) {
			getFlow().getPosition().add(i, polyline[i]);
		}
		// Marks the resource as changed so the editor knows there is something to save.
		getFlow().eResource().setModified(true);
	}
}
