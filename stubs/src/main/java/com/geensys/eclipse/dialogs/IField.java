/*
 * Stand-in for the maker's dialog library (com.geensys.eclipse.dialogs), which no registry serves:
 * one input field of a CustomDialog.
 */
package com.geensys.eclipse.dialogs;

import org.eclipse.swt.widgets.Composite;

public interface IField {
	/** Creates the field's label and control in a two-column composite. */
	void createControl(Composite parent);

	/** Keeps the value typed, before the controls are disposed. */
	void commit();
}
