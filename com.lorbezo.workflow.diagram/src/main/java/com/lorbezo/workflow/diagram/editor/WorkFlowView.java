/*
 * Provides an abstract Eclipse view that shows a workflow diagram on a canvas under a toolbar. It
 * acts as page selection listener, site selection provider and action runner for the diagram
 * controller. createPartControl hooks the view to the page's selection and passes the current
 * selection, or a chosen project when that selection is empty, to selectionChanged, which
 * subclasses supply. A subclass must set the diagram field before initDiagramController, which
 * builds the toolbar, canvas and controller and wires key and selection handling. Selected
 * elements are mapped to task implementations or the project and pushed to registered listeners,
 * and dispose releases every task implementation.
 */
package com.lorbezo.workflow.diagram.editor;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.internal.Activator;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.geensys.swt.actions.Action;
import com.geensys.swt.actions.ActionExecuter;
import com.geensys.swt.diagrams.Diagram;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.ViewPart;

public abstract class WorkFlowView extends ViewPart implements ISelectionListener, ISelectionProvider, ActionExecuter { 
	
	public static  String VIEW_ID="com.lorbezo.workflow.diagram.Workflow";
	
	/**
	 * Null until initDiagramController runs; setFocus and dispose check for that.
	 */
	protected DiagramController diagramController;
	private CoolBar coolBar;
	protected IProject project;
	/**
	 * Last selection passed to setSelection, and null until the first one.
	 */
	private ISelection selection;
	
	public DiagramController getDiagramController() {
		return diagramController;
	}

	/**
	 * setSelection notifies these listeners in registration order.
	 */
	protected List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();

	/**
	 * Must be a WorkflowDiagram, since the key handler, executeAction, providedSelectionForElement
	 * and dispose all cast it.
	 */
	protected Diagram diagram;
	protected Composite composite;

	
	@Override
	public void createPartControl(Composite composite) {
		// The view's content goes into a new child composite with the parent's style, kept in the
		// composite field.
		this.composite = new Composite(composite,composite.getStyle());
		getViewSite().getPage().addSelectionListener(this);	
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(activeWorkbenchWindow!=null) {
			
			IWorkbenchPart part = activeWorkbenchWindow.getPartService().getActivePart();
			
			ISelection selection = activeWorkbenchWindow.getSelectionService().getSelection();
			// An empty workbench selection makes the user pick a project. The chooser returns null
			// on cancel, and that null is still wrapped into the selection passed on. A view the
			// workbench restores finds no selection yet and waits for the next one.
			if (selection != null && selection.isEmpty()) {
				IProject project = chooseAATProject(composite.getShell()); 
				selection = new StructuredSelection(new IProject[] {project}); 
			}
			
			// The active part may be another view or editor; subclasses decide in selectionChanged
			// what to show for it and its selection.
			selectionChanged(part, selection);
		}
	}
	
	protected void initDiagramController(Composite composite) {
		composite.setLayout(new FormLayout());
				
		int orientation =	SWT.HORIZONTAL;
		//TOOLBAR
		Composite toolbar = createToolbar(composite,orientation);
		// The toolbar is pinned to the top and stretched to full width, and the canvas hangs from
		// the toolbar's bottom edge and fills the rest.
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		if(orientation==SWT.HORIZONTAL)
			data.right = new FormAttachment(100);
		if(orientation==SWT.VERTICAL)
			data.bottom = new FormAttachment(100);
		toolbar.setLayoutData(data);

		//DIAGRAM CANVAS
		Canvas canvas = new Canvas(composite,SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND
				| SWT.VERTICAL | SWT.HORIZONTAL);
		data = new FormData();
		data.right = new FormAttachment(100);
		if(orientation==SWT.HORIZONTAL) {
			data.left = new FormAttachment(0);
			data.top= new FormAttachment(toolbar);
		}
		if(orientation==SWT.VERTICAL) {
			data.left = new FormAttachment(toolbar);
			data.top= new FormAttachment(0);
		}
		data.bottom = new FormAttachment(100);

		canvas.setLayoutData(data);
		
		// Passes the diagram field as it is now; the controller's getDiagram override reads the
		// field again, so a diagram set later is still seen.
		this.diagramController = createDiagramController(diagram, canvas,0);
		diagramController.setAutoFitToPage(true);
	
		
		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(diagramController.getZoomInAction());
		actions.add(diagramController.getZoomOutAction());
		
		actions.add(diagramController.getFitToPageAction());
		actions.add(diagramController.getAutoFitToPageAction());
		ArrayList<List<Action>> dropdownactions =new ArrayList<List<Action>>();
		
		
		// coolBar was stored by createToolbar above, so that call must come before these toolbars
		// are built into it.
		diagramController.getToolManager().createZoomToolbar(coolBar, actions , dropdownactions,
				false,orientation);
		
		diagramController.getToolManager().createSelectionDependentToolbar(coolBar, orientation);
		
        
		
		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter(this);
		
		// Each change of the controller's selection becomes a workbench selection of model
		// objects, sent to every listener.
		this.diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				if("selection".equals(evt.getPropertyName())){
					setSelection(providedStructuredSelection());
				}
			}
		});
	}
	
	protected StructuredSelection providedStructuredSelection() {
		List<Object> models =new ArrayList<Object>();
		
		for(Element element:diagramController.getSelectedElements()) {
			// A task with no registered implementation gives no object, which a selection can't hold.
			Object model = providedSelectionForElement(element);
			if (model != null) models.add(model);
		}
		
		StructuredSelection structuredSelection=new StructuredSelection(models);
		return structuredSelection;
	}

	private DiagramController createDiagramController(Diagram diagram, Control control, int destinationKind) {
		float scale = 1F;
		// getDiagram answers with the view's current diagram field rather than the one passed in.
		DiagramController wfDiagramController = new DiagramController(diagram, destinationKind, scale, control) {

			public Diagram getDiagram() {
				return WorkFlowView.this.diagram;
			}


		};
		wfDiagramController.setKeyboardMoving(true);

		control.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape clears the diagram selection.
				if(e.keyCode==SWT.ESC) {
					noSelection();
				}
				
			}
		});
		
		// stateMask is compared for equality, so the toggle needs exactly Ctrl and Shift;
		// Ctrl+Shift+Alt+F3 leaves the mode unchanged.
		control.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+Shift+F3 toggles the edit mode of the diagram
				if (e.stateMask == (SWT.CTRL | SWT.SHIFT) && e.keyCode == SWT.F3) {
					((WorkflowDiagram)diagram).setEditable(!((WorkflowDiagram)diagram).isEditable());
				}
				
			}
		});
		return wfDiagramController;
	}
	
	





	abstract public Diagram createDiagram() ;
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// The controller exists only after initDiagramController, so focus requests before then
		// are ignored.
		if(diagramController!=null) {
		diagramController.getControl().setFocus();
		}
	}
	
	
	protected void noSelection()
	{
		// An empty list clears the selection; feedback and the display area are then refreshed.
		diagramController.setSelectedElements(new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	
	protected Composite createToolbar(Composite composite, int orientation) {
		coolBar = new CoolBar(composite, orientation);
		// Resizing the cool bar lays out the parent again, so the canvas attached below the
		// toolbar follows its new height.
		coolBar.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				composite.layout();
			}
		});
		return coolBar;
	}
	
	public void executeAction(Action action) {
		// Only visibility 1 runs. Execution model 0 runs the action alone and 1 also rebuilds the
		// diagram. Any other value runs nothing, yet the toolbars still refresh and the
		// open-action step below still applies.
		if(action.getVisibility()!=1) return;
		switch (action.getExecutionModel()) {
		case 0:
			executeRawAction(action);
			
			break;
		case 1:
			executeTransactionalAction(action);
			
			break;
		default:
		}
		diagramController.getToolManager().refreshSelectionDependentToolBars();

		if(action instanceof WorkflowAction){
WorkflowAction workflowAction = (WorkflowAction) action;
		// For the open action, the first selected element decides the working task, so a non-empty
		// selection is expected. A tool resolves through its task's TASK_ID and a task through its
		// own; other elements, or an ID with no registered implementation, leave the working task
		// unchanged.
		if(ITask.OPEN_ACTION_ID.equals(workflowAction.getId())) {
			WorkflowManager model=((WorkflowDiagram)diagram).getWorkflowManager();
			Element element = diagramController.getSelectedElements().get(0);
			ITask workingTask=null;
			if(element instanceof ToolElement) {
				ToolElement toolElement=(ToolElement)element;
				workingTask=model.getTASK_IMPL_CLASSES().get(toolElement.getModel().getTask().getTASK_ID());
			}
			else if(element instanceof TaskElement) {
				TaskElement taskElement=(TaskElement)element;
				workingTask=model.getTASK_IMPL_CLASSES().get(taskElement.getModel().getTASK_ID());
			}
			if(workingTask!=null) {
				model.setWorkingTask(workingTask);
			}
		}

		}
		
		
	}

	
	protected void executeRawAction(Action action) {
		// With style 16, each compatible secondary-selection action whose visibility is 1 runs
		// before the main action, whose visibility is checked again afterwards.
		if(action.hasStyle(16)) {
			for(Action eachAction : diagramController.getToolManager().getCompatibleSecondarySelectionsActions(action)) {
				
				if(eachAction.getVisibility()!=1) continue;
				eachAction.run();
			}
		}
		
		// execute action
		
		if(action.getVisibility()!=1) return;
		action.run();
	}
	
	protected void executeTransactionalAction(Action action) {
		executeRawAction(action);
		// The rebuild makes the action's model changes show; the selection is then verified
		// against the rebuilt diagram before feedback and repaint.
		diagramController.getDiagram().build();
		diagramController.verifyAndUpdateSelection();
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}


	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.selectionChangedListeners.add(listener);
		
	}


	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.selectionChangedListeners.remove(listener);
		
	}


	public ISelection getSelection() {
		return selection;
	}


	public void setSelection(ISelection selection) {
		this.selection = selection;
		// Each listener gets its own event with this view as source.
		for(ISelectionChangedListener listener : this.selectionChangedListeners) {
			listener.selectionChanged(new SelectionChangedEvent(this,this.selection));
		}
		
	}
    
    protected Object providedSelectionForElement(Element element) {
		// Tasks and tools both map to the implementation registered under the task's TASK_ID, so a
		// tool and its task give the same object. Any other element, such as a flow, gives the
		// project field, which may be null.
		if(element instanceof TaskElement) {
			TaskElement taskElement=(TaskElement)element;
			return ((WorkflowDiagram)diagram).getWorkflowManager().getTASK_IMPL_CLASSES().get(taskElement.getModel().getTASK_ID());
		}
        if(element instanceof ToolElement) {
        	ToolElement toolElement=(ToolElement)element;
        	TaskElement taskElement=toolElement.getTaskElement();
        	return ((WorkflowDiagram)diagram).getWorkflowManager().getTASK_IMPL_CLASSES().get(taskElement.getModel().getTASK_ID());
   	
        }
       return getProject();
    }
    
    private IProject getProject() {

		return this.project;
	}

	public void refresh() {
		// Runs the same steps as executeTransactionalAction without an action, and also updates
		// the zoom and scroll indicators.
		diagram.build();
		diagramController.verifyAndUpdateSelection();
		diagramController.updateSelectionFeedback();
		diagramController.updateZoomScrollIndicators();
		diagramController.invalidateRectangle(null);
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Registering as the site's selection provider lets the workbench read the selection
		// passed to setSelection.
		site.setSelectionProvider(this);
	}
	
	@Override
	public void dispose() {
		// Undoes the listener registration from createPartControl. Task implementations are
		// released only if the controller was created, and the working task is cleared after all
		// of them are disposed.
		getViewSite().getPage().removeSelectionListener(this);
		if(diagramController!=null) {
			WorkflowManager workflowManager = ((WorkflowDiagram)diagram).getWorkflowManager();
			for(ITask tsk:workflowManager.getTASK_IMPL_CLASSES().values()) {
				tsk.dispose();
			}
			workflowManager.setWorkingTask(null);

		}

		super.dispose();
	}
	
	protected IProject chooseAATProject(Shell shell) {
		IProject[] projects = getAATProjects();
	
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
	
			@Override
			public String getText(Object element) {
				if(element instanceof IProject) {
					return ((IProject) element).getName();
				}
				return super.getText(element);
			}
	
			// One image for all projects, released when the dialog's list disposes this provider.
			private Image image = Activator.getImageDescriptor("icons/Project.png").createImage();

			public Image getImage(Object element) {
			    return image;
			}

			@Override
			public void dispose() {
				image.dispose();
				super.dispose();
			}
	
	    });
	    dialog.setTitle("Select an Autosar project");
	    dialog.setMessage("Select an Autosar project");
	    dialog.setElements(projects);
	    // Cancel gives null; otherwise the first chosen project is returned.
	    if(dialog.open()!=Window.OK) {
	    	return null;
	    }
		return (IProject) dialog.getFirstResult();
	}
	
	protected IProject[] getAATProjects() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		IProject[] projects = root.getProjects();
		
		ArrayList<IProject> foundProjects = new ArrayList<IProject>();
		for (IProject project : projects) {
			try {
				// Closed projects are skipped before the nature check, since reading a nature of a
				// closed project throws CoreException; a failing check is printed and that project
				// left out.
				if (project.isOpen() == true) {
					if(project.getNature("org.artop.aal.workspace.autosarnature") != null) {
						foundProjects.add(project);
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			} 
		}
			
		// With no open project carrying the nature, the array is empty and the chooser lists
		// nothing.
		IProject[] arrayProject = new IProject[foundProjects.size()];
		return foundProjects.toArray(arrayProject);
	}

	
	
}
