/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind BswBehavior.
 */
package autosar3x.bswmodule.bswbehavior;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class BswBehavior extends PackageableElement {
	public BswBehavior(EClass eClass) {
		super(eClass);
	}
}
