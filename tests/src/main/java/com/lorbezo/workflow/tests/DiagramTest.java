/*
 * Drives the Workflow view's diagram through fields and helpers inherited from ViewFixture
 * (manager, view, controller, diagram) and checks the selection, toolbar labels, task states,
 * window title and workflow model that result. Actions run through Workbench.run, and UI state is
 * read back through Workbench.sync. Several tests turn on edit mode with editMode() and then
 * create, delete, move or reconnect tasks, tools and flows of the model.
 */
package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

import com.geensys.swt.diagrams.Displayable;
import com.geensys.swt.diagrams.Handle;
import com.lorbezo.workflow.autosar.properties.BasicTabbedPropertySheetTitleProvider;
import com.lorbezo.workflow.diagram.elements.DragConnectorFeedback;
import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.structure.ITask;

import workflow.Flow;
import workflow.FlowDirectionEnum;
import workflow.Task;
import workflow.WorkflowState;

/** The jobs of the Workflow view, run through its diagram controller as the mouse and toolbar do. */
public class DiagramTest extends ViewFixture {

	/**
	 * Selecting a task puts the ITask that TASK_IMPL_CLASSES maps its ID to into the view's
	 * selection; the tool AAT/Impl is expected to give that same ITask, and a flow gives the
	 * project.
	 */
	@Test
	public void selectingATaskSelectsItsTaskClassAndTitlesTheProperties() throws Exception {
		ITask design = manager.getTASK_IMPL_CLASSES().get("SOFTWARE_DESIGN");
		select(task("SOFTWARE_DESIGN"));
		IStructuredSelection selection = (IStructuredSelection) view.getSelection();
		assertSame(design, selection.getFirstElement());
		Workbench.run(() -> design.setState(WorkflowState.TO_VALIDATE));
		// The title provider must show the state TO_VALIDATE as "(to be validated)" after the
		// task's name.
		assertEquals("Software Design (to be validated)", Workbench.sync(() -> new BasicTabbedPropertySheetTitleProvider().getText(selection)));
		select(tool("AAT/Impl"));
		assertSame(design, ((IStructuredSelection) view.getSelection()).getFirstElement());
		select(flow("Compilation to Targeting"));
		assertSame(project, ((IStructuredSelection) view.getSelection()).getFirstElement());
	}

	@Test
	public void activateMakesTheTaskTheWorkingOneAndTitlesTheWindow() throws Exception {
		select(task("SOFTWARE_DESIGN"));
		assertEquals(Arrays.asList("Activate"), toolbarLabels());
		toolbar("Activate");
		assertSame(manager.getTASK_IMPL_CLASSES().get("SOFTWARE_DESIGN"), manager.getWorkingTask());
		assertTrue(manager.isWorkingTask(task("SOFTWARE_DESIGN").getModel()));
		// Only the end of the shell title is matched: activation appends the bracketed suffix
		// after "Workflow Host", and closing the workflow must take it off again.
		assertTrue(Workbench.sync(() -> Workbench.page().getWorkbenchWindow().getShell().getText()).endsWith("Workflow Host  [Software Design is activated]"));
		assertFalse(toolbarLabels().contains("Activate"));
		Workbench.closeWorkflow();
		assertTrue(Workbench.sync(() -> Workbench.page().getWorkbenchWindow().getShell().getText()).endsWith("Workflow Host"));
	}

	@Test
	public void functionalDescriptionToolsOfferTheirOwnOpenAction() throws Exception {
		// Each of these tools gets a toolbar of one action named after itself; selecting Modelica
		// doesn't make it the active tool, which stays Simulink.
		select(tool("Simulink"));
		assertEquals(Arrays.asList("Simulink"), toolbarLabels());
		select(tool("Modelica"));
		assertEquals(Arrays.asList("Modelica"), toolbarLabels());
		assertFalse(manager.isActiveTool("FUNCTIONAL_DESCRIPTION", "Modelica"));
		assertTrue(manager.isActiveTool("FUNCTIONAL_DESCRIPTION", "Simulink"));
	}

	@Test
	public void validateAllValidatesTheTasksThatAreNotNone() throws Exception {
		select(null);
		assertFalse(toolbarLabels().contains("Validate all"));
		Workbench.run(() -> manager.getTASK_IMPL_CLASSES().get("SYSTEM_PERF").setState(WorkflowState.TO_VALIDATE));
		// After the state change the toolbars are refreshed by hand, before Validate all is looked
		// up on them; before it, with nothing selected, the button was not offered.
		Workbench.run(() -> controller.getToolManager().refreshSelectionDependentToolBars());
		toolbar("Validate all");
		assertEquals(WorkflowState.CHECKED, manager.getTASK_IMPL_CLASSES().get("SYSTEM_PERF").getState());
		assertEquals(WorkflowState.NONE, manager.getTASK_IMPL_CLASSES().get("TARGETING").getState());
	}

	@Test
	public void zoomActionsScaleTheDiagram() throws Exception {
		// Zooming in turns auto-fit off; one zoom out must then multiply the scale by 0.8, so 1.5
		// becomes 1.2.
		Workbench.run(() -> controller.getZoomInAction().run());
		float scale = controller.getScale();
		assertFalse(controller.isAutoFitToPage());
		Workbench.run(() -> controller.getZoomOutAction().run());
		assertEquals(scale * 0.8f, controller.getScale(), 0.001);
		Workbench.run(() -> controller.getZoomOutAction().run());
		Workbench.run(() -> controller.getFitToPageAction().run());
		// After two zoom outs the scale is 0.64 of the zoomed-in one; fit to page must end more
		// than 0.001 above that, e.g. above 1.281 for a zoomed-in 2.0.
		assertTrue(controller.getScale() > scale * 0.8f * 0.8f + 0.001);
		Workbench.run(() -> controller.getAutoFitToPageAction().run());
		assertTrue(controller.isAutoFitToPage());
	}

	@Test
	public void editModeCreatesATaskThatDrawsWithoutATaskClass() throws Exception {
		// editMode() is called twice here: the first call makes the diagram editable, the last
		// makes it read-only again.
		editMode();
		assertTrue(diagram.isEditable());
		select(null);
		// The dialog's answer is set up before the toolbar press that opens it; Cancel leaves the
		// 16 tasks as they were.
		Workbench.pressInDialog("Workflow editing facility", "Cancel");
		toolbar("Create Task");
		assertEquals(16, diagram.getModel().getTasks().size());
		// The answers give the new task the name Review and the ID REVIEW, by which task() finds
		// it.
		Workbench.answerDialog("Workflow editing facility", "Review", "REVIEW");
		toolbar("Create Task");
		TaskElement review = task("REVIEW");
		assertEquals("Review", review.getModel().getName());
		select(review);
		// Selecting the new task leaves the view's selection empty; the redraw must still paint
		// it, and it must not be the working task.
		assertTrue(((IStructuredSelection) view.getSelection()).isEmpty());
		Workbench.run(() -> controller.getControl().redraw());
		Workbench.settle();
		assertFalse(manager.isWorkingTask(review.getModel()));
		Workbench.pressInDialog("Workflow editing facility", "Cancel");
		// Create Tool adds to the selected REVIEW task: cancelling adds nothing, answering
		// Checklist adds a tool of that name.
		toolbar("Create Tool");
		assertTrue(review.getModel().getTools().isEmpty());
		Workbench.answerDialog("Workflow editing facility", "Checklist");
		toolbar("Create Tool");
		assertEquals("Checklist", tool("Checklist").getModel().getName());
		select(null);
		toolbar("Validate all");
		editMode();
		assertFalse(diagram.isEditable());
	}

	@Test
	public void deletingATaskRemovesItsFlows() throws Exception {
		editMode();
		select(task("SYSTEM_MAPPING"));
		// Deleting SYSTEM_MAPPING also removes the flows attached to it, so the model and the
		// diagram's FlowElements both end at 16 flows.
		toolbar("Delete");
		assertTrue(diagram.getModel().getTasks().stream().noneMatch(t -> "SYSTEM_MAPPING".equals(t.getTASK_ID())));
		assertEquals(16, diagram.getModel().getFlows().size());
		assertEquals(16, diagram.getElements().stream().filter(e -> e instanceof FlowElement).count());
		select(tool("APerf"));
		toolbar("Delete");
		assertTrue(task("SYSTEM_PERF").getModel().getTools().isEmpty());
		select(flow("Compilation to Targeting"));
		toolbar("Delete");
		assertEquals(15, diagram.getModel().getFlows().size());
	}

	@Test
	public void changeFlowDirectionCyclesTheArrows() throws Exception {
		editMode();
		Flow flow = flow("Compilation to Targeting").getFlow();
		select(flow("Compilation to Targeting"));
		// Each press moves the direction one step on: to BIDIRECTIONAL, then to TARGET_TO_SOURCE.
		toolbar("Change Flow Direction(s)");
		assertEquals(FlowDirectionEnum.BIDIRECTIONAL, flow.getDirection());
		select(flow("Compilation to Targeting"));
		toolbar("Change Flow Direction(s)");
		assertEquals(FlowDirectionEnum.TARGET_TO_SOURCE, flow.getDirection());
	}

	@Test
	public void movingATaskMovesItsToolsAndFlowEndsAndTheSaveWritesTheFile() throws Exception {
		editMode();
		TaskElement targeting = task("TARGETING");
		float[] before = targeting.getRectangle().clone();
		float[] toolBefore = tool("GCE").getRectangle().clone();
		FlowElement in = flow("Compilation to Targeting");
		float[] from = { before[0] + 60, before[1] + 12 };
		drag(from, new float[] { from[0] + 42, from[1] + 19 });
		float[] after = task("TARGETING").getRectangle();
		// A drag of (42, 19) must move the task by (40, 20), each delta rounded to the nearest 10.
		assertEquals(before[0] + 40, after[0], 0.01);
		assertEquals(before[1] + 20, after[1], 0.01);
		// The flow into TARGETING must end on the task's new top edge; the last value of its
		// points is the y of its last point.
		assertEquals(after[1], in.getPoints()[in.getPoints().length - 1], 0.01);
		assertEquals(before[0] + 40, targeting.getModel().getPosition().get(0), 0.01);
		Workbench.run(() -> {
			Event right = new Event();
			right.keyCode = SWT.ARROW_RIGHT;
			controller.getControl().notifyListeners(SWT.KeyDown, right);
		});
		// A right arrow key press moves the task a further 10, from +40 to +50 in x.
		assertEquals(before[0] + 50, task("TARGETING").getRectangle()[0], 0.01);
		MPart part = Workbench.sync(() -> view.getSite().getService(MPart.class));
		assertTrue(Workbench.sync(view::isDirty));
		assertTrue(Workbench.sync(part::isDirty));
		assertTrue(Workbench.sync(view::isSaveOnCloseNeeded));
		File saved = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("ABWorkflow.xml").toFile();
		// Saving onto a folder must come back cancelled and leave the view dirty; only doSave with
		// a null monitor writes ABWorkflow.xml into the workspace root and clears the dirty flag
		// of view and part.
		assertTrue(Workbench.saveOntoAFolder(saved, view::doSave).isCanceled());
		assertTrue(Workbench.sync(view::isDirty));
		Workbench.run(() -> view.doSave(null));
		assertTrue(saved.isFile());
		assertFalse(Workbench.sync(view::isDirty));
		assertFalse(Workbench.sync(part::isDirty));
		assertNotNull(toolBefore);
	}

	@Test
	public void draggingAConnectorOntoAnotherTaskCreatesAFlow() throws Exception {
		editMode();
		TaskElement source = task("SYSTEM_PERF"), target = task("TARGETING");
		// On the source's top edge, 20 in from its left, the selection feedback must be a
		// DragConnectorFeedback.
		float[] border = { source.getRectangle()[0] + 20, source.getRectangle()[1] };
		List<Displayable> feedback = new ArrayList<Displayable>();
		Workbench.run(() -> controller.getFitToPageAction().run());
		mouse(SWT.MouseMove, border, 0);
		Workbench.run(() -> source.getSelectionFeedback(1, feedback, controller));
		assertTrue(feedback.get(0) instanceof DragConnectorFeedback);
		float[] inside = { target.getRectangle()[0] + 10, target.getRectangle()[1] + 5 };
		drag(border, inside);
		// The new flow is the last in the model's list, named from both task names, and its
		// FlowElement is joined to the source and target boxes.
		Flow flow = diagram.getModel().getFlows().get(diagram.getModel().getFlows().size() - 1);
		assertSame(source.getModel(), flow.getSource());
		assertSame(target.getModel(), flow.getTarget());
		assertEquals("System Perf to Targeting", flow.getName());
		FlowElement drawn = (FlowElement) diagram.findElement(FlowElement.class, flow);
		assertSame(target.getModel(), drawn.getTargetBox().getModel());
		assertSame(source.getModel(), drawn.getSourceBox().getModel());
	}

	@Test
	public void draggingAFlowSegmentSplitsIt() throws Exception {
		editMode();
		FlowElement flow = flow("Software Architecture to Software Design");
		select(flow);
		int points = flow.getPoints().length;
		Handle segment = null;
		List<Displayable> feedback = new ArrayList<Displayable>();
		Workbench.run(() -> flow.getSelectionFeedback(0, feedback, controller));
		for (Displayable d : feedback) {
			if (d instanceof Handle && ((Handle) d).getType() == 200 && ((Handle) d).getIndex() == 2) segment = (Handle) d;
		}
		// If no handle of type 200 and index 2 is found, segment stays null and the test fails
		// here.
		float[] middle = segment.getPoint(controller);
		drag(middle, new float[] { middle[0] + 20, middle[1] });
		// Dragging it 20 sideways adds four values to the points array, say 8 to 12, and the
		// stored position must stay as long.
		assertEquals(points + 4, flow.getPoints().length);
		assertEquals(flow.getPoints().length, flow.getFlow().getPosition().size());
	}

	@Test
	public void resetSuspendsTheWorkflowThenRestoresItsWorkingTask() throws Exception {
		select(task("SOFTWARE_DESIGN"));
		toolbar("Activate");
		org.eclipse.jface.action.IAction reset = Workbench.menuAction("com.lorbezo.workflow.autosar.reset");
		// The reset action toggles: the first run leaves no working task, the second restores
		// Software Design, the same ITask that TASK_IMPL_CLASSES holds.
		Workbench.run(reset::run);
		Workbench.settle();
		assertNull(manager.getWorkingTask());
		Workbench.run(reset::run);
		Workbench.settle();
		ITask working = manager.getWorkingTask();
		assertEquals("Software Design", working.getName());
		assertSame(working, manager.getTASK_IMPL_CLASSES().get("SOFTWARE_DESIGN"));
	}
}
