/*
 * Holds fixed visual parameters for diagram rendering as public static constants: curve values for
 * rounded shapes, RGB colors for tasks and their states, and SWT FontData descriptions. RGB and
 * FontData are plain value descriptions rather than operating-system resources, so they can live
 * in static fields without a Display.
 */
package com.lorbezo.workflow.diagram.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * This class specify hard coded visual parameters.
 */
public class ConfigSetting30 {

	/**
	 * Offset for each nested level
	 */
	public static final int OFFSET = 15;
	/**
	 * Typed float like POLYLINE_CURVE, so it can go straight into float-based drawing math.
	 */
	public static final float SMALL_RECT_CURVE = 4;

	// For PolyLine creation
	public static final float POLYLINE_CURVE = 5;

	/**
	 * Common colors for rendering
	 */
	public static final RGB SWC_DEFAULT_COLOR = new RGB(57, 140, 202);

	public static final RGB SWC_DEFAULT_FILL_COLOR = new RGB(255, 255, 255);

	/*
	 * Task rendering parameters
	 */
	public static final RGB SWC_TASK_FRG_COLOR = new RGB(64, 64, 64);

	public static final RGB SWC_TASK_BORDER_COLOR = new RGB(128, 128, 128);

	public static final RGB SWC_TASK_HIGHLIGHT_COLOR = new RGB(192, 192, 192);

	public static final RGB SWC_SELECT_FKG = new RGB(192, 192, 192);

	public static final RGB SWC_TASK_BKG_COLOR = new RGB(230, 230, 230);

	public static final RGB SWC_TASK_VALIDATED_COLOR = new RGB(109, 197, 109);

	/**
	 * A slightly darker green than SWC_TASK_VALIDATED_COLOR: (95, 191, 95) against (109, 197,
	 * 109).
	 */
	public static final RGB SWC_TASK_VALIDATED_COLOR_CIRCLE = new RGB(95, 191,
			95);

	public static final RGB SWC_TASK_WARNING_COLOR = new RGB(109, 197, 109);

	public static final RGB SWC_TASK_ERROR_COLOR = new RGB(255, 151, 151);

	public static final RGB SWC_TASK_TO_VALIDATE_COLOR = new RGB(255, 255, 204);

	/**
	 * Tasks and tools use the same bold 10-point Arial description.
	 */
	public static final FontData SWC_FONTDATA_TASK = new FontData("Arial", 10,
			SWT.BOLD);

	public static final FontData SWC_FONTDATA_TOOL = new FontData("Arial", 10,
			SWT.BOLD);

	/*
	 * Font parameters
	 */
	public static final FontData SWC_FONTDATA = new FontData("Tahoma", 8,
			SWT.NORMAL);

	/**
	 * Bold variant of SWC_FONTDATA, with the same face and 8-point size.
	 */
	public static final FontData SWC_FONTDATA_TAHOMA_8_BOLD = new FontData(
			"Tahoma", 8, SWT.BOLD);

	public static final FontData SWC_FONTDATA_6 = new FontData("Tahoma", 6,
			SWT.NORMAL);

	public static final FontData SWC_FONTDATA_7 = new FontData("Tahoma", 7,
			SWT.NORMAL);

	public static final RGB SWC_FONTCOLOR = new RGB(0, 0, 0);

	/*
	 * Command processing
	 */
	public static final boolean SWC_CANBE_PROPERTIES_CHANGED = true;

	public static final boolean SWC_CANBE_BKCOLOR_CHANGED = true;

	/**
	 * Holds the same RGB as SWC_DEFAULT_COLOR, (57, 140, 202), but is a separate constant, so
	 * changing one leaves the other as it is.
	 */
	public static final RGB BEZIER_COLOR = new RGB(57, 140, 202);

	public static final RGB SWC_WORKING_TASK = new RGB(179, 174, 255);

}
