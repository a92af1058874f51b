/*
 * Plug-in activator whose only addition is a lookup of image descriptors by path in this plug-in's
 * bundle.
 */
package com.lorbezo.workflow.diagram.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the workflow diagram plug-in.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.lorbezo.workflow.diagram";

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
