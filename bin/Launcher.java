import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the OSGi framework with the given arguments, runs the application, then shuts the
 * framework down and exits with the application's result (1 when it gave none, as on a start-up error).
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		// Shutdown runs before System.exit, because exit would end the JVM without stopping the
		// framework first.
		EclipseStarter.shutdown();
		System.exit(result instanceof Integer ? (Integer) result : 1);
	}
}
