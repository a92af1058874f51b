package com.lorbezo.workflow.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class OpenWorkflowTest {
	@Test
	public void workbenchRuns() throws Exception {
		String[] title = new String[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> title[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText());
		System.out.println("title: " + title[0]);
		assertEquals(true, title[0].contains("Workflow Host"));
	}
}
