/*
 * Workflow task for software design. It tracks Implementation elements and watches C source files
 * kept in a Src_C folder at the top of the project.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.commonstructure.implementation.Implementation;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public class SoftwareDesignTask extends AbstractABTask {

	public SoftwareDesignTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SoftwareDesign";
		this.name = "Software Design";
		
		restoreState();
	}
	
	@Override
	public List<Class<?>> getPackageableElementClassesOfInterest() {
		if (this.packageableElementClassesOfInterest.size() == 0) {			
			this.packageableElementClassesOfInterest.add(Implementation.class);
						
		}		
		return packageableElementClassesOfInterest;
	}
	
	@Override
	protected boolean isFileWorthMonitoring(IResource r) {
		// Only files whose extension is exactly c pass this first test.
		if (r.getType() == IResource.FILE && "c".equals(r.getFullPath().getFileExtension())) {
			IContainer parent = r.getParent();
			// Example: /P/Src_C/main.c and /P/src_c/main.c pass, but /P/Src_C/sub/main.c and
			// /P/X/Src_C/main.c fail. The folder name is compared case-insensitively and must sit
			// directly under the file's project.
			if (parent.getName().equalsIgnoreCase("Src_C") && parent.getParent().equals(r.getProject())) {
			return true;
			}
		}	
		return false;
	}	
}
