/*
 * Turns a workflow model into diagram elements and supplies the diagram's actions, movement saving
 * and background drawing. build clears all elements and rebuilds them from the model held since
 * construction. It creates one box per task, with that task's tools laid side by side in its lower
 * half, then one connector per flow, linking the source and target boxes as parent and child.
 * init, refreshDiagram and the Validate all action each run build, so the elements match the model
 * only as of the last build. The edit flag gates the editing actions and the saving of moved
 * elements, and the suspended flag swaps the normal background for a scaled pause image.
 */
package com.lorbezo.workflow.diagram;

import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.elements.WorkFlowElement;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.lorbezo.workflow.diagram.utils.MySwtResources;
import com.geensys.eclipse.dialogs.CustomDialog;
import com.geensys.eclipse.dialogs.IField;
import com.geensys.eclipse.dialogs.TextField;
import com.geensys.swt.SwtResources;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.Diagram;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.DisplayingContext;
import com.geensys.swt.diagrams.EditingContext;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.geometry.Geometry;
import com.geensys.swt.graphics.DrawingKit;
import com.geensys.swt.graphics.GC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import workflow.Flow;
import workflow.Task;
import workflow.Tool;
import workflow.Workflow;
import workflow.WorkflowFactory;
import workflow.WorkflowState;

public class WorkflowDiagram extends Diagram
{
	/**
	 * Read once from the manager in the constructor; while it is null, build leaves the diagram
	 * empty.
	 */
	private Workflow model;
	/**
	 * Starts false and gates getEditActions and move; WorkFlowView flips it with Ctrl+Shift+F3.
	 */
	private boolean isEditable = false;
	private WorkflowManager workflowManager;
	/**
	 * Only passed to hit testing in getTaskElementFromPoint, and null until setDiagramController
	 * is called.
	 */
	private DiagramController diagramController;
	/**
	 * Set by suspendWorkflow, cleared by restoreWorkflow, and read in displayBackground to choose
	 * the pause image.
	 */
	private boolean suspended=false;
	
	public void setDiagramController(DiagramController diagramController) {
		this.diagramController = diagramController;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public WorkflowDiagram(WorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
		this.model=workflowManager.getWorkflow();
	}
	
	/**
	 * @return the workflowManager
	 */
	public WorkflowManager getWorkflowManager() {
		return workflowManager;
	}
	
	/**
	 * Sets draw and paper colours, a 1-unit line and full opacity (alpha 255), so the paused
	 * background starts from known settings whatever the GC held before.
	 */
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().drawColor);
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
		gc.setAlpha(255);
	}
	
	
	public void build() {

		// Elements from a previous build are dropped first, so repeated builds never duplicate
		// boxes.
		clearElements();
		if(model==null) {
			return;
		}
		// Collects the task boxes so they can be taken out and put back as one block once the
		// flows are placed.
		Set<TaskElement> tempList=new HashSet<TaskElement>();
		
		
		for(Task task:model.getTasks()) {
			TaskElement taskElement=new TaskElement(task);
			// Position holds x at index 0 and y at index 1; rectangles are {left, top, right,
			// bottom}.
			float x=task.getPosition().get(0);
			float y=task.getPosition().get(1);
			float width=task.getWidth();
			float height=task.getHeight();
			float[] rect=new float[4];
			rect[0]=x;
			rect[1]=y;
			rect[2]=x+width;
			rect[3]=y+height;
			taskElement.setRectangle(rect);
			EList<Tool> tools=task.getTools();
				int toolsNb=task.getTools().size();
			// Each tool gets an equal share of the task width; with no tools the loop body never
			// runs, so the quotient is not used.
			float baseWidth=width/toolsNb;
			int index=1;
			for(Tool tool:tools) {
				
				ToolElement toolElement=new ToolElement(tool,taskElement);
				float delta1=1,delta2=0;
				if(index==toolsNb) {
					delta2=1;
				}
				
				float[] rectTool=new float[4];
				// For a task at (0,0) sized 200x50 with two tools, baseWidth is 100: the first
				// tool gets {1,26,100,49} and the last, also inset on its right by delta2, gets
				// {101,26,199,49}.
				rectTool[0]=x+baseWidth*(index-1)+delta1;
				rectTool[1]=y+height/2+1;
				rectTool[2]=x+baseWidth*(index)-delta2;
				rectTool[3]=y+height-1;
				toolElement.setRectangle(rectTool);
				// Tools are added to the element list before their task.
				this.addElement(toolElement);
				index++;
			}
			addElement(taskElement);
			tempList.add(taskElement);
			
		}
		for(Flow flow:model.getFlows()) {
			FlowElement flowElt=new FlowElement(flow);
			// Boxes are looked up among the elements added above by the flow's source and target
			// task; the parent and child links set here feed sortTaskElements.
			TaskElement sourceElement=(TaskElement)findElement(TaskElement.class,flow.getSource());
			flowElt.setSourceBox(sourceElement);
			TaskElement targetElement=(TaskElement)findElement(TaskElement.class,flow.getTarget());
			flowElt.setTargetBox(targetElement);
			targetElement.addParent(sourceElement);
			sourceElement.addChildren(targetElement);
			// Stored points are reused only as complete x,y pairs; an empty list or an odd-length
			// one, such as three values, falls back to computeInitialRouting.
			if(!flow.getPosition().isEmpty() && flow.getPosition().size()%2==0)
			{
				float[] points=new float[flow.getPosition().size()];
			for(int i=0;i<flow.getPosition().size();i++) {
				points[i]=flow.getPosition().get(i);
				
			}
			flowElt.setPoints(points);
			}
			else
			{
				flowElt.setPoints(flowElt.computeInitialRouting(this));

			}
		// Each flow is inserted at the front, so all flows end up ahead of every tool and task, in
		// reverse model order.
		this.addElement(0,flowElt);
			
		}
		// Trace with flows F1, F2 and tasks A, B: the list is [F2, F1, tools of A, A, tools of B,
		// B]. Removing the tasks and inserting them at index 2, the flow count, gives [F2, F1, A
		// and B in the set's iteration order, all tools].
		getElements().removeAll(tempList);
		tempList=sortTaskElements(tempList);
		getElements().addAll(model.getFlows().size(),tempList);		
		
		invalidateBounds();
	}
	/**
	 * Returns every parentless task plus all tasks reachable from those through their children,
	 * then the tasks that only a loop of flows with no parentless entry reaches.
	 */
	private Set<TaskElement> sortTaskElements(Set<TaskElement> tempList) {
		Set<TaskElement> sortedList=new HashSet<TaskElement>();
		for(TaskElement taskElement:tempList) {
			// A null or empty parent list both make a task a root of the walk.
			if(taskElement.getParent()==null || taskElement.getParent().isEmpty()) {
				sortedList.add(taskElement);
			}
			
		}
		Set<TaskElement> list=new HashSet<TaskElement>();

		list.addAll(sortedList);
		internal_add(sortedList,list);
		// The input is added last, so the returned set holds every task it was given.
		list.addAll(tempList);
		
		return list;
	}
	
	/**
	 * Walks the children recursively. Only children not yet in the set are walked, so a task
	 * reached through several parents is stored once and a loop of flows ends.
	 */
	private void internal_add(Set<TaskElement> parents,Set<TaskElement> list) {
		for(TaskElement taskElement:parents) {
			if(taskElement.getChildrens()!=null && !taskElement.getChildrens().isEmpty()) {
				Set<TaskElement> newChildrens=new HashSet<TaskElement>(taskElement.getChildrens());
				newChildrens.removeAll(list);
				list.addAll(newChildrens);
				internal_add(newChildrens,list);
			}
			
		}
	}


	@Override
	public Workflow getModel() {
		return model;
	}
	
	/**
	 * Workflow actions come first, then edit actions, which are empty unless the diagram is
	 * editable.
	 */
	public List<Action> getActions(EditingContext context) {
		List<Action> actions=new ArrayList<Action>();
		
		actions.addAll(getWorkflowActions(context));
		actions.addAll(getEditActions(context));
		return actions;
	}

	private List<Action> getWorkflowActions(EditingContext context) {
		List<Action> actions=new ArrayList<Action>();
		
		Action.Stub validate = new Action.Stub("Validate all") {
			@Override
			public void run() {
				EList<Task> tasks=model.getTasks();
				for (Task task : tasks) {
					// Only tasks whose state differs from NONE are validated; then the whole
					// diagram is rebuilt so it shows the new states.
					WorkflowState state=workflowManager.getState(task);
					if(state!=WorkflowState.NONE) {
						workflowManager.executeValidateAction(task);
					}
				}
				refreshDiagram();
			}
			
			@Override
			public int getVisibility() {
				EList<Task> tasks=model.getTasks();
				boolean needValidation=false;
				for (Task task : tasks) {
					WorkflowState state=workflowManager.getState(task);
					if(state!=WorkflowState.NONE) {
						needValidation=true;
						break;
					}
				}
					
				
				if (needValidation)
				{
				return 1;
				}
				else
				{
					return 3;
				}


			}
			
		};
		validate.setStyle(4);
		// The icon is fetched by file name from the editing context's resources.
		validate.setImage(context.getResources().getImage("validateAll.png"));
		actions.add(validate);
		return actions;
	}
	
	public List<Action> getEditActions(EditingContext context) {
		List<Action> actions=new ArrayList<Action>();
		if(!isEditable) {
			return actions;
		}
		
		Action.Stub action = new Action.Stub("Create Task") {
			
			@Override
			public int getVisibility() {
				return 1;
			}
			
			@Override
			public void run() {
				// The new task is placed at (20,20) with a 200x50 box. It is added straight to the
				// model, so it only shows once the diagram is rebuilt; a cancelled dialog adds none.
				Task tsk=WorkflowFactory.eINSTANCE.createTask();
				TextField tskNameField=new TextField("task title");
				TextField tskIDField=new TextField("task ID (upper cases)");
				if(new CustomDialog(Display.getCurrent().getActiveShell(),"Workflow editing facility", "New Task", "Create a new task:", new IField[] {tskNameField,tskIDField}).open()!=Window.OK) {
					return;
				}
				tsk.setName(tskNameField.getValue());
				tsk.setTASK_ID(tskIDField.getValue());
				tsk.getPosition().add(20f);
				tsk.getPosition().add(20f);
				tsk.setWidth(200);
				tsk.setHeight(50);
				workflowManager.getWorkflow().getTasks().add(tsk);

				
			}
		};
		
		
		
		action.setStyle(3);
		actions.add(action);
		
		action = new Action.Stub("Generate java classes") {
			
			@Override
			public int getVisibility() {
				return 1;
			}
			
			@Override
			public void run() {
			}
		};
		action.setStyle(3);
		actions.add(action);
		
		return actions;
	}

	
	/**
	 * Writes each value followed by a space: {1.0f, 2.5f} gives "1.0 2.5 ", and an empty array
	 * gives an empty string.
	 */
	public static String convertFloatToString(float[] values) {
		StringBuffer sb=new StringBuffer();
		for (float v : values) {
			sb.append(v);
			sb.append(" ");
		}
		return sb.toString();
	}
	

	
	/**
	 * Acts only when step is -1 and the diagram is editable; then each touched element that is a
	 * WorkFlowElement saves itself, and other touched elements are skipped.
	 */
	public void move(int step,EditingContext context) {
		if(step!=-1) {
			return;
		}
		if(!isEditable) {
			return;
		}
		Set<Element> touchedElements=context.getTouchedElements();
		for (Element element : touchedElements) {
			if(element instanceof WorkFlowElement == false) {
				continue;
			}
			WorkFlowElement workFlowElement = (WorkFlowElement)element;
			workFlowElement.save();
		}
		
		
	}
	

	/**
	 * Both init and refreshDiagram rebuild the whole element list from the model.
	 */
	public void init() {
		build();
	}

	public void refreshDiagram() {
		build();
	}
	
	public Class<? extends SwtResources> getSwtResourcesClass() {
		return MySwtResources.class;
	}
	
	/**
	 * Scans elements in list order and returns the first task box whose hit test accepts the
	 * point, or null; tool and flow elements are skipped.
	 */
	public TaskElement getTaskElementFromPoint(float x, float y) {
		TaskElement stateElement=null;
		for(Element elt : getElements()) {
			if(elt instanceof TaskElement==false) {
				continue;
			}
			TaskElement stElt=(TaskElement)elt;
			if(stElt.hitTesting(new float[] {x,y},null,diagramController)) {
				stateElement = stElt;
				break;
			}
		}
		return stateElement;
	}

	@Override
	public void displayBackground(GC gc, DisplayingContext context) {
		if(!suspended) {
			super.displayBackground(gc, context);
		}
		else {
			resetGc(gc, context);
			// In paused mode the paper is filled first, alpha 200 then applies to the pause image
			// drawn over it, and the grid is drawn last.
			fillBackground(gc, context);
			gc.setAlpha(200);

			float[] visibleAreaBounds = context.getVisibleAreaBounds();
			float[] point = Geometry.getRectanglePoint(visibleAreaBounds, -1);
			Image image=context.getResources().getImage("icons/pause.png");
			float scaleX = (visibleAreaBounds[2] - visibleAreaBounds[0]) / image.getBounds().width;
			float scaleY = (visibleAreaBounds[3] - visibleAreaBounds[1]) / image.getBounds().height;
			
			// The smaller ratio keeps the whole image inside the visible area: an 800x400 area and
			// a 200x200 image give scaleX 4 and scaleY 2, so scale 2 draws the image at 400x400.
			float scale = scaleX < scaleY ? scaleX : scaleY;

			DrawingKit.drawImageAligned(gc, image , point[0], point[1], -1, scale, scale);
			drawGrid(gc, context);
		}
	}
	
	/**
	 * Only sets the flag, which takes effect the next time displayBackground runs.
	 */
	public void suspendWorkflow() {
		suspended=true;
	}
	public void restoreWorkflow() {
		suspended=false;
	}



}
