/*
 * Menu action delegate that opens the workflow view for an AUTOSAR project picked in a tree.
 * selectionChanged clears the stored project, disables the action and sets its text. It then
 * stores the project and enables the action only when the first tree element is a project of the
 * matching release and the view is not already open. run opens the view only when a project is
 * stored, and then clears it.
 */
package com.lorbezo.workflow.autosar.menuactions;

import com.lorbezo.workflow.autosar.ABWorkFlowView;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.metamodel.MetaModelDescriptorRegistry;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenWorkflowEditorAction implements IWorkbenchWindowActionDelegate{
	
	protected static final AutosarReleaseDescriptor AUTOSAR_RELEASE = (AutosarReleaseDescriptor) MetaModelDescriptorRegistry.INSTANCE.getDescriptor(AutosarReleaseDescriptor.INSTANCE, 3);

	IProject project = null;
	
	public OpenWorkflowEditorAction(){
	}
	public void dispose() {}
	public void init(IWorkbenchWindow window) {}
	
	public void run(IAction action){
		// Without a stored project, the action disables itself instead of opening anything.
		if(project==null){
			action.setEnabled(false);
			return;
		}
		try{
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			activePage.showView(ABWorkFlowView.VIEW_ID);
		}catch (PartInitException e) {
			e.printStackTrace();
		}
		// Clearing the project means that a second run without a new selection disables the
		// action.
		project = null;
	}
	
	public void selectionChanged(IAction action,ISelection selection){
		project = null;
		action.setEnabled(false);
		action.setText("Workflow");
		
		if(selection instanceof TreeSelection){
			TreeSelection treeSelection = (TreeSelection)selection;
			Object element = treeSelection.getFirstElement();
			if(element instanceof IProject){
				IProject prj = (IProject) element;
				if(AutosarPreferenceUtil.getAutosarRelease(prj) ==AUTOSAR_RELEASE){
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					if(activePage.findView(ABWorkFlowView.VIEW_ID)!=null){
						return;						
					}
					project = prj;
					action.setEnabled(true);
				}
			}

		}
		
	
	}
}
