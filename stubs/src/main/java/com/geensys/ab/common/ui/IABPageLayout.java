/*
 * Stand-in for the maker's AUTOSAR tool (com.geensys.ab), which no registry serves:
 * the page layout of its perspective.
 */
package com.geensys.ab.common.ui;

import java.util.Arrays;
import java.util.List;

public interface IABPageLayout {
	String PHYSICAL_NAVIGATOR_ID = "com.geensys.ab.treeviewer.physical";

	/** The ids of the AUTOSAR views of the tool. */
	static List<String> getAutosarViewIds() {
		return Arrays.asList(PHYSICAL_NAVIGATOR_ID, "com.geensys.ab.aat.project.ui.ecu.logical",
				"com.geensys.ab.aat.project.ui.software.logical", "com.geensys.ab.aat.project.ui.system.logical",
				"com.geensys.ab.aat.project.ui.mapping.logical");
	}
}
