/*
 * Registers for early start-up, but earlyStartup does no work.
 */
package com.lorbezo.workflow.autosar.internal;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

   public Startup(){
	   super();
   }
   public void earlyStartup() {}
	 
	
}
