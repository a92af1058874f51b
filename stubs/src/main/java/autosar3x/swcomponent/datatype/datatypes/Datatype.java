/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind Datatype.
 */
package autosar3x.swcomponent.datatype.datatypes;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class Datatype extends PackageableElement {
	public Datatype(EClass eClass) {
		super(eClass);
	}
}
