/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind PhysicalDimension.
 */
package autosar3x.swcomponent.datatype.units;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class PhysicalDimension extends PackageableElement {
	public PhysicalDimension(EClass eClass) {
		super(eClass);
	}
}
