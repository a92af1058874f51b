package com.lorbezo.workflow.autosar.tasks;

import com.lorbezo.workflow.autosar.ABWorkflowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import workflow.WorkflowState;

/**
 * Workflow step that tracks only the newest report file, found in this project or in ASim projects
 * referencing it.
 */
public class SoftwareDebugTask extends AbstractABTask {
	public static final String ASIM_VFB_SIMU_NATURE_ID = "com.geensys.ab.asim.asimVFBSimuNature";
	public static final String ASIM_SA_SIMU_NATURE_ID = "com.geensys.ab.asim.asimSASimuNature";

	public SoftwareDebugTask(ABWorkflowManager manager) {
		super(manager);
		this.activityId = "ab.SoftwareDebug";
		this.name = "Software Debug";
		
		restoreState();
	}
	
	@Override
	protected boolean isFileWorthMonitoring(IResource r) {
		// Only files with the report extension are candidates.
		if (r.getType() == IResource.FILE && "report".equals(r.getFullPath().getFileExtension())) {
			return true;
		}	
		return false;
	}	
	
	@Override
	protected void syncState(IProgressMonitor monitor) {		
		// sync normal files
		super.syncState(monitor);
		
			// Now find projects that may have a reference to my project
			List<IProject> projectList = findASimProjects(manager.getProject());
		
		// Report files from ASim projects that reference this one and are not monitored yet;
		// visitor errors are ignored and leave the list partial.
		final List<IResource> newFiles = new ArrayList<IResource>();				
		try {
			for (IProject project : projectList) {
				project.accept(new IResourceVisitor() {					
					public boolean visit(IResource resource) throws CoreException {
						if (isFileWorthMonitoring(resource) && !iResMon.isMonitored(resource)) {
							newFiles.add(resource);
						}
						return true; 
					}
				});
			}
		} catch (CoreException e) {
			//Do Nothing
		}
		// Force update what ever the set, because we want to perform a different action...
		if (!newFiles.isEmpty()) {
			// Routed through changeFound as additions so the newest-file rule below applies to
			// them too.
			changeFound(iResMon, new ArrayList<IResource>(), new ArrayList<IResource>(), newFiles);
		}
	}
	
	@Override
	public void changeFound(IResourceMonitor monitor, Collection<? extends IResource> changed, Collection<? extends IResource> removed,	Collection<? extends IResource> added) {
		// Any changed resource counts as a real change; additions count only when they are report
		// files.
		boolean realChange = changed.size() > 0;
		List<IResource> mrs = new ArrayList<IResource>();
		for (IResource r : added) {
			if (isFileWorthMonitoring(r)) {
				mrs.add(r);
				realChange = true;
			}	
		}
		
		// New report files replace every monitored resource, so at most one file stays monitored.
		if (!mrs.isEmpty()) {
			// Remove all the outdated files
			monitor.remResources(monitor.getMonitoredResources());
			// Find younger in last files.
			IResource res = findYoungerRes(mrs);
			
			// Only add one file as we want to monitor only one...
			if (res != null) {
				monitor.addResource(res);
			}
		}

		// Removals are applied after the replacement and always count as a real change.
		for (IResource r : removed) {
			monitor.remResource(r);
			realChange = true;
		}
		
		// If all monitored resource are removed, set task as not activated...
		if (monitor.getMonitoredResources().isEmpty()) {
			setState(WorkflowState.NONE);
		} else if (realChange) {
			setState(WorkflowState.TO_VALIDATE);
		}
	}

	/**
	 * Returns the resource with the largest local timestamp; ties keep the first one seen, and
	 * null comes back if no timestamp is above 0.
	 */
	private IResource findYoungerRes(Collection<? extends IResource> mrs) {
		long timestamp = 0l;
		IResource youngerRes = null;
		
		for (IResource r : mrs) {
			long localTimeStamp = r.getLocalTimeStamp();
			if (timestamp < localTimeStamp) {
				timestamp = localTimeStamp;
				youngerRes = r;
			}
		}
		
		return youngerRes;
	}

	/**
	 * Collects open ASim projects, of either simulation nature, whose referenced projects include
	 * the given one.
	 */
	private List<IProject> findASimProjects(IProject project) {
		List<IProject> asim = new ArrayList<IProject>();	
		
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				if (p.isOpen() && (p.isNatureEnabled(ASIM_VFB_SIMU_NATURE_ID) || p.isNatureEnabled(ASIM_SA_SIMU_NATURE_ID))) {
					for (IProject p2 : getReferencedProjects(p)) {
						if (project.equals(p2)) {
							asim.add(p);
						}
					}
				}
			} catch (CoreException e) {
				// A project whose nature check fails is skipped and the scan goes on.
				e.printStackTrace();
			}			
		} 
		
		return asim;
	}
	
	/**
	 * Get the open projects referenced by an ASim project.
	 * @param project The ASim project
	 * @return the referenced projects
	 */
	public List<IProject> getReferencedProjects(IProject project) {
		// Returns an empty list when the property file or key is missing.
		List<IProject> referencedProjects = new ArrayList<IProject>();
        
        String projects = getProperty(project, "ASim_Resources/ASim.properties", "REFERENCED_PROJECTS");
        if (projects == null) {
        	return referencedProjects;
        }
        
        // The string looks like : "[proj1,Proj2]"
        projects = projects.substring(1, projects.length() - 1);
        
        // Names are not trimmed, so a space after a comma gives a name that does not match;
        // unknown or closed projects are dropped.
        String[] projectnames = projects.split(",");
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        for (String projectname: projectnames) {
            IProject referencedProject = root.getProject(projectname);
            if (referencedProject.exists() && referencedProject.isOpen())
                referencedProjects.add(referencedProject);
        }
        return referencedProjects;
    }

	/**
	 * Read a property from a properties file of a project
	 * @param project The project holding the properties file
	 * @param propertiesFile The path of the properties file
	 * @param property The property to get
	 * @return the property value, or null if the file or property does not exist. 
	 */
    public static String getProperty(IProject project,String propertiesFile, String property) {
        // A read failure is only printed, and the lookup then runs on the empty or partial
        // properties.
        Properties properties = new Properties();
        
        // Reading property file
        final IFile propertyFile = project.getFile(propertiesFile);
        if (!propertyFile.exists()) {
                return null;                                                                               
        }
        
        try {
        	
        	InputStream contents = propertyFile.getContents();
        	if (contents != null) {
        		properties.load(contents);
        		contents.close();
        	}
        } catch (IOException e) {
                e.printStackTrace();
        } catch (CoreException e) {
                e.printStackTrace();
        }
        
        return properties.getProperty(property);
}
}
