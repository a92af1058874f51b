/*
 * EMF factory for the workflow metamodel; every createX method goes through create, which maps
 * each class of WorkflowPackage to its typed Java class.
 */
package workflow;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the typed workflow objects, for code and for XMI loading alike.
 */
public class WorkflowFactory extends EFactoryImpl {
	public static final WorkflowFactory eINSTANCE = new WorkflowFactory();

	public EObject create(EClass eClass) {
		WorkflowPackage p = WorkflowPackage.eINSTANCE;
		// Classes are compared by identity, so only those of WorkflowPackage.eINSTANCE are
		// accepted, and any other class throws below.
		if (eClass == p.workflow) return new Workflow(eClass);
		if (eClass == p.task) return new Task(eClass);
		if (eClass == p.tool) return new Tool(eClass);
		if (eClass == p.flow) return new Flow(eClass);
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	public Object createFromString(EDataType eDataType, String value) {
		// Direction text must be a constant name such as BIDIRECTIONAL, since valueOf throws
		// IllegalArgumentException on anything else.
		if (eDataType == WorkflowPackage.eINSTANCE.flowDirection) return FlowDirectionEnum.valueOf(value);
		return super.createFromString(eDataType, value);
	}

	public Workflow createWorkflow() {
		return (Workflow) create(WorkflowPackage.eINSTANCE.workflow);
	}

	public Task createTask() {
		return (Task) create(WorkflowPackage.eINSTANCE.task);
	}

	public Tool createTool() {
		return (Tool) create(WorkflowPackage.eINSTANCE.tool);
	}

	public Flow createFlow() {
		return (Flow) create(WorkflowPackage.eINSTANCE.flow);
	}
}
