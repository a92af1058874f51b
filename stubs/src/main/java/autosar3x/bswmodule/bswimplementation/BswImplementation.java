/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind BswImplementation.
 */
package autosar3x.bswmodule.bswimplementation;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class BswImplementation extends PackageableElement {
	public BswImplementation(EClass eClass) {
		super(eClass);
	}
}
