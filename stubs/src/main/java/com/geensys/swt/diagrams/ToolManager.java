/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: the
 * toolbars of a diagram, a fixed zoom toolbar and one that shows the actions of the selected
 * element (or of the diagram when nothing is selected), enabled by their visibility.
 */
package com.geensys.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.geensys.swt.actions.Action;

public class ToolManager {
	private final DiagramController controller;
	private ToolBar selectionBar;
	private CoolItem selectionItem;

	public ToolManager(DiagramController controller) {
		this.controller = controller;
	}

	public void createZoomToolbar(CoolBar coolBar, List<Action> actions, List<List<Action>> dropdownActions, boolean vertical, int orientation) {
		createZoomToolbar(coolBar, actions, orientation);
	}

	public void createZoomToolbar(CoolBar coolBar, List<Action> actions, int orientation) {
		ToolBar bar = new ToolBar(coolBar, SWT.FLAT | orientation);
		for (Action action : actions) {
			ToolItem item = item(bar, action);
			item.addListener(SWT.Selection, e -> action.run());
		}
		coolItem(coolBar, bar);
	}

	public void createSelectionDependentToolbar(CoolBar coolBar, int orientation) {
		selectionBar = new ToolBar(coolBar, SWT.FLAT | orientation);
		selectionItem = coolItem(coolBar, selectionBar);
		refreshSelectionDependentToolBars();
	}

	/** The actions the selection-dependent toolbar offers now. */
	public List<Action> getSelectionDependentActions() {
		List<Element> selection = controller.getSelectedElements();
		return selection.isEmpty() ? controller.getDiagram().getActions(controller) : selection.get(0).getActions(controller);
	}

	public void refreshSelectionDependentToolBars() {
		if (selectionBar == null || selectionBar.isDisposed()) return;
		for (ToolItem item : selectionBar.getItems()) item.dispose();
		for (Action action : getSelectionDependentActions()) {
			ToolItem item = item(selectionBar, action);
			item.setEnabled(action.getVisibility() == 1);
			item.addListener(SWT.Selection, e -> controller.executeAction(action));
		}
		Point size = selectionBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		selectionItem.setSize(selectionItem.computeSize(size.x, size.y));
		Control parent = selectionBar.getParent().getParent();
		parent.getParent().layout(true, true);
	}

	/** The actions of the other selected elements that bear the same label as the given one. */
	public List<Action> getCompatibleSecondarySelectionsActions(Action action) {
		List<Action> compatible = new ArrayList<Action>();
		List<Element> selection = controller.getSelectedElements();
		for (int i = 1; i < selection.size(); i++) {
			for (Action other : selection.get(i).getActions(controller)) {
				if (other.getLabel().equals(action.getLabel())) compatible.add(other);
			}
		}
		return compatible;
	}

	private static ToolItem item(ToolBar bar, Action action) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(action.getLabel());
		if (action.hasStyle(4) && action.getImage() != null) item.setImage(action.getImage());
		item.setData(action);
		return item;
	}

	private static CoolItem coolItem(CoolBar coolBar, ToolBar bar) {
		CoolItem item = new CoolItem(coolBar, SWT.NONE);
		item.setControl(bar);
		Point size = bar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		item.setSize(item.computeSize(size.x, size.y));
		return item;
	}
}
