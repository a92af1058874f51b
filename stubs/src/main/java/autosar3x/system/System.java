/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind System.
 */
package autosar3x.system;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class System extends PackageableElement {
	public System(EClass eClass) {
		super(eClass);
	}
}
