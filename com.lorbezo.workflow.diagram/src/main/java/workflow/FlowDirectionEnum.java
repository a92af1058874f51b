package workflow;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The ends of a flow that carry an arrow.
 */
public enum FlowDirectionEnum implements Enumerator {
	SOURCE_TO_TARGET, TARGET_TO_SOURCE, BIDIRECTIONAL;

	/**
	 * The ordinal is also the EEnum literal value, so reordering constants changes those values.
	 */
	public int getValue() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	public String getLiteral() {
		return name();
	}
}
