/*
 * Robolectric tests of RingtonesActivity, both for a category's tone list and in favourites mode,
 * run against the backend through AppTest's helpers. Before each test every MediaPlayer source is
 * made to last 5000 ms, and MediaProvider is registered under the media store authority so the
 * app's inserts there get a uri back. open builds and resumes the screen and sets the three shared
 * fields that later helpers and asserts read; star builds a fresh row to reach one row's favourite
 * button. Results are read from the player and its shadow, toasts, dialogs, started intents, the
 * favourites database, preferences and the backend.
 */
package com.prisanex.ringtones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Ringtone;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class RingtonesTest extends AppTest {

    /**
     * These fields are set by open and replaced on each call, so after a second open they point
     * only at the newer screen.
     */
    ActivityController<RingtonesActivity> controller;
    RingtonesActivity screen;
    ListView list;

    /** The host's media store: it keeps no rows, but names each inserted one and its audio type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts on this provider instance; setupContentProvider makes a new instance for
         * each test, so ids restart at 1.
         */
        int rows;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return "audio/mp3"; }
        /**
         * The counter is increased before use, so the first insert returns the given uri with id 1
         * and the second with id 2; the values are dropped.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Runs before each test: MediaInfo(5000, 0) gives every source a 5000 ms duration and no
     * preparation delay, so a tone prepares as soon as it is set and a seek to 2000 lands inside
     * it.
     */
    @Before
    public void hostMedia() {
        // The host's part: the media that MediaPlayer is given plays for five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    void open(String name, String id) {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // wake lock is held before the test acts.
        controller = Robolectric.buildActivity(RingtonesActivity.class, intent(RingtonesActivity.class).putExtra("catg_name", name).putExtra("catg_id", id)).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.ringtones_list);
        // The rows come from the backend, so the test waits for the adapter instead of reading it
        // at once.
        waitFor(() -> list.getAdapter() != null);
    }

    View star(int position) {
        // With no view to reuse, getView builds a new row on each call, bound to that position's
        // item, so clicking its star changes that item's favourite even though the row is not on
        // screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.make_fav);
    }

    @Test
    public void categoryListsItsRingtones() {
        open("Pop Tones", "3");
        // Category 3 on the backend holds three tones; the bar title comes from the catg_name
        // extra.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pop Tones", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void rowPlaysPausesAndSeeks() {
        open("Pop Tones", "3");
        clickRow(list, 1);
        // Playback starts only after the player prepares, so it is awaited rather than checked at
        // once.
        waitFor(() -> screen.player.isPlaying());
        ImageButton playPause = screen.findViewById(R.id.play_pause_btn);
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // The listener is called directly with fromUser true, as a drag would call it; the
        // position is awaited because the seek may not apply immediately.
        shadowOf((SeekBar) screen.findViewById(R.id.seekBar)).getOnSeekBarChangeListener()
                .onProgressChanged(screen.findViewById(R.id.seekBar), 2000, true);
        waitFor(() -> screen.player.getCurrentPosition() >= 2000);

        // The same button pauses playback and switches its drawable from pause to play.
        playPause.performClick();
        assertFalse(screen.player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aToneThatFailsToLoadCanBeClickedAgain() {
        open("Pop Tones", "3");
        // The host never prepares this tone and reports that its stream failed.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, -1));
        clickRow(list, 0);
        // The error is raised by hand with an I/O extra. The screen must show a toast, reset its
        // player to IDLE and keep the play button visible.
        shadowOf(screen.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Unable to play", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(screen.player).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_pause_btn).getVisibility());

        // Once normal media is restored, a click on the same row must play it, so the failed tone
        // left nothing that blocks a retry.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        clickRow(list, 0);
        waitFor(() -> screen.player.isPlaying());
    }

    @Test
    public void aStoppedScreenLetsTheDeviceSleepAndClosingReleasesThePlayer() {
        open("Pop Tones", "3");
        // This is the latest wake lock Robolectric recorded, which is the one the screen took when
        // it opened.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        clickRow(list, 0);
        waitFor(() -> screen.player.isPlaying());
        // The player is kept in a local because its state is read through its shadow after
        // destroy.
        MediaPlayer player = screen.player;

        // Stopping must release the lock; restart and resume must take the same lock object again.
        controller.pause().stop();
        assertFalse(wakeLock.isHeld());
        controller.restart().resume();
        assertTrue(wakeLock.isHeld());
        // Closed by the system, not by back.
        controller.pause().stop().destroy();
        // END is the state after release(), so destroying the screen released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void rateDialogComesOnThePlayAfterTheLimitAndRateOpensTheStore() {
        open("Pop Tones", "3");
        // play % 2 gives rows 1, 0, 1, 0, 1, 0, so no two clicks in a row hit the same tone; none
        // of these six plays may show a dialog.
        for (int play = 1; play <= 6; play++) {
            clickRow(list, play % 2);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The seventh play brings up the dialog, and its positive button must open this package's
        // store page.
        clickRow(list, 1);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.prisanex.ringtones"), store.getData());
    }

    @Test
    public void laterDismissesTheRateDialog() {
        open("Pop Tones", "3");
        // The dialog is shown directly, without counting plays; its negative button must close it
        // and start nothing.
        new RateusDailog(screen).show();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !rate.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void starredToneIsListedInFavouritesAndUploadedOnLeaving() throws Exception {
        // A user with a unique id is saved first, so the upload on leaving goes to an account with
        // no earlier favourites.
        User user = new User();
        user.setId(unique("u"));
        new PrefrencesMngr(RuntimeEnvironment.getApplication()).save(user);
        open("Pop Tones", "3");
        // Row 2 of category 3 is "Pop Ping", whose fav id on the backend is 303.
        star(2).performClick();

        // URLs.RINGTONE as the name with no id opens favourites mode, titled Favorites, which must
        // list only the starred tone.
        open(URLs.RINGTONE, null);
        assertEquals("Favorites", screen.getSupportActionBar().getTitle());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pop Ping", ((Ringtone) list.getAdapter().getItem(0)).getName());

        // Leaving starts the upload, and the changed flag is cleared once the upload is done, so
        // the test waits for the flag before asking the backend.
        screen.onBackPressed();
        PrefrencesMngr preferences = new PrefrencesMngr(screen);
        waitFor(() -> !preferences.getFavoritesChanged());
        JSONArray stored = backend("favorites", new JSONObject().put("user_id", user.getId())).getJSONArray("message");
        assertEquals(1, stored.length());
        assertEquals("303", stored.getJSONObject(0).getString("fav_id"));
    }

    @Test
    public void starTogglesARowInAndOut() {
        open("Pop Tones", "3");
        DatabaseHandler db = new DatabaseHandler(screen);
        // The same star view is clicked twice: the first click adds row 0 (count 1) and the second
        // removes it (count 0), while the changed flag stays set.
        View star = star(0);
        star.performClick();
        assertEquals(1, db.getFavouritsCount("ringtone"));
        star.performClick();
        assertEquals(0, db.getFavouritsCount("ringtone"));
        assertTrue(new PrefrencesMngr(screen).getFavoritesChanged());

        // A row bound again shows the star that it has now, and that star removes it.
        Adapter adapter = list.getAdapter();
        View first = adapter.getView(0, null, list);
        first.findViewById(R.id.make_fav).performClick();
        ImageButton again = adapter.getView(0, null, list).findViewById(R.id.make_fav);
        assertEquals(R.drawable.star_light_fill, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        assertEquals(0, db.getFavouritsCount("ringtone"));
        // The first row's view, reused for another row, starts unstarred: its star adds that row.
        adapter.getView(1, first, list).findViewById(R.id.make_fav).performClick();
        // The count goes from 0 to 1: row 0 was removed just before, so only row 1 is now starred.
        assertEquals(1, db.getFavouritsCount("ringtone"));
    }

    @Test
    public void toneIsDownloadedAndSetAsRingtone() {
        open("Pop Tones", "3");
        clickRow(list, 0);
        // fab_1 downloads the clicked tone. Comparing its length with the file the backend serves
        // from stubs/ringx/uploads checks that the whole file was written.
        screen.findViewById(R.id.fab_1).performClick();
        waitForToast("Downloading Complete");
        // The saved name keeps the URL-encoded space of "Bright Beep".
        File tone = new File(Environment.getExternalStorageDirectory(), "Ringtones/Ringtones/Bright%20Beep");
        assertEquals(new File("stubs/ringx/uploads/ringtones/tone_a.wav").length(), tone.length());

        // fab opens the menu first and fab_2 then sets the tone; afterwards the default ringtone
        // uri must be non-null.
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_2).performClick();
        waitForToast("Ringtone changed");
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void failedDownloadIsReported() {
        // The favourite points at a url the backend is expected not to serve, so the download must
        // fail, show a toast with the tone's name and leave no file behind.
        Favorite gone = new Favorite();
        gone.setName("Gone");
        gone.setUrl("ringtones/gone.wav");
        gone.setType("ringtone");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addFavorites(gone);
        open(URLs.RINGTONE, null);
        clickRow(list, 0);
        screen.findViewById(R.id.fab_1).performClick();
        waitForToast("Failed to download Gone");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ringtones/Ringtones/Gone").exists());
    }
}
