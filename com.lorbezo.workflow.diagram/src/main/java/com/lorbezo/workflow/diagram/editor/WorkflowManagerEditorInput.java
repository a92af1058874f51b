/*
 * Editor input that pairs an Eclipse project with its WorkflowManager model, and that reads the
 * task implementation map from the model.
 */
package com.lorbezo.workflow.diagram.editor;

import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.geensys.swt.diagrams.rcp.DiagramEditorInput;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;

public class WorkflowManagerEditorInput extends DiagramEditorInput<WorkflowManager>
{
	protected IProject project;
	
	
	public WorkflowManagerEditorInput(IProject proj, WorkflowManager workflowManager,  String name, String toolTip)
	{
		super(workflowManager, name, toolTip);
		this.project = proj;
	}

	public IProject getProject()
	{
		return this.project;
	}
	
	public HashMap<String, ITask> getTaskImplementationClassesDictionary()
	{
		return getModel().getTASK_IMPL_CLASSES();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof WorkflowManagerEditorInput)
		{
			WorkflowManagerEditorInput input = (WorkflowManagerEditorInput) obj;
			if(input.project == project)
				return true;
			else
				return false;
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return project == null ? 0 : project.hashCode();
	}
	
}
