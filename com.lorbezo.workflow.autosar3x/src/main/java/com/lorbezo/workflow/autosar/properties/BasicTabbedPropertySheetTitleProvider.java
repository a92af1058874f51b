/*
 * Supplies the title for a tabbed property sheet. The image is the same workflow icon whatever the
 * input. The text is built only when the input is a StructuredSelection whose first element is an
 * ITask: the task's name followed by a suffix taken from its workflow state.
 */
package com.lorbezo.workflow.autosar.properties;

import com.lorbezo.workflow.autosar.internal.Activator;
import com.lorbezo.workflow.diagram.structure.ITask;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;

import workflow.WorkflowState;

public class BasicTabbedPropertySheetTitleProvider extends LabelProvider {

	/**
	 * Created once when the class loads and shared by every instance; getImage returns it for any
	 * argument, including null.
	 */
	private final static Image image = Activator.getImageDescriptor(
			"icons/menu/workflow.png").createImage();
	public Image getImage(Object object) {
		return image;
	}

	public String getText(Object object) {
		if (object instanceof StructuredSelection && ((StructuredSelection) object).getFirstElement() != null && 
				((StructuredSelection) object).getFirstElement() instanceof ITask) {
			ITask iTask = (ITask) ((StructuredSelection) object).getFirstElement();
			
			WorkflowState workflowState = iTask.getState();
			String state = "";
			// Chooses the suffix from the state's numeric value. For a task named Build with value
			// 3 the title is "Build (warnings)"; any value outside 0–4 leaves the bare name.
			switch (workflowState.getValue()) {
			case 0:
				state = " (unknown)";
				break;
			case 1:
				state = " ( checked)";
				break;
			case 2:
				state = " (to be validated)";
				break;
			case 3:
				state = " (warnings)";
				break;
			case 4:
				state = " (errors)";
				break;
			default:
				break;
			}

			return iTask.getName() + state;
		}
		// Any other input, such as an empty selection or a non-task element, gets an empty title.
		return "";
	}
}
