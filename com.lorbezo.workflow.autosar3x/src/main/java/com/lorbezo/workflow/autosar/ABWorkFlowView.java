/*
 * Shows the workflow diagram of one open workbench project in a view, and lets the workbench save
 * it, edit its properties in tabs and suspend or resume it. A project arrives through
 * selectionChanged, which tears down any earlier diagram and its tasks, calls createDiagram, sets
 * up the controller on the composite and reactivates the current working task. createDiagram also
 * records which AUTOSAR views were open, and both dispose and suspendWorkfowActivity reopen them.
 * suspendWorkfowActivity and restoreWorkflowActivity share previousWorkingTask, so a restore
 * reactivates only a task that an earlier suspend stored there.
 */
package com.lorbezo.workflow.autosar;

import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.editor.WorkFlowView;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.geensys.ab.common.ui.IABPageLayout;
import com.geensys.swt.diagrams.Diagram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * The diagram view of an AUTOSAR workflow
 */
public class ABWorkFlowView extends WorkFlowView implements ITabbedPropertySheetPageContributor, ISaveablePart2 {
	/**
	 * The action script and the menu actions use this id to find or open this view on the active
	 * page.
	 */
	public static String VIEW_ID = "com.lorbezo.workflow.diagram.Workflow";
	
	/**
	 * Ids of AUTOSAR views that were open when a diagram was created; storeInitialViews appends to
	 * it and restoreInitialViews reopens each entry.
	 */
	protected List<String> initialViews = new ArrayList<String>();
	/**
	 * Working task saved by suspendWorkfowActivity and reactivated by restoreWorkflowActivity; it
	 * is null until a suspend has run.
	 */
	protected ITask previousWorkingTask;
	
	
	/**
	 * With no project set, nothing is built and the current diagram field, which may be null, is
	 * returned unchanged. Otherwise a new manager and diagram replace the field, and the AUTOSAR
	 * views open at that moment are recorded.
	 */
	public Diagram createDiagram() {
		if(project != null) {
			ABWorkflowManager abWorkflowManager = new ABWorkflowManager(project);
			diagram = new WorkflowDiagram(abWorkflowManager);	
			storeInitialViews();
		}		
		return diagram;		
	}

	public String getContributorId() {
		return "com.lorbezo.workflow.autosar.properties";
	}

	public void doSave(IProgressMonitor monitor) {
		if(diagram != null) {
			Resource eResource = ((EObject) diagram.getModel()).eResource();
			if (eResource != null) {
			    try {
			     	// The resource is pointed at the manager's save file name first, so the model
			     	// is written there whatever URI it was loaded from.
			     	eResource.setURI(URI.createFileURI(((WorkflowDiagram)diagram).getWorkflowManager().getWorkflowSaveFileName()));
					eResource.save(null);					
				} catch (IOException e) {
					// The user is told, and the cancelled monitor keeps the workbench from taking
					// the view as saved.
					e.printStackTrace();
					monitor.setCanceled(true);
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Workflow administration",
							"The diagram could not be saved: " + e.getMessage());
				}
			}
		}
	}

	public void doSaveAs() {/* Currently not supported */}

	/**
	 * Reports the modified flag of the EMF resource that holds the diagram model. With no diagram,
	 * no model, or a model outside any resource, the view counts as clean.
	 */
	public boolean isDirty() {
		Resource eResource = null;
		if ((diagram !=null)&&(diagram.getModel() != null)) {
			eResource = ((EObject) diagram.getModel()).eResource();
		}
		if (eResource != null) {
			boolean modified = eResource.isModified();
			
			return modified;
		}		
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;   /* Currently not supported */
	}

	public boolean isSaveOnCloseNeeded() {
        // This cast assumes a WorkflowDiagram. Only editable diagrams ask to be saved on close; a
        // view that has no project yet has no diagram.
        if (diagram != null && ((WorkflowDiagram) diagram).isEditable()) {
            return true;
        }		
		return false;
	}

	public int promptToSaveOnClose() {
		MessageDialog questionDialog= new MessageDialog(
				Display.getCurrent().getActiveShell(),
				"Workflow administration",
				null, "Save the diagram ?",
				MessageDialog.QUESTION,
				new String[] {"Yes", "No"},
				0);
		questionDialog.open();
		// Index 0 is "Yes" and maps to ISaveablePart2.YES. Any other result, including
		// dismissing the dialog, maps to NO.
		if (questionDialog.getReturnCode() != 0)
			return ISaveablePart2.NO;
		return ISaveablePart2.YES;
	}

	/**
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// Each request builds a new tabbed page with this view as its contributor, so its tabs
		// come from the contributor id above.
		if (adapter == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		return super.getAdapter(adapter);
	}

	/**
	 * overwrites the SelectionListener method of PartView in
	 * order to load the workflow according to the selected project
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection){
		// Only the first element of a structured selection is checked; other kinds of selection
		// and elements that are not projects are ignored.
		if(selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			if(structuredSelection.getFirstElement() instanceof IProject){
			
				IProject proj = (IProject) structuredSelection.getFirstElement();
				
				if(proj.equals(project)) { // current project is already loaded
					return;
				}
				
				// A closed project is skipped. Once a project is loaded, selecting a different
				// project fails this test, so the view shows only the first open project selected.
				if(proj.isOpen() && (project == null)){
					project = proj;
                	
                    // An existing controller means an earlier diagram exists. Its SWT children are
                    // disposed to empty the composite, every task of its manager is disposed, and
                    // its working task is cleared.
                    if (diagramController != null) {
                        if (!composite.isDisposed()) {
                          Control[] children = composite.getChildren();
                           for (int i = 0; i < children.length; i++) {
                       			Control control = children[i];
                       			control.dispose();
                       		}
                    	}
                        WorkflowManager oldWorkflowManager = ((WorkflowDiagram)diagramController.getDiagram()).getWorkflowManager();
                        for (ITask tsk:oldWorkflowManager.getTASK_IMPL_CLASSES().values()) {
                        	tsk.dispose();
                        }     
                    	oldWorkflowManager.setWorkingTask(null);
                    }
                                      
                    // The diagram has to exist before the controller is initialised on the
                    // composite, and the manager read below is the new one.
                    createDiagram();

        		    initDiagramController(composite);
                	setPartName("Workflow on " + proj.getName());	
                	
                	WorkflowManager workflowManager = ((WorkflowDiagram)diagram).getWorkflowManager();
                	// Reactivates the working task the new manager reports, if it has one, before
                	// the view is redrawn.
                	if (workflowManager.getWorkingTask() != null) {
                		workflowManager.activate(workflowManager.getWorkingTask());
                	}
                	refresh();
                }                   
			}
		}  
	}
	
	@Override
	public void dispose() {
		// After the view itself is disposed, the AUTOSAR views recorded at creation are reopened.
		super.dispose();
		restoreInitialViews();	
	}
	
	protected void storeInitialViews() {
		// Keeps, in page order, the id of each view open on the active page that is also one of
		// the AUTOSAR view ids.
		List<String> autosarViewIds = IABPageLayout.getAutosarViewIds();
		IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
		for(int i=0; i < viewReferences.length; i++) {
			if(autosarViewIds.contains(viewReferences[i].getId())) {
				initialViews.add(viewReferences[i].getId());
			}
		}
	}
	
	protected void restoreInitialViews() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		// If one id fails to open, the error is printed and the loop goes on with the rest.
		for(String id: initialViews) {
			try {
				// With no active window or page, no view is reopened.
				if(page != null) {
				   page.showView(id);
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Suspend the workflow activity: restores the initial views, disposes the tasks
	 * and remembers the current working task so it can be restored later.
	 */
	public void suspendWorkfowActivity() {
		// Order matters: the recorded views come back first, the diagram is suspended, each task
		// is disposed, and only then is the working task saved and cleared, so the redraw shows no
		// task as active.
		restoreInitialViews();
		WorkflowDiagram workflowDiagram = (WorkflowDiagram)diagram;
		WorkflowManager workflowManager = workflowDiagram.getWorkflowManager();
		workflowDiagram.suspendWorkflow();
        for (ITask tsk:workflowManager.getTASK_IMPL_CLASSES().values()) {
        	tsk.dispose();
        }		
		previousWorkingTask = workflowManager.getWorkingTask();
		workflowManager.setWorkingTask(null);
		refresh();
	}

	/**
	 * Restore the workflow activity that was interrupted by a suspendWorkfowActivity()
	 * and reactivate the previously working task.
	 */
	public void restoreWorkflowActivity() {
		WorkflowDiagram workflowDiagram = ((WorkflowDiagram)diagram);
		WorkflowManager workflowManager = workflowDiagram.getWorkflowManager();
		workflowDiagram.restoreWorkflow();
		// With no task saved by an earlier suspend, only the diagram is restored and redrawn;
		// otherwise that task is activated before the mapping is rebuilt.
		if(previousWorkingTask != null) {
			workflowManager.activate(previousWorkingTask);
			  // reinitialize the task classes mapping
            workflowManager.initWFTaskClassesMapping();
		}
		refresh();
	}
}
