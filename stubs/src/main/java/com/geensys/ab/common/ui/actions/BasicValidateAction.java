/*
 * Stand-in for the maker's AUTOSAR tool (com.geensys.ab), which no registry serves:
 * validates the selected objects. Model objects and AUTOSAR model files go to EMF's Diagnostician
 * (a file that can't be read or parsed is an error); any other file must be readable. Each
 * object gives one ABDiagnosticRoot; finishedRun() is called when all are done.
 */
package com.geensys.ab.common.ui.actions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

import com.geensys.ab.common.validation.ABDiagnosticRoot;

import autosar3x.Autosar3xPackage;

public class BasicValidateAction extends Action {
	private List<?> selection = Collections.emptyList();
	private List<ABDiagnosticRoot> diagnostics;

	public BasicValidateAction() {
		super("Validate");
	}

	public void selectionChanged(IStructuredSelection selection) {
		this.selection = selection.toList();
	}

	public List<ABDiagnosticRoot> getDiagnostics() {
		return diagnostics;
	}

	public void run() {
		diagnostics = new ArrayList<ABDiagnosticRoot>();
		for (Object object : selection) {
			ABDiagnosticRoot root = new ABDiagnosticRoot(String.valueOf(object));
			if (object instanceof EObject) {
				validate((EObject) object, root);
			} else if (object instanceof IFile) {
				validate((IFile) object, root);
			}
			diagnostics.add(root);
		}
		finishedRun();
	}

	protected void finishedRun() {
	}

	private void validate(EObject object, ABDiagnosticRoot root) {
		Map<Object, Object> context = new HashMap<Object, Object>();
		context.put(Autosar3xPackage.STATISTICS, root.getStatistics());
		root.getDiagnostic().add(Diagnostician.INSTANCE.validate(object, context));
	}

	private void validate(IFile file, ABDiagnosticRoot root) {
		if (Autosar3xPackage.FILE_EXTENSION.equals(file.getFileExtension())) {
			root.getStatistics().merge("file.parses", 1, Integer::sum);
			try {
				Resource resource = Autosar3xPackage.createResourceSet().getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true);
				for (EObject object : resource.getContents()) validate(object, root);
			} catch (RuntimeException e) {
				error(root, "Can't read " + file.getFullPath() + ": " + e.getMessage());
			}
		} else {
			root.getStatistics().merge("file.readable", 1, Integer::sum);
			try (InputStream in = file.getContents()) {
				in.transferTo(java.io.OutputStream.nullOutputStream());
			} catch (Exception e) {
				error(root, "Can't read " + file.getFullPath() + ": " + e.getMessage());
			}
		}
	}

	private static void error(ABDiagnosticRoot root, String message) {
		root.getDiagnostic().add(new BasicDiagnostic(Diagnostic.ERROR, "com.geensys.ab.validation", 0, message, null));
	}
}
