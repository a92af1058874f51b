/*
 * Stand-in for the maker's AUTOSAR tool (com.geensys.ab), which no registry serves:
 * the outcome of validating one selected object: its worst severity and how many times each
 * rule was evaluated.
 */
package com.geensys.ab.common.validation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;

public class ABDiagnosticRoot {
	private final BasicDiagnostic diagnostic;
	private final Map<String, Integer> statistics = new HashMap<String, Integer>();

	public ABDiagnosticRoot(String label) {
		diagnostic = new BasicDiagnostic(Diagnostic.OK, "com.geensys.ab.validation", 0, label, null);
	}

	public BasicDiagnostic getDiagnostic() {
		return diagnostic;
	}

	public Map<String, Integer> getStatistics() {
		return statistics;
	}

	public boolean isError() {
		return diagnostic.getSeverity() >= Diagnostic.ERROR;
	}

	public boolean isWarning() {
		return diagnostic.getSeverity() == Diagnostic.WARNING;
	}

	public boolean isInfo() {
		return diagnostic.getSeverity() == Diagnostic.INFO;
	}
}
