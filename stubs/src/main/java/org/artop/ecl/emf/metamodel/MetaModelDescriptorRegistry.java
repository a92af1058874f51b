/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * the registry holding one descriptor per release of a metamodel.
 */
package org.artop.ecl.emf.metamodel;

import java.util.HashMap;
import java.util.Map;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;

public class MetaModelDescriptorRegistry {
	public static final MetaModelDescriptorRegistry INSTANCE = new MetaModelDescriptorRegistry();

	private final Map<Integer, AutosarReleaseDescriptor> releases = new HashMap<Integer, AutosarReleaseDescriptor>();

	/** The descriptor of the release with this major number, the same object at every call. */
	public synchronized AutosarReleaseDescriptor getDescriptor(AutosarReleaseDescriptor metaModel, int major) {
		return releases.computeIfAbsent(major, AutosarReleaseDescriptor::new);
	}
}
