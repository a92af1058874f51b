/*
 * Stand-in for EMF Transaction (org.eclipse.emf.transaction), which is not on Maven Central:
 * selects the notifications a listener wants.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.notify.Notification;

public abstract class NotificationFilter {
	public static final NotificationFilter ANY = new NotificationFilter() {
		public boolean matches(Notification notification) {
			return true;
		}
	};

	public abstract boolean matches(Notification notification);

	public NotificationFilter or(NotificationFilter other) {
		NotificationFilter self = this;
		return new NotificationFilter() {
			public boolean matches(Notification notification) {
				return self.matches(notification) || other.matches(notification);
			}
		};
	}

	public static abstract class Custom extends NotificationFilter {
	}
}
