package unnamed;

import com.install4j.api.launcher.ApplicationLauncher;

/**
 * Callback for the install4j application launcher.
 *
 * Both notifications are ignored:
 * - exited(int): no-op
 * - prepareShutdown(): no-op
 */
public final class LauncherCallback implements ApplicationLauncher.Callback {

    /**
     * The constructor is package-private, so only code in this package can create the callback.
     */
    LauncherCallback() {
    }

    @Override
    public void exited(int exitValue) {
    }

    @Override
    public void prepareShutdown() {
    }
}
