/*
 * Shows a workflow model as an editable diagram inside an Eclipse editor, with a zoom and
 * selection toolbar above a scrollable canvas, and works out each task's validation state from the
 * flows between tasks. The editor input holds the WorkflowManager model, and that model holds the
 * map from TASK_ID to ITask that nearly every query here uses. createPartControl must build the
 * composite before initDiagram runs, because createDiagram is what fills the diagram field.
 * Selection changes are passed to the workbench, which feeds the tabbed property sheet. Saving
 * writes the model's EMF resource, and the editor counts as dirty while that resource is modified.
 */
package com.lorbezo.workflow.diagram.editor;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.WorkflowLifecycle;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.ITool;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.geensys.swt.SwtResources;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.Diagram;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.rcp.AbstractDiagramEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

import workflow.Flow;
import workflow.Task;
import workflow.Workflow;
import workflow.WorkflowState;

public class WorkflowManagerEditor extends AbstractDiagramEditor implements ISaveablePart2,
		ITabbedPropertySheetPageContributor
{

	public static String EDITOR_ID = "com.lorbezo.workflow.diagram.workflowManager";

	WorkflowLifecycle lifeContext;
	/**
	 * Set only by createDiagram while the composite is being built, so initDiagram, getDiagram and
	 * everything that uses them need createPartControl to have run first.
	 */
	private WorkflowDiagram diagram;
	protected SwtResources resources;
	Control canvas;
	
	/**
	 * Each call reads the map again through the current editor input's model, so this always
	 * returns the map the WorkflowManager holds; callers look entries up by a Task's TASK_ID.
	 */
	private HashMap<String, ITask> getTaskImplementationClassesDictionary()
	{
		WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) getEditorInput();
		return input.getTaskImplementationClassesDictionary();
	}

	public SwtResources getSwtResources()
	{
		return this.resources;
	}

	@Override
	protected WorkflowDiagram createDiagram()
	{
		WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) getEditorInput();
		// Kept in the field as well as returned, because initDiagram, getDiagram and the save and
		// dirty checks read it from the field later.
		diagram = new WorkflowDiagram(input.getModel());
		return diagram;
	}

	protected void initDiagram()
	{
		diagram.init();
	}

	protected void initModeManager()
	{
	}

	/**
	 * Clears the selection by setting an empty list, then updates the feedback and repaints the
	 * canvas so the highlights go away; the Escape key calls this.
	 */
	protected void noSelection()
	{
		this.diagramController.setSelectedElements(new ArrayList<Element>());
		this.diagramController.updateSelectionFeedback();
		this.diagramController.invalidateRectangle(null);
		
	}

	/**
	 * getAdapter hands this editor to a TabbedPropertySheetPage, which uses this id to find the
	 * property tabs that apply to it.
	 */
	public String getContributorId() {
	     return "com.lorbezo.workflow.autosar.properties";
	}
	
	public WorkflowDiagram getDiagram()
	{
		return diagram;
	}
	
	/**
	 * This is called during startup.
	 */
	public void createPartControl(Composite composite)
	{
		composite.setLayout(new FillLayout());
		createDiagramComposite(composite);
		// Must come after createDiagramComposite, which creates the diagram and controller;
		// refresh then builds the elements that initModeManager (empty here) would work on.
		initDiagram();
		refresh();
		initModeManager();
	}
	
	public void refresh()
	{
		// The diagram is rebuilt first, so the selection, feedback and zoom/scroll indicators are
		// updated against the rebuilt elements before the canvas is repainted.
		diagramController.getDiagram().build();
		diagramController.verifyAndUpdateSelection();
		diagramController.updateSelectionFeedback();
		diagramController.updateZoomScrollIndicators();
		diagramController.invalidateRectangle(null);
	}

	/**
	 * Creation of user interface components.
	 */
	protected Composite createDiagramComposite(Composite parent)
	{

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		// Fixed to horizontal, so only the horizontal branches below run: the coolbar spans the
		// top edge and the canvas fills the area from just under the coolbar to the bottom right
		// corner.
		int orientation = SWT.HORIZONTAL;
		CoolBar coolBar = new CoolBar(composite, orientation);
		FormData coolData = new FormData();
		coolData.left = new FormAttachment(0);
		coolData.top = new FormAttachment(0);
		if (orientation == SWT.HORIZONTAL)
		{
			coolData.right = new FormAttachment(100);
		}
		if (orientation == SWT.VERTICAL)
		{
			coolData.bottom = new FormAttachment(100);
		}
		coolBar.setLayoutData(coolData);

		// NO_BACKGROUND together with DOUBLE_BUFFERED keeps SWT from clearing the canvas before
		// each paint; the scroll bars give the controller room to scroll a zoomed diagram.
		canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL);

		FormData canvasData = new FormData();
		canvasData.right = new FormAttachment(100);
		if (orientation == SWT.HORIZONTAL)
		{
			canvasData.left = new FormAttachment(0);
			canvasData.top = new FormAttachment(coolBar);
		}
		if (orientation == SWT.VERTICAL)
		{
			canvasData.left = new FormAttachment(coolBar);
			canvasData.top = new FormAttachment(0);
		}
		canvasData.bottom = new FormAttachment(100);
		canvas.setLayoutData(canvasData);

		// Lays the form out again when the coolbar changes size, for example when it wraps onto
		// more rows, so the canvas attached below it moves to match.
		coolBar.addListener(SWT.Resize, new Listener()
		{
			public void handleEvent(Event event)
			{
				composite.layout();
			}
		});

		createDiagramAndController(canvas, coolBar, orientation);
		return composite;
	}
	
	private void createDiagramAndController(Control canvas, CoolBar coolBar, int orientation)
	{
		WorkflowDiagram diagram = createDiagram();
		diagramController = createDiagramController(diagram, canvas, 0);
		// The diagram needs a link back to its controller, and the controller only exists once the
		// diagram has been created, so the link is set afterwards.
		diagram.setDiagramController(diagramController);

		// Ctrl+Shift+F3 toggles edit mode
		canvas.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// stateMask is compared for equality, so Ctrl+Shift must be held with no other
				// modifier; CONTROL and SHIFT are separate bits, so adding them gives the same
				// value as OR-ing them.
				if((e.stateMask == SWT.CONTROL+SWT.SHIFT) && (e.keyCode == SWT.F3))
				{
					getDiagram().setEditable(! getDiagram().isEditable());
				}
			}
		});
		
		ArrayList<Action> zoomActions;

		zoomActions = new ArrayList<Action>();
		zoomActions.add(diagramController.getZoomInAction());
		zoomActions.add(diagramController.getZoomOutAction());
		zoomActions.add(diagramController.getFitToPageAction());

		diagramController.getToolManager().createZoomToolbar(coolBar, zoomActions, orientation);

		diagramController.getToolManager().createSelectionDependentToolbar(coolBar, orientation);

		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter(this);

		// Each change to the controller's "selection" property is published to the workbench as a
		// structured selection, which keeps the property sheet in step with the diagram.
		diagramController.addPropertyChangeListener(new PropertyChangeListener()
		{

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if ("selection".equals(evt.getPropertyName()))
				{
					setSelection(providedStructuredSelection());
				}
			}
		});
		
	}

	protected DiagramController createDiagramController(Diagram diagram, Control control, int destinationKind)
	{

		float scale = 1;
		// Scale 1 starts the diagram unzoomed; the zoom actions added to the toolbar change it
		// from there.
		DiagramController wfDiagramController = new DiagramController(diagram, destinationKind, scale, control);
		wfDiagramController.setKeyboardMoving(true);

		control.addKeyListener(new KeyListener()
		{

			@Override
			public void keyReleased(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.keyCode == SWT.ESC)
				{
					noSelection();		
				}
			}
		});

		return wfDiagramController;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// The model may already hold a working task, for example from an earlier session, so
		// opening the editor activates that task again.
		super.init(site, input);
		WorkflowManagerEditorInput editorInput = (WorkflowManagerEditorInput) input;
		setPartName("Workflow on "+editorInput.getProject().getName());
		if(getWorkflowManager().getWorkingTask() != null)
			getWorkflowManager().activate(getWorkflowManager().getWorkingTask());
	}
	
	
	/**
	 * The resource is re-pointed at the manager's save file name before every save. A null
	 * resource saves nothing. An I/O failure is shown to the user and cancels the monitor, so the
	 * editor stays dirty and a close waiting for the save does not go on.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		Resource eResource = getDiagram().getModel().eResource();
		if (eResource != null)
		{
			try
			{
				eResource.setURI(URI.createFileURI(getWorkflowManager().getWorkflowSaveFileName()));
				eResource.save(null);
			} catch (IOException e)
			{
				e.printStackTrace();
				monitor.setCanceled(true);
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Workflow administration",
						"The diagram could not be saved: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Any answer other than the first button ("Yes", index 0) is returned as NO, including closing
	 * the dialog.
	 */
	public int promptToSaveOnClose()
	{
		MessageDialog questionDialog =
				new MessageDialog(Display.getCurrent().getActiveShell(),
					"Workflow administration",
					null,
					"Save the diagram ?",
					MessageDialog.QUESTION,
					new String[] { "Yes", "No"},
					0);

		questionDialog.open();
		int status = questionDialog.getReturnCode();
		if(status != 0)
			return ISaveablePart2.NO;
		else
			return ISaveablePart2.YES;
	}

	public boolean isDirty()
	{
		Resource eResource = null;
 		// With no model or no resource the editor reports clean, so closing it does not ask the
 		// user to save.
 		if (this.getDiagram().getModel() != null)
				eResource = this.getDiagram().getModel().eResource();
		if (eResource != null)
		{
			boolean modified = eResource.isModified();
			return modified;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// super.dispose runs first; then every ITask in the map is disposed and the working task
		// is cleared, so the next init has no working task to activate.
		for(ITask tsk : getTaskImplementationClassesDictionary().values())
		{
			tsk.dispose();
		}
		getWorkflowManager().setWorkingTask(null);
	}

	/**
	 * A tool element resolves to the ITask of the task that owns it, so selecting a tool shows the
	 * same properties as selecting its task; any other element shows the project.
	 */
	protected Object providedSelectionForElement(Element element)
	{
		if (element instanceof TaskElement)
		{
			TaskElement taskElement = (TaskElement) element;
			return  getWorkflowManager().getTASK_IMPL_CLASSES().get(taskElement.getModel().getTASK_ID());
		}
		else if (element instanceof ToolElement)
		{
			ToolElement toolElement = (ToolElement) element;
			TaskElement taskElement = toolElement.getTaskElement();
			return getWorkflowManager().getTASK_IMPL_CLASSES().get(taskElement.getModel().getTASK_ID());
		}
		else
		{
			return getProject();
		}
	}

	@Override
	public Object getAdapter(Class adapter)
	{

		if (adapter == IPropertySheetPage.class)
		{
			// Each request creates a new page, with this editor as the contributor whose id
			// selects the tabs.
			return new TabbedPropertySheetPage(this);
		}

		return super.getAdapter(adapter);
	}

	public IProject getProject()
	{
		WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) getEditorInput();
		return input.getProject();
	}
	
	public boolean executeValidateAction(Task task)
	{
		ITask itask = getTaskImplementationClassesDictionary().get(task.getTASK_ID());
		return itask.validate();
	}
	
	public Workflow getWorkflow()
	{
		WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) getEditorInput();
		return input.getModel().getWorkflow();
	}
	
	public WorkflowManager getWorkflowManager()
	{
		WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) getEditorInput();
		return input.getModel();
	}
	
	/**
	 * A local state other than CHECKED is returned unchanged, and it is null when no ITask exists.
	 * CHECKED stands only if the upstream tasks agree. For flows A→B where A is TO_VALIDATE, B is
	 * reported as TO_VALIDATE even though B is locally CHECKED.
	 */
	public WorkflowState getState(Task task)
	{
	// get local valid status
			WorkflowState wfState = getLocalState(task);
			// checked locally: the upper tasks decide
			if (wfState == WorkflowState.CHECKED)
			{
				if (task != null)
				{
					wfState = getComputedState(task);
				}
			}
			return wfState;
	}
	
	/**
	 * Any ancestor whose local state is neither CHECKED nor NONE makes the result TO_VALIDATE.
	 * This includes an ancestor with no ITask, whose local state is null. A task with no ancestors
	 * is CHECKED.
	 */
	public WorkflowState getComputedState(Task currentTask)
	{
		for (Task tsk : getAllUpperTasks(currentTask))
		{
			WorkflowState localState = getLocalState(tsk);
			if (localState == WorkflowState.CHECKED)
			{
				continue;
			}
			// upper tasks in state none are skipped as well
			if (localState == WorkflowState.NONE)
				continue;
			return WorkflowState.TO_VALIDATE;
		}
		return WorkflowState.CHECKED;	
	}
	
	/**
	 * Collects the direct predecessors: the sources of flows whose target is this same Task
	 * object. Targets are compared by reference, not by TASK_ID.
	 */
	private List<Task> getUpperTasks(Task currentTask)
	{
		List<Task> tasks = new ArrayList<Task>();
		for (Flow flow : getWorkflow().getFlows())
		{
			if (flow.getTarget() == currentTask)
			{
				tasks.add(flow.getSource());
			}
		}
		return tasks;
	}
	
	/**
	 * Gathers every ancestor depth first. A task reachable along two paths appears twice, which
	 * getComputedState handles because it only checks each state and stops at the first one that
	 * fails.
	 */
	private List<Task> getAllUpperTasks(Task currentTask)
	{
		List<Task> tasks = new ArrayList<Task>();
		List<Task> upperTasks = getUpperTasks(currentTask);
		tasks.addAll(upperTasks);
		for (Task tsk : upperTasks)
		{
			tasks.addAll(getAllUpperTasks(tsk));
		}
		return tasks;
	}
	
	/**
	 * Returns null when the map has no ITask for this TASK_ID; getState passes that null on to its
	 * caller.
	 */
	public WorkflowState getLocalState(Task currentTask)
	{
		ITask task = getTaskImplementationClassesDictionary().get(currentTask.getTASK_ID());
		if (task == null)
		{
			System.out.println("missing java class for Task " + currentTask.getTASK_ID());
			return null;
		}
		return task.getState();
	}
	
	/**
	 * The result is false only when no ITask exists for the ID. It is true when the task has no
	 * tools or no tool has this name. Otherwise the first tool whose name matches decides.
	 */
	public boolean isActiveTool(String task_ID, String name)
	{
		ITask task = getTaskImplementationClassesDictionary().get(task_ID);
		if (task == null)
		{
			System.out.println("missing java class for Task " + task_ID);
			return false;
		}
		List<? extends ITool> tools = task.getTools();
		boolean isActiveTool = true;
		if (!tools.isEmpty())
		{
			for (ITool iTool : tools)
			{
				if(name.equals(iTool.getToolName()))
				{
					isActiveTool = iTool.isActivate();
					break;
				}
			}
		}
		return isActiveTool;
	}
	
	/**
	 * Every ITask goes to NONE first. Then the project's "workflow"/"activeTask" persistent
	 * property is removed, and after that the working task is cleared. If the property call
	 * throws, the working task stays set, because both steps share one try block.
	 */
	public void resetAllTaskState()
	{
		HashMap<String, ITask> taskImplementationClassesDictionary = getTaskImplementationClassesDictionary();
		Collection<ITask> values = taskImplementationClassesDictionary.values();
		for (ITask iTask : values)
		{
			iTask.setState(WorkflowState.NONE);
		}
		try
		{
			getProject().setPersistentProperty(new QualifiedName("workflow", "activeTask"), null);
			((WorkflowManagerEditorInput) getEditorInput()).getModel().setWorkingTask(null);
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getToolTipRequest(String task_ID)
	{
		ITask iTask = getTaskImplementationClassesDictionary().get(task_ID);
		if (iTask == null)
		{
			System.out.println("missing java class for Task " + task_ID);
			return null;
		}
		return iTask.getToolTip();
	}
	
	/**
	 * Works backwards from the model's working ITask to its key in the map, then to the Task in
	 * the workflow with that TASK_ID. It returns null if there is no working task, the ITask is
	 * not in the map, or no Task has that ID.
	 */
	public Task getWorkingTask()
	{
		ITask workingTask = ((WorkflowManagerEditorInput) getEditorInput()).getModel().getWorkingTask();
		if (workingTask != null)
		{
			HashMap<String, ITask> map = getTaskImplementationClassesDictionary();
			Set<String> keySet = map.keySet();
			String taskID = null;
			for (String key : keySet)
			{
				if (workingTask.equals(map.get(key)))
				{
					taskID = key;
					break;
				}
			}
			if (taskID != null)
			{
				EList<Task> tasks = getWorkflow().getTasks();
				for(Task task : tasks)
				{
					if (taskID.equals(task.getTASK_ID()))
							return task;
				}
			}
		}
		return null;
	}

	@Override
	public void executeAction(Action action)
	{
		// The superclass runs the action first, so the selection-dependent toolbars are refreshed
		// against whatever state the action left behind.
		super.executeAction(action);
		diagramController.getToolManager().refreshSelectionDependentToolBars();
		
		if(action instanceof WorkflowAction)
		{
			WorkflowAction workflowAction = (WorkflowAction) action;
			if (ITask.OPEN_ACTION_ID.equals(workflowAction.getId()))
			{
				WorkflowManagerEditorInput workflowManagerEditorInput = (WorkflowManagerEditorInput) getEditorInput();
				WorkflowManager model = workflowManagerEditorInput.getModel();
				// The first selected element chooses the working task. A tool maps to its owning
				// task and a task maps to itself; any other element leaves the working task as it
				// was.
				Element element = diagramController.getSelectedElements().get(0);
				ITask workingTask = null;
				if (element instanceof ToolElement)
				{
					ToolElement toolElement = (ToolElement) element;
					workingTask = getTaskImplementationClassesDictionary().get(toolElement.getModel().getTask().getTASK_ID());
				}
				else if (element instanceof TaskElement)
				{
					TaskElement taskElement = (TaskElement) element;
					workingTask = getTaskImplementationClassesDictionary().get(taskElement.getModel().getTASK_ID());
				}
				if(workingTask != null)
				{
					model.setWorkingTask(workingTask);
				}
			}

		}
	}

	public List<WorkflowAction> getActions(Task task)
	{
		ITask iTask = getTaskImplementationClassesDictionary().get(task.getTASK_ID());
		return iTask.getActions();
	}
}
