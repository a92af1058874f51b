/*
 * Workflow task for system description; it sets its id and name, restores state, and tracks
 * AbstractSignal and FibexElement model elements.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.system.fibex.fibexcore.FibexElement;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class SystemDescriptionTask extends AbstractABTask {

	public SystemDescriptionTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SystemDescription";
		this.name = "System Description";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// Both classes are added together on the first call only; later calls find the list
		// non-empty and return it as is.
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			this.packageableElementClassesOfInterest.add(AbstractSignal.class);
			this.packageableElementClassesOfInterest.add(FibexElement.class);
		}		
		return packageableElementClassesOfInterest;
	}
}
