/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the root of an AUTOSAR model file, holding its top-level packages and, in memory only, the
 * extensions other tools attach to it.
 */
package autosar3x.genericstructure.infrastructure.autosar;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class AUTOSAR extends DynamicEObjectImpl {
	private final Map<String, Object> extensions = new HashMap<String, Object>();

	public AUTOSAR(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public EList<ARPackage> getTopLevelPackages() {
		return (EList<ARPackage>) eGet(eClass().getEStructuralFeature("topLevelPackages"));
	}

	public Map<String, Object> getExtensions() {
		return extensions;
	}
}
