/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind ConstantSpecification.
 */
package autosar3x.swcomponent.datatype.constants;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class ConstantSpecification extends PackageableElement {
	public ConstantSpecification(EClass eClass) {
		super(eClass);
	}
}
