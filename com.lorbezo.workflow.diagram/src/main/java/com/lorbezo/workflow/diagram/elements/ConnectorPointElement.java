package com.lorbezo.workflow.diagram.elements;

import com.geensys.swt.diagrams.Element;

import java.util.List;

/**
 * A diagram element that connectors dock onto; coordinate arrays are flat planar values, read as x
 * then y pairs.
 */
public interface ConnectorPointElement extends Element{
	/**
	 * Lists the connections attached to this element, so moving it can find the flows to reroute.
	 */
	public List<FlowElement> getConnectionsElements();
	/**
	 * Returns the points which are affected to this dock element.
	 * <p>This array of single precision floating point values represents the coordinates
	 * of each point to which a connector is or will be affected to this dock element.</p>
	 * @return planar coordinates of the affected points.
	 */
	public float[] getPoints();
	/**
	 * Returns the point relative to this dock element to which
	 * a connector can be or is affected to.
	 * @return the connection point relative to this dock element.
	 */
	public float[] getConnectionPoint();
	/**
	 * Returns the rectangle for which the connector points will be connected to this dock element.
	 * @return the this dock element's rectangle relative to the connector points
	 */
	public float[] getRectangle();
	/**
	 * Returns the way this dock element connects at the connector points.
	 * @return an integer value representing the connection direction.
	 * @see #getRectangle()
	 */
	public int getDirection();
	public boolean isVisible();
	public boolean isHighlight();
}
