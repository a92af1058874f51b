/*
 * Workflow task for functional description. It watches .mdl files and offers Modelica and Simulink
 * open actions plus a validate action. Each open action calls doActivate and then runs its tool.
 * The Simulink tool ensures a Simulink folder exists in the manager's project, then on the UI
 * thread opens a navigator view and selects that folder. The Modelica tool reports itself inactive
 * and keeps the empty run it inherits.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.autosar.internal.Activator;
import com.lorbezo.workflow.diagram.structure.ITool;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.geensys.ab.common.ui.views.explorer.TreeAwareCommonNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public class FunctionalDescriptionTask extends AbstractABTask {

	/**
	 * Basic constructor to instanciate a ABTask
	 * @param manager
	 */
	public FunctionalDescriptionTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.FunctionalDescription";
		this.name = "Functional Description";
		
		restoreState();
	}

	/**
	 * Need to specific object to validate
	 * i.e the resources usually.
	 */
	@Override
	protected List<? extends Object> getObjectsToValidate() {
		// Returns a fresh copy of the monitored resources, so later changes to the monitor do not
		// alter the list being validated.
		return new ArrayList<IResource>(iResMon.getMonitoredResources());
	}
	
	@Override
	protected boolean isFileWorthMonitoring(IResource r) {
		// The comparison is exact and case-sensitive: /P/model.mdl is accepted, while model.MDL,
		// folders and files with no extension are rejected.
		if (r.getType() == IResource.FILE && "mdl".equals(r.getFullPath().getFileExtension())) {
			return true;
		}	
		return false;
	}	

	@Override
	public List<WorkflowAction> getActions() {
		List<WorkflowAction> actions = new ArrayList<WorkflowAction>();
		
		actions.add(new WorkflowAction(OPEN_ACTION_ID,"Modelica", null, 3) {
			public void run() {
				doActivate();
				// modelica keeps FDTool's empty run, so this action in effect only calls
				// doActivate.
				modelica.run();
			}
			
			@Override
			public int getVisibility() {
				// Returns 3, the value given to the constructor, while this task is the working
				// task or the manager has no project. The working task must be an AbstractABTask
				// for the cast to succeed.
				if (manager.getWorkingTask() != null && (getActivityId().equals(((AbstractABTask) manager.getWorkingTask()).getActivityId()) || manager.getProject() == null)) {
					return 3;
				}
				return super.getVisibility();
			}
		});		

		actions.add(new WorkflowAction(OPEN_ACTION_ID,"Simulink", null, 3) {
			public void run() {
				doActivate();
				simulink.run();
			}
			
			@Override
			public int getVisibility() {
				// Same visibility rule as the Modelica action.
				if (manager.getWorkingTask() != null && (getActivityId().equals(((AbstractABTask) manager.getWorkingTask()).getActivityId()) || manager.getProject() == null)) {
					return 3;
				}
				return super.getVisibility();
			}
		});
				
		actions.add(createValidateAction());		
		return actions;
	}

	@Override
	public List<? extends ITool> getTools() {		
		// Both tool fields are set by their initializers during construction, so the list holds
		// Modelica then Simulink; Arrays.asList makes it fixed-size.
		return Arrays.asList(new FDTool[] {modelica, simulink});
	}
	
	/**
	 * Shared base for the two tools; its run does nothing unless a subclass overrides it.
	 */
	abstract class FDTool extends Tool {

		public FDTool(String name) {
			super(name);
		}

		public void run() {}		
	}
	
	protected FDTool simulink = new FDTool("Simulink") {
		@Override
		public void run() {
			// getProject() is dereferenced directly, so this needs the manager to have a project.
			IFolder slk = manager.getProject().getFolder("Simulink");

			// A creation failure is only logged; execution still goes on to build the selection
			// and show the view.
			if (!slk.exists()) {
				try {
					slk.create(true, true, new NullProgressMonitor());
				} catch (Exception e) {
					log(IStatus.ERROR, "Can't activate Simulink tool for activity: " + FunctionalDescriptionTask.this, e);
				}
			}
			// Built before posting and declared final so the asynchronous runnable can capture it.
			final IStructuredSelection sel = new StructuredSelection(slk);
			// asyncExec queues the view work on the SWT display thread, so run returns before the
			// view opens.
			Display.getDefault().asyncExec(new Runnable() {				
				@Override
				public void run() {
					try {
						IViewPart view = Activator
								.getDefault().getWorkbench()
								.getActiveWorkbenchWindow()
								.getActivePage()
								.showView("com.geensys.ab.treeviewer.physical");
						// The folder is selected and revealed only when the opened view is a
						// TreeAwareCommonNavigator; any other view is left as opened.
						if (view instanceof TreeAwareCommonNavigator) {
							((TreeAwareCommonNavigator) view).selectReveal(sel);
						}
					} catch (PartInitException e) {
						log(IStatus.ERROR, "Can't activate Simulink tool for activity: " + FunctionalDescriptionTask.this, e);
					}
				}
			});
		}
	};
	
	protected FDTool modelica = new FDTool("Modelica") {
		@Override
		public boolean isActivate() {
			// Returning false marks the Modelica tool as not active.
			return false;
		}
	};
}
