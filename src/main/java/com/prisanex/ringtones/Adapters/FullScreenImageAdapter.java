/*
 * Backs a pager of full-screen wallpapers, one inflated page per item of the shared _imagePaths
 * list. Each page shows the image through Picasso, along with its counters and a favorite toggle
 * stored in DatabaseHandler. Its download, set-wallpaper and share actions go through one
 * ThinDownloadManager download that writes into an app folder on external storage. When a page
 * within five of the list's end is built, a Volley POST fetches the next batch and appends it.
 * View and download counts are reported to a counter service. A native ad, a rate-us dialog and an
 * interstitial are shown as the user pages.
 */
package com.prisanex.ringtones.Adapters;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;
import com.prisanex.ringtones.R;
import com.prisanex.ringtones.RateusDailog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenImageAdapter extends PagerAdapter {

    /**
     * These view fields hold the widgets of whichever page instantiateItem built most recently.
     * Click listeners use their own captured views and positions instead of these fields.
     */
    ImageView imgDisplay, nativeAdIcon;
    ImageButton downloadBtn, setWallpaperBtn, shareBtn, likeBtn;
    LinearLayout optionsWrapper, adViewWrapper, adWrapper;
    FloatingActionButton favBtn;
    TextView showDownloads, showViews, showFavorites;

    /**
     * Public and never assigned in this class, so it stays null unless set from outside.
     */
    public AdView adView;

    private LayoutInflater inflater;
    LayoutInflater adInflater;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    /**
     * Host activity. Its toolbar is replaced on every page build, and it receives the crop and
     * share activities.
     */
    private AppCompatActivity _activity;
    /**
     * Caller's list, used directly rather than copied. appendToList grows it in place, so the
     * caller sees appended wallpapers too.
     */
    private ArrayList<Wallpaper> _imagePaths;

    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    JSONObject jsonObj;
    Wallpaper wallpaper;

    DatabaseHandler db;
    List<Favorite> favorites;
    /**
     * Resolved once in the constructor and used to tint the favorite button: green background when
     * favorited, white when not.
     */
    private int colorGreen, colorWhite;
    PrefrencesMngr prefrencesMngr;
    RateusDailog rateusDailog;

    /**
     * Becomes true after the first rate-us dialog. From then on, reaching the view limit shows the
     * interstitial instead.
     */
    boolean rateusDailogShowen;

    //Native AD Views
    NativeAd.Image adIcon;
    TextView nativeAdTitle;
    TextView nativeAdBody;
    MediaView nativeAdMedia;
    TextView nativeAdSocialContext;
    Button nativeAdCallToAction;

    InterstitialAd interstitialAd;
    /**
     * Action codes passed to downloadWallpaper, so its completion callback knows whether to crop,
     * share or just report completion.
     */
    private final int DOWNLOAD = 5;
    private final int SET_WALLPAPER = 6;
    private final int SHARE_WALLPAPER = 7;
    /**
     * Tag and marker values for the favorite state, kept in the hidden isFavorite TextView of each
     * page.
     */
    private final String FAVORITE = "favorite";
    private final String UNFAVORITE = "unfavorite";

    SimpleDateFormat sdf;

    String FOLDER_NAME;
    private Bitmap image;
    /**
     * Destination folder for every downloaded wallpaper, created in the constructor if absent.
     */
    File filePath;
    private ThinDownloadManager downloadManager;
    private TextView downloadStatus;
    private ProgressBar downloadProgress;
    private Dialog progressDialog;
    /**
     * Local file of the last completed download, shared by all pages. Together with bitmapPosition
     * it lets a repeat action on the same page skip downloading again.
     */
    private Uri bitmapUri;
    // the page that bitmapUri was downloaded for
    private int bitmapPosition;
    private RequestQueue requestQueue;

    /**
     * viewedWallpapers counts page builds since the last dialog or ad. VIEW_LIMIT is the count at
     * which one is attempted.
     */
    private int viewedWallpapers = 0,VIEW_LIMIT=6;

    /**
     * page is the paging token sent to the wallpaper service and replaced by each successful
     * response. categoryId set to the literal string "null" disables loading more.
     */
    String page, placementID, categoryId;
    int currentPosition;
    /**
     * dataFinished stops further paging after an empty batch. isLoading blocks a second request
     * while one is in flight. dataChanged is set whenever a favorite is toggled.
     */
    boolean dataFinished, isLoading, dataChanged;
    HashMap<String, String> params;

    /**
     * Scratch values for the page being built or the download just completed. They are not
     * per-page state.
     */
    int totalViews, totalDownloads;

    // constructor
    public FullScreenImageAdapter(AppCompatActivity activity,
                                  ArrayList<Wallpaper> imagePaths, int pos, InterstitialAd interstitialAd, String page, String categoryId, boolean dataChanged) {
        // The activity supplies resources, dialogs, the database, the preferences and the Volley
        // queue. It must stay alive for as long as the adapter does.
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.interstitialAd = interstitialAd;

        this.page = page;
        this.categoryId = categoryId;
        this.dataChanged = dataChanged;

        FOLDER_NAME = _activity.getResources().getString(R.string.app_name);
        sdf = new SimpleDateFormat("yyyMMddHHmmss");

        currentPosition = pos;

        File root = Environment.getExternalStorageDirectory();
        // The folder name becomes "<app_name>/Wallpapers" under the external storage root, for
        // example /storage/emulated/0/MyApp/Wallpapers, and mkdirs creates any missing parents.
        FOLDER_NAME = activity.getResources().getString(R.string.app_name) + "/Wallpapers";

        filePath = new File(root.getAbsolutePath() + "/" + FOLDER_NAME);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // One progress dialog is shared by all downloads. Its status text and progress bar are
        // looked up once here and reset at the start of each download.
        progressDialog = new Dialog(activity);
        progressDialog.setContentView(R.layout.download_dailog_layout);
        progressDialog.setCanceledOnTouchOutside(false);

        downloadStatus = progressDialog.findViewById(R.id.status);
        downloadProgress = progressDialog.findViewById(R.id.download_progress);

        downloadManager = new ThinDownloadManager();
        requestQueue = Volley.newRequestQueue(activity);

        db = new DatabaseHandler(activity);
        // Loaded once here and reloaded after each toggle. Each page matches against this list by
        // URL to show its initial favorite state.
        favorites = db.getAllFavorits("wallpaper");
        Log.d("Database", "favorites# " + favorites.size());

        colorGreen = activity.getResources().getColor(R.color.colorPrimary);
        colorWhite = activity.getResources().getColor(R.color.white);

        placementID = activity.getResources().getString(R.string.placement_id);
        prefrencesMngr = new PrefrencesMngr(activity);
        rateusDailog = new RateusDailog(_activity);

    }

    @Override
    public int getCount() {
        // The count grows when appendToList adds a batch and calls notifyDataSetChanged.
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated layout itself as the page key.
        return view == object;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Prefetches near the end. With 20 loaded items, building page 15 or later starts a
        // request, unless the last batch came back empty, there is no category, or a request is
        // already in flight.
        if(position>=_imagePaths.size()-5 && !dataFinished && !categoryId.equals("null") && !isLoading){
            getMoreWallpapers(categoryId);
        }

        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_full_screen_img_new, container,
                false);

        toolbar = viewLayout.findViewById(R.id.toolbar);
        // Every page has its own toolbar, and building a page makes that toolbar the activity's
        // action bar.
        _activity.setSupportActionBar(toolbar);

        collapsingToolbar = viewLayout.findViewById(R.id.collapse_toolbar);
        // A single space rather than an empty title, so the collapsing toolbar shows no text.
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setCollapsedTitleTextColor(_activity.getResources().getColor(R.color.white));
        collapsingToolbar.setExpandedTitleColor(_activity.getResources().getColor(R.color.white));


        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);

        optionsWrapper = viewLayout.findViewById(R.id.options_wrapper);

        likeBtn = viewLayout.findViewById(R.id.like_btn);
        downloadBtn = viewLayout.findViewById(R.id.download_wallpaper);
        setWallpaperBtn = viewLayout.findViewById(R.id.set_wallpaper);
        shareBtn = viewLayout.findViewById(R.id.share_btn);

        showDownloads = viewLayout.findViewById(R.id.total_downloads);
        showViews = viewLayout.findViewById(R.id.total_views);
        showFavorites = viewLayout.findViewById(R.id.total_fav);

        // Missing or empty counts are shown as 0. Any other text goes through Integer.parseInt, so
        // it must be a plain integer string.
        if (_imagePaths.get(position).getTotalDownloads() != null && !_imagePaths.get(position).getTotalDownloads().equals("")) {
            totalDownloads = Integer.parseInt(_imagePaths.get(position).getTotalDownloads());
        } else {
            totalDownloads = 0;
        }

        if (_imagePaths.get(position).getTotalViews() != null && !_imagePaths.get(position).getTotalViews().equals("")) {
            totalViews = Integer.parseInt(_imagePaths.get(position).getTotalViews());
        } else {
            totalViews = 0;
        }

        showDownloads.setText(String.valueOf(totalDownloads));
        showViews.setText(String.valueOf(totalViews));
        showFavorites.setText(String.valueOf(_imagePaths.get(position).getTotalFavorite()));

        favBtn = viewLayout.findViewById(R.id.fav_btn);
        // Clears the shared download reference each time a page is built. A later action on any
        // page then downloads again, unless a download finishes after this build.
        bitmapUri = null;

        // Invisible TextViews serve as mutable per-page holders that the final click listener can
        // read and update. isFavorite holds the state, and tmpId holds the database row id of the
        // favorite.
        final TextView isFavorite = new TextView(_activity);
        final TextView tmpId = new TextView(_activity);
        final TextView tmpFavId = new TextView(_activity);
        final TextView tmpName = new TextView(_activity);
        final TextView tmpUrl = new TextView(_activity);

        tmpFavId.setText(_imagePaths.get(position).getWallId());
        tmpName.setText(_imagePaths.get(position).getWallName());
        tmpUrl.setText(_imagePaths.get(position).getWallUrl());

        // Starts as not favorited. The loop below switches it if a stored favorite has the same
        // URL, compared case-insensitively.
        favBtn.setTag(UNFAVORITE);
        isFavorite.setText(UNFAVORITE);

        // Captured so download completion updates this page's own downloads label, not whatever
        // showDownloads points to later.
        final TextView tmpDownloads = showDownloads;
        image = null;
        try {
            if (favorites.size() > 0) {
                for (Favorite favorite : favorites) {

                    if (favorite.getUrl().equalsIgnoreCase(_imagePaths.get(position).getWallUrl())) {

                        favBtn.setImageResource(R.drawable.star_white);
                        favBtn.setBackgroundTintList(ColorStateList.valueOf(colorGreen));
                        favBtn.setTag(FAVORITE);
                        isFavorite.setText(FAVORITE);
                        // The row id is kept so that removing the favorite can delete this exact
                        // database row.
                        tmpId.setText(favorite.getId() + "");
                        Log.d("Database", "Id2: " + favorite.getId());
                        break;
                    }
                }
            }
            favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tells other screens through preferences that the favorites list has changed.
                    prefrencesMngr.setFavoritesChanged(true);

                    final FloatingActionButton thisBtn = (FloatingActionButton) v;

                    // The state is toggled from the holder text, not the button tag. The tag is
                    // set only at build time and is not updated on click.
                    if (isFavorite.getText().toString().equals(FAVORITE)) { //Remove if exists
                        thisBtn.setImageResource(R.drawable.star_green);
                        thisBtn.setBackgroundTintList(ColorStateList.valueOf(colorWhite));
                        isFavorite.setText(UNFAVORITE);
                        db.removeFavorite(tmpId.getText().toString());

                    } else if (isFavorite.getText().toString().equals(UNFAVORITE)) { //Add if not exists
                        thisBtn.setImageResource(R.drawable.star_white);
                        thisBtn.setBackgroundTintList(ColorStateList.valueOf(colorGreen));
                        isFavorite.setText(FAVORITE);
                        Favorite thisItem = new Favorite();
                        thisItem.setFavId(tmpFavId.getText().toString());
                        thisItem.setName(tmpName.getText().toString());
                        thisItem.setUrl(tmpUrl.getText().toString());
                        thisItem.setType("wallpaper");
                        // The id returned by the insert is stored, so a second click on the same
                        // page removes the row that was just added.
                        long id = db.addFavorites(thisItem);
                        Log.d("Database", "New Id: " + id);
                        tmpId.setText(String.valueOf(id));

                        Log.d("Database", "Name-Click: " + tmpName.getText().toString());
                        Log.d("Database", "Url-Click: " + tmpUrl.getText().toString());
                    }

                    // Reloaded so that pages built later reflect this change in their initial
                    // state.
                    favorites = db.getAllFavorits("wallpaper");
                    dataChanged = true;
                }
            });
        } catch (Exception e) {
            Log.e("Database", "Error: " + e.toString());
            e.printStackTrace();
        }


        setWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the last download only if it belongs to this same position. Otherwise it
                // downloads first and the crop screen opens when the download completes.
                if (bitmapUri == null || bitmapPosition != position) {
                    // Spaces in the stored file name are escaped as %20 before being added to the
                    // uploads URL. Other characters are passed unchanged.
                    downloadWallpaper(SET_WALLPAPER, _imagePaths.get(position).getWallName(), "http://media-server.example/ringx/uploads/" + _imagePaths.get(position).getWallUrl().replace(" ", "%20"), position, tmpDownloads);
                } else {
                    openCropActivityForWallpaper(bitmapUri);
                }
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Downloader", "Clicked");

                // A repeat press on a page whose file is already on disk only shows a toast.
                if (bitmapUri == null || bitmapPosition != position) {
                    downloadWallpaper(DOWNLOAD, _imagePaths.get(position).getWallName(), "http://media-server.example/ringx/uploads/" + _imagePaths.get(position).getWallUrl().replace(" ", "%20"), position, tmpDownloads);
                } else {
                    print("Already downloaded");
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bitmapUri == null || bitmapPosition != position) {
                    downloadWallpaper(SHARE_WALLPAPER, _imagePaths.get(position).getWallName(), "http://media-server.example/ringx/uploads/" + _imagePaths.get(position).getWallUrl().replace(" ", "%20"), position, tmpDownloads);
                } else {
                    shareIt(bitmapUri);
                }
            }
        });

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            Picasso.with(_activity)
                    .load("http://media-server.example/ringx/uploads/" + _imagePaths.get(position).getWallUrl().replace(" ", "%20"))
                    .into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {

                            // Each successful image load reports one view to the counter service,
                            // so a page rebuilt after being destroyed reports again.
                            increaseCounter("wallpaper", "views", _imagePaths.get(position).getWallId());

                        }

                        @Override
                        public void onError() {
                            Log.d("Response", "Picasso->onError: Failed to load" + "http://media-server.example/ringx/uploads/" + _imagePaths.get(position).getWallUrl());
                        }
                    });

        } catch (Exception e) {
            Log.d("Response", "Err: " + e.toString());
            e.printStackTrace();
        }

        // Requested anew for every page. The ad is added to this page's options area once it
        // loads.
        showNativeAd();

        // With VIEW_LIMIT 6, builds one through six raise the counter from 0 to 6. The seventh
        // build shows the rate-us dialog and resets the counter. Later times it shows the
        // interstitial only if that is loaded. If not, the counter stays at 6, and the next build
        // tries again.
        if (viewedWallpapers >= VIEW_LIMIT) {
            if (!rateusDailogShowen) {
                rateusDailog.show();
                rateusDailogShowen = true;
                viewedWallpapers = 0;
            } else if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                viewedWallpapers = 0;
            }
        } else {
            viewedWallpapers++;
        }

        // The pager needs the page added to the container here, before the same view is returned
        // as its key.
        container.addView(viewLayout);

        return viewLayout;
    }

    private void showNativeAd() {

        // Replaces the previous page's ad object. An earlier request that finishes later fails the
        // identity check in onAdLoaded and is ignored.
        nativeAd = new NativeAd(_activity, placementID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("fb-ad", "Err loading fb-ad");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad != nativeAd) {
                    Log.e("fb-ad", "ad != nativeAd");
                    return;
                }
                Log.d("fb-ad", "Native ad Loaded");

                adInflater = LayoutInflater.from(_activity);

                // Added to optionsWrapper as it stands when the ad loads, which is the most
                // recently built page's options area.
                adViewWrapper = (LinearLayout) adInflater.inflate(R.layout.fb_ad_view, optionsWrapper, false);
                optionsWrapper.addView(adViewWrapper);

                nativeAdIcon = adViewWrapper.findViewById(R.id.native_ad_icon);
                nativeAdTitle = adViewWrapper.findViewById(R.id.native_ad_title);
                nativeAdBody = adViewWrapper.findViewById(R.id.native_ad_body);
                nativeAdMedia = adViewWrapper.findViewById(R.id.native_ad_media);
                nativeAdSocialContext = adViewWrapper.findViewById(R.id.native_ad_social_context);
                nativeAdCallToAction = adViewWrapper.findViewById(R.id.native_ad_call_to_action);

                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // The choices view is created only for the first ad that loads. After that the
                // field is non-null, and later ads get no choices view.
                if (adChoicesView == null) {
                    adChoicesView =
                            new AdChoicesView(_activity, nativeAd, true);
                    adViewWrapper.addView(adChoicesView, 0);
                }

                // Registers the whole ad layout so the ad library handles taps on it.
                nativeAd.registerViewForInteraction(adViewWrapper);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private void shareIt(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // Builds a file Uri from the path of the given Uri and sends it as a JPEG stream through a
        // chooser.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri.getPath())));
        _activity.startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused. Each removed page is discarded and rebuilt by instantiateItem when
        // needed.
        container.removeView((View) object);
    }

    /**
     * Starts the crop screen with guidelines on for the downloaded file. The result goes back to
     * _activity, not to this adapter.
     */
    private void openCropActivityForWallpaper(Uri downalodedImage) {
        File f = new File(downalodedImage.getPath());
        try {
            CropImage.activity(Uri.fromFile(f))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url into the wallpaper folder, showing the progress dialog, then performs
     * givenType's action. position and downloadsView identify the page whose counter and list item
     * are updated.
     */
    private void downloadWallpaper(final int givenType, String imageName, final String url, final int position, final TextView downloadsView) {

        File dowloadFile = null;
        try {
            // The file name is the URL-encoded wallpaper name, so "Blue Sky" is saved as
            // "Blue+Sky". An existing file with that name is the destination again.
            dowloadFile = new File(filePath, "/" + URLEncoder.encode(imageName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("Downloader", "Loading: " + url);
        Log.d("Downloader", "Path: " + dowloadFile.getAbsolutePath());

        Uri downloadUri = Uri.parse(url);
        final Uri destinationUri = Uri.fromFile(dowloadFile);

        downloadProgress.setProgress(0);
        downloadStatus.setText("Connecting...");
        progressDialog.show();

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        Log.d("Downloader", "download completed");

                        // the page's own count, as its view shows it
                        totalDownloads = Integer.parseInt(downloadsView.getText().toString()) + 1;
                        _imagePaths.get(position).setTotalDownloads(String.valueOf(totalDownloads));
                        downloadsView.setText(String.valueOf(totalDownloads));
                        increaseCounter("wallpaper", "downloads", _imagePaths.get(position).getWallId());

                        // Recorded only on success, so a failed download leaves the previous file
                        // reference in place.
                        bitmapUri = destinationUri;
                        bitmapPosition = position;

                        if (givenType == SET_WALLPAPER) {
                            openCropActivityForWallpaper(destinationUri);
                        } else if (givenType == SHARE_WALLPAPER) {
                            shareIt(destinationUri);
                        } else {
                            print("Downloading Complete");
                        }

                        // Hidden, not dismissed, because the same dialog is reused for the next
                        // download.
                        progressDialog.hide();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Log.d("Downloader", "download failed");
                        print("Failed to download " + url);
                        downloadStatus.setText("Download Failed");
                        progressDialog.hide();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        Log.d("Downloader", "Progress: " + progress);
                        // progress is a percentage from 0 to 100 and drives both the bar and the
                        // status text.
                        downloadProgress.setProgress(progress);
                        downloadStatus.setText("File downloaded " + progress + "%");
                    }
                });
        downloadManager.add(downloadRequest);
        Log.d("Downloader", "Loading: " + downloadUri);
        print("Download...");
    }

    private void print(String msg) {
        Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a JSON body {type, change, item_id} to the counter service, for example change "views"
     * or "downloads". The response or error is only logged.
     */
    private void increaseCounter(String category, String type, String id) {

        HashMap<String, String> params = new HashMap<>();
        params.put("type", category);
        params.put("change", type);
        params.put("item_id", id);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://media-server.example/ringx/services/counter.php", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response", error.toString());
            }
        });
        requestQueue.add(request);
    }

    /**
     * Requests the next batch for categoryId. The body carries the first list item's wall id, or 0
     * for an empty list, as start_from, along with the current page token.
     */
    protected void getMoreWallpapers(final String categoryId) {

        params = new HashMap<>();
        params.put("getAllBusinessw", "getallbusiness");

        if (_imagePaths.size() > 0) {
            params.put("start_from", _imagePaths.get(0).getWallId());
        } else {
            params.put("start_from", String.valueOf(_imagePaths.size()));
        }

        params.put("category_id", categoryId);
        params.put("page", page);

        Log.d("Response", "Appending: http://media-server.example/ringx/services/getwallpapers.php?" + params.toString());
        Log.d("Response", "Data size: " + _imagePaths.size());

        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://media-server.example/ringx/services/getwallpapers.php", new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response", response.toString());

                    try {
                        // Cleared before parsing so that a malformed response does not block later
                        // requests.
                        isLoading = false;
                        if (response != null && response.getString("status").equalsIgnoreCase("success")) {

                            // The returned page token replaces the current one and is sent with
                            // the next request.
                            page = response.getString("page");
                            Log.d("Response", "Page: " + page);
                            if (response.getJSONArray("message").length() > 0) {
                                appendToList(response.getJSONArray("message"));
                            } else {
                                // An empty batch ends paging for this adapter. instantiateItem
                                // stops calling this method, and the check below also stops
                                // sending.
                                dataFinished = true;
                            }

                        } else {
                            print("Empty response");
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    Log.d("Response", "error: " + error.toString());
                    error.printStackTrace();
                }
            });

            // isLoading is set only after the request is queued, and Volley delivers the response
            // later on the main thread.
            if (!dataFinished) {
                requestQueue.add(jsonObjectRequest);
                isLoading = true;
            }
        } catch (Exception e) {
            Log.d("Response", "error: " + e.toString());
            print("Unable to get data");
        }
    }

    private void appendToList(JSONArray json) {
        try {

            for (int i = 0; i < json.length(); i++) {

                // Each object needs wall_id, wall_url, wall_name, downloads, views and an integer
                // total_fav.
                jsonObj = json.getJSONObject(i);
                wallpaper = new Wallpaper();

                wallpaper.setWallId(jsonObj.getString("wall_id"));
                wallpaper.setWallUrl(jsonObj.getString("wall_url"));
                wallpaper.setWallName(jsonObj.getString("wall_name"));
                wallpaper.setTotalDownloads(jsonObj.getString("downloads"));
                wallpaper.setTotalViews(jsonObj.getString("views"));
                wallpaper.setTotalFavorite(jsonObj.getInt("total_fav"));
                // If a later object fails to parse, the wallpapers already added stay in the list,
                // but notifyDataSetChanged is not reached.
                _imagePaths.add(wallpaper);
            }
            Log.d("data", "size: " + _imagePaths.size());
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("Response", "displayWallpapersList: " + e.toString());
            e.printStackTrace();
        }
    }
}
