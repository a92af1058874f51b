package workflow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * What tasks and tools share: a name, a position (x then y) and a size.
 */
abstract class Box extends WorkflowObject {
	Box(EClass eClass) {
		super(eClass);
	}

	public String getName() { return (String) get("name"); }
	public void setName(String name) { set("name", name); }
	@SuppressWarnings("unchecked")
	public EList<Float> getPosition() { return (EList<Float>) get("position"); }
	/**
	 * An EFloat attribute defaults to 0, so an unset width reads as 0.
	 */
	public float getWidth() { return (Float) get("width"); }
	public void setWidth(float width) { set("width", width); }
	public float getHeight() { return (Float) get("height"); }
	public void setHeight(float height) { set("height", height); }
}
