/*
 * Typed view of a flow between two tasks: name, source, target, position list, arrow direction and
 * owning workflow, each kept in the feature of the same name.
 */
package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class Flow extends WorkflowObject {
	Flow(EClass eClass) {
		super(eClass);
	}

	public String getName() { return (String) get("name"); }
	public void setName(String name) { set("name", name); }
	public Task getSource() { return (Task) get("source"); }
	public void setSource(Task source) { set("source", source); }
	public Task getTarget() { return (Task) get("target"); }
	public void setTarget(Task target) { set("target", target); }
	@SuppressWarnings("unchecked")
	public EList<Float> getPosition() { return (EList<Float>) get("position"); }
	public FlowDirectionEnum getDirection() { return (FlowDirectionEnum) get("direction"); }
	public void setDirection(FlowDirectionEnum direction) { set("direction", direction); }
	/**
	 * This feature is the opposite of Workflow.flows, so setting it also adds the flow to that
	 * workflow's flows list.
	 */
	public Workflow getWorkflow() { return (Workflow) get("workflow"); }
	public void setWorkflow(Workflow workflow) { set("workflow", workflow); }
}
