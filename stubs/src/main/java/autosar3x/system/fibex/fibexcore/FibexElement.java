/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind FibexElement.
 */
package autosar3x.system.fibex.fibexcore;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class FibexElement extends PackageableElement {
	public FibexElement(EClass eClass) {
		super(eClass);
	}
}
