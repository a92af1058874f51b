/*
 * Stand-in for EMF Transaction (org.eclipse.emf.transaction), which is not on Maven Central:
 * the notifications of one committed change of a domain's resource set.
 */
package org.eclipse.emf.transaction;

import java.util.EventObject;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;

public class ResourceSetChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient List<Notification> notifications;

	public ResourceSetChangeEvent(TransactionalEditingDomain source, List<Notification> notifications) {
		super(source);
		this.notifications = notifications;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}
}
