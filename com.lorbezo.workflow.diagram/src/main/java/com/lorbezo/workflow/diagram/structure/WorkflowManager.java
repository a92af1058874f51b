package com.lorbezo.workflow.diagram.structure;

import com.lorbezo.workflow.diagram.editor.WorkFlowView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.equinox.internal.app.ProductExtensionBranding;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import workflow.Flow;
import workflow.Task;
import workflow.Workflow;
import workflow.WorkflowState;

/**
 * The helper class to access to the resource Workflow
 * It provides some utility functions
 * It also exposes an API to communicate with other application
 * 
 * 		This class is an abstract class; each project has its own derived class 
 *
 */
public abstract class WorkflowManager {
	
	/**
	 * Maps task IDs to their implementation; lookups of unknown IDs give null.
	 */
	public HashMap<String, ITask> TASK_IMPL_CLASSES = new HashMap<String, ITask>();
	
	public HashMap<String, ITask> getTASK_IMPL_CLASSES() {
		return TASK_IMPL_CLASSES;
	}
	
	private ITask workingTask = null;
	
	//	------------------------------------------------------------------------
	/**
	 * Workflow instance used for persistence
	 */
	protected Workflow workflow = null;
	
	/**
	 * list to store the java class corresponding to each task 
	 */
	protected List<ITask> tasks = new ArrayList<ITask>();
	private IProject project;
	
	public IProject getProject() {
		return project;
	} 

	public WorkflowManager(IProject currentProject) {
		this.project = currentProject;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Initialize the structure with the corresponding Java classes
	 */
	
	public abstract void initWFTaskClassesMapping();

	/**
	 * @return le nom du fichier de sauvegarde du workflow
	 */
	public abstract String getWorkflowSaveFileName();
	
	/**
	 * Refresh the workflow view after a change of a task
	 */
	
	public void notifyChanged(ITask task) {
		// No active window, e.g. during shutdown, means no refresh.
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w != null) {
			IWorkbenchPage page = w.getActivePage();
			IViewPart view = page.findView(WorkFlowView.VIEW_ID);
			if (view instanceof WorkFlowView) {
				WorkFlowView workflow = (WorkFlowView) view;
				workflow.refresh();
			}
		}
	}
	
	public ITask getWorkingTask() {
		return workingTask;
	}
 
	public void setWorkingTask(ITask task) {
		this.workingTask = task;
		changeLabel(task == null ? null : task.getName()); 
	}
	
	// label product 
	static boolean first = true;
	static String productName = "";

	public static void changeLabel(String complement) {
		try {
			if (first) {
				productName = Platform.getProduct().getName();
				first = false;
			}
			// Reflection changes the private branding name; failures are printed and the title
			// stays as it was.
			Field branding = Platform.getProduct().getClass().getDeclaredField("branding");
			branding.setAccessible(true);
			ProductExtensionBranding brandingObject = (ProductExtensionBranding) branding.get(Platform.getProduct());
			Field namefield = brandingObject.getClass().getDeclaredField("name");
			namefield.setAccessible(true);
			String start = "  [";
			String end = " is activated]";
			String newname = complement != null && !complement.isEmpty() ? productName + start + complement + end
					: productName;
			namefield.set(brandingObject, newname);
			// With no active window, e.g. at shutdown or off the UI thread, no title is changed.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}
			Shell shell = window.getShell();
			String text = shell.getText();
			// Keeps the title text before the last product name occurrence and replaces the rest
			// with the new name.
			shell.setText(text.substring(0, text.lastIndexOf(productName)) + newname);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}
	
	public void activate(ITask task) {
	}
	
	public void resetAllTaskState() {
		HashMap<String, ITask> taskImplementationClassesDictionary = getTASK_IMPL_CLASSES();
		Collection<ITask> values = taskImplementationClassesDictionary.values();
		for (ITask iTask : values) {
			iTask.setState(WorkflowState.NONE);
		}
		// Clears the stored active task on the project and the working task, which also resets the
		// title, even when the project property can't be written.
		try {
			//--- efface la tache active enregistree sur le projet
			getProject().setPersistentProperty(new QualifiedName(
					"workflow","activeTask"),
					 null);
		} catch (CoreException e) {
			e.printStackTrace();
		}    
		setWorkingTask(null);
	} 
	
	/**
	 * A locally checked task is reported TO_VALIDATE when any upstream task is not yet checked or
	 * NONE.
	 */
	public WorkflowState getState(Task task) {
		WorkflowState wfState = getLocalState(task);
		
		// Any non-checked local state, including null, is returned unchanged.
		if (wfState != WorkflowState.CHECKED) { 
			return wfState;
		}
		if (task != null) {
			wfState = getComputedState(task);
		}
		return wfState;
	}
	
	public WorkflowState getComputedState(Task currentTask) {
		List<Task> allUpperTasks = getAllUpperTasks(currentTask);
		for (Task tsk : allUpperTasks) {
			WorkflowState localState = getLocalState(tsk);
				// Upstream tasks in state NONE do not block; the first other state, including
				// null, ends the search.
				if(localState == WorkflowState.CHECKED || localState == WorkflowState.NONE) continue;
				return WorkflowState.TO_VALIDATE;
		}
		return WorkflowState.CHECKED;
	}

	private List<Task> getUpperTasks(Task currentTask) {
		List<Task> tasks = new ArrayList<Task>();
		for (Flow flow : getWorkflow().getFlows()) {
			if(flow.getTarget() == currentTask) {
				tasks.add(flow.getSource());
			}
		}
		return tasks;
	}
	
	/**
	 * Follows flows backwards; each upstream task is listed once, so a loop in the flows ends.
	 */
	private List<Task> getAllUpperTasks(Task currentTask) {
		List<Task> tasks = new ArrayList<Task>();
		List<Task> upperTasks = getUpperTasks(currentTask);
		tasks.addAll(upperTasks);
		for (int i = 0; i < tasks.size(); i++) {
			for (Task tsk : getUpperTasks(tasks.get(i))) {
				if (!tasks.contains(tsk)) tasks.add(tsk);
			}
		}
		return tasks;
	}
	
	/**
	 * Retrieve the task state from the java class implementation
	 * @param currentTask (corresponding to the persistence) [EMF]
	 * @return the task local state, or null if no java class is registered for the task
	 */

	public WorkflowState getLocalState(Task currentTask) {
		ITask task = TASK_IMPL_CLASSES.get(currentTask.getTASK_ID());
		if(task == null) {
			System.out.println("missing java class for Task "+(currentTask.getTASK_ID()));
			return null;
		}
		return task.getState();
	}

	
	/**
	 * Request to the java task implementation to execute its validation
	 * @param task (corresponding to the persistence)
	 * @return the response of the request, false if no java class is registered for the task
	 */
	public boolean executeValidateAction(Task task) {
		ITask itask = getTASK_IMPL_CLASSES().get(task.getTASK_ID());
		if (itask == null) {
			System.out.println("missing java class for Task "+task.getTASK_ID());
			return false;
		}
		return itask.validate();
	}

	/**
	 * Request to the java task implementation to collect some information (message, img, table...) in order to display it over the vertex
	 * @param task ID
	 * @return the ToolTip message, or null if no java class is registered for the task
	 */
	public String getToolTipRequest(String task_ID) {
		ITask iTask = getTASK_IMPL_CLASSES().get(task_ID);
		if (iTask == null) {
			System.out.println("missing java class for Task "+task_ID);
			return null;
		}
		return iTask.getToolTip();
	}
	/**
	 * Request to the java task implementation to collect its actions
	 * @param task (corresponding to the persistence)
	 * @return the actions of the task, none if no java class is registered for the task
	 */
	public List<WorkflowAction> getActions(Task task) {
		ITask iTask = getTASK_IMPL_CLASSES().get(task.getTASK_ID());
		if (iTask == null) {
			System.out.println("missing java class for Task "+task.getTASK_ID());
			return new ArrayList<WorkflowAction>();
		}
		return iTask.getActions();
	}

	/**
	 * Check the state of a tool
	 * @param task_ID the task ID
	 * @param name the tool name
	 * @return the tool activation if found, true if the tool is not found, false if no java class is registered for the task
	 */
	
	public boolean isActiveTool(String task_ID, String name) {
		// A tool not listed by the task counts as active.
		boolean isActiveTool = true;
		
		ITask task = getTASK_IMPL_CLASSES().get(task_ID);
		if(task == null) {
			System.out.println("missing java class for Task "+task_ID);
			return false;
		}
		List<? extends ITool> tools = task.getTools();
		if(!tools.isEmpty()) {
			for (ITool tool : tools) {
				if(name.equals(tool.getToolName())) return tool.isActivate();
			}
		}
		return isActiveTool;
	}
	
	
	/**
	 * Check if the task is the working task
	 * @param model the task
	 * @return true if the task is active
	 */
	
	public boolean isWorkingTask(Task model) {
		// A task with no registered implementation class is never the working task.
		return getWorkingTask() != null && getWorkingTask().equals(getTASK_IMPL_CLASSES().get(model.getTASK_ID()));
	}
}
