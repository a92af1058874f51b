/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind ComponentType.
 */
package autosar3x.swcomponent.components;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class ComponentType extends PackageableElement {
	public ComponentType(EClass eClass) {
		super(eClass);
	}
}
