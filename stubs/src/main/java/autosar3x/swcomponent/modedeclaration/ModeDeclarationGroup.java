/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the element kind ModeDeclarationGroup.
 */
package autosar3x.swcomponent.modedeclaration;

import org.eclipse.emf.ecore.EClass;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class ModeDeclarationGroup extends PackageableElement {
	public ModeDeclarationGroup(EClass eClass) {
		super(eClass);
	}
}
