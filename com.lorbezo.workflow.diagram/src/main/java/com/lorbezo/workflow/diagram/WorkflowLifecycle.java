/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package com.lorbezo.workflow.diagram;

public class WorkflowLifecycle {

}
