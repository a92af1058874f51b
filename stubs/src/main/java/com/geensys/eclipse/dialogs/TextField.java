/*
 * Stand-in for the maker's dialog library (com.geensys.eclipse.dialogs), which no registry serves:
 * a labelled text field; its value is what was typed when the dialog closed.
 */
package com.geensys.eclipse.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TextField implements IField {
	private final String label;
	private Text text;
	private String value = "";

	public TextField(String label) {
		this.label = label;
	}

	public void createControl(Composite parent) {
		new Label(parent, SWT.NONE).setText(label);
		text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public void commit() {
		value = text.getText();
	}

	public String getValue() {
		return value;
	}
}
