package com.lorbezo.workflow.diagram.structure;

import java.util.List;

import workflow.WorkflowState;

public interface ITask {
	
	/**
	 * Action id identifying open actions; ToolElement keeps one per tool by matching the label to
	 * the tool name.
	 */
	String OPEN_ACTION_ID = "workflow.open";	
	String VALIDATE_ACTION_ID = "workflow.validate";	
	
	/**
	 * Sets the ITask state
	 */
	
	void setState(WorkflowState state);
	
	/**
	 * @return the current ITask state
	 */
	
	WorkflowState getState();
	
	/**
	 * @return the tools of the ITask
	 */
	
	List<? extends ITool> getTools();
	
	 /**
	 * free the ressources
	 */
	
	void dispose();
	
	/**
	 * Execute the validation action
	 */
	
	boolean validate();

	/**
	 * @return the ToolTip message
	 */
	
	String getToolTip();

    /**
     * @return le task Name
     */
	
	String getName();
    /**
     * @return le task description
     */
	
	String getDescription();
	
	/**
	 * @return toutes les actions possibles
	 */

	List<WorkflowAction> getActions();
	
}
