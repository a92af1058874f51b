/*
 * Sets up the workflow manager for one project. On construction it fills TASK_IMPL_CLASSES with
 * one task object per task id, then loads a workflow model from an XMI template inside the plugin
 * and keeps the first Workflow found as the current workflow. initWorkflow can instead build a
 * workflow in code: sixteen tasks with their tools and diagram geometry, joined by nineteen flows.
 * The saved workflow lives in a file at the workspace root. Clearing the working task re-enables
 * every workbench activity and refreshes the navigator views, while activating a task hands off to
 * that task's own doActivate.
 */
package com.lorbezo.workflow.autosar;

import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;

import com.lorbezo.workflow.autosar.tasks.AbstractABTask;
import com.lorbezo.workflow.autosar.tasks.BswConfGenerationTask;
import com.lorbezo.workflow.autosar.tasks.BswConfTask;
import com.lorbezo.workflow.autosar.tasks.CompilationTask;
import com.lorbezo.workflow.autosar.tasks.EcuDescriptionTask;
import com.lorbezo.workflow.autosar.tasks.EcuExtractTask;
import com.lorbezo.workflow.autosar.tasks.FunctionalDescriptionTask;
import com.lorbezo.workflow.autosar.tasks.RteGenerationTask;
import com.lorbezo.workflow.autosar.tasks.ServiceLayerConfTask;
import com.lorbezo.workflow.autosar.tasks.SoftwareArchitectureTask;
import com.lorbezo.workflow.autosar.tasks.SoftwareDebugTask;
import com.lorbezo.workflow.autosar.tasks.SoftwareDesignTask;
import com.lorbezo.workflow.autosar.tasks.SystemDescriptionTask;
import com.lorbezo.workflow.autosar.tasks.SystemMappingTask;
import com.lorbezo.workflow.autosar.tasks.SystemPerfTask;
import com.lorbezo.workflow.autosar.tasks.SystemSpecificationTask;
import com.lorbezo.workflow.autosar.tasks.TargetingTask;
import com.lorbezo.workflow.diagram.WorkflowLifecycle;
import com.lorbezo.workflow.diagram.structure.ITask;
import com.lorbezo.workflow.diagram.structure.WorkflowManager;
import com.geensys.ab.treeviewer.navigators.LogicalCommonNavigator;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

import workflow.Flow;
import workflow.Task;
import workflow.Tool;
import workflow.Workflow;
import workflow.WorkflowFactory;
import workflow.WorkflowPackage;

public class ABWorkflowManager extends WorkflowManager{

	/**
	 * Reads the lifecycle stored among the model's extensions under the key "WorkflowLifecycle".
	 * When nothing is stored, a fresh WorkflowLifecycle is returned but not put back into the
	 * extensions, so a caller that changes it and wants the change kept must store it itself. When
	 * the key holds an object of some other type, null is returned, so callers must handle null as
	 * well as a new, empty lifecycle.
	 */
	public static WorkflowLifecycle getLifeContext(AUTOSAR autosar){
		// The key is a fixed string; any code that stores the lifecycle has to use exactly this
		// key for it to be found here.
		Object ext = autosar.getExtensions().get("WorkflowLifecycle");
		if(ext == null){
			return new WorkflowLifecycle();
		}
		else if(ext instanceof WorkflowLifecycle){
			return (WorkflowLifecycle)ext;
		}
		else{
			// Reached only when the stored value is not a WorkflowLifecycle; a missing value is
			// handled by the branch above.
			return null;
		}
	}

	/**
	 * Task ids, each equal to its own field name. The same strings key the entries in
	 * TASK_IMPL_CLASSES and are set as TASK_ID on the tasks that initWorkflow builds, so an id
	 * changed in one place no longer matches the other.
	 */
	public static String FUNCTIONAL_DESCRIPTION = "FUNCTIONAL_DESCRIPTION";
	public static String SYSTEM_SPECIFICATION = "SYSTEM_SPECIFICATION";
	public static String SOFTWARE_ARCHITECTURE = "SOFTWARE_ARCHITECTURE";
	public static String ECU_DESCRIPTION = "ECU_DESCRIPTION";
	public static String SYSTEM_DESCRIPTION = "SYSTEM_DESCRIPTION";
	public static String SYSTEM_MAPPING = "SYSTEM_MAPPING";
	public static String ECU_EXTRACT = "ECU_EXTRACT";
	public static String SOFTWARE_DESIGN = "SOFTWARE_DESIGN";
	public static String SERVICE_LAYER_CONF = "SERVICE_LAYER_CONF";
	public static String BSW_CONF = "BSW_CONF";
	public static String RTE_GENERATION = "RTE_GENERATION";
	public static String BSW_CONF_GENERATION = "BSW_CONF_GENERATION";
	public static String COMPILATION  = "COMPILATION";
	public static String TARGETING = "TARGETING";
	public static String SYSTEM_PERF = "SYSTEM_PERF";
	public static String SOFTWARE_DEBUG = "SOFTWARE_DEBUG";

	/**
	 * The superclass constructor runs first with the project, then init registers the task objects
	 * and loads the template, so the manager has its task map and, if loading works, a current
	 * workflow as soon as it is constructed.
	 */
	public ABWorkflowManager(IProject project) {
		super(project);
		init();
	}
	
	/**
	 * The task map is filled before the template is read, so it is populated even when loading
	 * fails. On an IOException the stack trace is printed and the workflow field keeps whatever
	 * value it had before; the same holds when the template has no Workflow at its top level.
	 */
	public void init() {
		initWFTaskClassesMapping();
        ResourceSet resourceSet = new ResourceSetImpl();
        // Registers the workflow metamodel package under its namespace URI in this resource set's
        // package registry.
        resourceSet.getPackageRegistry().put("http://www.lorbezo.com/workflow/metamodel/1.0",
                WorkflowPackage.eINSTANCE);

		try {
			// Builds a platform plugin URI from PATHNAME, whose first segment is the plugin id and
			// the rest the path inside that plugin; false asks EMF not to encode the path.
			URI uri = URI.createPlatformPluginURI(PATHNAME, false);
			Resource resource = new XMIResourceImpl(uri); 
			// Null means loading with the resource's default options; a missing or unreadable
			// template surfaces as the IOException caught below.
			resource.load(null);

			// the first Workflow in the template becomes the current workflow
			for (EObject anElement : resource.getContents())
				if (anElement instanceof Workflow) {
					// Sets the inherited workflow field and leaves init at once, so any later
					// Workflow objects in the same file are ignored.
					workflow = (Workflow) anElement;
					return;
				}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void initWFTaskClassesMapping() {
        TASK_IMPL_CLASSES.put(SYSTEM_SPECIFICATION, 
        		new SystemSpecificationTask(this));
        TASK_IMPL_CLASSES.put(FUNCTIONAL_DESCRIPTION, 
        		new FunctionalDescriptionTask(this));
        TASK_IMPL_CLASSES.put(SOFTWARE_ARCHITECTURE,
        		new SoftwareArchitectureTask(this));
        TASK_IMPL_CLASSES.put(ECU_DESCRIPTION, 
        		new EcuDescriptionTask(this));
        TASK_IMPL_CLASSES.put(SYSTEM_DESCRIPTION, 
        		new SystemDescriptionTask(this));
        TASK_IMPL_CLASSES.put(SYSTEM_MAPPING, 
        		new SystemMappingTask(this));
        TASK_IMPL_CLASSES.put(ECU_EXTRACT, 
        		new EcuExtractTask(this));
        TASK_IMPL_CLASSES.put(SOFTWARE_DESIGN, 
        		new SoftwareDesignTask(this));
        TASK_IMPL_CLASSES.put(SERVICE_LAYER_CONF, 
        		new ServiceLayerConfTask(this));
        TASK_IMPL_CLASSES.put(BSW_CONF, 
        		new BswConfTask(this));
        TASK_IMPL_CLASSES.put(RTE_GENERATION, 
        		new RteGenerationTask(this));
        TASK_IMPL_CLASSES.put(BSW_CONF_GENERATION, 
        		new BswConfGenerationTask(this));
        TASK_IMPL_CLASSES.put(COMPILATION, 
        		new CompilationTask(this));
        TASK_IMPL_CLASSES.put(TARGETING, 
        		new TargetingTask(this));
        TASK_IMPL_CLASSES.put(SYSTEM_PERF, 
        		new SystemPerfTask(this));
        TASK_IMPL_CLASSES.put(SOFTWARE_DEBUG, 
        		new SoftwareDebugTask(this));
	}
	
	/**
	 * The name of the saved workflow, at the workspace root.
	 */
	private static final String WORKFLOW_FILENAME = "ABWorkflow.xml";
	/**
	 * Plugin-relative path of the template read by init: the plugin id followed by the file's path
	 * inside that plugin.
	 */
	private static final String PATHNAME = 
		"com.lorbezo.workflow.autosar3x/template/ABWorkflow.xml";
	
	@Override
	public String getWorkflowSaveFileName(){
		IWorkspace workspace= ResourcesPlugin.getWorkspace();    
		IWorkspaceRoot root= workspace.getRoot();
		IPath path = root.getLocation();
		IPath newPath = path.append(WORKFLOW_FILENAME);
		String stringPath = newPath.toString();
		System.out.println(stringPath);
		
		return stringPath;
	}

	/**
	 * Builds a new workflow entirely in code and returns it without storing it in the workflow
	 * field, so the caller decides whether it replaces the current one. Each task gets a display
	 * name, a TASK_ID from the constants above, a two-value position, a width and a height, plus
	 * one or more tools placed inside its box; tasks are appended to wf in the order they are
	 * created, and the flows are added last, once every task they refer to exists.
	 */
	public Workflow initWorkflow() {

		Workflow wf = WorkflowFactory.eINSTANCE.createWorkflow();

		Task taskSYSTEM_SPECIFICATION = WorkflowFactory.eINSTANCE.createTask();
		taskSYSTEM_SPECIFICATION.setName("System Specification");
		taskSYSTEM_SPECIFICATION.setTASK_ID(SYSTEM_SPECIFICATION);
		// Position is a list that receives two values in order. The tool boxes are placed with the
		// same two-value scheme, a little inside their task's box: this task starts at 320, 20 and
		// is 140 by 50, while its tool sits at 332, 40.
		taskSYSTEM_SPECIFICATION.getPosition().add(new Float(320));
		taskSYSTEM_SPECIFICATION.getPosition().add(new Float(20));
		taskSYSTEM_SPECIFICATION.setWidth(new Float(140));
		taskSYSTEM_SPECIFICATION.setHeight(new Float(50));
		Tool toolEast = WorkflowFactory.eINSTANCE.createTool();
		toolEast.setName("East/ADL");
		toolEast.setHeight(new Float(30));
		toolEast.setWidth(new Float(120));
		toolEast.getPosition().add(new Float(332));
		toolEast.getPosition().add(new Float(40));
		// Both ends of the tool-to-task link are set explicitly here and in the next add, and
		// every task below repeats this pair.
		toolEast.setTask(taskSYSTEM_SPECIFICATION);
		taskSYSTEM_SPECIFICATION.getTools().add(toolEast);
		wf.getTasks().add(taskSYSTEM_SPECIFICATION);

		Task taskFUNCTIONAL_DESCRIPTION = WorkflowFactory.eINSTANCE.createTask();
		taskFUNCTIONAL_DESCRIPTION.setName("Functional Description");
		taskFUNCTIONAL_DESCRIPTION.setTASK_ID(FUNCTIONAL_DESCRIPTION);
		// This task is the widest at 240 so that its two tools fit side by side: Simulink at 43
		// and Modelica at 131 on the first coordinate, both at 68 on the second, each 120 wide.
		taskFUNCTIONAL_DESCRIPTION.getPosition().add(new Float(40));
		taskFUNCTIONAL_DESCRIPTION.getPosition().add(new Float(50));
		taskFUNCTIONAL_DESCRIPTION.setWidth(new Float(240));
		taskFUNCTIONAL_DESCRIPTION.setHeight(new Float(40));
		Tool toolSimulink = WorkflowFactory.eINSTANCE.createTool();
		toolSimulink.setName("Simulink");
		toolSimulink.setHeight(new Float(30));
		toolSimulink.setWidth(new Float(120));
		toolSimulink.getPosition().add(new Float(43));
		toolSimulink.getPosition().add(new Float(68));
		toolSimulink.setTask(taskFUNCTIONAL_DESCRIPTION);
		taskFUNCTIONAL_DESCRIPTION.getTools().add(toolSimulink);
		// Second tool of the same task; only Functional Description has two tools, every other
		// task has one.
		Tool toolModelica = WorkflowFactory.eINSTANCE.createTool();
		toolModelica.setName("Modelica");
		toolModelica.setHeight(new Float(30));
		toolModelica.setWidth(new Float(120));
		toolModelica.getPosition().add(new Float(131));
		toolModelica.getPosition().add(new Float(68));
		toolModelica.setTask(taskFUNCTIONAL_DESCRIPTION);
		taskFUNCTIONAL_DESCRIPTION.getTools().add(toolModelica);
		wf.getTasks().add(taskFUNCTIONAL_DESCRIPTION);

		Task taskSOFTWARE_ARCHITECTURE = WorkflowFactory.eINSTANCE.createTask();
		taskSOFTWARE_ARCHITECTURE.setName("Software Architecture");
		taskSOFTWARE_ARCHITECTURE.setTASK_ID(SOFTWARE_ARCHITECTURE);
		taskSOFTWARE_ARCHITECTURE.getPosition().add(new Float(60));
		taskSOFTWARE_ARCHITECTURE.getPosition().add(new Float(120));
		taskSOFTWARE_ARCHITECTURE.setWidth(new Float(180));
		taskSOFTWARE_ARCHITECTURE.setHeight(new Float(50));
		Tool toolAAT_SWC = WorkflowFactory.eINSTANCE.createTool();
		toolAAT_SWC.setName("AAT/SWC");
		toolAAT_SWC.setHeight(new Float(30));
		toolAAT_SWC.setWidth(new Float(120));
		toolAAT_SWC.getPosition().add(new Float(86));
		toolAAT_SWC.getPosition().add(new Float(142));
		toolAAT_SWC.setTask(taskSOFTWARE_ARCHITECTURE);
		taskSOFTWARE_ARCHITECTURE.getTools().add(toolAAT_SWC);
		wf.getTasks().add(taskSOFTWARE_ARCHITECTURE);

		
		
		
		// ECU Description, like System Specification, Functional Description, System Perf and
		// Software Debug, gets no incoming flow below, so these five are the starting points of
		// the graph.
		Task taskECU_DESCRIPTION = WorkflowFactory.eINSTANCE.createTask();
		taskECU_DESCRIPTION.setName("ECU Description");
		taskECU_DESCRIPTION.setTASK_ID(ECU_DESCRIPTION);
		taskECU_DESCRIPTION.getPosition().add(new Float(600));
		taskECU_DESCRIPTION.getPosition().add(new Float(20));
		taskECU_DESCRIPTION.setWidth(new Float(120));
		taskECU_DESCRIPTION.setHeight(new Float(40));
		Tool toolAAT_ECU = WorkflowFactory.eINSTANCE.createTool();
		toolAAT_ECU.setName("AAT/ECU");
		toolAAT_ECU.setHeight(new Float(30));
		toolAAT_ECU.setWidth(new Float(120));
		toolAAT_ECU.getPosition().add(new Float(600));
		toolAAT_ECU.getPosition().add(new Float(37));
		toolAAT_ECU.setTask(taskECU_DESCRIPTION);
		taskECU_DESCRIPTION.getTools().add(toolAAT_ECU);
		wf.getTasks().add(taskECU_DESCRIPTION);

		// System Description gathers three inputs in the flows below: System Specification, ECU
		// Description and System Perf.
		Task taskSYSTEM_DESCRIPTION = WorkflowFactory.eINSTANCE.createTask();
		taskSYSTEM_DESCRIPTION.setName("System Description");
		taskSYSTEM_DESCRIPTION.setTASK_ID(SYSTEM_DESCRIPTION);
		taskSYSTEM_DESCRIPTION.getPosition().add(new Float(500));
		taskSYSTEM_DESCRIPTION.getPosition().add(new Float(140));
		taskSYSTEM_DESCRIPTION.setWidth(new Float(180));
		taskSYSTEM_DESCRIPTION.setHeight(new Float(50));
		Tool toolAAT_System = WorkflowFactory.eINSTANCE.createTool();
		toolAAT_System.setName("AAT/System");
		toolAAT_System.setHeight(new Float(30));
		toolAAT_System.setWidth(new Float(120));
		toolAAT_System.getPosition().add(new Float(530));
		toolAAT_System.getPosition().add(new Float(162));
		toolAAT_System.setTask(taskSYSTEM_DESCRIPTION);
		taskSYSTEM_DESCRIPTION.getTools().add(toolAAT_System);
		wf.getTasks().add(taskSYSTEM_DESCRIPTION);
		
		// System Mapping joins the software branch and the system branch: it receives flows from
		// Software Architecture and System Description and feeds ECU Extract.
		Task taskSYSTEM_MAPPING = WorkflowFactory.eINSTANCE.createTask();
		taskSYSTEM_MAPPING.setName("System Mapping");
		taskSYSTEM_MAPPING.setTASK_ID(SYSTEM_MAPPING);
		taskSYSTEM_MAPPING.getPosition().add(new Float(320));
		taskSYSTEM_MAPPING.getPosition().add(new Float(150));
		taskSYSTEM_MAPPING.setWidth(new Float(120));
		taskSYSTEM_MAPPING.setHeight(new Float(40));
		Tool toolAAT_Mapping = WorkflowFactory.eINSTANCE.createTool();
		toolAAT_Mapping.setName("AAT/Mapping");
		toolAAT_Mapping.setHeight(new Float(30));
		toolAAT_Mapping.setWidth(new Float(120));
		toolAAT_Mapping.getPosition().add(new Float(322));
		toolAAT_Mapping.getPosition().add(new Float(165));
		toolAAT_Mapping.setTask(taskSYSTEM_MAPPING);
		taskSYSTEM_MAPPING.getTools().add(toolAAT_Mapping);
		wf.getTasks().add(taskSYSTEM_MAPPING);
		
		// ECU Extract fans out to two targets below: Service Layer Conf and BSW Conf.
		Task taskECU_EXTRACT = WorkflowFactory.eINSTANCE.createTask();
		taskECU_EXTRACT.setName("ECU Extract");
		taskECU_EXTRACT.setTASK_ID(ECU_EXTRACT);
		taskECU_EXTRACT.getPosition().add(new Float(320));
		taskECU_EXTRACT.getPosition().add(new Float(220));
		taskECU_EXTRACT.setWidth(new Float(120));
		taskECU_EXTRACT.setHeight(new Float(40));
		Tool toolECU_Extract = WorkflowFactory.eINSTANCE.createTool();
		toolECU_Extract.setName("ECU Extract");
		toolECU_Extract.setHeight(new Float(30));
		toolECU_Extract.setWidth(new Float(120));
		toolECU_Extract.getPosition().add(new Float(320));
		toolECU_Extract.getPosition().add(new Float(238));
		toolECU_Extract.setTask(taskECU_EXTRACT);
		taskECU_EXTRACT.getTools().add(toolECU_Extract);
		wf.getTasks().add(taskECU_EXTRACT);

		// Software Design receives three flows: from Software Architecture, Functional Description
		// and Software Debug.
		Task taskSOFTWARE_DESIGN = WorkflowFactory.eINSTANCE.createTask();
		taskSOFTWARE_DESIGN.setName("Software Design");
		taskSOFTWARE_DESIGN.setTASK_ID(SOFTWARE_DESIGN);
		taskSOFTWARE_DESIGN.getPosition().add(new Float(120));
		taskSOFTWARE_DESIGN.getPosition().add(new Float(300));
		taskSOFTWARE_DESIGN.setWidth(new Float(120));
		taskSOFTWARE_DESIGN.setHeight(new Float(40));
		Tool toolAAT_Impl = WorkflowFactory.eINSTANCE.createTool();
		toolAAT_Impl.setName("AAT/Impl");
		toolAAT_Impl.setHeight(new Float(30));
		toolAAT_Impl.setWidth(new Float(120));
		toolAAT_Impl.getPosition().add(new Float(120));
		toolAAT_Impl.getPosition().add(new Float(320));
		toolAAT_Impl.setTask(taskSOFTWARE_DESIGN);
		taskSOFTWARE_DESIGN.getTools().add(toolAAT_Impl);
		wf.getTasks().add(taskSOFTWARE_DESIGN);
		
		Task taskSERVICE_LAYER_CONF = WorkflowFactory.eINSTANCE.createTask();
		taskSERVICE_LAYER_CONF.setName("Service Layer Conf");
		taskSERVICE_LAYER_CONF.setTASK_ID(SERVICE_LAYER_CONF);
		taskSERVICE_LAYER_CONF.getPosition().add(new Float(250));
		taskSERVICE_LAYER_CONF.getPosition().add(new Float(300));
		taskSERVICE_LAYER_CONF.setWidth(new Float(130));
		taskSERVICE_LAYER_CONF.setHeight(new Float(50));
		Tool toolGCE_GCA = WorkflowFactory.eINSTANCE.createTool();
		toolGCE_GCA.setName("GCE/GCA");
		toolGCE_GCA.setHeight(new Float(30));
		toolGCE_GCA.setWidth(new Float(120));
		toolGCE_GCA.getPosition().add(new Float(253));
		toolGCE_GCA.getPosition().add(new Float(324));
		toolGCE_GCA.setTask(taskSERVICE_LAYER_CONF);
		taskSERVICE_LAYER_CONF.getTools().add(toolGCE_GCA);
		wf.getTasks().add(taskSERVICE_LAYER_CONF);
		
		Task taskBSW_CONF = WorkflowFactory.eINSTANCE.createTask();
		taskBSW_CONF.setName("BSW Conf");
		taskBSW_CONF.setTASK_ID(BSW_CONF);
		taskBSW_CONF.getPosition().add(new Float(440));
		taskBSW_CONF.getPosition().add(new Float(290));
		taskBSW_CONF.setWidth(new Float(140));
		taskBSW_CONF.setHeight(new Float(50));
		// A separate Tool object with the same name as the one above, because a tool is attached
		// to exactly one task through setTask; tool names repeat across tasks and cannot be used
		// to tell tools apart.
		Tool toolGCE_GCA1 = WorkflowFactory.eINSTANCE.createTool();
		toolGCE_GCA1.setName("GCE/GCA");
		toolGCE_GCA1.setHeight(new Float(30));
		toolGCE_GCA1.setWidth(new Float(120));
		toolGCE_GCA1.getPosition().add(new Float(452));
		toolGCE_GCA1.getPosition().add(new Float(314));
		toolGCE_GCA1.setTask(taskBSW_CONF);
		taskBSW_CONF.getTools().add(toolGCE_GCA1);
		wf.getTasks().add(taskBSW_CONF);

		// RTE Generation sits below Service Layer Conf on the same first coordinate, 250, matching
		// the single flow from one to the other.
		Task taskRTE_GENERATION = WorkflowFactory.eINSTANCE.createTask();
		taskRTE_GENERATION.setName("RTE Generation");
		taskRTE_GENERATION.setTASK_ID(RTE_GENERATION);
		taskRTE_GENERATION.getPosition().add(new Float(250));
		taskRTE_GENERATION.getPosition().add(new Float(360));
		taskRTE_GENERATION.setWidth(new Float(120));
		taskRTE_GENERATION.setHeight(new Float(40));
		Tool toolGCE = WorkflowFactory.eINSTANCE.createTool();
		toolGCE.setName("GCE");
		toolGCE.setHeight(new Float(30));
		toolGCE.setWidth(new Float(120));
		toolGCE.getPosition().add(new Float(250));
		toolGCE.getPosition().add(new Float(380));
		toolGCE.setTask(taskRTE_GENERATION);
		taskRTE_GENERATION.getTools().add(toolGCE);
		wf.getTasks().add(taskRTE_GENERATION);

		Task taskBSW_CONF_GENERATION = WorkflowFactory.eINSTANCE.createTask();
		taskBSW_CONF_GENERATION.setName("BSW Conf Generation");
		taskBSW_CONF_GENERATION.setTASK_ID(BSW_CONF_GENERATION);
		taskBSW_CONF_GENERATION.getPosition().add(new Float(440));
		taskBSW_CONF_GENERATION.getPosition().add(new Float(360));
		taskBSW_CONF_GENERATION.setWidth(new Float(140));
		taskBSW_CONF_GENERATION.setHeight(new Float(50));
		Tool toolGCE_GCA2 = WorkflowFactory.eINSTANCE.createTool();
		toolGCE_GCA2.setName("GCE/GCA");
		toolGCE_GCA2.setHeight(new Float(30));
		toolGCE_GCA2.setWidth(new Float(120));
		toolGCE_GCA2.getPosition().add(new Float(451));
		toolGCE_GCA2.getPosition().add(new Float(383));
		toolGCE_GCA2.setTask(taskBSW_CONF_GENERATION);
		taskBSW_CONF_GENERATION.getTools().add(toolGCE_GCA2);
		wf.getTasks().add(taskBSW_CONF_GENERATION);
		
		// Compilation is where the three build branches meet: Software Design, RTE Generation and
		// BSW Conf Generation all flow into it.
		Task taskCOMPILATION = WorkflowFactory.eINSTANCE.createTask();
		taskCOMPILATION.setName("Compilation");
		taskCOMPILATION.setTASK_ID(COMPILATION);
		taskCOMPILATION.getPosition().add(new Float(320));
		taskCOMPILATION.getPosition().add(new Float(440));
		taskCOMPILATION.setWidth(new Float(120));
		taskCOMPILATION.setHeight(new Float(40));
		// Another GCE tool object, distinct from the one on RTE Generation and the one on
		// Targeting.
		Tool toolGCE1 = WorkflowFactory.eINSTANCE.createTool();
		toolGCE1.setName("GCE");
		toolGCE1.setHeight(new Float(30));
		toolGCE1.setWidth(new Float(120));
		toolGCE1.getPosition().add(new Float(320));
		toolGCE1.getPosition().add(new Float(460));
		toolGCE1.setTask(taskCOMPILATION);
		taskCOMPILATION.getTools().add(toolGCE1);
		wf.getTasks().add(taskCOMPILATION);
		
		// Targeting is the only end point of the graph: it has one incoming flow, from
		// Compilation, and no outgoing one.
		Task taskTARGETING = WorkflowFactory.eINSTANCE.createTask();
		taskTARGETING.setName("Targeting");
		taskTARGETING.setTASK_ID(TARGETING);
		taskTARGETING.getPosition().add(new Float(320));
		taskTARGETING.getPosition().add(new Float(500));
		taskTARGETING.setWidth(new Float(120));
		taskTARGETING.setHeight(new Float(40));
		Tool toolGCE2 = WorkflowFactory.eINSTANCE.createTool();
		toolGCE2.setName("GCE");
		toolGCE2.setHeight(new Float(30));
		toolGCE2.setWidth(new Float(120));
		toolGCE2.getPosition().add(new Float(320));
		toolGCE2.getPosition().add(new Float(520));
		toolGCE2.setTask(taskTARGETING);
		taskTARGETING.getTools().add(toolGCE2);
		wf.getTasks().add(taskTARGETING);
		
		// System Perf is placed off to the side at 620, 220; its only link is the flow into System
		// Description.
		Task taskSYSTEM_PERF = WorkflowFactory.eINSTANCE.createTask();
		taskSYSTEM_PERF.setName("System Perf");
		taskSYSTEM_PERF.setTASK_ID(SYSTEM_PERF);
		taskSYSTEM_PERF.getPosition().add(new Float(620));
		taskSYSTEM_PERF.getPosition().add(new Float(220));
		taskSYSTEM_PERF.setWidth(new Float(120));
		taskSYSTEM_PERF.setHeight(new Float(40));
		Tool toolAPerf = WorkflowFactory.eINSTANCE.createTool();
		toolAPerf.setName("APerf");
		toolAPerf.setHeight(new Float(30));
		toolAPerf.setWidth(new Float(120));
		toolAPerf.getPosition().add(new Float(620));
		toolAPerf.getPosition().add(new Float(240));
		toolAPerf.setTask(taskSYSTEM_PERF);
		taskSYSTEM_PERF.getTools().add(toolAPerf);
		wf.getTasks().add(taskSYSTEM_PERF);
		
		// Software Debug has a single outgoing flow into Software Design and no incoming one.
		Task taskSOFTWARE_DEBUG = WorkflowFactory.eINSTANCE.createTask();
		taskSOFTWARE_DEBUG.setName("Software Debug");
		taskSOFTWARE_DEBUG.setTASK_ID(SOFTWARE_DEBUG);
		taskSOFTWARE_DEBUG.getPosition().add(new Float(40));
		taskSOFTWARE_DEBUG.getPosition().add(new Float(360));
		taskSOFTWARE_DEBUG.setWidth(new Float(120));
		taskSOFTWARE_DEBUG.setHeight(new Float(40));
		Tool toolASim = WorkflowFactory.eINSTANCE.createTool();
		toolASim.setName("ASim");
		toolASim.setHeight(new Float(30));
		toolASim.setWidth(new Float(120));
		toolASim.getPosition().add(new Float(39));
		toolASim.getPosition().add(new Float(380));
		toolASim.setTask(taskSOFTWARE_DEBUG);
		taskSOFTWARE_DEBUG.getTools().add(toolASim);
		wf.getTasks().add(taskSOFTWARE_DEBUG);
		
		//Task Flow objects
		Flow flow = WorkflowFactory.eINSTANCE.createFlow();
		// Every flow takes a descriptive name, a source task, a target task and the workflow. The
		// local variable is reassigned for each new flow, so after this method each flow is
		// reachable only through the workflow it was attached to.
		flow.setName("Functional Description to Software Architecture");
		flow.setSource(taskFUNCTIONAL_DESCRIPTION);  
		flow.setTarget(taskSOFTWARE_ARCHITECTURE); 
		// Links the flow to wf through the flow's own setter instead of adding it to a list on wf,
		// unlike tasks, which are added through wf.getTasks().
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("System Specification to Software Architecture");
		flow.setSource(taskSYSTEM_SPECIFICATION);  
		flow.setTarget(taskSOFTWARE_ARCHITECTURE); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("System Specification to System Description");
		flow.setSource(taskSYSTEM_SPECIFICATION);  
		flow.setTarget(taskSYSTEM_DESCRIPTION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("ECU Description to System Description");
		flow.setSource(taskECU_DESCRIPTION);  
		flow.setTarget(taskSYSTEM_DESCRIPTION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Software Architecture to System Mapping");
		flow.setSource(taskSOFTWARE_ARCHITECTURE);  
		flow.setTarget(taskSYSTEM_MAPPING); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("System Description to System Mapping");
		flow.setSource(taskSYSTEM_DESCRIPTION);  
		flow.setTarget(taskSYSTEM_MAPPING); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("System Mapping to ECU Extract");
		flow.setSource(taskSYSTEM_MAPPING);  
		flow.setTarget(taskECU_EXTRACT); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Software Architecture to Software Design");
		flow.setSource(taskSOFTWARE_ARCHITECTURE);  
		flow.setTarget(taskSOFTWARE_DESIGN); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Functional Description to Software Design");
		flow.setSource(taskFUNCTIONAL_DESCRIPTION);  
		flow.setTarget(taskSOFTWARE_DESIGN); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("ECU Extract to Service Layer Conf");
		flow.setSource(taskECU_EXTRACT);  
		flow.setTarget(taskSERVICE_LAYER_CONF); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("ECU Extract to BSW Conf");
		flow.setSource(taskECU_EXTRACT);  
		flow.setTarget(taskBSW_CONF); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Service Layer Conf to RTE Generation");
		flow.setSource(taskSERVICE_LAYER_CONF);  
		flow.setTarget(taskRTE_GENERATION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("BSW Conf to BSW Conf Generation");
		flow.setSource(taskBSW_CONF);  
		flow.setTarget(taskBSW_CONF_GENERATION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("System Perf to System Description");
		flow.setSource(taskSYSTEM_PERF);  
		flow.setTarget(taskSYSTEM_DESCRIPTION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Software Debug to Software Design");
		flow.setSource(taskSOFTWARE_DEBUG);  
		flow.setTarget(taskSOFTWARE_DESIGN); 
		flow.setWorkflow(wf);

		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Software Design to Compilation");
		flow.setSource(taskSOFTWARE_DESIGN);  
		flow.setTarget(taskCOMPILATION); 
		flow.setWorkflow(wf);

		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("RTE Generation to Compilation");
		flow.setSource(taskRTE_GENERATION);  
		flow.setTarget(taskCOMPILATION); 
		flow.setWorkflow(wf);

		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("BSW Conf Generation to Compilation");
		flow.setSource(taskBSW_CONF_GENERATION);  
		flow.setTarget(taskCOMPILATION); 
		flow.setWorkflow(wf);
		
		flow = WorkflowFactory.eINSTANCE.createFlow();
		flow.setName("Compilation to Targeting");
		flow.setSource(taskCOMPILATION);  
		flow.setTarget(taskTARGETING); 
		flow.setWorkflow(wf);
		
		return wf;
	}

	@Override
	public void setWorkingTask(ITask task) {
		super.setWorkingTask(task);
		
		if (task == null) {
			IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI
					.getWorkbench().getActivitySupport();
			// Enables every activity the activity manager defines, so no workbench contribution
			// stays hidden once no task is being worked on.
			workbenchActivitySupport
					.setEnabledActivityIds(workbenchActivitySupport
							.getActivityManager().getDefinedActivityIds());

			// Assumes an active workbench window exists; only the page is checked for null before
			// it is used.
			IWorkbenchPage activePage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			if (activePage != null) {
				IViewReference[] viewReferences = activePage.getViewReferences();

				for (IViewReference viewReference : viewReferences) {
					// Passing true restores a view that has not been created yet, so this loop may
					// instantiate views in order to refresh them.
					IViewPart view = viewReference.getView(true);

					// Only LogicalCommonNavigator views are refreshed, so their trees show the
					// contributions that were just re-enabled; all other views are left as they
					// are.
					if (view instanceof LogicalCommonNavigator) {
						((LogicalCommonNavigator) view).getCommonViewer()
								.refresh();
					}
				}
			}
		}
	}

	@Override
	public void activate(ITask t) {
		super.activate(t);
		if (t != null) {
			AbstractABTask abTask = (AbstractABTask) t;
			abTask.doActivate();
		}
	}
}
