/*
 * Builds the workflow metamodel once, in create, which initialises eINSTANCE and ends by
 * registering the package globally under eNS_URI. WorkflowFactory compares against the public
 * class and enum fields filled there to pick the typed object to make. Each private helper adds
 * one class or feature, and reference returns what it made so that opposites can pair two
 * references.
 */
package workflow;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The workflow metamodel, built in code: a Workflow contains Tasks and Flows, a Task contains
 * Tools; each containment has its opposite (Task.workflow, Flow.workflow, Tool.task).
 */
public class WorkflowPackage extends EPackageImpl {
	public static final String eNS_URI = "http://www.lorbezo.com/workflow/metamodel/1.0";

	public EClass workflow, task, tool, flow;
	public EEnum flowDirection;

	public static final WorkflowPackage eINSTANCE = create();

	private static WorkflowPackage create() {
		WorkflowPackage p = new WorkflowPackage();
		p.setName("workflow");
		p.setNsPrefix("workflow");
		p.setNsURI(eNS_URI);
		p.setEFactoryInstance(WorkflowFactory.eINSTANCE);
		p.workflow = p.eClass("Workflow", Workflow.class);
		p.task = p.eClass("Task", Task.class);
		p.tool = p.eClass("Tool", Tool.class);
		p.flow = p.eClass("Flow", Flow.class);
		p.flowDirection = EcoreFactory.eINSTANCE.createEEnum();
		p.flowDirection.setName("FlowDirectionEnum");
		p.flowDirection.setInstanceClass(FlowDirectionEnum.class);
		// Each literal takes the constant's name, its ordinal as value and the constant itself as
		// instance; for example, BIDIRECTIONAL gives a literal named BIDIRECTIONAL with value 2.
		for (FlowDirectionEnum direction : FlowDirectionEnum.values()) {
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(direction.getName());
			literal.setValue(direction.getValue());
			literal.setInstance(direction);
			p.flowDirection.getELiterals().add(literal);
		}
		p.getEClassifiers().add(p.flowDirection);

		// Task and tool each get name, position, width and height, the names that Box's getters
		// look up; width and height are primitive floats, so when unset they read as 0.
		p.attribute(p.task, "name", EcorePackage.Literals.ESTRING, false);
		p.attribute(p.task, "TASK_ID", EcorePackage.Literals.ESTRING, false);
		p.attribute(p.task, "position", EcorePackage.Literals.EFLOAT_OBJECT, true);
		p.attribute(p.task, "width", EcorePackage.Literals.EFLOAT, false);
		p.attribute(p.task, "height", EcorePackage.Literals.EFLOAT, false);
		p.attribute(p.tool, "name", EcorePackage.Literals.ESTRING, false);
		p.attribute(p.tool, "position", EcorePackage.Literals.EFLOAT_OBJECT, true);
		p.attribute(p.tool, "width", EcorePackage.Literals.EFLOAT, false);
		p.attribute(p.tool, "height", EcorePackage.Literals.EFLOAT, false);
		p.attribute(p.flow, "name", EcorePackage.Literals.ESTRING, false);
		p.attribute(p.flow, "position", EcorePackage.Literals.EFLOAT_OBJECT, true);
		// Direction uses the enum built above, so its text in XMI goes through
		// WorkflowFactory.createFromString.
		p.attribute(p.flow, "direction", p.flowDirection, false);
		// Source and target are plain references, not containments, so a flow points at tasks
		// without owning them.
		p.reference(p.flow, "source", p.task, false, false);
		p.reference(p.flow, "target", p.task, false, false);
		// Each of these three containments is paired with its single-valued back reference, so
		// adding a task to tasks sets its workflow, and setting a task's workflow adds it to
		// tasks.
		p.opposites(p.reference(p.workflow, "tasks", p.task, true, true), p.reference(p.task, "workflow", p.workflow, false, false));
		p.opposites(p.reference(p.workflow, "flows", p.flow, true, true), p.reference(p.flow, "workflow", p.workflow, false, false));
		p.opposites(p.reference(p.task, "tools", p.tool, true, true), p.reference(p.tool, "task", p.task, false, false));
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		return p;
	}

	private EClass eClass(String name, Class<?> instanceClass) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setInstanceClass(instanceClass);
		getEClassifiers().add(c);
		return c;
	}

	private void attribute(EClass c, String name, EClassifier type, boolean many) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		// An upper bound of -1 means no limit; attributes are also made non-unique, so a position
		// list may repeat a value, for example x and y both 10.
		a.setUpperBound(many ? -1 : 1);
		a.setUnique(false);
		c.getEStructuralFeatures().add(a);
	}

	private EReference reference(EClass c, String name, EClass type, boolean containment, boolean many) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
		return r;
	}

	private void opposites(EReference r1, EReference r2) {
		r1.setEOpposite(r2);
		r2.setEOpposite(r1);
	}
}
