/*
 * Stand-in for EMF Transaction (org.eclipse.emf.transaction), which is not on Maven Central:
 * an editing domain whose commands run as transactions. The notifications a command causes are
 * collected; when it has run, each listener that is not pre-commit only receives those its
 * filter matches.
 */
package org.eclipse.emf.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public class TransactionalEditingDomain extends AdapterFactoryEditingDomain {
	private final List<ResourceSetListener> listeners = new CopyOnWriteArrayList<ResourceSetListener>();
	private List<Notification> recording;

	public TransactionalEditingDomain(ResourceSet resourceSet) {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new BasicCommandStack(), resourceSet);
		resourceSet.eAdapters().add(new EContentAdapter() {
			public void notifyChanged(Notification notification) {
				super.notifyChanged(notification);
				if (recording != null && !notification.isTouch()) recording.add(notification);
			}
		});
		commandStack = new BasicCommandStack() {
			public void execute(Command command) {
				recording = new ArrayList<Notification>();
				try {
					super.execute(command);
				} finally {
					List<Notification> changes = recording;
					recording = null;
					commit(changes);
				}
			}
		};
	}

	/**
	 * Only the post-commit side is imitated: unlike EMF Transaction, this stub never calls
	 * transactionAboutToCommit, so no listener can veto or add commands, and changes made outside
	 * execute reach no listener.
	 */
	private void commit(List<Notification> changes) {
		for (ResourceSetListener listener : listeners) {
			if (listener.isPrecommitOnly()) continue;
			List<Notification> matching = new ArrayList<Notification>();
			for (Notification notification : changes) {
				if (listener.getFilter() == null || listener.getFilter().matches(notification)) matching.add(notification);
			}
			if (!matching.isEmpty()) listener.resourceSetChanged(new ResourceSetChangeEvent(this, matching));
		}
	}

	public void addResourceSetListener(ResourceSetListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeResourceSetListener(ResourceSetListener listener) {
		listeners.remove(listener);
	}
}
