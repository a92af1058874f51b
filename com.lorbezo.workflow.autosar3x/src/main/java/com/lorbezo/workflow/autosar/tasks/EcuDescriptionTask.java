/*
 * Workflow task for the ECU description, with HWElement as its model element type of interest.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.ecuresource.HWElement;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class EcuDescriptionTask extends AbstractABTask {

	public EcuDescriptionTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.ECUDescription";
		this.name = "ECU Description";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// Filled on first use only; the empty-size check means HWElement appears once however many
		// times this is called.
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			this.packageableElementClassesOfInterest.add(HWElement.class);						
		}		
		return packageableElementClassesOfInterest;
	}
}
