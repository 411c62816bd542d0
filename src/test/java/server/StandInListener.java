/*
 * Hooks JUnit's run start, so Server.startShared() runs once before any test of the run, and
 * prints the value it returns.
 */
package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the server stand-in once for the test JVM and points the app's hosts at it, before any app class loads. */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.out.println("stand-in server listening at " + Server.startShared());
    }
}
