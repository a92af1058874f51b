/*
 * Tracks which workspace files a workflow task depends on, and derives the task's validation state
 * from edits and file changes. EObjectMonitor listens to post-commit changes in the project's EMF
 * transactional editing domain, and IResourceMonitor keeps a map of resources to local timestamps,
 * updated from workspace deltas and from full project scans. Both feed changes into changeFound or
 * setState, which moves the state between NONE, TO_VALIDATE and the results of a validation run.
 * The monitored list and the state are saved to and reloaded from a per-activity file. Most of the
 * work runs in system Jobs through CodeWithMonitor, several of them using the project as
 * scheduling rule.
 */
package com.lorbezo.workflow.autosar.tasks;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

import com.lorbezo.workflow.autosar.ABWorkflowManager;
import com.lorbezo.workflow.autosar.internal.Activator;
import com.lorbezo.workflow.diagram.structure.WorkflowAction;
import com.geensys.ab.common.ui.actions.BasicValidateAction;
import com.geensys.ab.common.validation.ABDiagnosticRoot;
import com.geensys.ab.treeviewer.navigators.LogicalCommonNavigator;
import com.geensys.ecl.pluglet.scripting.validation.ModelConstraintManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;
import org.eclipse.ui.views.IViewDescriptor;

import workflow.WorkflowState;

public abstract class AbstractABTask extends AbstractTask{

	// keyword of the state line in the state file
	private static final String STATE_KW = "<<STATE>>";
	
	/**
	 * A Job that runs code() and gives its return value back to the caller. It is marked as a
	 * system job. A RuntimeException thrown inside the job is captured and rethrown on the calling
	 * thread when exec waits for completion.
	 */
	protected static abstract class CodeWithMonitor<E> extends Job
	{
		/**
		 * Adapter for jobs with no result: voidCode runs and the returned value is always null.
		 */
		public static abstract class ReturnVoid extends CodeWithMonitor<Object>
		{
			public ReturnVoid(String label, AbstractABTask task)
			{
				super(label,task);
			}
			protected abstract void voidCode(IProgressMonitor monitor);
			protected Object code(IProgressMonitor monitor)
			{
				voidCode(monitor);
				return null;
			}
		}
		/**
		 * Written on the job thread and read by exec after join; without waiting, exec usually
		 * returns null because the job has not run yet.
		 */
		private E result = null;
		/**
		 * Only runtime exceptions are kept for rethrowing; checked exceptions from code() are only
		 * logged.
		 */
		private RuntimeException rex = null;
		private AbstractABTask task = null;
		public CodeWithMonitor( String label, AbstractABTask task )
		{
			super(label);
			this.task = task;
			setSystem(true);
		}
		protected abstract E code(IProgressMonitor monitor);
		public E exec()
		{
			return exec(null,true);
		}
		/**
		 * A non-null rule serializes this job against other jobs holding a conflicting rule, such
		 * as the project. When sync is false, the method returns right after scheduling and never
		 * rethrows. When the join is interrupted, the error is logged and any captured exception
		 * is still rethrown.
		 */
		public E exec( ISchedulingRule rule , boolean sync )
		{
			if( rule != null )
			{
				setRule(rule);
			}
			schedule();
			if( sync )
			{
				try
				{
					join();
				}
				catch( InterruptedException ex )
				{
					log(IStatus.ERROR, "Interruption during \"" + this.getName() + "\" for activity: " + task.activityId ,ex );
				}
				if( rex != null ) throw rex;
			}
			return result;
		}
		@Override
		protected IStatus run( IProgressMonitor monitor )
		{
			try
			{
				result = code(monitor);
				return Status.OK_STATUS;
			}
			catch( Exception ex )
			{
				// Returns a cancel status instead of an error status, so the failure is reported
				// only through this log entry and, for runtime exceptions, the rethrow in exec.
				if( ex instanceof RuntimeException ) rex = (RuntimeException) ex;
				log(IStatus.ERROR, "Error during \"" + this.getName() + "\" for activity: " + task.activityId ,ex );
				return Status.CANCEL_STATUS;
			}
		}
	}
	
	/**
	 * Created lazily by initEObjMon and set back to null by dispose; each use checks for null.
	 */
	protected EObjectMonitor eObjMon = null;
	protected IResourceMonitor iResMon = null;
	/**
	 * Names the state file, is the value of the persisted "activeTask" project property, and is
	 * the single activity enabled on activation and during validation.
	 */
	protected String activityId;
	
	public String getActivityId()
	{
		return activityId;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Read live by EObjectMonitor, both for the editing-domain scan and for the notification
	 * filter. While it is empty, the scan adds no file and the filter matches nothing.
	 */
	protected List<Class<?>> packageableElementClassesOfInterest = new ArrayList<Class<?>>();
	
	public AbstractABTask( ABWorkflowManager manager )
	{
		super(manager);
	}
	
	//============ State preservation ========================
	
	protected void restoreState()
	{
		// initIResMon must come before initEObjMon and loadState, because loadState fills iResMon
		// and syncWithEditingDomain uses task.iResMon without a null check. The job holds the
		// project rule and is joined before the active-task check.
		new CodeWithMonitor.ReturnVoid("Restoring state of "+this,this)
		{
			protected void voidCode(IProgressMonitor monitor)
			{
				initIResMon();
				initEObjMon();
				loadState(monitor);
				if( eObjMon != null )
				{
					eObjMon.syncWithEditingDomain();
				}
			}
		}.exec(manager.getProject(),true);
		try
		{
			// Makes this task the working task again if it was the one last activated through
			// doActivate.
			if( activityId != null && activityId.equals(manager.getProject().getPersistentProperty(new QualifiedName("workflow", "activeTask"))))
			{
				manager.setWorkingTask(this);
			}
		}
		catch( CoreException e )
		{
			log(IStatus.ERROR, "Could not store workflow state for activity: " + activityId, e );
		}
		// Runs a full project scan and a save in the background, so differences between the saved
		// stamps and the disk are reported after restore.
		syncState(false);
	}
	
	public void saveState()
	{
		// Runs without a scheduling rule and waits for completion.
		new CodeWithMonitor.ReturnVoid("Saving state of "+this,this)
		{
			protected void voidCode(IProgressMonitor monitor)
			{
				saveState(monitor);
			}
		}.exec();
	}
	
	@Override
	public void dispose()
	{
		// Saves before the monitors are torn down, while the monitored resource list still exists.
		saveState();
		if( eObjMon != null )
		{
			eObjMon.dispose();
			eObjMon = null;
		}
		if( iResMon != null )
		{
			iResMon.dispose();
			iResMon = null;
		}
	}
	
	/**
	 * Scans and then saves in the same job, so the state file reflects the scan's outcome.
	 */
	public void syncState( boolean sync )
	{
		 new CodeWithMonitor.ReturnVoid("Synchronizing state of "+this,this)
		{
			protected void voidCode(IProgressMonitor monitor)
			{
				syncState(monitor);
				saveState(monitor);
			}
		}.exec(manager.getProject(),sync);
	}
	
	protected void syncState(IProgressMonitor monitor)
	{
		if( iResMon != null ) iResMon.syncState( monitor );
	}
	
	//============ Resource/Notification monitoring ========================
	
	protected void initEObjMon()
	{
		// The editing domain is the one for this project and its configured AUTOSAR release. The
		// monitor registers itself as a listener in its constructor.
		if( eObjMon == null )
		{
			IProject project = manager.getProject();
			AutosarReleaseDescriptor autosarRelease = AutosarPreferenceUtil.getAutosarRelease(project);
			TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(project, autosarRelease);
			eObjMon = new EObjectMonitor(this,editingDomain);
		}
	}
	
	protected void initIResMon()
	{
		if( iResMon == null )
		{
			// Forwarding to the outer changeFound lets subclasses that override it receive every
			// change reported by the monitor.
			iResMon = new IResourceMonitor(this, new IResourceMonitor.Callback()
			{
				public void changeFound( IResourceMonitor monitor , Collection<? extends IResource> changed , Collection<? extends IResource> removed , Collection<? extends IResource> added )
				{
					AbstractABTask.this.changeFound(monitor, changed, removed, added);
				}
			});
		}
	}
	
	/**
	 * Changed resources always count as a real change; added ones count only if
	 * isFileWorthMonitoring accepts them. Every removal counts. Example: with one monitored file
	 * reported as removed, it is dropped, the set becomes empty and the state goes to NONE. With
	 * only unaccepted additions and nothing changed, the state stays as it was.
	 */
	public void changeFound( IResourceMonitor monitor , Collection<? extends IResource> changed , Collection<? extends IResource> removed , Collection<? extends IResource> added )
	{
		boolean realChange = changed.size() > 0;
		for( IResource r : added )
		{
			if( isFileWorthMonitoring(r) )
			{
				realChange = true;
				monitor.addResource(r);
			}
		}
		for( IResource r : removed )
		{
			monitor.remResource(r);
			realChange = true;
		}
		if( monitor.getMonitoredResources().isEmpty() )
		{
			setState(WorkflowState.NONE);
		}
		else if( realChange )
		{
			setState(WorkflowState.TO_VALIDATE);
		}
	}
	
	/**
	 * Default accepts nothing, so newly added files start to be monitored only when a subclass
	 * overrides this.
	 */
	protected boolean isFileWorthMonitoring( IResource r )
	{
		return false;
	}
	
	/**
	 * Only a task still in NONE is moved to TO_VALIDATE, and only when something is monitored; any
	 * other state is kept.
	 */
	protected void initState()
	{
		initEObjMon();
		initIResMon();
		if( WorkflowState.NONE.equals(state) )
		{
			boolean isToBeValidated = getMonitoredIResources().size() > 0;
			if( isToBeValidated ) setState(WorkflowState.TO_VALIDATE);
		}
	}
	
	/**
	 * Union of the files behind the EMF resources added by EObjectMonitor and the keys of iResMon,
	 * with duplicates removed by the set. The result is sorted by absolute filesystem location
	 * string, giving a stable order.
	 */
	public List<IResource> getMonitoredIResources()
	{
		Set<IResource> set = new HashSet<IResource>();
		if( eObjMon != null )
		{
			for( Resource res : eObjMon.getMonitoredEResources() )
			{
				set.add(WorkspaceSynchronizer.getFile(res));
			}
		}
		if( iResMon != null )
		{
			set.addAll(iResMon.getMonitoredResources());
		}
		List<IResource> ret = new ArrayList<IResource>(set);
		Collections.sort(ret, new Comparator<IResource>(){

			public int compare(IResource o1, IResource o2) {
				return o1.getLocation().toString().compareTo(o2.getLocation().toString());
			}
			
		});
		return ret;
	}

	
	@Override
	public WorkflowState getState()
	{
		// Each call asks for a whole-project refresh, which IResourceMonitor throttles. Resulting
		// deltas reach the listener and can change the state later; the value returned here is the
		// state at the time of the call.
		if( iResMon != null )
		{
			try
			{
				iResMon.refreshIfNeeded(manager.getProject(), new NullProgressMonitor() );
			}
			catch( CoreException e )
			{
				log(IStatus.ERROR, "Could not refresh project " + manager.getProject().getName(), e);
			}
		}
		return state;
	}

	
	
	//====================== CallBacks/Fields needed by the manager =====================
	
	protected static IProject lastPrj = null;
	protected static long nextRefreshTime = 0L;
		
	/**
	 * Returns the project unchanged without refreshing; the throttled refresh used by getState and
	 * syncState is the one in IResourceMonitor.
	 */
	protected IProject refreshIfNeeded( IProject prj , IProgressMonitor monitor ) throws CoreException
	{
		return prj;
	}

	public List<WorkflowAction> getActions()
	{
		// The activate action comes first, then the validate action.
		return Arrays.asList( createActivateAction() , createValidateAction());
	}

	protected WorkflowAction createActivateAction()
	{
		return new WorkflowAction(OPEN_ACTION_ID,"Activate",null,3)
		{
			
			public void run() {
				doActivate();
			}
			
			public int getVisibility()
			{
				// Returns 3 when this task is already the working task or there is no project;
				// otherwise the action's default applies. The cast requires the working task to be
				// an AbstractABTask.
				if( manager.getWorkingTask() != null &&
					( getActivityId().equals(((AbstractABTask) manager.getWorkingTask()).getActivityId()) ||
					manager.getProject() == null )
					)
				{
					return 3;
				}
				return super.getVisibility();
			}
		};
	}
	
	protected WorkflowAction createValidateAction()
	{
		return new WorkflowAction(VALIDATE_ACTION_ID,"Validate",null,3)
		{
			public void run() {
				doValidate();
			}
			
			public int getVisibility()
			{
				// Returns 3 while the task is in NONE, with nothing monitored, or when there is no
				// project.
				if( WorkflowState.NONE.equals(state) || manager.getProject() == null )
				{
					return 3;
				}
				return super.getVisibility();
			}
		};
	}

	//====================== Managing ====================================================

	public boolean validate()
	{
		doValidate();
		return true;
	}
	
	public void doActivate()
	{
		try
		{
			// Persisted so restoreState can make this task the working task again. A failure is
			// ignored, and activation still goes ahead.
			manager.getProject().setPersistentProperty(new QualifiedName("workflow", "activeTask"), activityId);
		}
		catch( CoreException e )
		{
			// the active task is then not persisted
		}
		// first disable/enable and filter needed actions 
		IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
	    // Replaces the whole enabled set, so every other activity is disabled.
	    workbenchActivitySupport.setEnabledActivityIds(Collections.singleton(activityId));
	    this.hideViews();
	}

	protected void doValidate()
	{
		validateElements(getObjectsToValidate());
	}

	/**
	 * By default validates every monitored resource; subclasses can supply other objects.
	 */
	protected List<? extends Object> getObjectsToValidate()
	{
		return getMonitoredIResources();
	}
	
	protected void validateElements( List<? extends Object> elements )
	{
		// Validation action that enables only this task's activity during the run, then restores
		// the previous activities and turns the diagnostics into a task state.
		BasicValidateAction validate = new BasicValidateAction()
		{
			private Set<String> oldEnabledActivityIds;
			private IWorkbenchActivitySupport workbenchActivitySupport;

			public void run() {
				try
				{
					workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
					IActivityManager activityManager = workbenchActivitySupport.getActivityManager();
					// The previously enabled activities are copied before being replaced, so
					// finishedRun can restore them.
					oldEnabledActivityIds = new HashSet<String>(activityManager.getEnabledActivityIds());
					workbenchActivitySupport.setEnabledActivityIds(Collections.singleton(activityId));
					// The constraint manager is told about the changed preferences before the
					// inherited run starts validation.
					ModelConstraintManager.getInstance().notifyPrefChanged();
					super.run();
				}
				catch( Exception ex )
				{
					log(IStatus.ERROR,"Can not validate elements for: " + getActivityId(),ex);
				}
			}
			
			// Restores the activities only if run got far enough to capture them. Statistics are
			// summed per rule id; for example, roots with {R1:2} and {R1:3, R2:1} give {R1:5,
			// R2:1}. Errors take precedence over warnings. Info results are collected but do not
			// affect the state. With no diagnostics, the state becomes CHECKED.
			protected void finishedRun()
			{
				if (oldEnabledActivityIds != null) {
					workbenchActivitySupport.setEnabledActivityIds(oldEnabledActivityIds);
				}
				ModelConstraintManager.getInstance().notifyPrefChanged();
				
				Map<String,Integer> stat = new HashMap<String,Integer>();
				boolean error = false, warning = false, info = false;
				if( getDiagnostics() != null )
				{
					for( ABDiagnosticRoot d : getDiagnostics() )
					{
						error |= d.isError();
						warning |= d.isWarning();
						info |= d.isInfo();
						if( stat != null )
						{
							for( Map.Entry<String,Integer> me : d.getStatistics().entrySet() )
							{
								Integer i = stat.get(me.getKey());
								if( i == null )
								{
									stat.put(me.getKey(), me.getValue());
								}
								else
								{
									stat.put(me.getKey(), i+me.getValue());
								}
							}
						}
					}
				}
				printStat( stat );
				if( error )
				{
					setState(WorkflowState.ERROR);
				}
				else if( warning )
				{
					setState(WorkflowState.WARNING);
				}
				else
				{
					setState(WorkflowState.CHECKED);
				}
			}
			
			// Prints to standard output, with rule ids in sorted order and each count
			// right-aligned in eight columns.
			private void printStat(Map<String, Integer> stat) {
				List<String> ids = new ArrayList<String>(stat.keySet());
				Collections.sort(ids);
				System.out.println("Evaluated Rules:");
				System.out.println("================");
				for (String id : ids) {
					System.out.printf("%8d %s\n", stat.get(id), id);
				}
			}
		};
		// The elements are copied into a new list that becomes the action's selection, and that
		// selection is what gets validated.
		validate.selectionChanged(new StructuredSelection(new ArrayList<Object>(elements)));
		validate.run();
	}
	
	/**
	 * Only a real change is stored and announced. The manager is notified asynchronously on the
	 * display thread, because this method is also called from jobs and listener threads.
	 */
	public void setState( WorkflowState state )
	{
		if( this.state != state )
		{
			super.setState(state);
			Display.getDefault().asyncExec(new Runnable() {   	        		    	
	    		public void run() {
	    			manager.notifyChanged(AbstractABTask.this);    			
	    		}
	    	});
		} 
	}
	

    /**
     * Views filtered out by the current activities are hidden. The others are instantiated, and
     * logical navigators among them are refreshed. A fixed list of views is then opened if
     * registered and not filtered.
     */
    protected void hideViews() {
    	
    	// Hide the views filtered out by the enabled activities, refresh the logical navigators
    	final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	final IViewReference[] viewReferences = activePage.getViewReferences();
    	for ( IViewReference viewReference : viewReferences) {
    		IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry().find(viewReference.getId());
			if (WorkbenchActivityHelper.filterItem(desc)) {
				activePage.hideView(viewReference);
			} else {
				IViewPart view =  viewReference.getView(true);
				if (view instanceof LogicalCommonNavigator) {
					((LogicalCommonNavigator) view).getCommonViewer().refresh();
				}
			}
     	} 
    	// A find for an id that is not registered gives null; those entries are skipped by the
    	// desc != null test below.
    	List<IViewDescriptor> views = new ArrayList<IViewDescriptor>();
    	
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.aat.project.ui.ecu.logical"));
       	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.aat.project.ui.software.logical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.aat.project.ui.system.logical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.aat.project.ui.mapping.logical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.gce.project.ui.epc.design.logical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.gce.project.ui.epc.logical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.treeviewer.physical"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.asim.ui.asimunit"));
    	views.add(PlatformUI.getWorkbench().getViewRegistry().find("com.geensys.ab.asim.ui.asimcov"));
    	
    	
    	// Show the necessary views
    		for (IViewDescriptor desc : views) {
	    		// A view is opened only when its descriptor exists and the enabled activities do
	    		// not filter it.
	    		if (activePage != null && desc != null && ! (WorkbenchActivityHelper.filterItem(desc))) {
	    			try {
						activePage.showView(desc.getId());
					} catch (PartInitException e) {
						log(IStatus.ERROR,"Could not show view "+desc.getId(),e);
					}
	    		}	            
    		}
    }
	
	/**
	 * Returns the live list, not a copy; EObjectMonitor reads it on every scan and filter match.
	 */
	public List<Class<?>> getPackageableElementClassesOfInterest()
	{
		return packageableElementClassesOfInterest;
	}

	//=================================================================================

	protected static class EObjectMonitor implements ResourceSetListener
	{
		protected AbstractABTask task;
		/**
		 * EMF resources whose files this monitor has added to iResMon. getMonitoredIResources
		 * reads this set.
		 */
		protected Set<Resource> monitoredResources = new HashSet<Resource>();
		protected TransactionalEditingDomain ed;		
		/**
		 * Registers on the editing domain immediately; dispose must be called to unregister.
		 */
		public EObjectMonitor( AbstractABTask task, TransactionalEditingDomain ed )
		{
			this.task = task;
			this.ed = ed;
			ed.addResourceSetListener( this );
		}

		public void dispose()
		{
			ed.removeResourceSetListener(this);
		}

		/**
		 * Created on the first getFilter call and reused afterwards.
		 */
		protected NotificationFilter filter = null;

		public boolean isAggregatePrecommitListener()
		{
			return false;
		}

		/**
		 * Being post-commit only means resourceSetChanged receives committed changes, and
		 * transactionAboutToCommit plays no part.
		 */
		public boolean isPostcommitOnly()
		{
			return true;
		}

		public boolean isPrecommitOnly()
		{
			return false;
		}

		/**
		 * Receives only notifications that pass getFilter. For each changed object whose resource
		 * is not yet tracked and whose file is in the task's project, the file is added to
		 * iResMon. The state goes to TO_VALIDATE on every call, even when iResMon is null or
		 * nothing was added.
		 */
		public void resourceSetChanged( ResourceSetChangeEvent event )
		{
			if( task.iResMon != null )
			{
				for( Notification n : event.getNotifications() )
				{
					if( n.getNotifier() instanceof EObject )
					{
						EObject eObject = (EObject) n.getNotifier();
						Resource r = eObject.eResource();
						if( r != null && !monitoredResources.contains(r) )
						{
							IFile f = WorkspaceSynchronizer.getFile(r);
							if( f.getProject().equals(task.manager.getProject()) && !task.iResMon.isMonitored(f) )
							{
								task.iResMon.addResource(f);
								monitoredResources.add(r);							
							}
						}
					}
				}
			}
			task.setState(WorkflowState.TO_VALIDATE);
		}

		/**
		 * Adds to iResMon every file in the project whose first root is an AUTOSAR object
		 * containing, at any package depth, an element of a class of interest. Example: a file
		 * whose sub-package holds a matching element is added; empty resources and files already
		 * monitored are skipped.
		 */
		public void syncWithEditingDomain()
		{
			// synchronize the monitored resources with the ones present in the editing domain
			List<Class<?>> classesOfInterest = task.getPackageableElementClassesOfInterest();
			boolean fileAdded = false;
			EResLoop:
				for( Resource resource : EcorePlatformUtil.getFilteredResources(ed, task.manager.getProject()) )
				{
					IFile f = WorkspaceSynchronizer.getFile(resource);
					if( resource.getContents().isEmpty() || task.iResMon.isMonitored(f) )
					{
						// The labelled continue moves to the next resource as soon as one
						// top-level package matches, so a file is added at most once.
						continue EResLoop;
					}
					// Only the first root object of a resource is inspected.
					EObject autosar = resource.getContents().get(0);
					if( autosar instanceof AUTOSAR )
					{
						for( ARPackage p : ((AUTOSAR) autosar).getTopLevelPackages() )
						{
							if( scanARPackage( p , classesOfInterest ) )
							{
								task.iResMon.addResource(f);
								fileAdded = true;
								continue EResLoop;
							}
						}
					}
				}
			if( fileAdded )
			{
				task.setState(WorkflowState.TO_VALIDATE);
			}
		}

		/**
		 * Depth-first: the package's own elements are tested before its sub-packages, and the
		 * first match ends the search.
		 */
		protected boolean scanARPackage( ARPackage p , List<Class<?>> classesOfInterest )
		{
			for( PackageableElement pe : p.getElements() )
			{
				for( Class<?> cls : classesOfInterest )
				{
					if( cls.isInstance(pe) )
					{
						return true;
					}
				}
			}
			for( ARPackage sub : p.getSubPackages() )
			{
				if( scanARPackage( sub , classesOfInterest ) )
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Folds the list with or(): an empty list gives ANY, [a] gives a, and [a, b, c] gives
		 * a.or(b).or(c).
		 */
		protected NotificationFilter createOrFilter( List<NotificationFilter> filters )
		{
			NotificationFilter result = NotificationFilter.ANY;
			for(  NotificationFilter notificationFilter : filters )
			{
				if( result == NotificationFilter.ANY )
				{
					result = notificationFilter;
				}
				else
				{
					result = result.or(notificationFilter);
				}
			}
			return result;
		}

		public Command transactionAboutToCommit( ResourceSetChangeEvent event ) throws RollbackException
		{
			return null;
		}

		/**
		 * A notification matches when its notifier, or any container above it, is an instance of a
		 * class of interest. A change deep inside a matching element therefore passes.
		 */
		public NotificationFilter getFilter()
		{
			if( filter == null )
			{
				filter = new NotificationFilter.Custom()
				{
					public boolean matches( Notification notification )
					{
						if( notification != null )
						{
							Object notifier = notification.getNotifier();
							while( notifier != null && notifier instanceof EObject )
							{
								EObject eObject = (EObject) notifier;
								if( isInteresting(eObject) )
								{
									return true;
								}
								notifier = eObject.eContainer();
							}
						}
						return false;
					}

					protected boolean isInteresting( EObject container )
					{
						for( Class<?> clazz : task.getPackageableElementClassesOfInterest() )
						{
							// isAssignableFrom on the object's runtime class gives the same answer
							// as an isInstance test.
							if( clazz.isAssignableFrom(container.getClass()) )
							{
								return true;
							}
						}
						return false;
					}
				};
			}
			return filter;
		}

		public Set<Resource> getMonitoredEResources()
		{
			return monitoredResources;
		}
	}
	
	//=================================================================================

	protected static class IResourceMonitor
	{
		/**
		 * Receives the three change sets; each is a snapshot built for a single notification.
		 */
		public static interface Callback
		{
			void changeFound( IResourceMonitor monitor , Collection<? extends IResource> changed , Collection<? extends IResource> removed , Collection<? extends IResource> added );
		}
		/**
		 * Every registered callback receives each non-empty notification.
		 */
		protected List<Callback> callbacks = new ArrayList<Callback>(1);
		public List<Callback> getCallbacks()
		{
			return callbacks;
		}

		// Written by the resource change listener, the editing domain listener and the sync job,
		// each on its own thread.
		protected Map<IResource,Long> monitoredResources = new ConcurrentHashMap<IResource,Long>();
		/**
		 * Registered lazily, on the first addResource or at the end of loadState.
		 */
		protected IResourceChangeListener resourceChangeListener = null;

		protected AbstractABTask task;
		public IResourceMonitor( AbstractABTask task , IResourceMonitor.Callback resMonitor )
		{
			this.task = task;
			if( resMonitor != null ) callbacks.add(resMonitor);
		}
		public IResourceMonitor( AbstractABTask task )
		{
			this(task,null);
		}
		public void dispose()
		{
			removeResourceChangeListener();
		}
		/**
		 * Records the current local timestamp as the baseline, so only later stamp changes are
		 * reported. Re-adding a resource resets its baseline.
		 */
		public void addResource( IResource res )
		{
			initResourceChangeListener();
			monitoredResources.put(res, getModifStamp(res));
		}
		public void remResource( IResource res )
		{
			monitoredResources.remove(res);
		}
		public void remResources(Collection<? extends IResource> toRemove)
		{
			// The argument is copied before removal.
			monitoredResources.keySet().removeAll(new ArrayList<IResource>(toRemove));
		}
		public Set<IResource> getMonitoredResources()
		{
			// Read-only but live, so later additions and removals show through. Callers that need
			// a snapshot copy it.
			return Collections.unmodifiableSet(monitoredResources.keySet());
		}
		public boolean isMonitored( IResource res )
		{
			return monitoredResources.containsKey(res);
		}
		protected Long getTimeStamp( IResource res )
		{
			return monitoredResources.get(res);
		}
		/**
		 * At most one listener per monitor is created, and it receives POST_CHANGE events only.
		 */
		protected void initResourceChangeListener()
		{
			if( resourceChangeListener == null )
			{
				resourceChangeListener = new IResourceChangeListener(){

					public void resourceChanged(IResourceChangeEvent event) {
						final Collection<IResource> changed = new HashSet<IResource>();
						final Collection<IResource> added = new HashSet<IResource>();
						final Collection<IResource> removed = new HashSet<IResource>();
						try
						{
							event.getDelta().accept(new IResourceDeltaVisitor(){

								public boolean visit(IResourceDelta delta) throws CoreException {
									IResource resource = delta.getResource();
									switch( delta.getKind() )
									{
									// Every added resource is reported, monitored or not; the
									// callback decides which to keep.
									case IResourceDelta.ADDED:
										added.add(resource);
										break;
									// A removal is reported only for monitored resources. The map
									// entry is left for the callback to remove.
									case IResourceDelta.REMOVED:
										if( isMonitored(resource) )
											removed.add(resource);
										break;
									// The baseline is updated before reporting, so a stamp is
									// reported once. Example: baseline 1000, new stamp 1500 gives
									// changed and stores 1500; a later delta still at 1500 is
									// ignored.
									case IResourceDelta.CHANGED:
										{
											Long l = monitoredResources.get(resource);
											if( l != null )
											{
												long n = getModifStamp(resource);
												if( n != l )
												{
													monitoredResources.put(resource, n);
													changed.add(resource);
												}
											}
										}
										break;
									}
									// Returning true makes the visitor descend into child deltas.
									return true;
								}
							});
						}
						catch( CoreException e )
						{
							log(IStatus.ERROR, "Could not analyze resource change for task: " + task.activityId, e);
						}
						// Runs even after a visiting error, with whatever was collected up to that
						// point.
						notifyCallbacks(changed,removed,added);
					}

				};
				ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener , IResourceChangeEvent.POST_CHANGE);
			}
		}
		/**
		 * Null arguments become empty lists, so callers such as loadState can pass null. Callbacks
		 * are skipped when all three sets are empty.
		 */
		protected void notifyCallbacks( Collection<? extends IResource> changed, Collection<? extends IResource> removed, Collection<? extends IResource> added )
		{
			if( added == null ) added = Collections.emptyList();
			if( changed == null ) changed = Collections.emptyList();
			if( removed == null ) removed = Collections.emptyList();
			if( added.size() + changed.size() + removed.size() > 0 )
			{
				for( Callback cb : getCallbacks() )
				{
					cb.changeFound( this ,changed , removed , added );
				}
			}
		}
		protected void removeResourceChangeListener()
		{
			if( resourceChangeListener != null )
			{
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
			}
		}
		
		/**
		 * Static, so the throttle is shared by every monitor in the JVM.
		 */
		protected static IProject lastPrj = null;
		protected static long nextRefreshTime = 0L;
		
		/**
		 * Refreshes when the project differs from the last one or the deadline has passed. Every
		 * call moves the deadline to 300 ms after the current time, so calls closer together than
		 * that keep postponing the refresh. Example: a refresh ends at t=10000, setting the
		 * deadline to 10300; a call at 10200 does not refresh and pushes it to 10500.
		 */
		protected IProject refreshIfNeeded( IProject prj , IProgressMonitor monitor ) throws CoreException
		{
			long time = System.currentTimeMillis();
			if( prj != lastPrj || time > nextRefreshTime )
			{
				prj.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				lastPrj = prj;
				time = System.currentTimeMillis();
			}
			nextRefreshTime =  time + 300 ;
			return prj;
		}
		
		/**
		 * Full project scan. Every accessible resource not yet monitored, including the project
		 * and its folders, is reported as added and filtered later by the callback. Stamps
		 * differing from the baseline are reported as changed. Monitored resources not seen during
		 * the scan are reported as removed.
		 */
		protected void syncState(IProgressMonitor monitor)
		{
			final Set<IResource> added = new HashSet<IResource>();
			final Set<IResource> changed = new HashSet<IResource>();
			final Set<IResource> seen = new HashSet<IResource>();
			IProject project = task.manager.getProject();
			try
			{
				refreshIfNeeded(project,monitor).accept(new IResourceVisitor(){
					public boolean visit(IResource resource) throws CoreException
					{
						seen.add(resource);
						// A linked, non-virtual resource whose target no longer exists is dropped
						// from seen and its subtree is skipped, so if monitored it ends up in
						// deleted.
						if( resource.isLinked() && !resource.isVirtual() )
						{
							IFileInfo fileInfo = null;
							URI location = resource.getLocationURI();
							if (location != null) {
								fileInfo = IDEResourceInfoUtils.getFileInfo(location);
							}
							if (fileInfo == null || ! fileInfo.exists() )
							{
								seen.remove(resource);
								return false;
							}
						}
						if( resource.isAccessible() )
						{
							Long l = monitoredResources.get(resource);
							if( l != null )
							{
								long n = getModifStamp(resource);
								if( n != l )
								{
									monitoredResources.put(resource, n);
									changed.add(resource);
								}
							}
							else
							{
								added.add(resource);
							}
						}
						return true;
					}
				});
			}
			catch( CoreException e )
			{
				log(IStatus.ERROR, "Could not scan project \""+project.getName()+"\" for activity: " + task.activityId, e);
				// A scan cut short shows nothing deleted.
				seen.addAll(getMonitoredResources());
			}
			// Computed after the scan, so it also covers monitored resources under a missing
			// linked folder.
			Set<IResource> deleted = new HashSet<IResource>(getMonitoredResources());
			deleted.removeAll(seen);
			notifyCallbacks(changed,deleted,added);
		}
		
		/**
		 * Resolves a saved entry: first as a workspace path, then, for a file URI, as a matching
		 * accessible container and then file in this project. The saved stamp is kept as the
		 * baseline rather than re-read, so a file modified since the save is reported as changed
		 * by the next scan. Unresolved entries go to deleted.
		 */
		protected void addResource( String uri , long stamp , Set<IFile> deleted )
		{
			IProject project = task.manager.getProject();
			IWorkspaceRoot root = project.getWorkspace().getRoot();
			IResource o = root.findMember(Path.fromPortableString(uri));
			if( o == null && uri.startsWith("file:") )
			{
				URI location =  URI.create(uri);
				for( IContainer cont : root.findContainersForLocationURI(location) )
				{
					if( cont.getProject() == project && cont.isAccessible() )
					{
						o = cont;
						break;
					}
				}
				if( o == null )
				{
					for( IFile file : root.findFilesForLocationURI(location) )
					{
						if( file.getProject() == project && file.isAccessible() )
						{
							o = file;
							break;
						}
					}
				}
			}
			if( o != null )
			{
				monitoredResources.put(o , stamp);
			}
			else
			{
				IFile file = root.getFile(Path.fromOSString(uri));
				if( file != null )
					deleted.add(file);
				else
					log(IStatus.ERROR, "Could not retrive file: "+ uri, null);
			}
		}
	}

	//=================================================================================

	//-------------- State file of the task ----------------------------------
	
	protected IFile getStateFile( IProgressMonitor monitor )
	{
		// Creates the Workflow folder and the activityId.mon file on demand, holding only the
		// header. Returns null when there is no project or anything fails.
		try
		{
			IProject prj = manager.getProject();
			if( prj == null ) return null;
			IFolder workflow = prj.getFolder("Workflow");
			if( !workflow.isAccessible() )
			{
				workflow.create(true, true, monitor);
			}
			IFile f = workflow.getFile(activityId + ".mon");
			if( !f.exists() )
			{
				String content = stateFileHeader().toString();
				// Encoded in the file's own charset, the same one saveState and loadState use.
				f.create(new ByteArrayInputStream(content.getBytes(f.getCharset())), true, monitor);
			}
			return f;
		}
		catch( Exception ex )
		{
			log(IStatus.ERROR, "Can't get monitored resource data file for task: " + activityId, ex);
			return null;
		}
	}
	
	protected void saveState( IProgressMonitor monitor )
	{
		// Writes the header, then one "stamp uri" line per monitored resource, sorted by toString
		// so repeated saves of the same set give identical text.
		StringBuilder sb = stateFileHeader();
		if( iResMon != null )
		{
			List<IResource> l = new ArrayList<IResource>(iResMon.getMonitoredResources());
			Collections.sort(l, new Comparator<IResource>(){

				public int compare(IResource o1, IResource o2) {
					return o1.toString().compareTo(o2.toString());
				}
				
			});
			for( IResource res : l )
			{
				String uri = null;
				if( res.getFullPath() != null )
				{
					// A full path such as /P/m.arxml is written as P/m.arxml, which loadState
					// resolves from the workspace root.
					uri = res.getFullPath().makeRelative().toPortableString();
				}
				if( uri == null )
				{
					uri = res.getLocationURI().toASCIIString();
				}
				// The stamp comes first; loadState splits only at the first space, so a uri
				// containing spaces is read back whole.
				sb.append(iResMon.getTimeStamp(res)).append(' ').append(uri).append("\n");
			}
		}
		IFile f = getStateFile(monitor);
		if( f != null )
		{
			try
			{
				String oldContents = getcontents(new InputStreamReader(f.getContents(), f.getCharset()));
				String newContents = sb.toString();
				// Skipping the write when nothing differs avoids a workspace modification and the
				// change event it would raise.
				if( !newContents.equals(oldContents) )
				{
					f.setContents(new ByteArrayInputStream(newContents.getBytes(f.getCharset())), true, true, monitor);
				}
			}
			catch( Exception e )
			{
				log(IStatus.WARNING, "Error while saving state for task: " + this, e);
			}
		}
	}
	
	protected StringBuilder stateFileHeader()
	{
		// The first line starts with '#', so loadState skips it.
		StringBuilder sb = new StringBuilder("# state & monitored resources for task ");
		sb.append(getName()).append("\n");
		sb.append(STATE_KW).append(' ').append(state).append("\n");
		return sb;
	}
	
	/**
	 * Reads the header state line and "stamp uri" lines into iResMon; for example, "42 P/m.arxml"
	 * gives stamp 42 and uri P/m.arxml. A key that is not a number throws, ending the read at that
	 * line with a logged warning.
	 */
	protected void loadState( IProgressMonitor monitor )
	{
		IFile f = getStateFile(monitor);
		if( f == null ) return;
		Set<IFile> deleted = new HashSet<IFile>();
		// The file is read in its own charset, the one saveState writes it in.
		try( BufferedReader rd = new BufferedReader(new InputStreamReader(f.getContents(), f.getCharset())) )
		{
			int lineno = 0;
			String line;
			while( (line = rd.readLine()) != null )
			{
				lineno++;
				// Leading whitespace is stripped before the comment and empty-line tests.
				line = line.replaceFirst("^\\s+", "");
				// skip empty lines and comments
				if( line.isEmpty() || line.charAt(0) == '#' ) continue;
				int idx = line.indexOf(' ');
				if( idx < 0 )
				{
					log(IStatus.WARNING, "Invalid line " + lineno + " in file " + f + "\n==>" + line, null);
					continue;
				}
				String key = line.substring(0, idx);
				// Extra spaces after the separator are dropped from the value.
				String value = line.substring(1 + idx).replaceFirst("^\\s+", "");
				if( STATE_KW.equals(key) )
				{
					WorkflowState persistedState = WorkflowState.get(value);
					// An unrecognised state name is ignored; a recognised one goes through
					// setState and may notify the manager.
					if( persistedState != null ) setState(persistedState);
					continue;
				}
				// other lines are "<time stamp> <resource uri>"
				String uri = value;
				long stamp = Long.valueOf(key);
				// This overload does not register the change listener, which is why it is
				// registered below.
				if( iResMon != null ) iResMon.addResource(uri, stamp, deleted);
			}
		}
		catch( Exception e )
		{
			log(IStatus.WARNING, "Error while loading state for task: " + this, e);
		}
		if( iResMon != null )
		{
			// Registered even when the file listed no resources, so later deltas are seen.
			iResMon.initResourceChangeListener();
			if( deleted.size() > 0 )
			{
				// Entries that no longer resolve reach changeFound as removed, which can move the
				// state to TO_VALIDATE or NONE.
				iResMon.notifyCallbacks(null, deleted, null);
			}
		}
	}
	
	/**
	 * Writes to the plugin's log; e may be null.
	 */
	protected static void log( int status , String msg , Exception e )
	{
		Activator.getDefault().getLog().log(new Status(status, Activator.PLUGIN_ID, msg, e));
	}
	
	protected static long getModifStamp( IResource res )
	{
		// The local timestamp is the value compared against the stored baselines.
		return res.getLocalTimeStamp();
	}
	
	/**
	 * Joins lines with "\n" and ends with one, matching the text saveState builds, so an unchanged
	 * file compares equal. Closing the reader also closes the stream.
	 */
	protected String getcontents( InputStreamReader is ) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader rd = new BufferedReader(is);
		String line;
		while( (line = rd.readLine()) != null )
		{
			sb.append(line).append("\n");
		}
		rd.close();
		return sb.toString();
	}

}
