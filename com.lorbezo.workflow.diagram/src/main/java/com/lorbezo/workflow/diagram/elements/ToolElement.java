/*
 * Draws one tool of a workflow task as a filled, clipped rectangle with its wrapped name, coloured
 * by the task state that the diagram's WorkflowManager reports. The shared rectangle array drives
 * drawing, bounds, hit testing and save. When the diagram is read-only, selecting the tool
 * outlines the owning task and its menu shows the task's workflow actions. When it is editable,
 * the menu offers only Delete. save writes the rectangle back into the Tool model and marks its
 * resource modified.
 */
package com.lorbezo.workflow.diagram.elements;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.lorbezo.workflow.diagram.utils.ConfigSetting30;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.EditingContext;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.Handle;
import com.geensys.swt.diagrams.displayable.SimpleHandle;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.graphics.DrawingKit;
import com.geensys.swt.graphics.GC;
import com.geensys.swt.graphics.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import workflow.Tool;
import workflow.WorkflowState;

public class ToolElement extends WorkFlowElement {

	/**
	 * Corners as x1, y1, x2, y2: every user takes width as [2]-[0] and height as [3]-[1]. It must
	 * be set before display, hit testing or save. The point and rectangle accessors all share this
	 * one field.
	 */
	private float[] rectangle;

	private Tool model = null;
	  
	@Override
	public Tool getModel() {
		return model;
	}
	
	public void setModel(Tool model) {
		this.model = model;
	}
	
	/**
	 * Tolerance used to grow or shrink the rectangle in hit testing.
	 */
	private static int DELTA_HIT = 2;
	
	/**
	 * Owning task's element, whose rectangle is used as selection feedback in a read-only diagram.
	 */
	private TaskElement taskElement;
	
	//	------------------------------------------------------------------------

	public ToolElement(Tool tool,TaskElement taskElement) {
		this.model = tool;
		this.taskElement = taskElement;
	}
	

	//	------------------------------------------------------------------------
	public float[] getPoints() {
		return rectangle;
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}
	
	public float[] getRectangle() {
		return rectangle;
	}
	
	//	------------------------------------------------------------------------
	public void setPoints(float[] point) {
		this.rectangle = point;
	}

	//	------------------------------------------------------------------------
	@Override
	public void getSelectionFeedback(int type, List<Displayable> feedback, EditingContext context) {
		// Feedback is only produced in a read-only diagram; in an editable one the list is left
		// unchanged.
		if ( !((WorkflowDiagram)context.getDiagram()).isEditable()) {
			// pas modifiable, donc si le task est selectionne le tool
			// est selectionne aussi.
			if ( type == 0 ) {
				feedback.add(new SelectionFeedback(Geometry.copyPoints(taskElement.getRectangle())));
			} else if ( type == 0 ) {
				SimpleHandle.createRectangleHandles(this, getRectangle(), true, true, feedback);
			}
		}
	}

	//	------------------------------------------------------------------------
	public void move(Handle handle, float[] delta, int type, EditingContext context) {
	}

	/**
	 * Display the tool, its state color and state indicators
	 */
	public void display(GC gc, DisplayingContext context) {
		// save graphics attributes
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();
		Color oldBackground = gc.getBackground();
		int oldLineWidth = gc.getLineWidth();

		// Assumes the element is drawn in a WorkflowDiagram; any other diagram type makes this
		// cast fail.
		WorkflowDiagram dgrm = (WorkflowDiagram)context.getDiagram(); 

		//------ compute the tool color
		RGB color = ConfigSetting30.SWC_TASK_BKG_COLOR;

		// getState folds in upstream tasks, while localState is this task's own. A task that is
		// locally CHECKED but has an upstream task not CHECKED or NONE reports TO_VALIDATE here.
		WorkflowState state = dgrm.getWorkflowManager().getState(this.getModel().getTask());
		WorkflowState localState = dgrm.getWorkflowManager().getLocalState(this.getModel().getTask());
		// Matched by tool name in the task implementation's tools. A tool not listed counts as
		// active, and a task with no registered class makes this false.
		boolean isActiveTool = dgrm.getWorkflowManager().isActiveTool(this.getModel().getTask().getTASK_ID(), this.getModel().getName());

		if(state != null || state != WorkflowState.NONE) {
			if (isActiveTool) {
				if (state == WorkflowState.CHECKED) {
					color = ConfigSetting30.SWC_TASK_VALIDATED_COLOR;
				} else if (state == WorkflowState.TO_VALIDATE) {
					color = ConfigSetting30.SWC_TASK_TO_VALIDATE_COLOR;
				} else if(state == WorkflowState.ERROR) { 
					color = ConfigSetting30.SWC_TASK_ERROR_COLOR;
				} else if(state == WorkflowState.WARNING) { 
					color = ConfigSetting30.SWC_TASK_WARNING_COLOR;
				} 
			} 
		}

		gc.setBackground(context.getResources().getColor(color));
		// Fills from the top-left corner by width and height; for [10, 20, 110, 60] that is 100 by
		// 40 at (10, 20).
		gc.fillRectangle((int)getRectangle()[0], (int)getRectangle()[1], (int)(getRectangle()[2]-getRectangle()[0]),(int)(getRectangle()[3]-getRectangle()[1]));
		
		// Saved so the clip set for the name and markers can be undone at the end, leaving later
		// drawing unclipped.
		Rectangle clipping = gc.getClipping();

		//------ set the clip path to the tool path
		gc.setClipping(new Rectangle(Math.round(this.rectangle[0]),
				Math.round(this.rectangle[1]),  
				Math.round(this.rectangle[2] - this.rectangle[0]),
				Math.round(this.rectangle[3] - this.rectangle[1])));
		
		//----- set the layout 
		float width = Math.max(this.rectangle[2] - this.rectangle[0] - 20, 0);
			
		gc.setFont(context.getResources().getFont(ConfigSetting30.SWC_FONTDATA_TOOL));
		
		// Wraps the name to the width less a 20-unit margin, clamped at 0; a 100-wide tool wraps
		// at 80.
		List<DrawingKit.TextLine> paragraph = new TextFormatter(gc).formatText(this.model.getName(), (int)width);
		
		// Centres the lines on the horizontal midpoint, starting 5 below the top edge, with a line
		// spacing of font height plus 3.
		DrawingKit.drawParagraph(gc, paragraph, (this.rectangle[0] + this.rectangle[2]) / 2,
						 this.rectangle[1] + 5, 6,
						 gc.getFont().getFontData()[0].height + 3, true);

		// For an active tool whose combined state is WARNING, draws the warning icon near the
		// top-left corner.
		if(state != null || state != WorkflowState.NONE) {
			
			if (isActiveTool) {
				if (state != WorkflowState.CHECKED && state != WorkflowState.TO_VALIDATE) {
					if(state == WorkflowState.ERROR) {
						
					} else if(state == WorkflowState.WARNING) {
						Image image = context.getResources().getImage("icons/warning.gif");
						gc.drawImage(image, (int)this.rectangle[0] + 6, (int)this.rectangle[1] + 3);
					} 
				}
			} 
		}

		// For TO_VALIDATE, an 18-unit disc near the top-left corner shows the task's own state
		// instead. It uses the validated circle colour when the task is locally CHECKED, and the
		// error or warning colour otherwise; warning also draws the icon over the disc.
		if(state == WorkflowState.TO_VALIDATE) {
			if (isActiveTool) {
				if(localState == WorkflowState.CHECKED) {
					gc.setBackground(context.getResources().getColor(ConfigSetting30.SWC_TASK_VALIDATED_COLOR_CIRCLE));
					gc.fillOval((int)this.rectangle[0] + 5, (int)this.rectangle[1] + 3, 18, 18);
				} 
				if(localState  == WorkflowState.ERROR) {
					gc.setBackground(context.getResources().getColor(ConfigSetting30.SWC_TASK_ERROR_COLOR));
					gc.fillOval((int)this.rectangle[0] + 5, (int)this.rectangle[1] + 3, 18, 18);
				} else if(localState  == WorkflowState.WARNING) {
					gc.setBackground(context.getResources().getColor(ConfigSetting30.SWC_TASK_WARNING_COLOR));
					gc.fillOval((int)this.rectangle[0] + 5, (int)this.rectangle[1] + 3, 18, 18);
					Image image = context.getResources().getImage("icons/warning.gif");
					gc.drawImage(image, (int)this.rectangle[0] + 6, (int)this.rectangle[1] + 3);
				}
			} 
		}

		// restore the clip attributes
		gc.setClipping(clipping);
		// restore the graphics attributes
		gc.setLineWidth(oldLineWidth);
		// Restores the font and colours saved at entry, so other elements drawn with the same GC
		// are unaffected.
		gc.setFont(oldFont);
		gc.setForeground(oldColor);
		gc.setBackground(oldBackground);
	}
	
	//	------------------------------------------------------------------------
	/**
	 * Remplit bounds avec le rectangle de l'outil, elargi de 4.
	 */
	public void getBounds(float[] bounds, DisplayingContext context) {
		 // bounds must have room for four values; it receives a copy of the corners before being
		 // widened.
		 Geometry.copyPoints(getRectangle(), bounds);
		 Geometry.expandRectangle(bounds, 4, 4);
	}

	//	------------------------------------------------------------------------
	public void hitTesting(float[] point, float[] rectangle, int mode, List<Element> elements, EditingContext context) {
		// Mode 0 hits the whole area. A point hits if it lies inside the rectangle grown by
		// DELTA_HIT; with no point, a rectangle hits if it intersects. The point wins when both
		// are given.
		if (mode == 0) {
			if (point != null) {
				// zone de selection elargie de DELTA_HIT
				float[] itemRect = this.rectangle.clone();
				// Works on a clone so the element's own corners are not grown.
				Geometry.expandRectangle(itemRect, DELTA_HIT, DELTA_HIT);
				if (Geometry.rectangleContainsPoint(itemRect, point)) {
					elements.add(this);
				}
			}
			else if (rectangle != null) {
				if (Geometry.rectangleIntersectsRectangle(this.rectangle, rectangle)) {
					elements.add(this);
				}
			}
		} else if (mode == 2 || mode == 1 ) {
			// Modes 1 and 2 test only a point, and hit only the band between the rectangle grown
			// and shrunk by DELTA_HIT. With corners [0, 0, 100, 50], the point (1, 25) lies in the
			// band, but the centre (50, 25) does not.
			if (point != null) {
				// seule la bordure (+/- DELTA_HIT) est detectee
				float[] itemRectExterne = this.rectangle.clone();
				Geometry.expandRectangle(itemRectExterne, DELTA_HIT, DELTA_HIT);
				float[] itemRectInterne = this.rectangle.clone();
				Geometry.expandRectangle(itemRectInterne, -DELTA_HIT, -DELTA_HIT);
				if (Geometry.rectangleContainsPoint(itemRectExterne, point) && !Geometry.rectangleContainsPoint(itemRectInterne, point)) {
					elements.add(this);
				}
			}
		}
		return; 
   	}

	//	------------------------------------------------------------------------
	public boolean hitTesting(float[] point, float[] rectangle, EditingContext context) {
		// Same test as mode 0 above, returned instead of collected; false when both point and
		// rectangle are null.
		if (point != null) {
			// zone de selection elargie de DELTA_HIT
			float[] itemRect = this.rectangle.clone();
			Geometry.expandRectangle(itemRect, DELTA_HIT, DELTA_HIT);
			return  Geometry.rectangleContainsPoint(itemRect, point);
		}
		else if (rectangle != null) {
			return Geometry.rectangleIntersectsRectangle(this.rectangle, rectangle);
		}
		return false;
	}
	
	public float[] getReferencePoint() {
		// First point of the corner array, i.e. the top-left (x1, y1).
		return Geometry.getPoint(getPoints(), 0);
	}
	
	@Override
	public List<Action> getActions(EditingContext context) {
		
		List<Action> actions = new ArrayList<Action>();
		
		// Read-only diagram: the base actions plus the task's workflow actions. The Delete action
		// below is only reached when the diagram is editable.
		if ( !((WorkflowDiagram)context.getDiagram()).isEditable()) {
			actions.addAll(super.getActions(context));
			WorkflowDiagram dgrm = (WorkflowDiagram)context.getDiagram(); 
			List<WorkflowAction> taskActions = dgrm.getWorkflowManager().getActions(getModel().getTask());
			
			// With more than one open action, only the one labelled with this tool's name is kept;
			// a single open action stays whatever its label. The loop walks openAction, not the
			// list it removes from.
			ArrayList<WorkflowAction> openAction = new ArrayList<WorkflowAction>();
			for (WorkflowAction workflowAction : taskActions) {
				if(ITask.OPEN_ACTION_ID.equals(workflowAction.getId())) openAction.add(workflowAction);
			} 
			if(openAction.size() >1) {
				for (WorkflowAction workflowAction : openAction) {
					if(!this.getModel().getName().equals(workflowAction.getLabel())) {
						taskActions.remove(workflowAction);
					}
				} 
			}
			    
			actions.addAll(taskActions);
			return actions;
		}
		
		Action.Stub action = new Action.Stub("Delete") {
			public int getVisibility() {return 1;}
			public void run() {
				// Removes this tool's model from its task's tool list and records the element in
				// the context's touched elements.
				ToolElement.this.getModel().getTask().getTools().remove(ToolElement.this.getModel());
				context.getTouchedElements().add(ToolElement.this);
			}
		};
		action.setStyle(3);
		actions.add(action);
		
		return actions;
	}

	@Override
	public void save() {
		// Position is rebuilt as the top-left x and y; [10, 20, 110, 60] saves position [10, 20],
		// width 100 and height 40.
		this.getModel().getPosition().clear();
		this.getModel().getPosition().add(rectangle[0]);
		this.getModel().getPosition().add(rectangle[1]);
		this.getModel().setWidth(rectangle[2]-rectangle[0]);
		this.getModel().setHeight(rectangle[3]-rectangle[1]);

		this.getModel().eResource().setModified(true);
	}
	public TaskElement getTaskElement() {
		return this.taskElement;
	}
}
