/*
 * Adds point and rectangle helpers on top of Geometry. Points are float pairs {x, y}, and
 * rectangles are {x1, y1, x2, y2}, with indexes 0 and 2 holding x and 1 and 3 holding y.
 * getClosestCorner builds the four corners through getCorner and picks one by comparing the values
 * that the inherited distanceSquared returns.
 */
package com.lorbezo.workflow.diagram.utils;

import com.geensys.swt.geometry.Geometry;

public class GeometryAdvanced extends Geometry {

    // Rotate a point 90 degrees clockwise or counterclockwise around a center point.
    public static float[] rotate90(float[] center, float[] point, boolean clockwise) {
        float[] rotPoint = new float[2];
        // In y-down screen coordinates this turns clockwise: center (0, 0) and point (1, 0) give
        // (0, 1), while the counterclockwise branch gives (0, -1).
        if (clockwise) {
            rotPoint[0] = center[0] - (point[1] - center[1]);
            rotPoint[1] = center[1] + (point[0] - center[0]);
        } else {
            rotPoint[0] = center[0] + (point[1] - center[1]);
            rotPoint[1] = center[1] - (point[0] - center[0]);
        }
        return rotPoint;
    }

    // Direction 5 is NorthWest, 7 is NE, 3 SW, 1 SE
    public static float[] getCorner(float[] rectangle, int direction) {
        // Any direction other than 5, 7, 1 or 3 returns null.
        if (direction == 5)
            return new float[] {rectangle[0], rectangle[1]};
        else if (direction == 7)
            return new float[] {rectangle[2], rectangle[1]};
        else if (direction == 1)
            return new float[] {rectangle[2], rectangle[3]};
        else if (direction == 3)
            return new float[] {rectangle[0], rectangle[3]};
        else
            return null;
    }

    // Get closest corner of rectangle to specified point
    public static float[] getClosestCorner(float[] rectangle, float[] point) {
        float[] cornerNW = getCorner(rectangle, 5);
        float d1 = distanceSquared(point, cornerNW);
        float[] cornerNE = getCorner(rectangle, 7);
        float d2 = distanceSquared(point, cornerNE);
        float[] cornerSW = getCorner(rectangle, 3);
        float d3 = distanceSquared(point, cornerSW);
        float[] cornerSE = getCorner(rectangle, 1);
        float d4 = distanceSquared(point, cornerSE);

        // Each test uses <=, so ties go to NW, then NE, then SW; a point equally far from all four
        // corners returns NW.
        if (d1 <= d2 && d1 <= d3 && d1 <= d4)
            return cornerNW;
        else if (d2 <= d1 && d2 <= d3 && d2 <= d4)
            return cornerNE;
        else if (d3 <= d1 && d3 <= d2 && d3 <= d4)
            return cornerSW;
        else
            return cornerSE;
    }

}
