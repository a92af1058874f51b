/*
 * Shows one workflow task on an editable diagram as a rectangle held in `rectangle` as [x1, y1,
 * x2, y2]. The upper half holds the wrapped task name and the lower half is split by lines at each
 * later tool's left edge. Moving or resizing the rectangle drags the task's tool elements along
 * and moves the nearby ends of linked flow polylines. Dragging a connector from the border to
 * another task creates a new Flow in the model and its FlowElement. `startPoint` is set at the
 * first drag step and read at the final one. The rectangle must be set through setRectangle or
 * setPoints before use, and only save writes it back to the Task.
 */
package com.lorbezo.workflow.diagram.elements;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.lorbezo.workflow.diagram.utils.ConfigSetting30;
import com.geensys.eclipse.dialogs.CustomDialog;
import com.geensys.eclipse.dialogs.IField;
import com.geensys.eclipse.dialogs.TextField;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.EditingContext;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.Handle;
import com.geensys.swt.diagrams.displayable.FeedbackLine;
import com.geensys.swt.diagrams.displayable.SimpleHandle;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.geometry.Manhattan;
import com.geensys.swt.geometry.Polyline;
import com.geensys.swt.graphics.DrawingKit;
import com.geensys.swt.graphics.GC;
import com.geensys.swt.graphics.TextFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import workflow.Flow;
import workflow.Task;
import workflow.Tool;
import workflow.Workflow;
import workflow.WorkflowFactory;

/**
 * Workflow task.
 * 
 **/

public class TaskElement extends WorkFlowElement {

    /**
     * Tolerance in pixels by which the rectangle is grown (or shrunk) for hit testing; static and
     * not final, so it is shared by every task element.
     */
    private static int DELTA_HIT = 2; // maximum offset from data to be hit for
                                      // entity selection
    private float[]    rectangle;                // bounding rectangle
    private boolean    highlight      = false;
    /**
     * Created on the first addParent call, so getParent returns null until a parent has been
     * added; being a list, the same parent can appear twice.
     */
    private List<TaskElement> parents = null; 
    /**
     * Created on the first addChildren call and null before it; being a set, adding the same child
     * again has no effect.
     */
    private Set<TaskElement> childrens = null;
    
    
    /**
     * Returns the live list, not a copy, or null when no parent was ever added.
     */
    public List<TaskElement> getParent () {
        return parents;
    }

    /**
     * Lazily creates the list, then appends without checking for duplicates.
     */
    public void addParent (final TaskElement parent) {
        if (parents == null) {
            parents = new ArrayList<TaskElement>();
        }

        parents.add(parent);
    }

    /**
     * Returns the live set, or null when no child was ever added.
     */
    public Set<TaskElement> getChildrens () {
        return childrens;
    }

    /**
     * Lazily creates the set; duplicates collapse by the elements' equality.
     */
    public void addChildren (final TaskElement aSubTaskElement) {
        if (childrens == null) {
            childrens = new HashSet<TaskElement>();
        }

        childrens.add(aSubTaskElement);
    }



    /**
     * Task drawn by this element; its name, tools, flows and workflow are read throughout, and
     * save writes geometry back into it.
     */
    private Task model;
    /**
     * Border point where a connector drag began, projected onto this rectangle at step 1 of
     * dragTransition and used as the route start at step -1.
     */
    private float[] startPoint;

    /**
     * Creates a new task element.
     * 
     * @param model
     *            for the new task element
     */
    public TaskElement(Task model) {
        // Leaves `rectangle` null; display, hit testing and moving all read it, so setRectangle or
        // setPoints must be called first.
        this.model = model;
    }

    public Task getModel () {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    public float[] getPoints() {
        // Returns the rectangle array itself, so callers that change it move the element.
        return getRectangle();
    }

    /**
     * {@inheritDoc}
     */
    public void getBounds(float[] boundingRectangle, DisplayingContext context) {
        // Copies into the caller's array, then grows it by 4 on every side, which keeps the offset
        // border lines drawn by display (2 px outside, 2 px wide) within the bounds.
        Geometry.copyPoints(getRectangle(), boundingRectangle);
        Geometry.expandRectangle(boundingRectangle, 4, 4);
    }

    /**
     * {@inheritDoc}
     */
    public void display(GC gc, DisplayingContext context) {
        // save old state, to be restored at the end
        Font oldFont = gc.getFont();
        // Foreground, background and line width are saved so that the end of the method can
        // restore them for the next element drawn with the same GC.
        Color oldColor = gc.getForeground();
        Color oldBackground = gc.getBackground();
        int oldLineWidth = gc.getLineWidth();

        // retrieve set of points & attributes
        int lineWidth = 2;
        float[] rect = getRectangle();

        gc.setLineWidth(lineWidth);

        // display background
        boolean isWorkingTask = ((WorkflowDiagram) context.getDiagram()).getWorkflowManager().isWorkingTask(
            model);

        // A working task is filled with the configured colour; otherwise the rectangle uses
        // whatever background the GC already has.
        if (isWorkingTask) {
            gc.setBackground(context.getResources().getColor(ConfigSetting30.SWC_WORKING_TASK));
        }
        DrawingKit.drawRectangle(gc, rect, false);

        gc.setBackground(oldBackground);
        gc.setLineWidth(1);

        // Vertical midpoint splitting name and tools; for [10, 20, 130, 60] it is (20 + 60) / 2 =
        // 40.
        float ySep = (getRectangle()[1] + getRectangle()[3]) / 2;

        DrawingKit.displayPolyline(gc, new float[] {
            getRectangle()[0],
            ySep,
            getRectangle()[2],
            ySep});
        gc.setLineWidth(1);

        // Tool 0 needs no separator, so lines start from tool 1: each runs at that tool element's
        // left edge minus 1, from the midline to the bottom. Three tools give two lines.
        if (getModel().getTools().size() > 1) {
            for (int i = 1; i < getModel().getTools().size(); i++) {
                ToolElement toolElt = (ToolElement) context.getDiagram().findElement(
                    ToolElement.class,
                    getModel().getTools().get(i));
                float xSep = toolElt.getRectangle()[0] - 1;

                DrawingKit.displayPolyline(gc, new float[] {xSep, ySep, xSep, getRectangle()[3]});
            }
        }

        // draw | display 3D like (border of task)
        gc.setForeground(context.getResources().getColor(
            ConfigSetting30.SWC_TASK_BORDER_COLOR));
        gc.setLineWidth(2);

        // Top border line, 2 px above the rectangle and shifted 2 px right, paired with the right
        // border line below to give an offset 3D edge.
        float yPE1 = getRectangle()[1] - 2;
        DrawingKit.displayPolyline(gc, new float[] {
            getRectangle()[0] + 2,
            yPE1,
            getRectangle()[2] + 2,
            yPE1});

        // Right border line, 2 px right of the rectangle, from 1 px above its top to 2 px above
        // its bottom.
        float xPE1 = getRectangle()[2] + 2;
        DrawingKit.displayPolyline(gc, new float[] {
            xPE1,
            getRectangle()[1] - 1,
            xPE1,
            getRectangle()[3] - 2});

        // end 3D like

        gc.setForeground(context.getResources().getColor(
            ConfigSetting30.SWC_TASK_FRG_COLOR));

        // Clipping is saved and narrowed to the rectangle so that a long name cannot paint outside
        // the task; the float edges are rounded, so [10.4, 20, 130.6, 60] clips to x 10, y 20,
        // width 120, height 40.
        Rectangle clipping = gc.getClipping();
        Rectangle rect2 = new Rectangle(
            Math.round(rectangle[0]),
            Math.round(rectangle[1]),
            Math.round(rectangle[2] - rectangle[0]),
            Math.round(rectangle[3] - rectangle[1]));

        gc.setClipping(rect2);

        // Wrap width leaves 20 px of margin and never goes negative: a width of 120 gives 100, and
        // a width of 15 gives 0.
        float width = Math.max(rectangle[2] - rectangle[0] - 20, 0.0f);
        gc.setFont(context.getResources().getFont(ConfigSetting30.SWC_FONTDATA_TASK));

        List<DrawingKit.TextLine> paragraph = new TextFormatter(gc).formatText(
            model.getName(),
            (int) width);
        // The paragraph is centred on the rectangle's horizontal middle, starts 5 px below the top
        // and steps lines by font height plus 3.
        DrawingKit.drawParagraph(
            gc,
            paragraph,
            (rectangle[0] + rectangle[2]) / 2,
            rectangle[1] + 5,
            6,
            gc.getFont().getFontData()[0].height + 3,
            true);

        // restore clipping
        gc.setClipping(clipping);

        // restore old state
        gc.setLineWidth(oldLineWidth);
        // Restores the state saved at the start; the background was already reset after the fill.
        gc.setFont(oldFont);
        gc.setForeground(oldColor);
        gc.setBackground(oldBackground);
    }

    /**
     * {@inheritDoc}
     */
    public void hitTesting(float[] detectionPoint,
                           float[] detectionRectangle,
                           int type,
                           List<Element> resultList,
                           EditingContext context) {
        // Type 0 is plain selection. A given point takes precedence and hits anywhere inside the
        // rectangle grown by DELTA_HIT. Only when there is no point is the rectangle tested for
        // intersection with the detection rectangle.
        switch (type) {
        case 0: {
            if (detectionPoint != null) {
                float[] rect = getRectangle().clone();

                Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);

                if (Geometry.rectangleContainsPoint(rect, detectionPoint)) {
                    resultList.add(this);
                }

                // no more
            } else {
                if (detectionRectangle != null) {
                    if (Geometry.rectangleIntersectsRectangle(
                        getRectangle(),
                        detectionRectangle)) {
                        resultList.add(this);
                    }
                }
            }

            break;
        }
        // Any other type adds nothing unless the diagram is editable.
        default: {
            // editing context, include a border zone as required by the editing
            // facilities
            // return only if this element is modifiable
            WorkflowDiagram dgrm = (WorkflowDiagram) context.getDiagram();
            if (!dgrm.isEditable()) {
                return;
            }

            // return if only the border zone matches
            if ((type == 2) ||
                (type == 1)) {
                // For types 1 and 2, only a point in the 4 px band around the border hits. For
                // [10, 20, 130, 60], the outer box is [8, 18, 132, 62] and the inner one is [12,
                // 22, 128, 58]; (11, 40) hits, and (50, 40) does not. Other types never add this
                // element.
                if (detectionPoint != null) {
                    float[] rect1 = getRectangle().clone();

                    Geometry.expandRectangle(rect1, DELTA_HIT, DELTA_HIT);

                    float[] rect2 = getRectangle().clone();

                    Geometry.expandRectangle(rect2, -DELTA_HIT, -DELTA_HIT);

                    if (Geometry.rectangleContainsPoint(rect1, detectionPoint) &&
                        !Geometry.rectangleContainsPoint(rect2, detectionPoint)) {
                        resultList.add(this);
                    }
                }
            }

            break;
        }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
        // Same test as type 0 above but answered as a boolean; with neither a point nor a
        // rectangle it returns false.
        if (detectionPoint != null) {
            float[] rect = getRectangle().clone();

            Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);

            return Geometry.rectangleContainsPoint(rect, detectionPoint);
        }

        if (detectionRectangle != null) {
            return Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {
        // Selection feedback is given while the diagram is not editable; the connector drag
        // feedback (type 1) only in edit mode, the one mode where move() accepts its drag.
        if (((WorkflowDiagram) context.getDiagram()).isEditable() == (type == 1)) {
            // Type 0 outlines a copy of the rectangle, so later moves do not change the feedback
            // shape.
            if (type == 0) {
                result.add(new SelectionFeedback(Geometry.copyPoints(getRectangle())));
                return;
            }

            // The mouse point is projected onto the border. On a selected element, any handle
            // within squared distance 5 (about 2.2 px) suppresses the connector feedback, so near
            // a handle no drag feedback is offered. Other types fall through to the superclass.
            if (type == 1) {
                // simply add the drag feedback
                float[] point = context.getMousePoint();

                Geometry.projectPointOnRectangle(point, getRectangle());

                boolean doAdd = true;

                if (context.getSelectedElements().contains(this)) {
                    Iterator iterator = getHandles(context).iterator();

                    while (iterator.hasNext()) {
                        Handle handle = (Handle) iterator.next();
                        float[] point2 = handle.getPoint(context);

                        if (Geometry.distanceSquared(point, point2) < 5) {
                            doAdd = false;
                            break;
                        }
                    }
                }

                if (doAdd) {
                    result.add(new DragConnectorFeedback(this, point));
                }
            } else {
                super.getSelectionFeedback(type, result, context);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<Handle> getHandles(EditingContext context) {
        // Handles surround the adjusted rectangle rather than the raw one; only the last flag
        // passed differs, and it follows isEditable.
        List<Handle> handles = null;
        float[] rect = getAdjustedRect();

        if (((WorkflowDiagram) context.getDiagram()).isEditable()) {
            handles = SimpleHandle.createRectangleHandles(this, rect, true, true);
        } else {
            handles = SimpleHandle.createRectangleHandles(this, rect, true, false);
        }

        return handles;
    }

    /**
     * Works on a clone, so the element is not changed. The box grows 2 px on each side, then 2 px
     * more at the top and right, where display draws its offset border. [10, 20, 130, 60] becomes
     * [8, 18, 132, 62], then [8, 16, 134, 62].
     */
    public float[] getAdjustedRect() {
        float[] rect = getRectangle().clone();

        Geometry.expandRectangle(rect, 2, 2);
        rect[1] -= 2;
        rect[2] += 2;

        return rect;
    }

    /**
     * {@inheritDoc}
     */
    public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
        // Nothing moves in a read-only diagram; applyGrid then snaps newPoint in place before
        // either branch uses it.
        if (!((WorkflowDiagram) context.getDiagram()).isEditable()) {
            return;
        }

        // adjust the new point
        context.applyGrid(newPoint);

        // A DragConnectorFeedback handle means a connector is being dragged out, which
        // dragTransition handles instead of a move or resize.
        boolean isNotTransitionDrag = !(handle instanceof DragConnectorFeedback);

        if (isNotTransitionDrag) {
            // The pre-move copy lets moveFlows compute how far each corner went and classify flow
            // ends against the old position.
            float[] oldRectangle = Geometry.copyPoints(getRectangle());

            // invalid the entity area before moving it
            context.invalidate(this);

            // apply move
            if (handle == null) {
                // With no handle, the whole box moves so that its top-left lands on newPoint, and
                // the tools follow by the same delta. For [10, 20, 130, 60] and point (40, 30), dx
                // is 30 and dy is 10, giving [40, 30, 160, 70].
                float dx = newPoint[0] - getRectangle()[0];
                float dy = newPoint[1] - getRectangle()[1];

                Geometry.translatePointsBy(getRectangle(), dx, dy);
                moveTools(dx,dy, context);
            } else {
                // moving according to the handle
                float[] minimum = getMinimumSize(context);

                // A handle resizes by moving the corner or side given by its index, bounded by
                // getMinimumSize; the tools are not moved in this branch.
                Geometry.moveRectanglePointTo(
                    getRectangle(),
                    newPoint[0],
                    newPoint[1],
                    handle.getIndex(),
                    minimum[0],
                    minimum[1]);
            }

            // invalid the entity area after moving it
            context.invalidate(this);

            // transitions
            moveFlows(step, oldRectangle, context);
        } else {
            dragTransition(step, context);
        }
    }

    /**
     * Each tool element of the task is shifted by the same delta, invalidated before and after to
     * repaint both areas, and recorded as touched.
     */
    private void moveTools (float dx, float dy, EditingContext context) {
        EList<Tool> tools = getModel().getTools();
        
        for (Tool tool : tools) {
            ToolElement toolElement = (ToolElement) context.getDiagram().findElement(ToolElement.class, tool);
            
            context.invalidate(toolElement);
            Geometry.translatePointsBy(toolElement.getRectangle(), dx, dy);
            context.invalidate(toolElement);
            
            context.getTouchedElements().add(toolElement);
        }
    }
    
    /**
     * Incoming flows have their last two points adjusted and outgoing flows their first two. An
     * end classified as position 6 or 4 against the old rectangle follows the top-left corner's
     * shift; any other follows the bottom-right corner's. In a plain move both shifts are equal.
     */
    public void moveFlows (int step, float[] oldRectangle, EditingContext context) {
        // finally update the transitions
        // list all the transitions linked to this element
        List<FlowElement> incomingTransitionElts = getIncomingFlowElts(context);
        List<FlowElement> outgoingTransitionElts = getOutgoingFlowElts(context);
        
        for (FlowElement flowElement : incomingTransitionElts) {
            float[] polyline = flowElement.getPoints();

            // adjust all the points that follow the handles
            context.invalidate(flowElement);

            // For an incoming flow, points (length / 2) - 1 and (length / 2) - 2 are the last and
            // second-to-last; with 8 floats (4 points) they are points 3 and 2.
            float[] point = Polyline.getPoint(polyline, (polyline.length / 2) - 1);
            float[] point2 = Polyline.getPoint(polyline, (polyline.length / 2) - 2);
            int position = Geometry.positionOfPointRelativeToRectangle(
                point,
                oldRectangle);

            // adjust according to direction
            // I adjust the end points according to the new position; note that
            // I assume the diagram is Manhattan type => the segment will be
            // here horizontal or vertical geometry

            if ((position == 6) || (position == 4)) {
                Geometry.translatePointsBy(
                    point,
                    getRectangle()[0] - oldRectangle[0],
                    getRectangle()[1] - oldRectangle[1]);
                Geometry.translatePointsBy(
                    point2,
                    getRectangle()[0] - oldRectangle[0],
                    getRectangle()[1] - oldRectangle[1]);
            }

            else {
                Geometry.translatePointsBy(
                    point,
                    getRectangle()[2] - oldRectangle[2],
                    getRectangle()[3] - oldRectangle[3]);
                Geometry.translatePointsBy(
                    point2,
                    getRectangle()[2] - oldRectangle[2],
                    getRectangle()[3] - oldRectangle[3]);
            }

            // and finally adjust the last handle position

            polyline[polyline.length - 2] = point[0];
            polyline[polyline.length - 1] = point[1];

            // Only one coordinate of the second-to-last point is written back (its y at length - 3
            // or its x at length - 4), so that the final segment stays horizontal or vertical.
            if ((position != 6) && (position != 2)) {
                polyline[polyline.length - 3] = point2[1];
            } else {
                polyline[polyline.length - 4] = point2[0];
            }

            // remember that the transition has been touched
            context.getTouchedElements().add(flowElement);
        }

        for (FlowElement flowElement : outgoingTransitionElts) {
            float[] polyline = flowElement.getPoints();

            // adjust all the points that follow the handles
            context.invalidate(flowElement);

            // For an outgoing flow, points 0 and 1 are the start and its neighbour.
            float[] point = Polyline.getPoint(polyline, 0);
            float[] point2 = Polyline.getPoint(polyline, 1);
            int position = Geometry.positionOfPointRelativeToRectangle(
                point,
                oldRectangle);

            // adjust according to direction
            // I adjust the end points according to the new position; note that
            // I assume the diagram is Manhattan type => the segment will be
            // here horizontal or vertical geometry

            if ((position == 6) || (position == 4)) {
                Geometry.translatePointsBy(
                    point,
                    getRectangle()[0] - oldRectangle[0],
                    getRectangle()[1] - oldRectangle[1]);
                Geometry.translatePointsBy(
                    point2,
                    getRectangle()[0] - oldRectangle[0],
                    getRectangle()[1] - oldRectangle[1]);
            }

            else {
                Geometry.translatePointsBy(
                    point,
                    getRectangle()[2] - oldRectangle[2],
                    getRectangle()[3] - oldRectangle[3]);
                Geometry.translatePointsBy(
                    point2,
                    getRectangle()[2] - oldRectangle[2],
                    getRectangle()[3] - oldRectangle[3]);
            }

            // and finally adjust the first handle position

            polyline[0] = point[0];
            polyline[1] = point[1];

            // As for incoming flows, either polyline[3] (the y of point 1) or polyline[2] (its x)
            // follows, which keeps the first segment axis-aligned.
            if ((position != 6) && (position != 2)) {
                polyline[3] = point2[1];
            } else {
                polyline[2] = point2[0];
            }

            // remember that the transition has been touched
            context.getTouchedElements().add(flowElement);
        }

    }
    
    /**
     * Drags points, either to create the transition, moving the points or
     * accomplishing the operation when the mouse button is released.
     * 
     * @param step
     *            drag action id (BEGIN, MOVE or END)
     * @param context
     *            action context
     */
    protected void dragTransition(int step, EditingContext context) {
        // Step 1 creates the black feedback line and projects the mouse onto this border as
        // `startPoint`. Later steps fetch that same feedback object from the context, so they
        // depend on a step 1 having run first.
        FeedbackLine fbConnection;

        if (step == 1) {
            fbConnection = new FeedbackLine();
            fbConnection.color = context.getResources()
                .getSystemColor(SWT.COLOR_BLACK);

            startPoint = context.getMousePoint();
            Geometry.projectPointOnRectangle(startPoint, getRectangle());
            Geometry.copyPoints(startPoint, fbConnection.sourcePoint);
        } else {
            // search for the feedback object
            fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
        }

        // adjust the connection
        fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);

        // search for a possible target
        Element targetElt = context.findElementUnder(context.getMousePoint());

        // on end, we create the new transition & the
        // new feedback's source point will make it converge to a creation
        // operation
        if (step == -1) {
            // is a target identified?
            if (targetElt instanceof TaskElement) {
                // On release over any TaskElement, including this one, a Flow from this task to
                // the target is created, named "source to target" and added to the target's
                // workflow.
                WorkflowDiagram dgrm = (WorkflowDiagram) context.getDiagram();

                TaskElement targetTaskElt = (TaskElement) targetElt;
                Flow newFlow = WorkflowFactory.eINSTANCE.createFlow();
                newFlow.setSource(getModel());
                newFlow.setTarget(targetTaskElt.getModel());
                
                newFlow.setName(newFlow.getSource().getName() + " to " + newFlow.getTarget().getName());
                targetTaskElt.getModel().getWorkflow().getFlows().add(newFlow);
                FlowElement newFlowElt = new FlowElement(newFlow);
                newFlowElt.setSourceBox(this);
                newFlowElt.setTargetBox(targetTaskElt);
               
                // The drop point is projected onto the target's border, and
                // Manhattan.routeFor2Rects builds the path from `startPoint` with 15 passed for
                // each rectangle. Each coordinate is also copied into the flow's position list so
                // the model keeps the route.
                float[] targetPoint = context.getMousePoint();

                Geometry.projectPointOnRectangle(targetPoint, targetTaskElt.getRectangle());

                float[] polyline = Manhattan.routeFor2Rects(
                    startPoint,
                    getRectangle(),
                    15,
                    targetPoint,
                    targetTaskElt.getRectangle(),
                    15);

                newFlowElt.setPoints(polyline);
                for (int i = 0; i < polyline.length; i++) {
                    newFlow.getPosition().add(polyline[i]);
                }

                // The new flow element is inserted at index 0 of the diagram's elements.
                dgrm.addElement(0, newFlowElt);
            }

            // restore cursor (for when we move out the mouse cursor when the
            // button is released)
            context.getControl().setCursor(null);
        } else {
            // adjust the cursor (to well know when a transition is accepted)
            if (!(targetElt instanceof TaskElement)) {
                // Away from any task the cursor is reset; over a task, `compatible` is fixed true,
                // so the hand cursor is shown.
                context.getControl().setCursor(null);

                // no need to continue
                return;
            }

            // check compatibility of this target
            boolean compatible = true;

            context.getControl().setCursor(
                context.getResources().getSystemCursor(
                    compatible ? SWT.CURSOR_HAND : SWT.CURSOR_NO));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected float[] getMinimumSize(EditingContext context) {
        // get max coordinates of relative connector points
        float[] max = new float[2];

        // Starts from the top-left corner, so the minimum below falls back to 20 before the 50 px
        // floor applies.
        max[0] = getRectangle()[0];
        max[1] = getRectangle()[1];

        for (Element element : context.getDiagram().getElements()) {
            if ((element instanceof ConnectorPointElement) &&
                (element.getModel2() == getModel())) {
                // For each connector point of this task, its position against the rectangle
                // decides whether it raises the largest x (parallel to 6) or the largest y.
                ConnectorPointElement point = (ConnectorPointElement) element;

                int pointDirection = Geometry.positionOfPointRelativeToRectangle(
                    point.getConnectionPoint(),
                    getRectangle());

                if (Geometry.isParallelTo(
                    pointDirection,
                    6)) {
                    max[0] = Math.max(max[0], point.getConnectionPoint()[0]);
                }

                else {
                    max[1] = Math.max(max[1], point.getConnectionPoint()[1]);
                }
            }
        }

        // compute minimum size so that this rectangle contains all the points
        // (with a margin of 20 pixels)
        float[] min = new float[] {
            max[0] + 20 - getRectangle()[0],
            max[1] + 20 - getRectangle()[1]};

        // at least 50 pixels
        for (int i = 0; i < min.length; i++) {
            // Each dimension is at least 50. With no connector points, 20 becomes 50; a point at x
            // 200 with the left edge at 10 needs a width of 200 + 20 - 10 = 210.
            min[i] = Math.max(50, min[i]);
        }

        return min;
    }

    /**
     * Stores the caller's array itself, so the caller and this element share one rectangle.
     */
    public void setRectangle(float[] rectangle) {
        this.rectangle = rectangle;
    }

    public float[] getRectangle() {
        return rectangle;
    }

    /**
     * {@inheritDoc}
     */
    public void setPoints(float[] point) {
        // Writes the same field as setRectangle, so points and rectangle are one array.
        this.rectangle = point;
    }

    /**
     * {@inheritDoc}
     */
    public boolean toolTipRequest(float[] point, EditingContext context) {
        // Text is looked up by the task's TASK_ID; a balloon appears only for non-null text, yet
        // the method returns true either way.
        String text = ((WorkflowDiagram) context.getDiagram()).getWorkflowManager().getToolTipRequest(
            getModel().getTASK_ID());

        if (text != null) {
            context.showBalloon(text);
        }

        return true;
    }

    public void setHighlight(boolean hightlight) {
        this.highlight = hightlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    /**
     * Scans every flow of the workflow and skips those that do not touch this task. A flow is kept
     * only when its diagram element exists and this task is its target; a flow from the task to
     * itself appears in both lists.
     */
    private List<FlowElement> getIncomingFlowElts(EditingContext context) {
        List<FlowElement> incomingFlowElts = new ArrayList<FlowElement>();
        for (Flow trans : getModel().getWorkflow().getFlows()) {
            if ((trans.getSource() != getModel()) && (trans.getTarget() != getModel())) {
                continue;
            }

            FlowElement transElt = (FlowElement) context.getDiagram().findElement(
                FlowElement.class,
                        trans);

            // if found, add it into the list 
            if ((transElt != null) && (trans.getTarget() == getModel())) {
                incomingFlowElts.add(transElt);
            }

        }
        return incomingFlowElts;
    }

    /**
     * Mirror of getIncomingFlowElts, keeping flows whose source is this task.
     */
    private List<FlowElement> getOutgoingFlowElts(EditingContext context) {
        List<FlowElement> outgoingFlowElts = new ArrayList<FlowElement>();
        for (Flow trans : getModel().getWorkflow().getFlows()) {
            if ((trans.getSource() != getModel()) && (trans.getTarget() != getModel())) {
                continue;
            }

            FlowElement transElt = (FlowElement) context.getDiagram().findElement(
                FlowElement.class,
                        trans);

            // if found, add it into the list 
            if ((transElt != null) && (trans.getSource() == getModel())) {
                outgoingFlowElts.add(transElt);
            }

        }
        return outgoingFlowElts;
    }

    /**
     * @see com.lorbezo.workflow.diagram.elements.WorkFlowElement#getReferencePoint()
     */
    @Override
    public float[] getReferencePoint() {
        // The first point of the rectangle, (x1, y1).
        return Geometry.getPoint(getPoints(), 0);

    }
    
    
    /**
     * Returns the actions for this element.
     * 
     * @param context
     *            current editing context
     * @return list of actions
     */
    public List<Action> getActions(EditingContext context) {
        // A read-only diagram offers the superclass actions plus the ones the workflow manager
        // supplies for this task. Editable diagrams instead get only Create Tool and Delete.
        List<Action> actions = new ArrayList<Action>();
        
        // normal mode
        if (!((WorkflowDiagram) context.getDiagram()).isEditable()) {
            actions.addAll(super.getActions(context));
            
            WorkflowDiagram dgrm = (WorkflowDiagram) context.getDiagram();
            List<WorkflowAction> taskActions = dgrm.getWorkflowManager().getActions(getModel());              
            actions.addAll(taskActions);
            return actions;
        }

        // add Tool
        Action.Stub action = new Action.Stub("Create Tool") {
            public int getVisibility() {
                return 1;
            }

            public void run() {
               
               // The Tool is created before the dialog opens, so a cancelled dialog simply leaves
               // it unreferenced.
               Tool tool = WorkflowFactory.eINSTANCE.createTool();                
                // A cancelled dialog creates no tool; the new tool gets a fixed position of 20,45
                // and size 120×25.
                TextField toolNameField = new TextField("tool title");
                
                if (new CustomDialog(Display.getCurrent().getActiveShell(),"Workflow editing facility", "New Tool", "Create a new tool:",
                    new IField[] { toolNameField }).open() != Window.OK) {
                    return;
                }
                
                // The entered name is used as given; setTask ties the new tool to this element's
                // task.
                tool.setName(toolNameField.getValue());
                tool.getPosition().add(20.0f);
                tool.getPosition().add(45.0f);               
                tool.setWidth(120);
                tool.setHeight(25);
                tool.setTask(TaskElement.this.getModel());
                }
        };
        
        action.setStyle(3);
        actions.add(action);
        
      // add Delete Task
        action = new Action.Stub("Delete") {
            public int getVisibility() {
                return 1;
            }

            // Flows are removed from the workflow before the task itself, so that no flow is left
            // pointing at a removed task. A flow from the task to itself is in both lists, and the
            // second removal finds nothing.
            public void run() {
               
                // delete this element along with its linked flows
                Workflow wf = TaskElement.this.getModel().getWorkflow();
                
                // 1) list all the transitions coming to this task
                List<FlowElement> incomingFlowElts = getIncomingFlowElts(context);                                
                for (FlowElement fe  : incomingFlowElts) {
                    wf.getFlows().remove(fe.getFlow());
                }
                
                // 2) and all the others going from this task
                List<FlowElement> outgoingFlowElts = getOutgoingFlowElts(context);                                
                for (FlowElement fe : outgoingFlowElts) {
                    wf.getFlows().remove(fe.getFlow());
                }

                wf.getTasks().remove(TaskElement.this.getModel());

                // memorize some items
                context.getTouchedElements().add(TaskElement.this);
                // The task and every removed flow element are recorded as touched so that the
                // diagram can refresh them.
                context.getTouchedElements().addAll(incomingFlowElts);
                context.getTouchedElements().addAll(outgoingFlowElts);
            }
        };
        action.setStyle(3);
        actions.add(action);
        
        return actions;
    }

    /**
     * Updates the corresponding model.
     */
    public void save() {

        // model may have been moved
        getModel().getPosition().clear();
        // The old position is cleared first, so the list always holds exactly x then y. [10, 20,
        // 130, 60] is saved as position (10, 20), width 120 and height 40.
        getModel().getPosition().add(rectangle[0]);
        getModel().getPosition().add(rectangle[1]);
        getModel().setWidth(rectangle[2] - rectangle[0]);
        getModel().setHeight(rectangle[3] - rectangle[1]);

        // mark the model as dirty
        getModel().eResource().setModified(true);
    }
}
