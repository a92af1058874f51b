/*
 * Tests the rules of the workflow manager and diagram on the view ViewFixture opens. It covers how
 * a task's state depends on its upstream tasks, which tools count as active, the element order and
 * tool layout that build produces, how flows are first routed, how resizing a task moves the ends
 * of its flows, and that loops of flows neither drop tasks nor stop the upstream walk from ending.
 * States are set on the task implementations on the display thread and read back through the
 * manager.
 */
package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.geensys.swt.diagrams.Element;
import com.geensys.swt.diagrams.displayable.SimpleHandle;
import com.geensys.swt.geometry.Geometry;
import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;

import workflow.Flow;
import workflow.Task;
import workflow.Workflow;
import workflow.WorkflowFactory;
import workflow.WorkflowState;

/** The rules the diagram's jobs rest on. */
public class RulesTest extends ViewFixture {

	/**
	 * Looks up the task implementation registered under this id and sets its state on the display
	 * thread; an unknown id fails inside sync and surfaces as a RuntimeException.
	 */
	void state(String id, WorkflowState state) {
		Workbench.run(() -> manager.getTASK_IMPL_CLASSES().get(id).setState(state));
	}

	@Test
	public void aCheckedTaskWaitsForItsUpstreamTasks() {
		// A state other than CHECKED comes back from getState unchanged.
		state("SOFTWARE_DESIGN", WorkflowState.WARNING);
		assertEquals(WorkflowState.WARNING, manager.getState(task("SOFTWARE_DESIGN").getModel()));
		// CHECKED holds only while the upstream tasks allow it: with SOFTWARE_ARCHITECTURE checked
		// too, SOFTWARE_DESIGN reads CHECKED.
		state("SOFTWARE_DESIGN", WorkflowState.CHECKED);
		state("SOFTWARE_ARCHITECTURE", WorkflowState.CHECKED);
		assertEquals(WorkflowState.CHECKED, manager.getState(task("SOFTWARE_DESIGN").getModel()));
		// An ERROR on FUNCTIONAL_DESCRIPTION turns the design's CHECKED into TO_VALIDATE through
		// both getState and getComputedState, while FUNCTIONAL_DESCRIPTION's own computed state is
		// expected to be CHECKED.
		state("FUNCTIONAL_DESCRIPTION", WorkflowState.ERROR);
		assertEquals(WorkflowState.TO_VALIDATE, manager.getState(task("SOFTWARE_DESIGN").getModel()));
		assertEquals(WorkflowState.TO_VALIDATE, manager.getComputedState(task("SOFTWARE_DESIGN").getModel()));
		assertEquals(WorkflowState.CHECKED, manager.getComputedState(task("FUNCTIONAL_DESCRIPTION").getModel()));
	}

	@Test
	public void toolsAreActiveUnlessTheirTaskSaysOtherwise() {
		// Modelica is inactive for FUNCTIONAL_DESCRIPTION, a tool name the task says nothing about
		// ("Unknown") counts as active, and a task id the manager does not know gives false.
		assertFalse(manager.isActiveTool("FUNCTIONAL_DESCRIPTION", "Modelica"));
		assertTrue(manager.isActiveTool("FUNCTIONAL_DESCRIPTION", "Unknown"));
		assertTrue(manager.isActiveTool("SOFTWARE_DESIGN", "AAT/Impl"));
		assertFalse(manager.isActiveTool("NO_SUCH_TASK", "AAT/Impl"));
	}

	@Test
	public void buildLaysToolsOutUnderTheirTaskAndDrawsFlowsFirst() {
		List<Element> elements = diagram.getElements();
		for (int i = 0; i < elements.size(); i++) {
			// Indexes 0 to 18 must be the 19 flows, 19 to 34 the 16 tasks and the rest tools, so
			// flows come first in the element list.
			Class<?> expected = i < 19 ? FlowElement.class : i < 35 ? TaskElement.class : ToolElement.class;
			assertTrue(i + " " + elements.get(i), expected.isInstance(elements.get(i)));
		}
		float[] task = task("FUNCTIONAL_DESCRIPTION").getRectangle();
		float[] simulink = tool("Simulink").getRectangle(), modelica = tool("Modelica").getRectangle();
		// Rectangles are {left, top, right, bottom}: Simulink sits 1 inside the task's left and
		// bottom edges and 21 below its top, ending at left + 120; Modelica starts at left + 121
		// and reaches 1 inside the right edge. For a task at {100, 200, 400, 300}, Simulink is
		// {101, 221, 220, 299} and Modelica {221, 221, 399, 299}.
		assertArrayEquals(new float[] { task[0] + 1, task[1] + 21, task[0] + 120, task[3] - 1 }, simulink);
		assertArrayEquals(new float[] { task[0] + 121, task[1] + 21, task[2] - 1, task[3] - 1 }, modelica);
	}

	@Test
	public void initialRoutingJoinsFacingSidesAndTheArrowPointsIntoTheTarget() {
		FlowElement sideBySide = flow("System Description to System Mapping");
		float[] points = sideBySide.getPoints();
		assertEquals(4, Geometry.positionOfPointRelativeToRectangle(new float[] { points[0], points[1] }, task("SYSTEM_DESCRIPTION").getRectangle()));
		assertEquals(500, points[0], 0.01);
		// Points are a flat x, y array, so the end point is the last two entries.
		float[] end = { points[points.length - 2], points[points.length - 1] };
		assertEquals(440, end[0], 0.01);
		assertEquals(0, Geometry.positionOfPointRelativeToRectangle(end, task("SYSTEM_MAPPING").getAdjustedRect()));
		FlowElement above = flow("System Mapping to ECU Extract");
		points = above.getPoints();
		assertEquals(190, points[1], 0.01);
		assertEquals(220, points[points.length - 1], 0.01);
		assertEquals(6, Geometry.positionOfPointRelativeToRectangle(new float[] { points[points.length - 2], points[points.length - 1] }, task("ECU_EXTRACT").getAdjustedRect()));
		// Each pair of neighbouring points shares an x or a y, so every segment of both routes is
		// horizontal or vertical.
		for (FlowElement flow : new FlowElement[] { sideBySide, above }) {
			float[] p = flow.getPoints();
			for (int i = 0; i + 3 < p.length; i += 2) assertTrue(p[i] == p[i + 2] || p[i + 1] == p[i + 3]);
		}
	}

	@Test
	public void resizingATaskMovesTheEndsOfItsFlowsOnTheMovedSides() throws Exception {
		// Edit mode is switched on first, as the resize below is done with the selection's
		// handles.
		editMode();
		TaskElement description = task("SYSTEM_DESCRIPTION");
		// Cloned so the bounds from before the drag survive even if the returned array is updated
		// in place.
		float[] old = description.getRectangle().clone();
		float[] incoming = flow("System Perf to System Description").getPoints();
		float[] outgoing = flow("System Description to System Mapping").getPoints().clone();
		select(description);
		// The handle at index 1 is dragged 20 to the right and 10 down from the old right and
		// bottom edges.
		SimpleHandle southEast = (SimpleHandle) Workbench.sync(() -> description.getHandles(controller)).get(1);
		drag(southEast.getPoint(controller), new float[] { old[2] + 20, old[3] + 10 });
		float[] now = description.getRectangle();
		assertEquals(old[2] + 20, now[2], 0.01);
		assertEquals(old[3] + 10, now[3], 0.01);
		// The tool inside follows the resize: its right edge stays 1 inside the task's new right
		// edge.
		assertEquals(now[2] - 1, tool("AAT/System").getRectangle()[2], 0.01);
		incoming = flow("System Perf to System Description").getPoints();
		// The incoming flow now ends on the new bottom edge, and its last two points share an x,
		// so its final segment stays vertical.
		assertEquals(now[3], incoming[incoming.length - 1], 0.01);
		assertEquals(incoming[incoming.length - 2], incoming[incoming.length - 4], 0.01);
		// The outgoing flow's start point is expected not to move.
		assertEquals(outgoing[0], flow("System Description to System Mapping").getPoints()[0], 0.01);
		assertEquals(outgoing[1], flow("System Description to System Mapping").getPoints()[1], 0.01);
	}

	@Test
	public void loopsOfFlowsKeepEveryTaskAndEndTheUpstreamWalk() {
		Workflow model = diagram.getModel();
		Task targeting = task("TARGETING").getModel();
		// a rework flow back to the first task closes a loop; then flows back to every other
		// entry task leave no task without a parent
		for (Task entry : Arrays.asList(task("FUNCTIONAL_DESCRIPTION").getModel(), null)) {
			Workbench.run(() -> {
				for (Task first : new ArrayList<Task>(model.getTasks())) {
					if ((entry == null || first == entry) && model.getFlows().stream().noneMatch(f -> f.getTarget() == first)) {
						Flow rework = WorkflowFactory.eINSTANCE.createFlow();
						rework.setSource(targeting);
						rework.setTarget(first);
						model.getFlows().add(rework);
					}
				}
				// Rebuilt in the same display-thread run, so the diagram is never read between the
				// model change and the build.
				diagram.build();
			});
			// All 16 tasks must survive each rebuild, loops included.
			assertEquals(16, diagram.getElements().stream().filter(e -> e instanceof TaskElement).count());
		}
		// With every task now inside a loop, setting a state and reading it back must still end
		// and give CHECKED.
		state("SOFTWARE_DESIGN", WorkflowState.CHECKED);
		assertEquals(WorkflowState.CHECKED, manager.getState(task("SOFTWARE_DESIGN").getModel()));
	}

	/**
	 * Compares float arrays with a tolerance of 0.01 per entry.
	 */
	static void assertArrayEquals(float[] expected, float[] actual) {
		org.junit.Assert.assertArrayEquals(expected, actual, 0.01f);
	}
}
