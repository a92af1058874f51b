/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind CompuMethod.
 */
package autosar3x.swcomponent.datatype.computationmethod;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class CompuMethod extends PackageableElement {
	public CompuMethod(EClass eClass) {
		super(eClass);
	}
}
