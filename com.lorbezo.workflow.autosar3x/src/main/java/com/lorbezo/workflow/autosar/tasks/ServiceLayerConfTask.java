/*
 * Workflow task for service layer configuration; it tracks ModuleConfiguration elements, like the
 * BSW configuration task.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.ecucdescription.ModuleConfiguration;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class ServiceLayerConfTask extends AbstractABTask {

	public ServiceLayerConfTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.ServiceLayerConf";
		this.name = "Service Layer Configuration";		
		
		restoreState();
	}

	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// Filled lazily on the first call; the size check keeps ModuleConfiguration from being
		// added twice.
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			this.packageableElementClassesOfInterest.add(ModuleConfiguration.class);						
		}		
		return packageableElementClassesOfInterest;
	}
}
