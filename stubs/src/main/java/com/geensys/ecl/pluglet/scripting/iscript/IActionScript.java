/*
 * Stand-in for the maker's script host (com.geensys.ecl.pluglet.scripting), which no registry serves:
 * a script the host runs as a menu action on a selection: initialize once, isActivable to
 * enable it, run when chosen, release at the end.
 */
package com.geensys.ecl.pluglet.scripting.iscript;

import com.geensys.ecl.pluglet.scripting.context.ActionScriptContext;

public interface IActionScript {
	void initialize(ActionScriptContext context);

	boolean isActivable(ActionScriptContext context);

	boolean run(ActionScriptContext context);

	void release(ActionScriptContext context);
}
