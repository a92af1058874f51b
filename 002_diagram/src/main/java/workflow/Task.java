package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class Task extends WorkflowObject {
	Task(EClass eClass) {
		super(eClass);
	}

	public String getName() { return (String) get("name"); }
	public void setName(String name) { set("name", name); }
	public String getTASK_ID() { return (String) get("TASK_ID"); }
	public void setTASK_ID(String id) { set("TASK_ID", id); }
	@SuppressWarnings("unchecked")
	public EList<Float> getPosition() { return (EList<Float>) get("position"); }
	public float getWidth() { return (Float) get("width"); }
	public void setWidth(float width) { set("width", width); }
	public float getHeight() { return (Float) get("height"); }
	public void setHeight(float height) { set("height", height); }
	@SuppressWarnings("unchecked")
	public EList<Tool> getTools() { return (EList<Tool>) get("tools"); }
	public Workflow getWorkflow() { return (Workflow) get("workflow"); }
	public void setWorkflow(Workflow workflow) { set("workflow", workflow); }
}
