/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * an element of an ARPackage, named by its short name.
 */
package autosar3x.genericstructure.infrastructure.identifiable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class PackageableElement extends DynamicEObjectImpl {
	public PackageableElement(EClass eClass) {
		super(eClass);
	}
}
