/*
 * Typed view of a task, which adds an id, its contained tools and its owning workflow to what
 * every box has.
 */
package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class Task extends Box {
	Task(EClass eClass) {
		super(eClass);
	}

	public String getTASK_ID() { return (String) get("TASK_ID"); }
	public void setTASK_ID(String id) { set("TASK_ID", id); }
	@SuppressWarnings("unchecked")
	public EList<Tool> getTools() { return (EList<Tool>) get("tools"); }
	public Workflow getWorkflow() { return (Workflow) get("workflow"); }
	public void setWorkflow(Workflow workflow) { set("workflow", workflow); }
}
