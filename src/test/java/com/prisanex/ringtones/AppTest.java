/*
 * Base for Robolectric tests that run the real activities against the local backend replacement
 * while the test drives the main looper by hand. waitFor polls a condition, idling the looper in
 * steps and sleeping in real time between them, because Volley and image loads answer from other
 * threads; the helpers for started activities and toasts build on it. backend posts JSON straight
 * to a service url so a test can set up or check server state.
 */
package com.prisanex.ringtones;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the app's screens run against the backend replacement that BackendListener starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper (and its clock) until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) {
        // Each round advances the looper clock 20 ms, so 500 rounds make the limit; the real 10 ms
        // sleep lets background threads post their results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails the test with
        // "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start and resume, so onCreate's requests are already queued when this
        // returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** Waits for the activity to start another and returns that intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek waits without consuming; get then removes the intent, so the next call sees the
        // following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void clickRow(AdapterView<?> list, int position) {
        // Builds a row from the adapter rather than finding the one on screen; performItemClick
        // needs only a view and the position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** Posts to a service of the backend replacement, as the app does. */
    static JSONObject backend(String service, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLs.BASE_URL + "services/" + service + ".php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    static String unique(String prefix) {
        // The nanoTime suffix keeps names apart between tests sharing the one backend.
        return prefix + System.nanoTime();
    }
}
