/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * a package of elements and sub-packages.
 */
package autosar3x.genericstructure.infrastructure.autosar;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class ARPackage extends DynamicEObjectImpl {
	public ARPackage(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public EList<PackageableElement> getElements() {
		return (EList<PackageableElement>) eGet(eClass().getEStructuralFeature("elements"));
	}

	@SuppressWarnings("unchecked")
	public EList<ARPackage> getSubPackages() {
		return (EList<ARPackage>) eGet(eClass().getEStructuralFeature("subPackages"));
	}
}
