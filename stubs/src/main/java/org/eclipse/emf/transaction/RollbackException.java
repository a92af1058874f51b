/*
 * Stand-in for EMF Transaction (org.eclipse.emf.transaction), which is not on Maven Central:
 * thrown by a listener that vetoes a transaction.
 */
package org.eclipse.emf.transaction;

public class RollbackException extends Exception {
	private static final long serialVersionUID = 1L;

	public RollbackException(String message) {
		super(message);
	}
}
