/*
 * Typed view of a workflow; both getters return the containment lists themselves, so changing
 * those lists changes the model.
 */
package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class Workflow extends WorkflowObject {
	Workflow(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public EList<Task> getTasks() {
		return (EList<Task>) get("tasks");
	}

	@SuppressWarnings("unchecked")
	public EList<Flow> getFlows() {
		return (EList<Flow>) get("flows");
	}
}
