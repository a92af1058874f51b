/*
 * Stand-in for the maker's script host (com.geensys.ecl.pluglet.scripting), which no registry serves:
 * its registry of model constraints, told when the enabled constraints change. This stand-in
 * keeps no constraint preferences, so it only counts the notices.
 */
package com.geensys.ecl.pluglet.scripting.validation;

public class ModelConstraintManager {
	private static final ModelConstraintManager INSTANCE = new ModelConstraintManager();
	private int changes;

	public static ModelConstraintManager getInstance() {
		return INSTANCE;
	}

	public synchronized void notifyPrefChanged() {
		changes++;
	}
}
