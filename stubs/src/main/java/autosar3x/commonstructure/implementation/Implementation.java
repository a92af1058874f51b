/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind Implementation.
 */
package autosar3x.commonstructure.implementation;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class Implementation extends PackageableElement {
	public Implementation(EClass eClass) {
		super(eClass);
	}
}
