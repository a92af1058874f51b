/*
 * Workflow task for system specification that sets its activity id and name, then restores state.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class SystemSpecificationTask extends AbstractABTask {

	public SystemSpecificationTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SystemSpecification";
		this.name = "System Specification";
		
		restoreState();
	}

	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// The empty branch adds nothing, so the inherited list is returned unchanged.
		if (this.packageableElementClassesOfInterest.size() == 0) {			

		}		
		return packageableElementClassesOfInterest;
	}
}
