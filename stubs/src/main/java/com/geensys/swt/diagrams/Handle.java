/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves:
 * a grip on an element that the user drags. Its position is in diagram coordinates, its size
 * in screen pixels.
 */
package com.geensys.swt.diagrams;

import com.geensys.swt.geometry.Transformation;

public interface Handle {
	Element getElement();

	int getType();

	void setType(int type);

	int getIndex();

	void setIndex(int index);

	float[] getPoint(EditingContext context);

	/** True when the screen point falls on the handle. */
	boolean contains(int screenX, int screenY, DisplayingContext context);

	public static class Stub implements Handle {
		protected Element element;
		protected int type;
		protected int index;
		protected float x, y;
		protected float screenWidth = 7, screenHeight = 7, screenOffsetX, screenOffsetY;
		protected String toolTipText;

		public Element getElement() {
			return element;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public float[] getPoint(EditingContext context) {
			return new float[] { x, y };
		}

		public boolean contains(int screenX, int screenY, DisplayingContext context) {
			float[] m = context.getTransformationMatrix();
			float sx = Transformation.transformX(m, x, y), sy = Transformation.transformY(m, x, y);
			return Math.abs(screenX - sx) <= screenWidth / 2 + 1 && Math.abs(screenY - sy) <= screenHeight / 2 + 1;
		}
	}
}
