// Host launcher (not part of the app): boots Robolectric and shows the app's launcher Activity, the tab switcher,
// through the real Application. Prints the texts on screen and writes a PNG screenshot.
// Usage: HostLauncher [screenshot.png]   (default target/tabs.png)
package com.zalnorio.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class HostLauncher {

    public static void main(String[] args) {
        // As in the build's test runs (surefire's argLine): Robolectric instruments android-all itself.
        System.setProperty("robolectric.usePreinstrumentedJars", System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        System.setProperty(TabsScreen.SCREENSHOT_PROPERTY, args.length > 0 ? args[0] : "target/tabs.png");
        Result result = new JUnitCore().run(TabsScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's looper thread is not a daemon: exit explicitly (also ends a `mvn exec:java` run).
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
