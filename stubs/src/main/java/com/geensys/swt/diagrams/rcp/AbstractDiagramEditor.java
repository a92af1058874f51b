/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: an editor
 * part holding a diagram controller, offering the selected elements' models as its selection and
 * running the diagram's actions (execution model 0 runs, 1 runs then rebuilds and repaints).
 */
package com.geensys.swt.diagrams.rcp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import com.geensys.swt.actions.Action;
import com.geensys.swt.actions.ActionExecuter;
import com.geensys.swt.diagrams.Diagram;
import com.geensys.swt.diagrams.DiagramController;
import com.geensys.swt.diagrams.Element;

public abstract class AbstractDiagramEditor extends EditorPart implements ISelectionProvider, ActionExecuter {
	protected DiagramController diagramController;
	private ISelection selection = StructuredSelection.EMPTY;
	private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

	protected abstract Diagram createDiagram();

	public DiagramController getDiagramController() {
		return diagramController;
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		site.setSelectionProvider(this);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		if (diagramController != null) diagramController.getControl().setFocus();
	}

	protected StructuredSelection providedStructuredSelection() {
		List<Object> models = new ArrayList<Object>();
		for (Element element : diagramController.getSelectedElements()) {
			Object model = providedSelectionForElement(element);
			if (model != null) models.add(model);
		}
		return new StructuredSelection(models);
	}

	protected Object providedSelectionForElement(Element element) {
		return element.getModel();
	}

	public void executeAction(Action action) {
		if (action.getVisibility() != 1) return;
		if (action.hasStyle(16)) {
			for (Action other : diagramController.getToolManager().getCompatibleSecondarySelectionsActions(action)) {
				if (other.getVisibility() == 1) other.run();
			}
		}
		action.run();
		if (action.getExecutionModel() == 1) {
			diagramController.getDiagram().build();
			diagramController.verifyAndUpdateSelection();
			diagramController.updateSelectionFeedback();
		}
		diagramController.invalidateRectangle(null);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
		for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(listeners)) {
			listener.selectionChanged(new SelectionChangedEvent(this, selection));
		}
	}
}
