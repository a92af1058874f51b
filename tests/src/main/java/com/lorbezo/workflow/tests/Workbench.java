package com.lorbezo.workflow.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.service.prefs.Preferences;

import com.lorbezo.workflow.autosar.ABWorkFlowView;

/**
 * What the tests do as a user would: make projects and files, select in Project Explorer, pick
 * menu entries; UI work runs on the display thread.
 */
public class Workbench {
	public static final String AUTOSAR_NATURE = "org.artop.aal.workspace.autosarnature";

	/**
	 * Runs the code on the display thread and waits for it. Any Exception it throws comes back
	 * wrapped in a RuntimeException on the caller's thread.
	 */
	public static <T> T sync(Callable<T> code) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(code.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw new RuntimeException(error.get());
		return result.get();
	}

	public static void run(Runnable code) {
		sync(() -> {
			code.run();
			return null;
		});
	}

	public static IWorkbenchPage page() {
		// Needs an active workbench window.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Lets the display handle what is queued and the jobs finish. */
	public static void settle() throws InterruptedException {
		// At least 3 rounds, then more while jobs are running, up to 200 rounds. At 50 ms sleep
		// each, that is about 10 s, after which it returns even if jobs are still busy.
		for (int i = 0; i < 3 || !Job.getJobManager().isIdle() && i < 200; i++) {
			run(() -> {
				// Drains every queued event before sleeping.
				while (Display.getDefault().readAndDispatch()) {
				}
			});
			Thread.sleep(50);
		}
	}

	/** A new open project with the given natures, and the AUTOSAR release setting when not null. */
	public static IProject project(String name, String release, String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deletes an existing project with its contents, so each test starts empty.
		if (project.exists()) project.delete(true, true, null);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setNatureIds(natures);
		project.create(description, null);
		project.open(null);
		if (release != null) {
			// The release is stored in the project's settings and flushed, so readers of the
			// release see it at once.
			Preferences node = new ProjectScope(project).getNode("org.artop.aal.workspace");
			node.put("release", release);
			node.flush();
		}
		return project;
	}

	public static IProject autosarProject(String name) throws Exception {
		return project(name, "3.x", AUTOSAR_NATURE);
	}

	public static IFile write(IProject project, String path, String contents) throws Exception {
		IFile file = project.getFile(path);
		// After createFolders builds the whole chain, the file's parent exists and the loop ends.
		for (org.eclipse.core.resources.IContainer c = file.getParent(); c instanceof org.eclipse.core.resources.IFolder && !c.exists(); c = file.getParent()) {
			createFolders((org.eclipse.core.resources.IFolder) c);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		// Overwrites an existing file and creates a missing one, forced in both cases.
		if (file.exists()) file.setContents(in, true, false, null);
		else file.create(in, true, null);
		return file;
	}

	private static void createFolders(org.eclipse.core.resources.IFolder folder) throws Exception {
		// Creates the outermost missing folder first.
		if (folder.getParent() instanceof org.eclipse.core.resources.IFolder && !folder.getParent().exists()) {
			createFolders((org.eclipse.core.resources.IFolder) folder.getParent());
		}
		folder.create(true, true, null);
	}

	/** Selects the project or file in Project Explorer, which becomes the active part. */
	public static void selectInExplorer(Object element) throws Exception {
		run(() -> {
			try {
				CommonNavigator explorer = (CommonNavigator) page().showView("org.eclipse.ui.navigator.ProjectExplorer");
				// Refreshed, so a project made just before can be revealed.
				explorer.getCommonViewer().refresh();
				explorer.selectReveal(new StructuredSelection(element));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		settle();
	}

	/** The entry of the AUTOSAR workflow menu with the given action id. */
	public static IAction menuAction(String id) {
		return sync(() -> {
			WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			for (IContributionItem menu : window.getMenuBarManager().getItems()) {
				// Items may be wrapped in SubContributionItem; the type check uses the inner item.
				if (unwrap(menu) instanceof IMenuManager && "com.lorbezo.workflow.autosar.menu".equals(menu.getId())) {
					for (IContributionItem item : ((IMenuManager) unwrap(menu)).getItems()) {
						if (unwrap(item) instanceof ActionContributionItem && id.equals(item.getId())) return ((ActionContributionItem) unwrap(item)).getAction();
					}
				}
			}
			throw new AssertionError("no menu entry " + id);
		});
	}

	private static IContributionItem unwrap(IContributionItem item) {
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/** Picks "Workflow" in the AUTOSAR workflow menu with the project selected; gives the view. */
	public static ABWorkFlowView openWorkflow(IProject project) throws Exception {
		// Closed first, so the view opens anew on this project.
		closeWorkflow();
		selectInExplorer(project);
		IAction action = menuAction("com.lorbezo.workflow.autosar.open");
		run(() -> action.run());
		settle();
		return (ABWorkFlowView) sync(() -> page().findView(ABWorkFlowView.VIEW_ID));
	}

	/**
	 * Answers the next dialog with this shell title: types the values into its text fields, in
	 * order, and presses OK.
	 */
	public static void answerDialog(String title, String... values) {
		pressInDialog(title, "OK", values);
	}

	/** Types the values into the next dialog with this shell title and presses the button. */
	public static void pressInDialog(String title, String button, String... values) {
		Display display = Display.getDefault();
		// Queued before the code that opens the dialog. It runs on the display thread, including
		// inside a modal dialog's loop, and retries every 100 ms with no limit until a visible
		// shell with this title appears.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						List<Text> texts = new ArrayList<Text>();
						collect(shell, Text.class, texts);
						// Values fill the text fields in tree order; more values than fields
						// throws.
						for (int i = 0; i < values.length; i++) texts.get(i).setText(values[i]);
						List<Button> buttons = new ArrayList<Button>();
						collect(shell, Button.class, buttons);
						for (Button candidate : buttons) {
							// Mnemonic "&" signs are dropped before comparing, and every matching
							// button is pressed.
							if (candidate.getText().replace("&", "").equals(button)) candidate.notifyListeners(SWT.Selection, new Event());
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Saves with a folder in the file's place, so the save fails, and answers the error dialog
	 * that tells the user; gives the monitor the save was handed.
	 */
	public static IProgressMonitor saveOntoAFolder(File file, Consumer<IProgressMonitor> save) {
		// The folder takes the file's path, so writing the file there fails.
		file.delete();
		file.mkdir();
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Queued before the save, because the error dialog it raises blocks the display thread
		// until answered.
		answerDialog("Workflow administration");
		run(() -> save.accept(monitor));
		// Removes the now empty folder.
		file.delete();
		return monitor;
	}

	/**
	 * Depth first, parents before children, so the order matches the dialog's layout tree.
	 */
	private static <T> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) found.add(type.cast(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) collect(child, type, found);
		}
	}

	public static void closeWorkflow() throws InterruptedException {
		run(() -> {
			IViewPart view = page().findView(ABWorkFlowView.VIEW_ID);
			if (view != null) page().hideView(view);
		});
		settle();
	}
}
