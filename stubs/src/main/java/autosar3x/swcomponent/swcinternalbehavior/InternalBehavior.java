/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind InternalBehavior.
 */
package autosar3x.swcomponent.swcinternalbehavior;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class InternalBehavior extends PackageableElement {
	public InternalBehavior(EClass eClass) {
		super(eClass);
	}
}
