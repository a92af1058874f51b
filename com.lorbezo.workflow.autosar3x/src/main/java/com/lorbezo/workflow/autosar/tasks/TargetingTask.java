/*
 * Defines the targeting task, setting its activity id and display name in the constructor before
 * restoreState runs.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

public class TargetingTask extends AbstractABTask {
	public TargetingTask(ABWorkflowManager workflowManager) {
		super(workflowManager);
		activityId = "ab.Targeting";
		name = "Targeting";
		restoreState();
	}

}
