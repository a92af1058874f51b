/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind AbstractSignal.
 */
package autosar3x.system.fibex.fibexcore.corecommunication;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class AbstractSignal extends PackageableElement {
	public AbstractSignal(EClass eClass) {
		super(eClass);
	}
}
