/*
 * Diagram action that carries a string id besides its label, letting callers pick actions such as
 * the open action by id.
 */
package com.lorbezo.workflow.diagram.structure;

import com.geensys.swt.actions.Action;

import org.eclipse.swt.graphics.Image;

public class WorkflowAction extends Action.Stub {
	protected String id = null;
	
	public String getId(){
		return id;
	}
	
	public WorkflowAction(String id, String text, Image icon, int style){
		super(text,icon,style);
		this.id = id;
	}
}
