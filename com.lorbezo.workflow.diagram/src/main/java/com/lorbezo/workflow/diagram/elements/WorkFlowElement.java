/*
 * Base for diagram elements that write their state back to the model through save.
 */
package com.lorbezo.workflow.diagram.elements;

import com.geensys.swt.diagrams.Element;

public abstract class WorkFlowElement extends Element.Stub implements Element {
	abstract public void save();
}
