/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind HWElement.
 */
package autosar3x.ecuresource;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class HWElement extends PackageableElement {
	public HWElement(EClass eClass) {
		super(eClass);
	}
}
