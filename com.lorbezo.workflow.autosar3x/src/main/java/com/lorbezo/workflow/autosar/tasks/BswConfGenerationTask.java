/*
 * Workflow task for BSW configuration generation: sets its activity id, name and empty
 * description, then restores state.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class BswConfGenerationTask extends AbstractABTask {

	public BswConfGenerationTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.BSWConfGeneration";
		this.name = "BSW Conf Generation";
		this.description = "";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// Nothing is added here, so the list is returned exactly as the base class holds it.
		return packageableElementClassesOfInterest;
	}	
}
