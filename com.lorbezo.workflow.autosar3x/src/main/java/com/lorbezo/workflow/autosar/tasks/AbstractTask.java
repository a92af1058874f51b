package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.ITool;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;

import workflow.WorkflowState;

/**
 * Base task bound to one workflow manager; starts in state NONE with no tools and no tooltip.
 */
public abstract class AbstractTask implements ITask {
	protected ABWorkflowManager manager = null;
	protected WorkflowState state = WorkflowState.NONE;
	
	protected String name = null;
	protected String description = null;

	public AbstractTask(ABWorkflowManager manager) {
		// A task must always have a manager, since setWorkingTask and subclasses dereference it.
		Assert.isNotNull(manager);
		this.manager = manager;		
	}
	
	protected void hideViews() {
		
	}

	public List<? extends ITool> getTools() {
		return Collections.emptyList();
	}

	public void setState(WorkflowState state) {
		this.state = state;
	}
	
	public String getToolTip() {
		return null;
	}

	/**
	 * Makes this task the manager's current working task, which the action visibility checks
	 * compare against.
	 */
	public void setWorkingTask() {
		manager.setWorkingTask(this);		
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Get the system {@link IResource}s that should be watched for change to update the
	 * {@link WorkflowState} and the Task itself.
	 * <p>Basically it will be a list of resource under the current {@link ABWorkflowManager} project path
	 * managed by the AbstractTask.</p>
	 * @return The list of {@link IResource} to watch.
	 */
	public abstract List<IResource> getMonitoredIResources();

}
