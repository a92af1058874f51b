/*
 * Workflow task for system mapping, whose tracked model element type is the AUTOSAR System class.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class SystemMappingTask extends AbstractABTask {

	public SystemMappingTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SystemMapping";
		this.name = "System Mapping";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			// Written fully qualified so it is not confused with java.lang.System, which is
			// imported implicitly.
			this.packageableElementClassesOfInterest.add(autosar3x.system.System.class);						
		}		
		return packageableElementClassesOfInterest;
	}
}
