/*
 * Shows a swipeable, full-screen preview of the wallpapers passed in the launching Intent, and
 * applies a cropped image as the device wallpaper. onCreate reads the list, start position, page
 * and category id from the extras and starts loading an interstitial ad. It hands all of these to
 * FullScreenImageAdapter, which drives the ViewPager. When a result arrives under the cropping
 * library's request code, onActivityResult decodes the cropped file and sets it through
 * WallpaperManager. On Back, the adapter's banner is destroyed and, if the preferences flag says
 * favourites changed, they are uploaded before the activity closes.
 */
package com.prisanex.ringtones;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.prisanex.ringtones.Adapters.FullScreenImageAdapter;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.ArrayList;

public class WallpaperPreviewActivity extends AppCompatActivity {

    Intent intent;

    Toolbar toolbar;

    private final int CROP_RESULT = 7;

    WallpaperManager wm;
    FullScreenImageAdapter adapter;
    private final int REQUEST_CODE = 679;

    boolean dataChanged;

    private InterstitialAd interstitialAd;

    private PrefrencesMngr prefrencesMngr;
    private GetData getData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        prefrencesMngr = new PrefrencesMngr(this);
        getData = new GetData(this);

        intent = getIntent();

        toolbar = findViewById(R.id.toolbar);
        // The toolbar gets a title and is then hidden, but it is still installed as the support
        // action bar.
        toolbar.setTitle(intent.getStringExtra("categoryName"));
        toolbar.setVisibility(View.GONE);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initInterstitialAd();

        // The cast assumes the sender put an ArrayList of Wallpaper under "imgList".
        ArrayList<Wallpaper> imgList = (ArrayList<Wallpaper>) getIntent().getSerializableExtra("imgList");

        // initInterstitialAd must run before this line, otherwise the adapter would receive a null
        // ad. imgPosition defaults to 1 when the extra is missing.
        adapter = new FullScreenImageAdapter(WallpaperPreviewActivity.this, imgList, intent.getIntExtra("imgPosition", 1), interstitialAd, getIntent().getStringExtra("page"), getIntent().getStringExtra("categoryId"), dataChanged);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        // Uses the same imgPosition given to the adapter, so the pager opens on that item; an
        // extra of 0 shows the first wallpaper.
        viewPager.setCurrentItem(intent.getIntExtra("imgPosition", 1));

        wm = WallpaperManager.getInstance(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the cropping library are handled; other request codes are ignored
        // here.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            try
            {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // RESULT_OK applies the crop and the library's error code reports the error. Any
                // other code, such as a cancelled crop, does nothing.
                if(resultCode == RESULT_OK)
                {
                    Uri resultUri = result.getUri();
                    // The crop result is a file Uri, so its path is decoded directly. setBitmap
                    // replaces the system wallpaper, and any exception here ends in the retry
                    // toast below.
                    Bitmap bm = BitmapFactory.decodeFile(resultUri.getPath());
                    wm.setBitmap(bm);
                    print("Wallpaper changed");
                }
                else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {
                    Exception error = result.getError();
                    print(error.toString());
                    error.printStackTrace();
                    print("Unable to set wallpaper, try again");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                print("Unable to set wallpaper, try again");
            }
        }


    }

    /**
     * Creates the interstitial with the placement id from resources and starts loading it at once.
     * The listener loads a fresh ad each time one is dismissed.
     */
    private void initInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.placement_id));

        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                Log.e("fb-ad", "Error loading ads");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                Log.d("fb-ad", "Ad Loaded");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);

                interstitialAd.loadAd();
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(interstitialAd != null) interstitialAd.destroy();

    }

    private void print(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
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
    public void onBackPressed() {

        // The adapter exposes its banner as a field that may be null, hence the check before
        // destroying it.
        if(adapter.adView!=null) adapter.adView.destroy();

        // Favourites are synced to the server only when the preferences flag says they changed.
        // The upload is started before super closes the activity.
        if(prefrencesMngr.getFavoritesChanged()) getData.uploadFavorites();

        super.onBackPressed();
    }
}
