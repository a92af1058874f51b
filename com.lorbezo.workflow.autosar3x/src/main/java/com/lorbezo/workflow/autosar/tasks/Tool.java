/*
 * Pairs a tool name, set once by the constructor, with an activation flag that can be changed.
 */
package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.diagram.structure.ITool;

public class Tool implements ITool {
	private String toolName;
	public String getToolName() {
		return toolName;
	}

	/**
	 * New tools start active.
	 */
	private boolean activate = true;
	
	public Tool(String toolName) {
		this.toolName = toolName;
	}
	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}
	

}
