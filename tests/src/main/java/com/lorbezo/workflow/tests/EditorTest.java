/*
 * Opens the workflow editor on an AUTOSAR project named "editor" with its own ABWorkflowManager,
 * then checks the part name, the 16 task elements, activating ECU_DESCRIPTION through the editor's
 * own controller, and a save that comes back cancelled. The editor is closed in finally without
 * saving, so a failed assertion doesn't leave it open.
 */
package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.geensys.swt.actions.Action;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;
import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.diagram.editor.WorkflowManagerEditor;
import com.lorbezo.workflow.diagram.editor.WorkflowManagerEditorInput;
import com.lorbezo.workflow.diagram.elements.TaskElement;

public class EditorTest {
	@Test
	public void editorShowsTheWorkflowAndRunsItsActions() throws Exception {
		IProject project = Workbench.autosarProject("editor");
		ABWorkflowManager manager = Workbench.sync(() -> new ABWorkflowManager(project));
		WorkflowManagerEditor editor = (WorkflowManagerEditor) Workbench.sync(() -> Workbench.page().openEditor(
				new WorkflowManagerEditorInput(project, manager, "Workflow", project.getName()), WorkflowManagerEditor.EDITOR_ID));
		Workbench.settle();
		try {
			assertEquals("Workflow on editor", Workbench.sync(editor::getPartName));
			assertEquals(16, editor.getDiagram().getElements().stream().filter(e -> e instanceof TaskElement).count());
			DiagramController controller = editor.getDiagramController();
			Element ecu = editor.getDiagram().getElements().stream()
					.filter(e -> e instanceof TaskElement && "ECU_DESCRIPTION".equals(((TaskElement) e).getModel().getTASK_ID())).findFirst().get();
			Workbench.run(() -> {
				controller.setSelectedElements(Arrays.asList(ecu));
				// Activate is run as the toolbar would, by selecting the element and executing the
				// selection-dependent action with that label.
				for (Action action : controller.getToolManager().getSelectionDependentActions()) {
					if (action.getLabel().equals("Activate")) controller.executeAction(action);
				}
			});
			assertSame(manager.getTASK_IMPL_CLASSES().get("ECU_DESCRIPTION"), manager.getWorkingTask());
			// The editor's working task must be the model of the activated element, matching the
			// manager's working task class.
			assertSame(((TaskElement) ecu).getModel(), Workbench.sync(editor::getWorkingTask));
			assertTrue(Workbench.saveOntoAFolder(new File(manager.getWorkflowSaveFileName()), editor::doSave).isCanceled());
		} finally {
			Workbench.run(() -> Workbench.page().closeEditor(editor, false));
		}
	}
}
