package com.lorbezo.workflow.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;

import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.Handle;
import com.lorbezo.workflow.autosar.ABWorkFlowView;
import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;

/** A Workflow view open on a new AUTOSAR 3.x project, and what a user does in it. */
public abstract class ViewFixture {
	protected IProject project;
	protected ABWorkFlowView view;
	protected DiagramController controller;
	protected WorkflowDiagram diagram;
	protected WorkflowManager manager;

	@Before
	public void open() throws Exception {
		project = Workbench.autosarProject(getClass().getSimpleName());
		view = Workbench.openWorkflow(project);
		controller = view.getDiagramController();
		diagram = (WorkflowDiagram) controller.getDiagram();
		manager = diagram.getWorkflowManager();
	}

	@After
	public void close() throws Exception {
		Workbench.run(() -> diagram.getModel().eResource().setModified(false));
		Workbench.closeWorkflow();
	}

	TaskElement task(String id) {
		return Workbench.sync(() -> (TaskElement) diagram.getElements().stream()
				.filter(e -> e instanceof TaskElement && id.equals(((TaskElement) e).getModel().getTASK_ID())).findFirst().get());
	}

	ToolElement tool(String name) {
		return Workbench.sync(() -> (ToolElement) diagram.getElements().stream()
				.filter(e -> e instanceof ToolElement && name.equals(((ToolElement) e).getModel().getName())).findFirst().get());
	}

	FlowElement flow(String name) {
		return Workbench.sync(() -> (FlowElement) diagram.getElements().stream()
				.filter(e -> e instanceof FlowElement && name.equals(((FlowElement) e).getFlow().getName())).findFirst().get());
	}

	void select(Element element) {
		Workbench.run(() -> {
			controller.setSelectedElements(element == null ? new ArrayList<Element>() : Arrays.asList(element));
			controller.updateSelectionFeedback();
		});
	}

	/** Runs the toolbar entry with this label, as a click on it does. */
	void toolbar(String label) throws Exception {
		Workbench.run(() -> {
			for (Action action : controller.getToolManager().getSelectionDependentActions()) {
				if (action.getLabel().equals(label)) {
					controller.executeAction(action);
					return;
				}
			}
			throw new AssertionError("no toolbar entry " + label);
		});
		Workbench.settle();
	}

	List<String> toolbarLabels() {
		return Workbench.sync(() -> controller.getToolManager().getSelectionDependentActions().stream()
				.filter(a -> a.getVisibility() == 1).map(Action::getLabel).collect(Collectors.toList()));
	}

	void editMode() {
		Workbench.run(() -> {
			Event key = new Event();
			key.keyCode = SWT.F3;
			key.stateMask = SWT.CTRL | SWT.SHIFT;
			controller.getControl().notifyListeners(SWT.KeyDown, key);
		});
	}

	void drag(Element element, Handle handle, float[] from, float[] to) throws Exception {
		Workbench.run(() -> {
			controller.beginDrag(element, handle, from);
			controller.dragTo(new float[] { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, false);
			controller.dragTo(to, true);
		});
		Workbench.settle();
	}
}
