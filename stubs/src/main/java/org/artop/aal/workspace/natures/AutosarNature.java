/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * the project natures it declares (the AUTOSAR nature, and the two simulation natures of its
 * simulator); they configure nothing.
 */
package org.artop.aal.workspace.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class AutosarNature implements IProjectNature {
	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
