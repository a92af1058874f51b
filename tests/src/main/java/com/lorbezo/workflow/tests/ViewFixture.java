/*
 * Base for tests that need an open Workflow view. Before each test it makes an AUTOSAR 3.x project
 * named after the test class, opens the view on it through the menu, enlarges and maximizes it,
 * and fills the shared fields. After each test it clears the model's modified flag and closes the
 * view. The helpers find diagram elements by id or name and replay user input on the display
 * thread: selection, toolbar actions, the edit-mode key and mouse drags given in diagram
 * coordinates.
 */
package com.lorbezo.workflow.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;

import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.geometry.Transformation;
import com.geensys.swt.diagrams.Element;
import com.lorbezo.workflow.autosar.ABWorkFlowView;
import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;

/** A Workflow view open on a new AUTOSAR 3.x project, and what a user does in it. */
public abstract class ViewFixture {
	/**
	 * Set in open, in this order, for every test and valid only between open and close; diagram
	 * and manager come from the controller of the view just opened.
	 */
	protected IProject project;
	protected ABWorkFlowView view;
	protected DiagramController controller;
	protected WorkflowDiagram diagram;
	protected WorkflowManager manager;

	@Before
	public void open() throws Exception {
		// Named after the subclass, so RulesTest works on a project "RulesTest"; Workbench.project
		// deletes any existing project of that name first.
		project = Workbench.autosarProject(getClass().getSimpleName());
		view = Workbench.openWorkflow(project);
		// a large diagram, so that a task's inside lies farther from its border than the
		// connector handle reaches
		Workbench.run(() -> {
			Workbench.page().getWorkbenchWindow().getShell().setSize(1280, 1000);
			Workbench.page().setPartState(Workbench.page().getReference(view), IWorkbenchPage.STATE_MAXIMIZED);
		});
		// Settles so the resize and maximize have been laid out before the controller is read.
		Workbench.settle();
		controller = view.getDiagramController();
		diagram = (WorkflowDiagram) controller.getDiagram();
		manager = diagram.getWorkflowManager();
	}

	@After
	public void close() throws Exception {
		// The flag is cleared on the display thread so the view closes on a resource marked
		// unmodified, whatever the test changed.
		Workbench.run(() -> diagram.getModel().eResource().setModified(false));
		Workbench.closeWorkflow();
	}

	TaskElement task(String id) {
		// Finds the task element whose model has this TASK_ID; get() throws when there is none,
		// and sync rethrows that as a RuntimeException.
		return Workbench.sync(() -> (TaskElement) diagram.getElements().stream()
				.filter(e -> e instanceof TaskElement && id.equals(((TaskElement) e).getModel().getTASK_ID())).findFirst().get());
	}

	ToolElement tool(String name) {
		// Same lookup for tools, matched on the tool model's name.
		return Workbench.sync(() -> (ToolElement) diagram.getElements().stream()
				.filter(e -> e instanceof ToolElement && name.equals(((ToolElement) e).getModel().getName())).findFirst().get());
	}

	FlowElement flow(String name) {
		// Same lookup for flows, matched on the flow's name.
		return Workbench.sync(() -> (FlowElement) diagram.getElements().stream()
				.filter(e -> e instanceof FlowElement && name.equals(((FlowElement) e).getFlow().getName())).findFirst().get());
	}

	void select(Element element) {
		Workbench.run(() -> {
			// Null clears the selection; feedback is updated right away so the handles match the
			// new selection.
			controller.setSelectedElements(element == null ? new ArrayList<Element>() : Arrays.asList(element));
			controller.updateSelectionFeedback();
		});
	}

	/** Runs the toolbar entry with this label, as a click on it does. */
	void toolbar(String label) throws Exception {
		Workbench.run(() -> {
			for (Action action : controller.getToolManager().getSelectionDependentActions()) {
				// Only the first action with the label runs; with no match the AssertionError ends
				// the run.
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

	/**
	 * Sends Ctrl+Shift+F3 as a key-down straight to the diagram's control.
	 */
	void editMode() {
		Workbench.run(() -> {
			Event key = new Event();
			key.keyCode = SWT.F3;
			key.stateMask = SWT.CTRL | SWT.SHIFT;
			controller.getControl().notifyListeners(SWT.KeyDown, key);
		});
	}

	/** A mouse event at a diagram point, sent to the canvas as SWT sends it. */
	void mouse(int type, float[] point, int stateMask) {
		Workbench.run(() -> {
			// The controller's matrix maps diagram coordinates to control pixels; results are
			// rounded to whole pixels.
			float[] m = controller.getTransformationMatrix();
			Event event = new Event();
			event.x = Math.round(Transformation.transformX(m, point[0], point[1]));
			event.y = Math.round(Transformation.transformY(m, point[0], point[1]));
			// Button 1 for presses and releases, none for moves; callers pass BUTTON1 in the state
			// mask while it is held.
			event.button = type == SWT.MouseMove ? 0 : 1;
			event.stateMask = stateMask;
			controller.getControl().notifyListeners(type, event);
		});
	}

	/** Presses the mouse at a diagram point, drags it to another and releases it there. */
	void drag(float[] from, float[] to) throws Exception {
		// Fit to page first, so both points are converted with the transformation that holds
		// during the drag.
		Workbench.run(() -> controller.getFitToPageAction().run());
		mouse(SWT.MouseMove, from, 0);
		mouse(SWT.MouseDown, from, 0);
		// One move at the midpoint before the target: from (100, 100) to (200, 120) it passes
		// (150, 110), so the drag is seen in motion before the release point.
		mouse(SWT.MouseMove, new float[] { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, SWT.BUTTON1);
		mouse(SWT.MouseMove, to, SWT.BUTTON1);
		mouse(SWT.MouseUp, to, SWT.BUTTON1);
		// Settles so the drag's results are applied before the test asserts on them.
		Workbench.settle();
	}
}
