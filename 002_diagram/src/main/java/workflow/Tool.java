package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class Tool extends WorkflowObject {
	Tool(EClass eClass) {
		super(eClass);
	}

	public String getName() { return (String) get("name"); }
	public void setName(String name) { set("name", name); }
	@SuppressWarnings("unchecked")
	public EList<Float> getPosition() { return (EList<Float>) get("position"); }
	public float getWidth() { return (Float) get("width"); }
	public void setWidth(float width) { set("width", width); }
	public float getHeight() { return (Float) get("height"); }
	public void setHeight(float height) { set("height", height); }
	public Task getTask() { return (Task) get("task"); }
	public void setTask(Task task) { set("task", task); }
}
