/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * reads a project's AUTOSAR release from its own settings: the project must carry the AUTOSAR
 * nature, and its preference "release" of node "org.artop.aal.workspace" (the file
 * .settings/org.artop.aal.workspace.prefs) gives the release, such as 3.x or 4.0.
 */
package org.artop.aal.workspace.preferences;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.ecl.emf.metamodel.MetaModelDescriptorRegistry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;

public class AutosarPreferenceUtil {
	public static final String NATURE_ID = "org.artop.aal.workspace.autosarnature";
	public static final String QUALIFIER = "org.artop.aal.workspace";
	public static final String RELEASE = "release";

	/** The project's release, or null for a closed project or one that is not an AUTOSAR project. */
	public static AutosarReleaseDescriptor getAutosarRelease(IProject project) {
		try {
			if (project == null || !project.isOpen() || !project.hasNature(NATURE_ID)) return null;
		} catch (CoreException e) {
			return null;
		}
		String release = new ProjectScope(project).getNode(QUALIFIER).get(RELEASE, "");
		String major = release.replaceFirst("^\\s*(\\d+).*$", "$1");
		if (major.isEmpty() || !Character.isDigit(major.charAt(0))) return null;
		return MetaModelDescriptorRegistry.INSTANCE.getDescriptor(AutosarReleaseDescriptor.INSTANCE, Integer.parseInt(major));
	}
}
