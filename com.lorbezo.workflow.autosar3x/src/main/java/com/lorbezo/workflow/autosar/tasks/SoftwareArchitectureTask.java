/*
 * Workflow task for software architecture. It sets its activity id and name, restores state, and
 * declares eleven AUTOSAR model element types it tracks: component types, constants, datatypes,
 * mode groups, physical dimensions, port interfaces, units, computation methods, internal
 * behaviors, and BSW behaviors and implementations.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.bswmodule.bswbehavior.BswBehavior;
import autosar3x.bswmodule.bswimplementation.BswImplementation;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.datatype.computationmethod.CompuMethod;
import autosar3x.swcomponent.datatype.constants.ConstantSpecification;
import autosar3x.swcomponent.datatype.datatypes.Datatype;
import autosar3x.swcomponent.datatype.units.PhysicalDimension;
import autosar3x.swcomponent.datatype.units.Unit;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

public class SoftwareArchitectureTask extends AbstractABTask {

	public SoftwareArchitectureTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SoftwareArchitecture";
		this.name = "Software Architecture";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		// The whole set is added only when the list is empty, so it is filled once on the first
		// call.
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			// After this block runs, the list holds these eleven classes in the order written.
			this.packageableElementClassesOfInterest.add(ComponentType.class);
			this.packageableElementClassesOfInterest.add(ConstantSpecification.class);
			this.packageableElementClassesOfInterest.add(Datatype.class);
			this.packageableElementClassesOfInterest.add(ModeDeclarationGroup.class);
			this.packageableElementClassesOfInterest.add(PhysicalDimension.class);
			this.packageableElementClassesOfInterest.add(PortInterface.class);
			this.packageableElementClassesOfInterest.add(Unit.class);
			this.packageableElementClassesOfInterest.add(CompuMethod.class);
			this.packageableElementClassesOfInterest.add(InternalBehavior.class);
			this.packageableElementClassesOfInterest.add(BswBehavior.class);
			this.packageableElementClassesOfInterest.add(BswImplementation.class);
						
		}		
		// Returns the field itself rather than a copy, so every caller shares the same list.
		return packageableElementClassesOfInterest;
	}
}
