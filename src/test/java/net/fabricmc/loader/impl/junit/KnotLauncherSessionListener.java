// Stand-in for Fabric Loader's JUnit support: boots Knot when a JUnit launcher session opens,
// so test classes (and the game and mod classes they use) load through Knot with mixins applied.
package net.fabricmc.loader.impl.junit;

import net.fabricmc.loader.impl.launch.knot.Knot;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class KnotLauncherSessionListener implements LauncherSessionListener {
    private ClassLoader previousLoader;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread thread = Thread.currentThread();
        // Kept so close can restore it; a second open without a close between would overwrite the
        // first saved loader.
        previousLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(Knot.init());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        // Puts back exactly what was there before, even null, so the thread does not keep Knot
        // after the session.
        Thread.currentThread().setContextClassLoader(previousLoader);
    }
}
