/*
 * Action script that offers a "Workflow" entry for a selected project and opens the workflow view.
 * isActivable enables the entry only when the selection is a project whose configured AUTOSAR
 * release matches AUTOSAR_RELEASE and the view is not yet open on the active page; run then shows
 * the view. initialize sets the label and icon, and release does nothing.
 */
package com.lorbezo.workflow.autosar;

import com.lorbezo.workflow.autosar.internal.Activator;
import com.geensys.ecl.pluglet.scripting.context.ActionScriptContext;
import com.geensys.ecl.pluglet.scripting.iscript.IActionScript;
import com.geensys.swt.diagrams.DiagramController;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.metamodel.MetaModelDescriptorRegistry;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This class is responsible of opening the {@link ABWorkFlowView} for the AUTOSAR project.
 */
public class OpenABWorkflowManagerEditor implements IActionScript {

   /**
    * Release descriptor fetched once from the registry; projects match only when their configured
    * release is the same object, since both comparisons use == and !=.
    */
   protected static final AutosarReleaseDescriptor AUTOSAR_RELEASE = (AutosarReleaseDescriptor) MetaModelDescriptorRegistry.INSTANCE.getDescriptor(AutosarReleaseDescriptor.INSTANCE, 3);

   @Override
   public void initialize(ActionScriptContext sc) {
		sc.setLabel("Workflow");
		sc.setImageDescriptor(Activator.getImageDescriptor("icons/menu/workflow.png"));
   } 
   

   @Override
   public boolean run(ActionScriptContext sc) {
		// Clears a static flag on DiagramController, so the change holds for every diagram
		// controller and not just this view's.
		DiagramController.DEBUG_ELEMENT_BOUNDS = false;
		
		ComposedAdapterFactory af = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		af.addAdapterFactory(new ResourceItemProviderAdapterFactory());
		af.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());	

		IProject project = null;
		// Only a project selection with a different release stops the run; any other selection
		// still opens the view.
		if(sc.getSelection() instanceof IProject){
			project = (IProject) sc.getSelection();
			
			if(AutosarPreferenceUtil.getAutosarRelease(project) != AUTOSAR_RELEASE) {
				return false;
			}						
		}
		
        try{
            // showView opens the view, or brings it to the front if it is already open. A failure
            // is printed and run still returns true.
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            activePage.showView(ABWorkFlowView.VIEW_ID);
        }catch (PartInitException e) {
            e.printStackTrace();
        }
        
		return true;
	}
   
   
	@Override
	public boolean isActivable(ActionScriptContext sc) {
		if(sc.getSelection() instanceof IProject){
			IProject project = (IProject) sc.getSelection();
			if(AutosarPreferenceUtil.getAutosarRelease(project) == AUTOSAR_RELEASE){
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Returns false when the view is already open, so the entry is offered only to
				// open it.
				if(activePage.findView(ABWorkFlowView.VIEW_ID)!=null){
					return false;
				}
				return true;
			}
		}
		return false;
	}

    
    @Override
    public void release(ActionScriptContext sc) {      
    }	


}
