/*
 * Typed view of a tool, a box owned by one task.
 */
package workflow;

import org.eclipse.emf.ecore.EClass;

public class Tool extends Box {
	Tool(EClass eClass) {
		super(eClass);
	}

	public Task getTask() { return (Task) get("task"); }
	public void setTask(Task task) { set("task", task); }
}
