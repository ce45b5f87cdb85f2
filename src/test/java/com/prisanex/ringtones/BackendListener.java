package com.prisanex.ringtones;

import java.io.File;
import java.net.Socket;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Runs the backend replacement (stubs/ringx) for the whole test run, in a process of its own:
 * Robolectric's security provider in the tests' JVM would break its https side.
 */
public class BackendListener extends RunListener {
    private Process backend;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        backend = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ringx.Backend", "stubs/ringx")
                .inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the backend replacement did not start");
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        backend.destroy();
        backend.waitFor();
    }
}
