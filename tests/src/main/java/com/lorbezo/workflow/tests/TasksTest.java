/*
 * Runs the AUTOSAR task implementations on real workspace projects. It covers which files each
 * task watches and how its state moves between NONE, TO_VALIDATE and CHECKED, edits made through
 * the EMF editing domain, the .mon files that keep states between openings, validation results,
 * activation kept as a project property, the Simulink tool, the script action and the lifecycle
 * stored in model extensions. Most tests write files, open the view through the menu with open,
 * then read a task's state only after Workbench.settle, so resource changes and jobs have been
 * handled. The After method closes the view after each test.
 */
package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.geensys.ab.common.ui.views.explorer.TreeAwareCommonNavigator;
import com.geensys.ecl.pluglet.scripting.context.ActionScriptContext;
import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;
import com.lorbezo.workflow.autosar.ABWorkFlowView;
import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.autosar.OpenABWorkflowManagerEditor;
import com.lorbezo.workflow.autosar.tasks.AbstractABTask;
import com.lorbezo.workflow.diagram.WorkflowDiagram;
import com.lorbezo.workflow.diagram.WorkflowLifecycle;
import com.lorbezo.workflow.diagram.elements.ToolElement;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;

import autosar3x.Autosar3xPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import workflow.WorkflowState;

/** The AUTOSAR tasks as ABWorkflowManager makes them for the Workflow view, on real projects. */
public class TasksTest {
	/**
	 * An XMI AUTOSAR document with a single top-level package named "p"; %s receives the package's
	 * elements.
	 */
	static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<autosar3x:AUTOSAR xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:autosar3x=\"urn:workflow-stubs:autosar3x\">\n<topLevelPackages shortName=\"p\">%s</topLevelPackages>\n</autosar3x:AUTOSAR>\n";

	/**
	 * A null kind leaves the package empty and a null shortName gives an element without one;
	 * model("HWElement", "board") puts one element of type autosar3x:HWElement named "board" in
	 * the package.
	 */
	static String model(String kind, String shortName) {
		return String.format(MODEL, kind == null ? "" : "<elements xsi:type=\"autosar3x:" + kind + "\"" + (shortName == null ? "" : " shortName=\"" + shortName + "\"") + "/>");
	}

	/**
	 * The view most recently opened by open, kept for tests that need its controller or part name.
	 */
	ABWorkFlowView view;

	/**
	 * Opens the view through the workflow menu with the project selected, then returns the manager
	 * behind its diagram.
	 */
	WorkflowManager open(IProject project) throws Exception {
		view = Workbench.openWorkflow(project);
		return ((WorkflowDiagram) view.getDiagramController().getDiagram()).getWorkflowManager();
	}

	/**
	 * Looks the task up by id in the manager's map; an unknown id gives null, which fails at the
	 * caller.
	 */
	static AbstractABTask task(WorkflowManager manager, String id) {
		return (AbstractABTask) manager.getTASK_IMPL_CLASSES().get(id);
	}

	/**
	 * Settles first so the state read reflects resource events and jobs still pending.
	 */
	static WorkflowState state(WorkflowManager manager, String id) throws Exception {
		Workbench.settle();
		return task(manager, id).getState();
	}

	@After
	public void close() throws Exception {
		Workbench.closeWorkflow();
	}

	@Test
	public void statesFollowTheWatchedFiles() throws Exception {
		IProject project = Workbench.autosarProject("files");
		Workbench.write(project, "ecu.arxml", model("HWElement", "board"));
		Workbench.write(project, "bsw.arxml", model("ModuleConfiguration", "can"));
		WorkflowManager manager = open(project);
		// With only an HWElement and a ModuleConfiguration on disk, ECU_DESCRIPTION and BSW_CONF
		// wait at TO_VALIDATE while SYSTEM_MAPPING, with nothing of its kind, stays NONE.
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "ECU_DESCRIPTION"));
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "BSW_CONF"));
		assertEquals(WorkflowState.NONE, state(manager, "SYSTEM_MAPPING"));
		IFile mdl = Workbench.write(project, "models/engine.mdl", "model");
		Workbench.write(project, "Src_C/main.c", "int main;");
		Workbench.write(project, "Src_C/lib/util.c", "int util;");
		Workbench.write(project, "load.perf", "perf");
		// Writing a .mdl model, C sources and a .perf file puts their tasks at TO_VALIDATE.
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "FUNCTIONAL_DESCRIPTION"));
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "SOFTWARE_DESIGN"));
		// Two .c files were written under Src_C, one of them nested, yet SOFTWARE_DESIGN lists
		// exactly one monitored resource.
		assertEquals(1, task(manager, "SOFTWARE_DESIGN").getMonitoredIResources().size());
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "SYSTEM_PERF"));
		// validate runs on the display thread and takes the task to CHECKED.
		Workbench.run(() -> task(manager, "FUNCTIONAL_DESCRIPTION").validate());
		assertEquals(WorkflowState.CHECKED, state(manager, "FUNCTIONAL_DESCRIPTION"));
		Workbench.write(project, "models/engine.mdl", "model, changed");
		// The local timestamp is moved 5000 ms ahead so it differs from the one seen at validation
		// even if the rewrite fell in the same clock tick; the checked task goes back to
		// TO_VALIDATE.
		mdl.setLocalTimeStamp(mdl.getLocalTimeStamp() + 5000);
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "FUNCTIONAL_DESCRIPTION"));
		// Deleting the only watched file drops the task to NONE.
		mdl.delete(true, null);
		assertEquals(WorkflowState.NONE, state(manager, "FUNCTIONAL_DESCRIPTION"));
	}

	@Test
	public void changesMadeInTheEditingDomainMarkTheTasksOfTheChangedKinds() throws Exception {
		IProject project = Workbench.autosarProject("edited");
		IFile ecu = Workbench.write(project, "ecu.arxml", model("HWElement", "board"));
		WorkflowManager manager = open(project);
		Workbench.run(() -> task(manager, "ECU_DESCRIPTION").validate());
		assertEquals(WorkflowState.CHECKED, state(manager, "ECU_DESCRIPTION"));
		// The editing domain the workspace keeps for this project and its AUTOSAR release.
		TransactionalEditingDomain domain = WorkspaceEditingDomainUtil.getEditingDomain(project, AutosarPreferenceUtil.getAutosarRelease(project));
		// With loadOnDemand false, getResource gives only a resource already loaded, so ecu.arxml
		// must already be in the domain's resource set.
		Resource resource = domain.getResourceSet().getResource(URI.createPlatformResourceURI(ecu.getFullPath().toString(), true), false);
		// The board is the first element of the first top-level package under the AUTOSAR root.
		EObject board = ((AUTOSAR) resource.getContents().get(0)).getTopLevelPackages().get(0).getElements().get(0);
		// Renaming through a SetCommand on the domain's command stack sends ECU_DESCRIPTION back
		// to TO_VALIDATE, while BSW_CONF, with no ModuleConfiguration here, stays NONE.
		Workbench.run(() -> domain.getCommandStack().execute(SetCommand.create(domain, board, board.eClass().getEStructuralFeature("shortName"), "renamed")));
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "ECU_DESCRIPTION"));
		assertEquals(WorkflowState.NONE, state(manager, "BSW_CONF"));
	}

	@Test
	public void softwareDebugWatchesTheNewestReportAlsoOfSimulationProjects() throws Exception {
		IProject project = Workbench.autosarProject("debugged");
		IFile old = Workbench.write(project, "old.report", "r");
		// old.report is stamped 1.0e12 ms and the simulation project's report 1.1e12 ms, so the
		// simulated one is the newer of the two.
		old.setLocalTimeStamp(1_000_000_000_000L);
		IProject asim = Workbench.project("asim", null, "com.geensys.ab.asim.asimVFBSimuNature");
		// The simulation project lists "debugged" among REFERENCED_PROJECTS, which is how its
		// reports come to count for this project.
		Workbench.write(asim, "ASim_Resources/ASim.properties", "REFERENCED_PROJECTS=[other,debugged]\n");
		IFile simulated = Workbench.write(asim, "out/run.report", "r");
		simulated.setLocalTimeStamp(1_100_000_000_000L);
		WorkflowManager manager = open(project);
		AbstractABTask debug = task(manager, "SOFTWARE_DEBUG");
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "SOFTWARE_DEBUG"));
		// Only the newest report is watched, as a single-element list.
		assertEquals(Collections.singletonList(simulated), debug.getMonitoredIResources());
		// Written now, this report's timestamp is later than both stamps set above, so it replaces
		// the simulated report once settled.
		IFile newest = Workbench.write(project, "new.report", "r");
		Workbench.settle();
		assertEquals(Collections.singletonList(newest), debug.getMonitoredIResources());
	}

	@Test
	public void statesAreKeptInTheProjectAndReadBack() throws Exception {
		IProject project = Workbench.autosarProject("kept");
		IFile perf = Workbench.write(project, "load.perf", "perf");
		WorkflowManager manager = open(project);
		assertEquals(WorkflowState.TO_VALIDATE, state(manager, "SYSTEM_PERF"));
		Workbench.closeWorkflow();
		// Closing the view wrote the task's state file: a comment line, a "<<STATE>>" line, then
		// one "timestamp project/path" line per monitored file.
		String mon = read(project.getFile("Workflow/ab.SystemPerf.mon"));
		assertEquals("# state & monitored resources for task System Perf\n<<STATE>> TO_VALIDATE\n"
				+ perf.getLocalTimeStamp() + " kept/load.perf\n", mon);
		// CHECKED is written in and a line without a timestamp added; on reopening the state reads
		// CHECKED and load.perf is still monitored, so that line does not stop the reading.
		Workbench.write(project, "Workflow/ab.SystemPerf.mon", mon.replace("<<STATE>> TO_VALIDATE\n", "<<STATE>> CHECKED\nno-stamp-here\n"));
		manager = open(project);
		assertEquals(WorkflowState.CHECKED, state(manager, "SYSTEM_PERF"));
		assertEquals(Collections.singletonList(perf), task(manager, "SYSTEM_PERF").getMonitoredIResources());
		Workbench.closeWorkflow();
		// With the monitored file gone, reopening gives NONE and an empty monitored list.
		perf.delete(true, null);
		manager = open(project);
		assertEquals(WorkflowState.NONE, state(manager, "SYSTEM_PERF"));
		assertTrue(task(manager, "SYSTEM_PERF").getMonitoredIResources().isEmpty());
	}

	@Test
	public void validationGivesErrorOverWarningOverChecked() throws Exception {
		IProject project = Workbench.autosarProject("validated");
		IFile ecu = Workbench.write(project, "ecu.arxml", model("HWElement", "board"));
		WorkflowManager manager = open(project);
		ITask description = task(manager, "ECU_DESCRIPTION");
		// A valid element inside a named package validates to CHECKED.
		Workbench.run(description::validate);
		assertEquals(WorkflowState.CHECKED, state(manager, "ECU_DESCRIPTION"));
		// An extra empty top-level package lowers the result to WARNING.
		Workbench.write(project, "ecu.arxml", model("HWElement", "board").replace("</topLevelPackages>", "</topLevelPackages><topLevelPackages shortName=\"empty\"/>"));
		Workbench.run(description::validate);
		assertEquals(WorkflowState.WARNING, state(manager, "ECU_DESCRIPTION"));
		// Dropping the element's shortName as well gives ERROR, which wins over the warning.
		Workbench.write(project, "ecu.arxml", model("HWElement", null).replace("</topLevelPackages>", "</topLevelPackages><topLevelPackages shortName=\"empty\"/>"));
		Workbench.run(description::validate);
		assertEquals(WorkflowState.ERROR, state(manager, "ECU_DESCRIPTION"));
		// Content that is not XML at all also gives ERROR.
		Workbench.write(project, "ecu.arxml", "not xml");
		Workbench.run(description::validate);
		assertEquals(WorkflowState.ERROR, state(manager, "ECU_DESCRIPTION"));
		assertNotNull(ecu);
	}

	@Test
	public void activateIsKeptOnTheProjectAndLimitsTheActivities() throws Exception {
		IProject project = Workbench.autosarProject("activated");
		WorkflowManager manager = open(project);
		// doActivate stores "ab.SystemMapping" as the project property workflow:activeTask and
		// leaves that id as the only enabled activity.
		Workbench.run(() -> task(manager, "SYSTEM_MAPPING").doActivate());
		assertEquals("ab.SystemMapping", project.getPersistentProperty(new QualifiedName("workflow", "activeTask")));
		assertEquals(Collections.singleton("ab.SystemMapping"),
				Workbench.sync(() -> PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds()));
		// A newly opened view reads the property back, so SYSTEM_MAPPING is the working task.
		WorkflowManager reopened = open(project);
		assertSame(task(reopened, "SYSTEM_MAPPING"), reopened.getWorkingTask());
		// off the UI thread, as a script host may build it, no window is active
		WorkflowManager offTheUiThread = new ABWorkflowManager(project);
		// The manager built without the view still finds SYSTEM_MAPPING as the working task from
		// the same property.
		assertSame(task(offTheUiThread, "SYSTEM_MAPPING"), offTheUiThread.getWorkingTask());
	}

	@Test
	public void simulinkToolCreatesAndRevealsTheSimulinkFolder() throws Exception {
		IProject project = Workbench.autosarProject("simulink");
		WorkflowManager manager = open(project);
		DiagramController controller = view.getDiagramController();
		// findFirst().get() throws if no tool is named "Simulink".
		Element simulink = ((WorkflowDiagram) controller.getDiagram()).getElements().stream()
				.filter(e -> e instanceof ToolElement && "Simulink".equals(((ToolElement) e).getModel().getName())).findFirst().get();
		Workbench.run(() -> {
			controller.setSelectedElements(Arrays.asList(simulink));
			// Every selection-dependent action labelled "Simulink" runs, not only the first one.
			for (Action action : controller.getToolManager().getSelectionDependentActions()) {
				if (action.getLabel().equals("Simulink")) controller.executeAction(action);
			}
		});
		Workbench.settle();
		// The Simulink folder now exists, FUNCTIONAL_DESCRIPTION has become the working task, and
		// the physical tree viewer has the folder as its first selected element.
		assertTrue(project.getFolder("Simulink").exists());
		assertSame(task(manager, "FUNCTIONAL_DESCRIPTION"), manager.getWorkingTask());
		TreeAwareCommonNavigator navigator = (TreeAwareCommonNavigator) Workbench.sync(() -> Workbench.page().findView("com.geensys.ab.treeviewer.physical"));
		assertEquals(project.getFolder("Simulink"), Workbench.sync(() -> ((IStructuredSelection) navigator.getCommonViewer().getSelection()).getFirstElement()));
	}

	@Test
	public void scriptActionOpensTheViewForAnAutosar3xProjectOnly() throws Exception {
		IProject project = Workbench.autosarProject("scripted");
		IProject other = Workbench.project("scripted4", "4.0", Workbench.AUTOSAR_NATURE);
		OpenABWorkflowManagerEditor script = new OpenABWorkflowManagerEditor();
		// Closes any open view so that the check below starts with none.
		Workbench.closeWorkflow();
		Workbench.selectInExplorer(other);
		ActionScriptContext refused = new ActionScriptContext(other);
		// For the 4.0 project, isActivable and run both give false and no view appears.
		assertFalse(Workbench.sync(() -> script.isActivable(refused)));
		assertFalse(Workbench.sync(() -> script.run(refused)));
		assertNull(Workbench.sync(() -> Workbench.page().findView(ABWorkFlowView.VIEW_ID)));
		Workbench.selectInExplorer(project);
		ActionScriptContext context = new ActionScriptContext(project);
		// initialize sets the context's label to "Workflow".
		Workbench.run(() -> script.initialize(context));
		assertEquals("Workflow", context.getLabel());
		assertTrue(Workbench.sync(() -> script.isActivable(context)));
		assertTrue(Workbench.sync(() -> script.run(context)));
		Workbench.settle();
		view = (ABWorkFlowView) Workbench.sync(() -> Workbench.page().findView(ABWorkFlowView.VIEW_ID));
		assertEquals("Workflow on scripted", Workbench.sync(view::getPartName));
		// Once the view is open, the script is no longer activable for the same project.
		assertFalse(Workbench.sync(() -> script.isActivable(context)));
	}

	@Test
	public void lifeContextComesFromTheModelExtensions() {
		// A bare AUTOSAR root made through the package's reflective factory, with nothing in its
		// extensions.
		AUTOSAR autosar = (AUTOSAR) Autosar3xPackage.eINSTANCE.getEFactoryInstance().create((org.eclipse.emf.ecore.EClass) Autosar3xPackage.eINSTANCE.getEClassifier("AUTOSAR"));
		// Even without an entry getLifeContext gives an object, a WorkflowLifecycle stored under
		// "WorkflowLifecycle" comes back as the same instance, and a value of another type under
		// that key gives null.
		assertNotNull(ABWorkflowManager.getLifeContext(autosar));
		WorkflowLifecycle stored = new WorkflowLifecycle();
		autosar.getExtensions().put("WorkflowLifecycle", stored);
		assertSame(stored, ABWorkflowManager.getLifeContext(autosar));
		autosar.getExtensions().put("WorkflowLifecycle", "other");
		assertNull(ABWorkflowManager.getLifeContext(autosar));
	}

	static String read(IFile file) throws Exception {
		// Reads with force true and decodes with the file's own charset; try-with-resources closes
		// the stream.
		try (java.io.InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), file.getCharset());
		}
	}
}
