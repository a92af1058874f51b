/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: the part
 * that runs the actions a diagram's toolbar offers.
 */
package com.geensys.swt.actions;

public interface ActionExecuter {
	void executeAction(Action action);
}
