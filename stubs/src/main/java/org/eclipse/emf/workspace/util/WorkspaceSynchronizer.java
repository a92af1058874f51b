/*
 * Stand-in for EMF Workbench (org.eclipse.emf.workspace), which is not on Maven Central: maps a
 * resource to the workspace file it was loaded from.
 */
package org.eclipse.emf.workspace.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class WorkspaceSynchronizer {
	/** The file of a platform:/resource resource, else null. */
	public static IFile getFile(Resource resource) {
		URI uri = resource.getURI();
		if (uri == null || !uri.isPlatformResource()) return null;
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
	}
}
