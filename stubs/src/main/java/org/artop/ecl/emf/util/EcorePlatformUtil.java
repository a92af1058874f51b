/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * finds the resources of an editing domain that stand in a given project.
 */
package org.artop.ecl.emf.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

public class EcorePlatformUtil {
	public static List<Resource> getFilteredResources(EditingDomain domain, IContainer container) {
		List<Resource> resources = new ArrayList<Resource>();
		for (Resource resource : new ArrayList<Resource>(domain.getResourceSet().getResources())) {
			IFile file = WorkspaceSynchronizer.getFile(resource);
			if (file != null && file.getProject().equals(container.getProject())) resources.add(resource);
		}
		return resources;
	}
}
