/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: a cache of
 * the colours, fonts, images and cursors a diagram draws with, one shared instance per class.
 */
package com.geensys.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SwtResources {
	private static final Map<Class<?>, SwtResources> shared = new HashMap<Class<?>, SwtResources>();

	protected Device device;
	public Color paperColor;
	public Color drawColor;
	private final Map<Object, Object> cache = new HashMap<Object, Object>();

	public SwtResources(Device device) {
		this.device = device;
		paperColor = getColor(new RGB(255, 255, 255));
		drawColor = getColor(new RGB(0, 0, 0));
	}

	public static synchronized SwtResources getSharedInstance(Class<? extends SwtResources> type) {
		SwtResources resources = shared.get(type);
		if (resources == null) {
			try {
				resources = type.getConstructor(Device.class).newInstance(Display.getDefault());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			shared.put(type, resources);
		}
		return resources;
	}

	public Color getColor(RGB rgb) {
		return (Color) cache.computeIfAbsent(rgb, k -> new Color(device, rgb));
	}

	public Font getFont(FontData data) {
		return (Font) cache.computeIfAbsent(data, k -> new Font(device, data));
	}

	/** The image at the path, loaded once; a missing image gives null. */
	public Image getImage(String name) {
		if (!cache.containsKey(name)) cache.put(name, loadImage(name));
		return (Image) cache.get(name);
	}

	public Color getSystemColor(int id) {
		return device.getSystemColor(id);
	}

	public Cursor getSystemCursor(int id) {
		return ((Display) device).getSystemCursor(id);
	}

	/** Loads the image from the class path of the resources' class. */
	protected Image loadImage(String name) {
		InputStream in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
		return in == null ? null : new Image(device, in);
	}
}
