/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * one transactional editing domain per AUTOSAR release for the whole workspace. Each call loads
 * into it the AUTOSAR model files of the given project that it does not hold yet.
 */
package org.artop.ecl.emf.util;

import java.util.HashMap;
import java.util.Map;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

import autosar3x.Autosar3xPackage;

public class WorkspaceEditingDomainUtil {
	private static final Map<AutosarReleaseDescriptor, TransactionalEditingDomain> domains = new HashMap<AutosarReleaseDescriptor, TransactionalEditingDomain>();

	public static synchronized TransactionalEditingDomain getEditingDomain(IContainer container, AutosarReleaseDescriptor release) {
		TransactionalEditingDomain domain = domains.computeIfAbsent(release, r -> new TransactionalEditingDomain(Autosar3xPackage.createResourceSet()));
		ResourceSet resourceSet = domain.getResourceSet();
		try {
			container.accept(resource -> {
				if (resource.getType() == IResource.FILE && Autosar3xPackage.FILE_EXTENSION.equals(resource.getFileExtension())) {
					URI uri = URI.createPlatformResourceURI(resource.getFullPath().toString(), true);
					if (resourceSet.getResource(uri, false) == null) {
						try {
							resourceSet.getResource(uri, true);
						} catch (RuntimeException e) {
							// a file that can't be parsed stays out of the domain
							Resource broken = resourceSet.getResource(uri, false);
							if (broken != null) resourceSet.getResources().remove(broken);
						}
					}
				}
				return true;
			});
		} catch (CoreException e) {
			// an inaccessible container holds no model files
		}
		return domain;
	}
}
