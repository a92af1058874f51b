/*
 * Stand-in for the maker's dialog library (com.geensys.eclipse.dialogs), which no registry serves:
 * a title-area dialog showing a list of fields.
 */
package com.geensys.eclipse.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CustomDialog extends TitleAreaDialog {
	private final String windowTitle, title, message;
	private final IField[] fields;

	public CustomDialog(Shell parent, String windowTitle, String title, String message, IField[] fields) {
		super(parent);
		this.windowTitle = windowTitle;
		this.title = title;
		this.message = message;
		this.fields = fields;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(title);
		setMessage(message);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(2, false));
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (IField field : fields) field.createControl(body);
		return area;
	}

	protected void okPressed() {
		for (IField field : fields) field.commit();
		super.okPressed();
	}
}
