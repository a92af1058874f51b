/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind PortInterface.
 */
package autosar3x.swcomponent.portinterface;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class PortInterface extends PackageableElement {
	public PortInterface(EClass eClass) {
		super(eClass);
	}
}
