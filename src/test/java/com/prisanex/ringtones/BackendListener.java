package com.prisanex.ringtones;

import java.io.File;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;
import ringx.Backend;

/** Runs the stand-in web backend (stubs/ringx) for the whole test run. */
public class BackendListener extends RunListener {
    private Backend backend;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (backend == null) backend = Backend.start(new File("stubs/ringx"));
    }

    @Override
    public void testRunFinished(Result result) {
        if (backend != null) backend.stop();
        backend = null;
    }
}
