package elvarix.com.ysfcgms;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start (README): runs AppLauncher inside a Robolectric sandbox. Not a test. */
public final class RunApp {
  public static void main( String[] args ) {
    Result result = new JUnitCore().run(AppLauncher.class);
    // Each failure's trace goes to stderr; the exit code is 0 only when everything passed.
    for( Failure f : result.getFailures() ) System.err.println(f.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
