/*
 * Stand-in for the AUTOSAR tool platform, which no registry serves:
 * describes one AUTOSAR release, by its major number. INSTANCE stands for the AUTOSAR metamodel as
 * a whole; MetaModelDescriptorRegistry gives the one descriptor of each release.
 */
package org.artop.aal.common.metamodel;

public class AutosarReleaseDescriptor {
	public static final AutosarReleaseDescriptor INSTANCE = new AutosarReleaseDescriptor(0);

	private final int major;

	public AutosarReleaseDescriptor(int major) {
		this.major = major;
	}

	public String toString() {
		return major == 0 ? "AUTOSAR" : "AUTOSAR " + major + ".x";
	}
}
