package com.lorbezo.workflow.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Opens the IDE workbench, runs the JUnit tests in a background thread once it has started,
 * prints "N passed, N failed", closes the workbench and exits 1 when a test failed.
 */
public class TestApplication implements IApplication {
	/**
	 * Starts at 1, so a workbench that closes before the tests report counts as a failure.
	 */
	private volatile int exit = 1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		context.applicationRunning();
		// Blocks until the workbench closes; only then is exit read.
		PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
			public void postStartup() {
				super.postStartup();
				// The tests sleep and hand UI work to the display with syncExec, so they must run
				// off the display thread while its loop keeps going.
				Thread runner = new Thread(() -> {
					Result result = new JUnitCore().run(AllTests.class);
					for (Failure failure : result.getFailures()) {
						System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
					}
					int failed = result.getFailureCount();
					System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
					// A run of zero tests also exits 1.
					exit = failed == 0 && result.getRunCount() > 0 ? 0 : 1;
					// The close has to run on the display thread; asyncExec queues it there
					// without waiting.
					display.asyncExec(() -> PlatformUI.getWorkbench().close());
				}, "tests");
				// A daemon thread, so a test that hangs does not keep the VM alive after the
				// workbench exits.
				runner.setDaemon(true);
				runner.start();
			}
		});
		display.dispose();
		return exit;
	}

	public void stop() {
	}
}
