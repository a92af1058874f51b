/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: wraps text
 * into lines no wider than a width, measured with the GC's current font.
 */
package com.geensys.swt.graphics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

public class TextFormatter {
	private final GC gc;

	public TextFormatter(GC gc) {
		this.gc = gc;
	}

	public List<DrawingKit.TextLine> formatText(String text, int width) {
		List<DrawingKit.TextLine> lines = new ArrayList<DrawingKit.TextLine>();
		String line = "";
		for (String word : (text == null ? "" : text).split("\\s+")) {
			String candidate = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && gc.textExtent(candidate).x > width) {
				lines.add(line(line));
				line = word;
			} else {
				line = candidate;
			}
		}
		lines.add(line(line));
		return lines;
	}

	private DrawingKit.TextLine line(String text) {
		Point extent = gc.textExtent(text);
		return new DrawingKit.TextLine(text, extent.x, extent.y);
	}
}
