/*
 * Workflow task for BSW configuration; it registers its id and name, restores state, and tracks
 * ModuleConfiguration elements.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.ecucdescription.ModuleConfiguration;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class BswConfTask extends AbstractABTask {

	public BswConfTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.BSWConf";
		this.name = "BSW Conf";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// Filled lazily on the first call; the size check stops repeated calls from adding
		// ModuleConfiguration again.
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			this.packageableElementClassesOfInterest.add(ModuleConfiguration.class);						
		}		
		return packageableElementClassesOfInterest;
	}
}
