package workflow;

/**
 * The state of a task; toString() gives the literal that get(String) reads back.
 */
public enum WorkflowState {
	NONE, CHECKED, TO_VALIDATE, WARNING, ERROR;

	/**
	 * Values follow declaration order, so reordering or inserting constants changes them.
	 */
	public int getValue() {
		return ordinal();
	}

	/** The state whose literal is given, or null. */
	public static WorkflowState get(String literal) {
		for (WorkflowState state : values()) {
			if (state.toString().equals(literal)) return state;
		}
		return null;
	}
}
