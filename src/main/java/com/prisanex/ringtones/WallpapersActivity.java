/*
 * Shows one category's wallpapers in a two-column grid, or the saved favourites when the
 * CategoryName extra is "wallpaper". In category mode, GetData is asked for the first page at
 * once. A scroll listener asks for the next page near the end of the grid and raises isLoading so
 * no second request follows. isLoading stays raised until resetLoading, the ResetLoading callback
 * this class implements, lowers it. Favourites come from the local database and are rebuilt in
 * onActivityResult. A banner ad is loaded in both modes, and Back uploads favourites when the
 * preferences flag says they changed.
 */
package com.prisanex.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prisanex.ringtones.Adapters.ListAdapterWallpapers;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.prisanex.ringtones.Interfaces.ResetLoading;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.ArrayList;
import java.util.List;

public class WallpapersActivity extends AppCompatActivity implements ResetLoading {

    /**
     * wallpaper is the launching Intent, and it is passed to GetData with every page request.
     */
    Intent wallpaper, imagePreview;
    RecyclerView wallpapersList;
    /**
     * The grid's adapter is built over this list. In category mode it is passed to GetData; in
     * favourites mode getFavourites fills it.
     */
    ArrayList<Wallpaper> data;
    Wallpaper wallpaperObj;

    private final int REQUEST_CODE = 679;

    String categName;

    Favorite favoriteObj;
    DatabaseHandler db;

    PrefrencesMngr prefrencesMngr;

    GetData getData;

    /**
     * isLoading blocks overlapping page requests. visibleThreshold is how close to the end, in
     * items, the next page is requested.
     */
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    String placementID;

    private AdView fbAdView;

    private LinearLayout fbAdWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);

        wallpaper = getIntent();
        db = new DatabaseHandler(this);
        prefrencesMngr = new PrefrencesMngr(this);

        categName = wallpaper.getStringExtra("CategoryName");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);


        imagePreview = new Intent(this, WallpaperPreviewActivity.class);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        wallpapersList = findViewById(R.id.wall_recyclerview);
        wallpapersList.setLayoutManager(gridLayoutManager);

        data = new ArrayList<>();

        // "wallpaper" as category name means the favourites list
        if (categName.equals("wallpaper")) {

            getSupportActionBar().setTitle("Favourites");
            getFavourites();

        } else {

            getSupportActionBar().setTitle(categName);

            getData = new GetData(this);
            // Requests the first page; the scroll listener below asks for the following ones with
            // the same arguments.
            getData.getWallpapers(URLs.ALL_WALLPAPERS, data, wallpapersList, wallpaper);

            wallpapersList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Worked example: with 20 items and item 15 the last visible, 20 <= 15 + 5
                    // holds, so the next page is requested. With item 14 last visible, 20 > 19 and
                    // nothing happens.
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                    // load the next page when close to the end of the list
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {

                        // isLoading is raised right after the call, so further scroll events don't
                        // send duplicate requests until resetLoading lowers it.
                        if (getData != null)
                            getData.getWallpapers(URLs.ALL_WALLPAPERS, data, wallpapersList, wallpaper);
                        isLoading = true;
                    }
                }
            });

        }

        placementID = getResources().getString(R.string.placement_id);

        fbAdWrapper = findViewById(R.id.fb_ad);
        fbAdView = new AdView(this, placementID, AdSize.BANNER_320_50);
        // The AdView goes into the wrapper layout before loading, so the banner shows there once
        // it has loaded.
        fbAdWrapper.addView(fbAdView);
        fbAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("fb-ad", "Ad-Error: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {

                Log.d("fb-ad", "Loaded");

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        fbAdView.loadAd();
    }

    /**
     * Lowers the paging guard, so the next scroll near the end can fetch again.
     */
    public void setLoading() {

        isLoading = false;

        Log.d("Response", "isLoading: " + isLoading);

    }


    private void getFavourites() {

        // Reads favourites of type "wallpaper" and maps each to a Wallpaper with only its id, name
        // and url set.
        List<Favorite> favorites = db.getAllFavorits("wallpaper");

        if (favorites.size() > 0) {

            for (int i = 0; i < favorites.size(); i++) {

                wallpaperObj = new Wallpaper();
                favoriteObj = favorites.get(i);

                wallpaperObj.setWallId(favoriteObj.getFavId());
                wallpaperObj.setWallName(favoriteObj.getName());
                wallpaperObj.setWallUrl(favoriteObj.getUrl());

                data.add(wallpaperObj);
            }

            Log.d("data", "size: " + data.size());
            // The last two arguments are the text "null", not Java null.
            ListAdapterWallpapers wallpapersAdapter = new ListAdapterWallpapers(this, data, "Favourites", "null", "null");
            wallpapersList.setAdapter(wallpapersAdapter);

        } else {

            // The list may hold favourites removed in the preview.
            wallpapersList.setAdapter(new ListAdapterWallpapers(this, data, "Favourites", "null", "null"));
            show("No Favourite wallpapers");

        }

    }

    private void show(String msg) {
        Toast.makeText(WallpapersActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

                handled = true;
                break;

        }

        if (handled)
            return handled;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In favourites mode with the preview's request code, data is replaced by a fresh list
        // before getFavourites runs. Without that, the stored entries would be appended onto the
        // old ones.
        if (categName.equals("wallpaper") && requestCode == REQUEST_CODE) {

            Log.d("Response", "Result OK");
            this.data = new ArrayList<>();
            getFavourites();

        }else {

            ((ListAdapterWallpapers) wallpapersList.getAdapter()).favorites = db.getAllFavorits("wallpaper");
            // In any other case, only the adapter's public favorites field is reloaded from the
            // database, and the grid is redrawn.
            wallpapersList.getAdapter().notifyDataSetChanged();

            Log.d("Response", "result-code: " + resultCode + " request-code: " + requestCode);
        }

    }

    @Override
    public void onBackPressed() {

        // super runs first, so the activity finishes before the upload starts. GetData is created
        // here when needed, because favourites mode never builds one.
        super.onBackPressed();

        if (prefrencesMngr.getFavoritesChanged()) {

            if (getData == null) getData = new GetData(this);
            getData.uploadFavorites();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fbAdView != null) fbAdView.destroy();

    }

    /**
     * Callback from ResetLoading; it delegates to setLoading so both entry points clear the same
     * flag.
     */
    @Override
    public void resetLoading() {

        setLoading();

    }
}
