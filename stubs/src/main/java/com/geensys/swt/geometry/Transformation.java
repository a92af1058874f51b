/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: affine
 * transformations {m11, m12, m21, m22, dx, dy}, so x' = m11 x + m21 y + dx, y' = m12 x + m22 y + dy.
 */
package com.geensys.swt.geometry;

public class Transformation {

	public static float transformX(float[] m, float x, float y) {
		return m[0] * x + m[2] * y + m[4];
	}

	public static float transformY(float[] m, float x, float y) {
		return m[1] * x + m[3] * y + m[5];
	}

	public static float vectorTransformX(float[] m, float x, float y) {
		return m[0] * x + m[2] * y;
	}

	public static float vectorTransformY(float[] m, float x, float y) {
		return m[1] * x + m[3] * y;
	}

	public static float[] invert(float[] m) {
		float det = m[0] * m[3] - m[1] * m[2];
		float[] r = { m[3] / det, -m[1] / det, -m[2] / det, m[0] / det, 0, 0 };
		r[4] = -(r[0] * m[4] + r[2] * m[5]);
		r[5] = -(r[1] * m[4] + r[3] * m[5]);
		return r;
	}

	public static float vectorInverseTransformX(float[] m, float x, float y) {
		return vectorTransformX(invert(m), x, y);
	}

	public static float vectorInverseTransformY(float[] m, float x, float y) {
		return vectorTransformY(invert(m), x, y);
	}
}
