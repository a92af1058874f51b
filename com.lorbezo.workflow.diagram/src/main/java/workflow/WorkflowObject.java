package workflow;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the typed workflow objects: their members read and write the features by name.
 */
abstract class WorkflowObject extends DynamicEObjectImpl {
	WorkflowObject(EClass eClass) {
		super(eClass);
	}

	/**
	 * Feature names must match those declared in WorkflowPackage; a wrong name shows up only at
	 * run time.
	 */
	protected Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}
}
