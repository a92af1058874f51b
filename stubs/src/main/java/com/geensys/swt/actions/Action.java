/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: an action
 * offered by a diagram or its elements. Visibility 1 is the only one that runs. Styles are bits:
 * 2 makes the action transactional (execution model 1: the diagram is rebuilt after it runs),
 * 4 shows its image in the toolbar, 16 runs it on the other selected elements too.
 */
package com.geensys.swt.actions;

import org.eclipse.swt.graphics.Image;

public interface Action {

	String getLabel();

	Image getImage();

	int getVisibility();

	int getExecutionModel();

	boolean hasStyle(int style);

	void run();

	public static class Stub implements Action {
		private String label;
		private Image image;
		private int style;

		public Stub(String label) {
			this(label, null, 0);
		}

		public Stub(String label, Image image, int style) {
			this.label = label;
			this.image = image;
			this.style = style;
		}

		public String getLabel() {
			return label;
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public boolean hasStyle(int bits) {
			return (style & bits) == bits;
		}

		public int getVisibility() {
			return 1;
		}

		public int getExecutionModel() {
			return hasStyle(2) ? 1 : 0;
		}

		public void run() {
		}
	}
}
