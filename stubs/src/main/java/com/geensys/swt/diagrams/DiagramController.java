/*
 * Stand-in for the maker's diagram library (com.geensys.swt), which no registry serves: draws a
 * diagram on an SWT control and lets the user select, drag, edit and zoom it; the end of a drag
 * builds the diagram again from its model. Elements draw in diagram coordinates under an SWT
 * transform; feedback and handles draw in screen coordinates. The embedding part's dirty mark
 * follows the modified flag of the model's resource.
 */
package com.geensys.swt.diagrams;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.ToolTip;

import com.geensys.swt.SwtResources;
import com.geensys.swt.actions.Action;
import com.geensys.swt.actions.ActionExecuter;
import com.geensys.swt.graphics.GC;

public class DiagramController implements EditingContext {
	public static boolean DEBUG_ELEMENT_BOUNDS = false;
	private static final int MARGIN = 10;

	private final Diagram diagram;
	private final Control control;
	private final SwtResources resources;
	private float scale, tx = MARGIN, ty = MARGIN;
	private final List<Element> selected = new ArrayList<Element>();
	private final Set<Element> touched = new LinkedHashSet<Element>();
	private final List<Displayable> selectionFeedback = new ArrayList<Displayable>();
	private List<Displayable> hoverFeedback = new ArrayList<Displayable>();
	private final List<Displayable> feedbackObjects = new ArrayList<Displayable>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final ToolManager toolManager = new ToolManager(this);
	private ActionExecuter actionExecuter;
	private Object embeddingEditor;
	private boolean autoFitToPage, keyboardMoving;
	private float[] mousePoint = { 0, 0 };
	private Element dragElement;
	private Handle dragHandle;
	private float[] dragOffset = { 0, 0 };
	private int[] downAt;
	private boolean dragging;
	private ToolTip balloon;

	private final Action zoomIn = new Action.Stub("Zoom in") {
		public void run() {
			zoomBy(1.25f);
		}
	};
	private final Action zoomOut = new Action.Stub("Zoom out") {
		public void run() {
			zoomBy(0.8f);
		}
	};
	private final Action fitToPage = new Action.Stub("Fit to page") {
		public void run() {
			autoFitToPage = false;
			fitToPage();
		}
	};
	private final Action autoFit = new Action.Stub("Auto fit") {
		public void run() {
			setAutoFitToPage(!autoFitToPage);
		}
	};

	public DiagramController(Diagram diagram, int destinationKind, float scale, Control control) {
		this.diagram = diagram;
		this.scale = scale;
		this.control = control;
		this.resources = SwtResources.getSharedInstance(diagram == null ? SwtResources.class : diagram.getSwtResourcesClass());
		control.addListener(SWT.Paint, this::paint);
		control.addListener(SWT.MouseDown, this::mouseDown);
		control.addListener(SWT.MouseMove, this::mouseMove);
		control.addListener(SWT.MouseUp, this::mouseUp);
		control.addListener(SWT.MouseHover, e -> {
			Element element = findElementUnder(toDiagram(e.x, e.y));
			if (element != null) element.toolTipRequest(toDiagram(e.x, e.y), this);
		});
		control.addListener(SWT.Resize, e -> updateZoomScrollIndicators());
		control.addListener(SWT.KeyDown, this::keyDown);
		if (control instanceof Scrollable) {
			ScrollBar horizontal = ((Scrollable) control).getHorizontalBar(), vertical = ((Scrollable) control).getVerticalBar();
			if (horizontal != null) horizontal.addListener(SWT.Selection, e -> {
				tx = -horizontal.getSelection();
				invalidateRectangle(null);
			});
			if (vertical != null) vertical.addListener(SWT.Selection, e -> {
				ty = -vertical.getSelection();
				invalidateRectangle(null);
			});
		}
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public Control getControl() {
		return control;
	}

	public SwtResources getResources() {
		return resources;
	}

	public ToolManager getToolManager() {
		return toolManager;
	}

	public Action getZoomInAction() {
		return zoomIn;
	}

	public Action getZoomOutAction() {
		return zoomOut;
	}

	public Action getFitToPageAction() {
		return fitToPage;
	}

	public Action getAutoFitToPageAction() {
		return autoFit;
	}

	public float getScale() {
		return scale;
	}

	public boolean isAutoFitToPage() {
		return autoFitToPage;
	}

	public void setAutoFitToPage(boolean autoFit) {
		autoFitToPage = autoFit;
		if (autoFit) fitToPage();
	}

	public void setKeyboardMoving(boolean keyboardMoving) {
		this.keyboardMoving = keyboardMoving;
	}

	/** The part's dirty mark follows the modified flag of the diagram model's resource from now on. */
	public void setEmbeddingEditor(Object part) {
		embeddingEditor = part;
		Object model = getDiagram() == null ? null : getDiagram().getModel();
		Resource resource = model instanceof EObject ? ((EObject) model).eResource() : null;
		if (resource == null) return;
		Adapter modified = new AdapterImpl() {
			public void notifyChanged(Notification notification) {
				if (notification.getFeatureID(Resource.class) == Resource.RESOURCE__IS_MODIFIED) fireDirty();
			}
		};
		resource.eAdapters().add(modified);
		control.addListener(SWT.Dispose, e -> resource.eAdapters().remove(modified));
	}

	public void setActionExecuter(ActionExecuter executer) {
		actionExecuter = executer;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	// ---------------------------------------------------------------- coordinates and zoom

	public float[] getTransformationMatrix() {
		return new float[] { scale, 0, 0, scale, tx, ty };
	}

	private Rectangle clientArea() {
		return control instanceof Scrollable ? ((Scrollable) control).getClientArea()
				: new Rectangle(0, 0, control.getSize().x, control.getSize().y);
	}

	public float[] getVisibleAreaBounds() {
		Rectangle area = clientArea();
		return new float[] { -tx / scale, -ty / scale, (area.width - tx) / scale, (area.height - ty) / scale };
	}

	private float[] toDiagram(int x, int y) {
		return new float[] { (x - tx) / scale, (y - ty) / scale };
	}

	private void zoomBy(float factor) {
		autoFitToPage = false;
		Rectangle area = clientArea();
		float[] centre = toDiagram(area.width / 2, area.height / 2);
		scale *= factor;
		tx = area.width / 2f - centre[0] * scale;
		ty = area.height / 2f - centre[1] * scale;
		invalidateRectangle(null);
	}

	/** Scales and moves the diagram so that all of it shows in the control. */
	public void fitToPage() {
		Diagram d = getDiagram();
		float[] bounds = d == null ? null : d.getBounds(this);
		Rectangle area = clientArea();
		if (bounds == null || area.width <= 2 * MARGIN || area.height <= 2 * MARGIN) return;
		scale = Math.min((area.width - 2 * MARGIN) / Math.max(1, bounds[2] - bounds[0]),
				(area.height - 2 * MARGIN) / Math.max(1, bounds[3] - bounds[1]));
		tx = MARGIN - bounds[0] * scale;
		ty = MARGIN - bounds[1] * scale;
		invalidateRectangle(null);
	}

	public void updateZoomScrollIndicators() {
		if (autoFitToPage) fitToPage();
		invalidateRectangle(null);
	}

	/** Sets the scroll bars to the part of the diagram (with a margin) that the control shows. */
	private void updateScrollBars() {
		float[] bounds = getDiagram() == null ? null : getDiagram().getBounds(this);
		if (!(control instanceof Scrollable) || bounds == null) return;
		Rectangle area = clientArea();
		scrollBar(((Scrollable) control).getHorizontalBar(), bounds[0], bounds[2], tx, area.width);
		scrollBar(((Scrollable) control).getVerticalBar(), bounds[1], bounds[3], ty, area.height);
	}

	private void scrollBar(ScrollBar bar, float from, float to, float translation, int visible) {
		if (bar == null || visible <= 0) return;
		int minimum = Math.round(Math.min(from * scale - MARGIN, -translation));
		int maximum = Math.round(Math.max(to * scale + MARGIN, -translation + visible));
		bar.setValues(Math.round(-translation), minimum, maximum, visible, 10, visible);
	}

	/**
	 * With keyboard moving on, the arrow keys move the first selected element by a grid step.
	 * After any other key, once the part's own key listeners have run, the toolbar and the
	 * selection feedback are brought up to date (a key may switch the diagram's mode).
	 */
	private void keyDown(Event e) {
		control.getDisplay().asyncExec(() -> {
			if (control.isDisposed()) return;
			toolManager.refreshSelectionDependentToolBars();
			updateSelectionFeedback();
		});
		float dx = e.keyCode == SWT.ARROW_LEFT ? -Diagram.GRID : e.keyCode == SWT.ARROW_RIGHT ? Diagram.GRID : 0;
		float dy = e.keyCode == SWT.ARROW_UP ? -Diagram.GRID : e.keyCode == SWT.ARROW_DOWN ? Diagram.GRID : 0;
		if (!keyboardMoving || selected.isEmpty() || dx == 0 && dy == 0 || dragElement != null) return;
		dragElement = selected.get(0);
		float[] reference = dragElement.getReferencePoint();
		mousePoint = new float[] { reference[0] + dx, reference[1] + dy };
		dragOffset = new float[] { 0, 0 };
		drag(1);
		drag(-1);
		dragElement = null;
	}

	public void applyGrid(float[] point) {
		snap(point, Diagram.GRID);
	}

	public void applyHalfGrid(float[] point) {
		snap(point, Diagram.GRID / 2);
	}

	private static void snap(float[] point, float step) {
		point[0] = Math.round(point[0] / step) * step;
		point[1] = Math.round(point[1] / step) * step;
	}

	// ---------------------------------------------------------------- selection and feedback

	public List<Element> getSelectedElements() {
		return selected;
	}

	/** Replaces the selection and fires its "selection" change. */
	public void setSelectedElements(List<Element> elements) {
		selected.clear();
		selected.addAll(elements);
		toolManager.refreshSelectionDependentToolBars();
		support.firePropertyChange("selection", null, new ArrayList<Element>(selected));
	}

	/** After a rebuild, points the selection at the new elements of the same models. */
	public void verifyAndUpdateSelection() {
		List<Element> found = new ArrayList<Element>();
		for (Element element : selected) {
			Element now = getDiagram().findElement(element.getClass(), element.getModel());
			if (now != null) found.add(now);
		}
		if (found.size() != selected.size()) {
			setSelectedElements(found);
		} else {
			selected.clear();
			selected.addAll(found);
			toolManager.refreshSelectionDependentToolBars();
		}
	}

	public void updateSelectionFeedback() {
		selectionFeedback.clear();
		for (Element element : selected) {
			element.getSelectionFeedback(0, selectionFeedback, this);
			for (Handle handle : element.getHandles(this)) {
				if (handle instanceof Displayable) selectionFeedback.add((Displayable) handle);
			}
		}
		invalidateRectangle(null);
	}

	public Set<Element> getTouchedElements() {
		return touched;
	}

	public float[] getMousePoint() {
		return mousePoint.clone();
	}

	public Object getFeedbackObject(Class<?> type) {
		for (Displayable feedback : feedbackObjects) {
			if (type.isInstance(feedback)) return feedback;
		}
		return null;
	}

	public void addFeedbackObject(Displayable feedback) {
		if (!feedbackObjects.contains(feedback)) feedbackObjects.add(feedback);
	}

	public void removeFeedbackObject(Displayable feedback) {
		feedbackObjects.remove(feedback);
	}

	public void invalidate(Element element) {
		invalidateRectangle(null);
	}

	public void invalidateRectangle(float[] rectangle) {
		if (control.isDisposed()) return;
		updateScrollBars();
		control.redraw();
	}

	public void showBalloon(String text) {
		if (balloon != null && !balloon.isDisposed()) balloon.dispose();
		balloon = new ToolTip(control.getShell(), SWT.BALLOON);
		balloon.setMessage(text);
		balloon.setAutoHide(true);
		balloon.setLocation(control.toDisplay(control.toControl(control.getDisplay().getCursorLocation())));
		balloon.setVisible(true);
	}

	public Element findElementUnder(float[] point) {
		Diagram d = getDiagram();
		float tolerance = 3 / scale;
		float[] rect = { point[0] - tolerance, point[1] - tolerance, point[0] + tolerance, point[1] + tolerance };
		List<Element> elements = d.getElements();
		for (int i = elements.size() - 1; i >= 0; i--) {
			List<Element> hit = new ArrayList<Element>();
			elements.get(i).hitTesting(point, rect, 0, hit, this);
			if (!hit.isEmpty()) return hit.get(0);
		}
		return null;
	}

	// ---------------------------------------------------------------- actions

	/** Runs the action through the part that executes actions. */
	public void executeAction(Action action) {
		if (actionExecuter != null) {
			actionExecuter.executeAction(action);
		} else if (action.getVisibility() == 1) {
			action.run();
		}
		toolManager.refreshSelectionDependentToolBars();
		invalidateRectangle(null);
	}

	/** Tells the embedding workbench part that its dirty state may have changed. */
	private void fireDirty() {
		if (embeddingEditor == null) return;
		try {
			Method fire = org.eclipse.ui.part.WorkbenchPart.class.getDeclaredMethod("firePropertyChange", int.class);
			fire.setAccessible(true);
			fire.invoke(embeddingEditor, org.eclipse.ui.IWorkbenchPartConstants.PROP_DIRTY);
		} catch (ReflectiveOperationException | ClassCastException e) {
			// not a workbench part: nobody to tell
		}
	}

	// ---------------------------------------------------------------- painting and mouse

	private void paint(Event event) {
		Rectangle area = clientArea();
		if (area.width <= 0 || area.height <= 0 || getDiagram() == null) return;
		Image buffer = new Image(control.getDisplay(), area.width, area.height);
		GC gc = new GC(buffer);
		Transform transform = new Transform(gc.getDevice(), scale, 0, 0, scale, tx, ty);
		try {
			gc.setAntialias(SWT.ON);
			gc.setTransform(transform);
			getDiagram().displayBackground(gc, this);
			for (Element element : new ArrayList<Element>(getDiagram().getElements())) {
				resetGc(gc);
				element.display(gc, this);
				if (DEBUG_ELEMENT_BOUNDS) {
					float[] b = new float[4];
					element.getBounds(b, this);
					gc.drawRectangle(Math.round(b[0]), Math.round(b[1]), Math.round(b[2] - b[0]), Math.round(b[3] - b[1]));
				}
			}
			gc.setTransform(null);
			List<Displayable> feedback = new ArrayList<Displayable>(selectionFeedback);
			feedback.addAll(hoverFeedback);
			feedback.addAll(feedbackObjects);
			for (Displayable displayable : feedback) {
				resetGc(gc);
				displayable.display(gc, this);
			}
		} finally {
			transform.dispose();
			gc.dispose();
		}
		event.gc.drawImage(buffer, area.x, area.y);
		buffer.dispose();
	}

	private void resetGc(GC gc) {
		gc.setForeground(resources.drawColor);
		gc.setBackground(resources.paperColor);
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setAlpha(255);
	}

	private Handle handleAt(int x, int y) {
		List<Displayable> candidates = new ArrayList<Displayable>(hoverFeedback);
		candidates.addAll(selectionFeedback);
		for (Displayable displayable : candidates) {
			if (displayable instanceof Handle && ((Handle) displayable).contains(x, y, this)) return (Handle) displayable;
		}
		return null;
	}

	private void mouseDown(Event e) {
		if (e.button != 1) return;
		control.setFocus();
		mousePoint = toDiagram(e.x, e.y);
		downAt = new int[] { e.x, e.y };
		dragging = false;
		dragHandle = handleAt(e.x, e.y);
		if (dragHandle != null) {
			dragElement = dragHandle.getElement();
			return;
		}
		dragElement = findElementUnder(mousePoint);
		List<Element> selection = new ArrayList<Element>();
		if (dragElement != null) {
			float[] reference = dragElement.getReferencePoint();
			dragOffset = new float[] { mousePoint[0] - reference[0], mousePoint[1] - reference[1] };
			if ((e.stateMask & (SWT.SHIFT | SWT.MOD1)) != 0) selection.addAll(selected);
			selection.remove(dragElement);
			selection.add(0, dragElement);
		}
		if (!selection.equals(selected)) setSelectedElements(selection);
		updateSelectionFeedback();
	}

	private void mouseMove(Event e) {
		mousePoint = toDiagram(e.x, e.y);
		if ((e.stateMask & SWT.BUTTON1) != 0 && dragElement != null && downAt != null) {
			if (!dragging && Math.abs(e.x - downAt[0]) + Math.abs(e.y - downAt[1]) < 3) return;
			drag(dragging ? 0 : 1);
			dragging = true;
		} else if (!dragging) {
			List<Displayable> hover = new ArrayList<Displayable>();
			Element element = findElementUnder(mousePoint);
			if (element != null) element.getSelectionFeedback(1, hover, this);
			if (!hover.isEmpty() || !hoverFeedback.isEmpty()) {
				hoverFeedback = hover;
				invalidateRectangle(null);
			}
		}
	}

	private void mouseUp(Event e) {
		if (dragging) {
			mousePoint = toDiagram(e.x, e.y);
			drag(-1);
		}
		dragging = false;
		dragElement = null;
		dragHandle = null;
		downAt = null;
		hoverFeedback = new ArrayList<Displayable>();
		updateSelectionFeedback();
	}

	/** One step of a drag of the pressed element or handle: 1 begins, 0 goes on, -1 ends. */
	private void drag(int step) {
		if (step == 1) {
			touched.clear();
			touched.add(dragElement);
		}
		float[] point = getMousePoint();
		if (dragHandle == null) {
			point[0] -= dragOffset[0];
			point[1] -= dragOffset[1];
		}
		dragElement.move(dragHandle, point, step, this);
		getDiagram().move(step, this);
		if (step == -1) {
			// the diagram is built again from its model, where the drag's end saved the changes
			getDiagram().build();
			verifyAndUpdateSelection();
		}
		getDiagram().invalidateBounds();
		updateSelectionFeedback();
	}
}
