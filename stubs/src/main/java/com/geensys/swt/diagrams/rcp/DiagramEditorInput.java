/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: the input of
 * a diagram editor, carrying the model object it shows.
 */
package com.geensys.swt.diagrams.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DiagramEditorInput<T> implements IEditorInput {
	private final T model;
	private final String name;
	private final String toolTip;

	public DiagramEditorInput(T model, String name, String toolTip) {
		this.model = model;
		this.name = name;
		this.toolTip = toolTip;
	}

	public T getModel() {
		return model;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return toolTip;
	}

	public <A> A getAdapter(Class<A> adapter) {
		return null;
	}
}
