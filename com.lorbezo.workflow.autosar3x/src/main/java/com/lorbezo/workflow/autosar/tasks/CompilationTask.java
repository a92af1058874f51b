/*
 * Workflow task for compilation that sets its activity id and name, then restores state.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class CompilationTask extends AbstractABTask {

	public CompilationTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.Compilation";
		this.name = "Compilation";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// The branch is empty, so the list comes back as the base class left it.
		if (this.packageableElementClassesOfInterest.size() == 0) {			

		}		
		return packageableElementClassesOfInterest;
	}
}
