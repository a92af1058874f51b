/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind ModuleConfiguration.
 */
package autosar3x.ecucdescription;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class ModuleConfiguration extends PackageableElement {
	public ModuleConfiguration(EClass eClass) {
		super(eClass);
	}
}
