/*
 * Robolectric tests that drive the launcher (LoginActivity) and the log-in form (SignupActivity)
 * against the backend through AppTest's helpers. Each test types into the EditTexts, clicks a
 * button, and then checks the outcome. Outcomes are read from toasts, started intents, the user
 * saved in preferences and the favourites database. Every path that leads home goes through
 * opensHome, which checks the launcher's last intent before starting MainActivity from it. The
 * Facebook test sets AccessToken's static profile and clears it again in a finally block.
 */
package com.prisanex.ringtones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * JUnit 4 creates a new instance of the test class for each test method, so every test gets
     * its own launcher, started through AppTest's start.
     */
    LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));

    /**
     * The view found by id is cast to EditText, so the id must name an EditText in that activity's
     * layout; any other view fails the cast.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the stored user through a new PrefrencesMngr on the application context, so it sees
     * what any screen saved, whichever activity is open.
     */
    static User savedUser() {
        return new PrefrencesMngr(RuntimeEnvironment.getApplication()).get();
    }

    /** Checks that the launcher started home and closed, then opens home from that intent. */
    MainActivity opensHome() {
        // Each path to home must show up as the launcher's next started intent, and the launcher
        // must be finishing, so it does not stay under home.
        Intent home = nextStarted(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Home is started from the launcher's own intent, so whatever extras it carries reach
        // MainActivity.
        return start(MainActivity.class, home);
    }

    @Test
    public void launcherOpensWithItsForm() {
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_name).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_btn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.user_name_suggest_wrapper).getVisibility());
    }

    /**
     * The row has a url and a type but no fav id. Callers expect the favourites download to remove
     * it; the login test detects this by waiting for a first row whose fav id is set.
     */
    static DatabaseHandler withAStaleFavourite() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        Favorite stale = new Favorite();
        stale.setUrl("stale");
        stale.setType("ringtone");
        db.addFavorites(stale);
        return db;
    }

    @Test
    public void signUpSavesTheUserAndDownloadsFavourites() {
        // The stale row goes in before sign-up, so the download for the new user must clear it.
        DatabaseHandler db = withAStaleFavourite();
        String name = unique("user");
        type(login, R.id.user_name, name);
        type(login, R.id.email, name + "@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.signup_btn).performClick();

        // The server gives a new user an empty picture: home shows the placeholder and lists the categories.
        MainActivity home = opensHome();
        assertEquals("", savedUser().getImg());
        assertEquals(name, ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.user_img)).getDrawable());
        ListView categories = home.findViewById(R.id.categories_list);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        assertEquals(name + "@example.com", savedUser().getEmail());
        // A new user has no server favourites, so reaching 0 here means the download emptied the
        // table and added nothing.
        waitFor(() -> db.getFavouritsCount(null) == 0);
    }

    @Test
    public void signUpChecksItsFieldsAndTheUserName() {
        // Each row holds a user name, an email, a password and the expected toast, and each row
        // breaks one check: a space in the name, an empty email, or a 5-character password against
        // the 6 minimum. The toast is read right after the click, so every refusal must happen
        // without a network round trip.
        String[][] cases = {
                {"my name", "a@b.c", "secret1", "Username must not contain space"},
                {"name", "", "secret1", "Please enter both email & password"},
                {"name", "a@b.c", "short", "Password must be at least 6 character long"}};
        for (String[] c : cases) {
            type(login, R.id.user_name, c[0]);
            type(login, R.id.email, c[1]);
            type(login, R.id.password, c[2]);
            login.findViewById(R.id.signup_btn).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        // Only the name clashes here: "demo" is expected to be taken on the backend, while the
        // unique email cannot be the cause of the refusal.
        type(login, R.id.user_name, "demo");
        type(login, R.id.email, unique("x") + "@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.signup_btn).performClick();
        View wrapper = login.findViewById(R.id.user_name_suggest_wrapper);
        waitFor(() -> wrapper.getVisibility() == View.VISIBLE);
        String suggestion = ((TextView) login.findViewById(R.id.user_name_suggest)).getText().toString();
        // The suggestion is passed as the assertion message, so a wrong value appears in the
        // report; it must extend "demo" rather than repeat it.
        assertTrue(suggestion, suggestion.startsWith("demo") && !suggestion.equals("demo"));
        // No activity was started, so a name clash keeps the user on the launcher.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void logInReturnsToTheLauncherWhichOpensHome() throws Exception {
        String name = unique("user");
        // The user is registered and given one favourite directly through the backend, so the app
        // only has to log in and download that favourite.
        JSONObject user = backend("register", new JSONObject().put("name", name)
                .put("email", name + "@example.com").put("password", "secret1")).getJSONObject("message");
        backend("favorites", new JSONObject().put("user_id", user.getString("id")).put("favorites", new JSONArray()
                .put(new JSONObject().put("fav_id", "301").put("name", "Bright Beep").put("url", "ringtones/tone_a.wav").put("type", "ringtone"))));

        login.findViewById(R.id.login_btn).performClick();
        // Log in opens the form for a result with request code 1234; the same intent is used later
        // to hand the result back.
        ShadowActivity.IntentForResult form = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1234, form.requestCode);
        SignupActivity signup = start(SignupActivity.class, form.intent);
        type(signup, R.id.email, name + "@example.com");
        type(signup, R.id.password, "secret1");
        signup.findViewById(R.id.signup_btn).performClick();
        // The form finishes only after the server accepts the login, and by then the user with the
        // registered id must already be saved.
        waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertEquals(user.getString("id"), savedUser().getId());

        // The stale row is added after login but before the launcher gets the result, so the
        // download that the result triggers has to replace it.
        DatabaseHandler db = withAStaleFavourite();
        // Hands RESULT_OK for the stored request to the launcher, which must then open home.
        shadowOf(login).receiveResult(form.intent, Activity.RESULT_OK, null);
        opensHome();
        // The forced add empties the table first: only the server's favourite stays.
        waitFor(() -> db.getAllFavorits(null).get(0).getFavId() != null);
        assertEquals(1, db.getFavouritsCount(null));
        assertEquals("301", db.getAllFavorits("ringtone").get(0).getFavId());
    }

    @Test
    public void logInFormRefusesBadInput() {
        SignupActivity signup = start(SignupActivity.class, intent(SignupActivity.class));
        // Both refusals happen locally and are read from the latest toast at once: an empty email
        // gives the fill-all message, and "short" (5 characters) gives the length message.
        type(signup, R.id.email, "");
        type(signup, R.id.password, "secret1");
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.email, "demo@example.com");
        type(signup, R.id.password, "short");
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals("Password must be at least 6 characters", ShadowToast.getTextOfLatestToast());

        // A password of valid length that is wrong reaches the server, so its toast is awaited;
        // the form stays open and the saved id still reads "empty", so no user was stored.
        type(signup, R.id.password, "wrong-password");
        signup.findViewById(R.id.signup_btn).performClick();
        waitForToast("Wrong email or password");
        assertFalse(signup.isFinishing());
        assertEquals("empty", savedUser().getId());
    }

    @Test
    public void facebookLoginSavesTheUserAndOpensHome() {
        String id = unique("fb");
        // Puts a profile in AccessToken's static field, which the Facebook button reads; the
        // finally block clears it so later tests start signed out.
        AccessToken.signIn(id, "Face Book", id + "@example.com");
        try {
            login.findViewById(R.id.fb_signup).performClick();
            opensHome();
            assertEquals(id, savedUser().getId());
            assertEquals("Face Book", savedUser().getName());
        } finally {
            AccessToken.signOut();
        }
    }

    @Test
    public void skipOpensHomeWithNoUserName() {
        // Skipping saves no user, so home shows an empty name.
        login.findViewById(R.id.skip_btn).performClick();
        MainActivity home = opensHome();
        assertEquals("", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }
}
