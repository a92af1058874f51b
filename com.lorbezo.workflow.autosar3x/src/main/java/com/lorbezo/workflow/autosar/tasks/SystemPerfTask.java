/*
 * Workflow task for system performance that watches .perf files.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import org.eclipse.core.resources.IResource;

public class SystemPerfTask extends AbstractABTask {

	public SystemPerfTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SystemPerf";
		this.name = "System Perf";
		
		restoreState();
	}
	
	@Override
	protected boolean isFileWorthMonitoring(IResource r) {
		// Only files with the exact extension perf qualify; folders and files with no extension
		// fail the equals check.
		if (r.getType() == IResource.FILE && "perf".equals(r.getFullPath().getFileExtension())) { 
			return true;
		}	
		return false;
	}	
}
