/*
 * Stand-in for the maker's script host (com.geensys.ecl.pluglet.scripting), which no registry serves:
 * what the host hands an action script: the selected object, and where the script puts the
 * label and image of its menu entry.
 */
package com.geensys.ecl.pluglet.scripting.context;

import org.eclipse.jface.resource.ImageDescriptor;

public class ActionScriptContext {
	private final Object selection;
	private String label;
	private ImageDescriptor imageDescriptor;

	public ActionScriptContext(Object selection) {
		this.selection = selection;
	}

	public Object getSelection() {
		return selection;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}
}
