/*
 * Extends SwtResources so images are looked up first in this plugin's bundle and only then through
 * the inherited loader. Images found in the bundle can be changed as they load: setColorizedColor
 * replaces palette colors and setTransperancy makes white transparent. Both affect only images
 * loaded after the setter is called.
 */
package com.lorbezo.workflow.diagram.utils;

import com.lorbezo.workflow.diagram.internal.Activator;
import com.geensys.swt.SwtResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

	/**
	 * Wrapper on SwtResources to adapt loadImage method.
	 */

	public class MySwtResources extends SwtResources {
		public static final FontData UNRESOLVED_MARK_FONT = new FontData("Tahoma", 12, SWT.BOLD);

		public MySwtResources(Device device) {
			super(device);
		}

		/**
		 * Both start off (false and null), so bundle images load unchanged until a setter is
		 * called; after that, the setting applies to every later bundle load on this instance.
		 */
		boolean transperancy = false;
		RGB colorizedColor = null;

		public void setTransperancy(boolean t) {
			transperancy = t;
		}

		public void setColorizedColor(RGB newColor) {
			colorizedColor = newColor;
		}

		@Override
		protected Image loadImage(String imageName) {
			Image image = null;
			image = loadPluginImage(Activator.PLUGIN_ID, imageName);
			if (image != null) {
				return image;
			}
			image = super.loadImage(imageName);
			return image;
		}

		protected Image loadPluginImage(String bundleSymbolicName, String imageName) {
			Image image = null;

			URL imageUrl = Platform.getBundle(bundleSymbolicName).getEntry(imageName);
			// A missing entry returns null, which sends loadImage on to the inherited loader.
			if (imageUrl == null) {
				return null;
			}
			InputStream input = null;
			try {
				input = imageUrl.openStream();
				ImageData imageData = new ImageData(input);
				// Only indexed palettes are recolored; direct-color images keep their pixels.
				if (colorizedColor != null && !imageData.palette.isDirect) {
					int trans = imageData.transparentPixel;
					RGB[] rgbs = imageData.palette.getRGBs();
					for (int i = 0; i < rgbs.length; i++) {
						// An entry is replaced only when no channel is 255, so white and colors
						// such as (255, 0, 0) keep their values; the transparent index is skipped
						// as well.
						if (i != trans && rgbs[i].red != 255 && rgbs[i].green != 255 && rgbs[i].blue != 255) rgbs[i] = colorizedColor;
					}
				}
				if (transperancy) {
					// The palette index of white becomes transparent, so this must run after
					// recolouring, which keeps white entries; a palette without white stays opaque.
					try {
						int white = imageData.palette.getPixel(new RGB(255, 255, 255));
						imageData.transparentPixel = white;
					} catch (IllegalArgumentException e) {
					}
				}
				// An IOException while reading leaves image null, so loadImage again falls back to
				// the inherited loader.
				image = new Image(device, imageData);
			} catch (IOException e) {
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
			return image;
		}
	}
