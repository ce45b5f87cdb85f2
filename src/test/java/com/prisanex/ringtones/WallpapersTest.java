/*
 * Robolectric tests of the wallpaper grid (WallpapersActivity) and its paged preview
 * (WallpaperPreviewActivity), run against the backend through AppTest's helpers. openGrid starts
 * the grid for a category, or for local favourites when given URLs.WALLPAPER and no id.
 * openPreview taps the first cell, checks the request and starts the preview, leaving grid,
 * preview, page and previewRequest in the shared fields. Server-side view and download counters
 * are read back through wallpaper and count, and polled with waitForCount because the app updates
 * them asynchronously.
 */
package com.prisanex.ringtones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkDispatcher;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WallpapersTest extends AppTest {

    /**
     * These fields are set by openGrid and openPreview: page is the pager's first child, and
     * previewRequest is the intent the grid started, kept so a result can be handed back to the
     * grid.
     */
    WallpapersActivity grid;
    WallpaperPreviewActivity preview;
    View page;
    Intent previewRequest;

    void openGrid(String name, String id) {
        grid = start(WallpapersActivity.class, intent(WallpapersActivity.class).putExtra("CategoryName", name).putExtra("CategoryId", id));
    }

    /** Taps the grid's first cell and opens the preview it asks for. */
    void openPreview() {
        RecyclerView list = grid.findViewById(R.id.wall_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        // The first cell is built and bound by hand at position 0 and then clicked; the grid must
        // start the preview for a result with request code 679.
        RecyclerView.ViewHolder cell = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(679, request.requestCode);
        previewRequest = request.intent;
        openPreview(request.intent);
    }

    void openPreview(Intent intent) {
        preview = start(WallpaperPreviewActivity.class, intent);
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // The pager adds its pages after the activity starts, so the first child is awaited before
        // it is used.
        waitFor(() -> pager.getChildCount() > 0);
        page = pager.getChildAt(0);
    }

    static JSONObject wallpaper(String categoryId, String page, String wallId) throws Exception {
        // Fetches one page of a category from the backend and scans it for wallId; if the id is
        // absent, the method fails with an AssertionError that names it.
        JSONArray walls = backend("getwallpapers", new JSONObject().put("category_id", categoryId).put("page", page)).getJSONArray("message");
        for (int i = 0; i < walls.length(); i++) {
            if (walls.getJSONObject(i).getString("wall_id").equals(wallId)) return walls.getJSONObject(i);
        }
        throw new AssertionError(wallId);
    }

    static int count(String categoryId, String wallId, String counter) throws Exception {
        // Only page 1 is searched, so counters can be read only for wallpapers on the first page;
        // the counter arrives as a string and is parsed.
        return Integer.parseInt(wallpaper(categoryId, "1", wallId).getString(counter));
    }

    static void waitForCount(String categoryId, String wallId, String counter, int expected) {
        // Checked exceptions from count are rethrown unchecked inside the polled condition rather
        // than being read as false.
        waitFor(() -> {
            try {
                return count(categoryId, wallId, counter) == expected;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void gridPagesThroughTheCategoryAndStopsOnAnEmptyPage() {
        openGrid("Nature", "1");
        RecyclerView list = grid.findViewById(R.id.wall_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        // Scrolling to the end asks for the next page, until a page comes back empty.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return grid.getData.wallpapersFinished;
        });
        // The wait ends only when getData's wallpapersFinished is set, and category 1 must then
        // hold 14 wallpapers.
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void favouriteWallpapersAreListedAndCountedUnderTheirOwnId() throws Exception {
        // The favourite carries fav id 103, so the preview must add its view to wall 103 of
        // category 1 on the server.
        Favorite favorite = new Favorite();
        favorite.setFavId("103");
        favorite.setName("Nature 3");
        favorite.setUrl("wallpapers/red.png");
        favorite.setType("wallpaper");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addFavorites(favorite);
        int views = count("1", "103", "views");

        openGrid(URLs.WALLPAPER, null);
        assertEquals("Favourites", grid.getSupportActionBar().getTitle());
        openPreview();
        waitForCount("1", "103", "views", views + 1);

        // Unstarred in the preview, it is gone from the list on return.
        page.findViewById(R.id.fav_btn).performClick();
        // A RESULT_CANCELED return still makes the grid reload its favourites, which leaves 0
        // items after the unstar.
        shadowOf(grid).receiveResult(previewRequest, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.wall_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void noFavouriteWallpapersIsSaid() {
        openGrid(URLs.WALLPAPER, null);
        // An empty favourites grid is reported by a toast that is read at once, without waiting.
        assertEquals("No Favourite wallpapers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewCountsAViewAndTogglesTheFavourite() throws Exception {
        // The first cell of category 2 is wall 201, whose views must rise by one after the preview
        // opens.
        int views = count("2", "201", "views");
        openGrid("City", "2");
        openPreview();
        waitForCount("2", "201", "views", views + 1);

        DatabaseHandler db = new DatabaseHandler(preview);
        // The first click stores a favourite with fav id 201 and the second click removes it
        // again.
        page.findViewById(R.id.fav_btn).performClick();
        assertEquals("201", db.getAllFavorits("wallpaper").get(0).getFavId());
        page.findViewById(R.id.fav_btn).performClick();
        assertEquals(0, db.getFavouritsCount("wallpaper"));
    }

    static long volleyThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances; threads left by earlier
        // tests are included, so callers compare against a count taken at the start.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void previewLoadsMorePagesNearTheEnd() throws Exception {
        long threads = volleyThreads();
        int views = count("1", "101", "views");
        // Page 1 is fetched and turned into the Wallpaper list that the preview receives, with
        // only the id and url set.
        JSONArray first = backend("getwallpapers", new JSONObject().put("category_id", "1").put("page", "1")).getJSONArray("message");
        ArrayList<Wallpaper> walls = new ArrayList<>();
        for (int i = 0; i < first.length(); i++) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setWallId(first.getJSONObject(i).getString("wall_id"));
            wallpaper.setWallUrl(first.getJSONObject(i).getString("wall_url"));
            walls.add(wallpaper);
        }
        // These extras start the preview at position 0 with page 2 as the next page to load for
        // category 1.
        openPreview(intent(WallpaperPreviewActivity.class).putExtra("imgList", walls).putExtra("imgPosition", 0)
                .putExtra("page", "2").putExtra("categoryId", "1").putExtra("categoryName", "Nature"));
        ViewPager pager = preview.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 12);
        // The view counts and the next page go through one request queue, with its four threads.
        waitForCount("1", "101", "views", views + 1);
        // Exactly four new dispatchers means that one RequestQueue served both the view count and
        // the page load; a second queue would add four more.
        assertEquals(threads + 4, volleyThreads());
    }

    @Test
    public void wallpaperIsDownloadedSharedAndSet() throws Exception {
        int downloads = count("2", "201", "downloads");
        openGrid("City", "2");
        openPreview();
        // The download must save the first City wallpaper under Ringtones/Wallpapers with the name
        // asserted below and raise the server's download count for 201 by one.
        page.findViewById(R.id.download_wallpaper).performClick();
        waitForToast("Downloading Complete");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Ringtones/Wallpapers/City+1").exists());
        waitForCount("2", "201", "downloads", downloads + 1);

        // Sharing starts a chooser, and the ACTION_SEND intent inside it must carry a stream.
        page.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        page.findViewById(R.id.set_wallpaper).performClick();
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // Set wallpaper starts the crop screen with the library's request code. Clicking the
        // second child of the first view in its content finishes it with RESULT_OK, and handing
        // that result to the preview must set the system wallpaper.
        CropImageActivity crop = start(CropImageActivity.class, request.intent);
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The next page shares its own picture, downloaded for it.
        shadowOf(preview).clearNextStartedActivities();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Page index 1 is the second wallpaper, and its stream must name City+2, so each page
        // shares its own file.
        pager.getChildAt(1).findViewById(R.id.share_btn).performClick();
        // The earlier chooser was cleared just before, so the next started intent is this page's
        // chooser.
        Intent next = nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("City+2", ((Uri) next.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
