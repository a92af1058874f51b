/*
 * Checks, through the workbench menu and view, that the Workflow view opens on a selected AUTOSAR
 * 3.x project with its diagram built. It also checks that a closed view no longer acts on the
 * selection, that the menu entry stays off for a 4.0 project, and that the workflow built in code
 * equals the one getWorkflow gives. Every step goes through the Workbench helpers, which run UI
 * work on the display thread and settle pending events. The After method closes the view so the
 * next test starts without one.
 */
package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PartInitException;
import org.junit.After;
import org.junit.Test;

import com.lorbezo.workflow.autosar.ABWorkFlowView;
import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.elements.FlowElement;
import com.lorbezo.workflow.diagram.elements.TaskElement;
import com.lorbezo.workflow.diagram.elements.ToolElement;

public class OpenWorkflowTest {

	/**
	 * Runs after every test, failing ones included, so a view left open cannot leak into the next
	 * test's selection or menu state.
	 */
	@After
	public void close() throws Exception {
		Workbench.closeWorkflow();
	}

	@Test
	public void workflowMenuOpensTheViewOnTheSelectedProject() throws Exception {
		IProject project = Workbench.autosarProject("open");
		Workbench.selectInExplorer(project);
		// The open entry must be enabled once the 3.x project is the Project Explorer selection;
		// isEnabled is read on the display thread.
		assertTrue(Workbench.sync(() -> Workbench.menuAction("com.lorbezo.workflow.autosar.open").isEnabled()));
		ABWorkFlowView view = Workbench.openWorkflow(project);
		// The part name carries the project name, here "open".
		assertEquals("Workflow on open", Workbench.sync(view::getPartName));
		WorkflowDiagram diagram = (WorkflowDiagram) view.getDiagramController().getDiagram();
		// The built diagram holds 16 tasks, 19 flows and 17 tools; RulesTest relies on the same 19
		// and 16 when it checks element order.
		assertEquals(16, count(diagram, TaskElement.class));
		assertEquals(19, count(diagram, FlowElement.class));
		assertEquals(17, count(diagram, ToolElement.class));
		// Only the end of the window title is checked.
		assertTrue(Workbench.sync(() -> Workbench.page().getWorkbenchWindow().getShell().getText()).endsWith("Workflow Host"));
	}

	@Test
	public void aClosedViewNoLongerFollowsTheSelection() throws Exception {
		IProject project = Workbench.autosarProject("closed");
		// opened while a file is selected, the view waits for a project
		Workbench.selectInExplorer(Workbench.write(project, "notes.txt", "notes"));
		// The view is shown by id, not through the menu, so it opens while a text file, not a
		// project, is selected.
		Workbench.run(() -> {
			try {
				Workbench.page().showView(ABWorkFlowView.VIEW_ID);
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
		});
		Workbench.closeWorkflow();
		Workbench.selectInExplorer(project);
		// Selecting the project after the view closed must not have made a Workflow folder appear
		// in it.
		assertFalse(project.getFolder("Workflow").exists());
	}

	@Test
	public void workflowMenuStaysDisabledForAnotherRelease() throws Exception {
		// Same AUTOSAR nature but release "4.0"; the open entry must stay disabled for it.
		IProject project = Workbench.project("release4", "4.0", Workbench.AUTOSAR_NATURE);
		Workbench.selectInExplorer(project);
		IAction action = Workbench.menuAction("com.lorbezo.workflow.autosar.open");
		assertFalse(Workbench.sync(action::isEnabled));
	}

	@Test
	public void templateHoldsTheWorkflowBuiltInCode() throws Exception {
		ABWorkflowManager manager = Workbench.sync(() -> new ABWorkflowManager(Workbench.autosarProject("template")));
		// EcoreUtil.equals compares the two EMF trees structurally, so the workflow initWorkflow
		// builds must match the one getWorkflow returns element for element.
		assertTrue(EcoreUtil.equals(manager.initWorkflow(), manager.getWorkflow()));
	}

	/**
	 * Counts elements that are instances of the class, so subclasses are counted too.
	 */
	private static long count(WorkflowDiagram diagram, Class<?> type) {
		return diagram.getElements().stream().filter(type::isInstance).count();
	}
}
