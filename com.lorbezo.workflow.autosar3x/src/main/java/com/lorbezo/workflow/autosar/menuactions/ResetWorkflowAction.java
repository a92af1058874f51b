/*
 * Menu action that toggles the open workflow view between suspended and running, enabled only
 * while that view is open on the active page.
 */
package com.lorbezo.workflow.autosar.menuactions;

import com.lorbezo.workflow.autosar.ABWorkFlowView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action associated to the reset workflow menu item of the AUTOSAR workflow menu
 */
public class ResetWorkflowAction implements IWorkbenchWindowActionDelegate{
   /**
    * Shared by every instance: false means the next run suspends, and true means it restores. It
    * flips only when the view is found.
    */
   private static boolean resetToggled = false;
	public ResetWorkflowAction(){
	}
	
	public void dispose() {}
	public void init(IWorkbenchWindow window) {}
	
	public void run(IAction action) {
		ABWorkFlowView abview = null;
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ABWorkFlowView.VIEW_ID);
		// With no workflow view open, run does nothing and the toggle keeps its value.
		if ((view != null) && (view instanceof ABWorkFlowView)){
			abview =  (ABWorkFlowView)view;
	        if (!resetToggled) {
	        	resetToggled = true;
	        	abview.suspendWorkfowActivity();
			} else {
				resetToggled = false;
				abview.restoreWorkflowActivity();
			}
		} else {
			return;
		}	
	}
	
	public void selectionChanged(IAction action,ISelection selection){
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(activePage.findView(ABWorkFlowView.VIEW_ID)!=null){	
			action.setEnabled(true);						
		} else {
			action.setEnabled(false);
		}
	}
}
