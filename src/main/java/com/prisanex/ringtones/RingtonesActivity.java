/*
 * Lists ringtones for one category, loaded from the server through GetData, or the user's
 * favourites from the local database. It streams a tapped tone through one shared MediaPlayer,
 * whose seek bar is moved every 500 ms by a self-reposting runnable. Floating buttons download the
 * selected tone into an app folder on external storage, and can then register it in MediaStore and
 * make it the default ringtone, notification or alarm sound. A row click stores
 * currentRingtoneName and currentRingtoneUrl, which the buttons read later. isLoading and
 * currentlyLoading decide whether a click toggles playback or loads a new tone, and
 * playedRingtones decides when a rate dialog or interstitial ad appears.
 */
package com.prisanex.ringtones;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.prisanex.ringtones.Adapters.RingtonesAdapter;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Ringtone;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick serves the four action buttons and dispatches on the view id. The main button and the
 * list have their own listeners.
 */
public class RingtonesActivity extends AppCompatActivity implements View.OnClickListener {
    private String categName;
    private GoogleApiClient client;
    /**
     * fab opens and closes the menu. The other four are wired to ids fab_1 to fab_4, which onClick
     * maps to download, ringtone, notification and alarm.
     */
    FloatingActionButton fab,downloadFAB,setRingtoneFAB,setNotifSoundFAB,setAlaramSoundFAB;
    /**
     * animateFAB flips this on every main-button click to choose between the open and close
     * animation sets. It starts false, so the first click opens the menu.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
    /**
     * Created once in onCreate. Each downloadRingtone call queues one request on it.
     */
    private ThinDownloadManager downloadManager;
    /**
     * App folder under the external storage root, created in onCreate if it is absent.
     * isInsideFolder only lets downloads land below it.
     */
    File filePath;
    TextView downloadLbl,setAlaramLbl,setRingtoneLbl,setNotificationLbl;
    private ProgressBar downloadProgress;
    /**
     * onClick sets this toast text for the three set-as buttons and leaves it alone for a plain
     * download. setSoundAs shows whatever the last set-as click stored.
     */
    private  String success;
    /**
     * The row position from the list view indexes this list in onItemClick. getFavRingtones
     * replaces it with a new list, while the server path fills the instance created in onCreate.
     */
    List<Ringtone> list;
    /**
     * Row view of the tone last chosen. Its playing_img goes back to the music icon when another
     * row is clicked, and onPrepared changes it.
     */
    View nowPlaying=null;
    private final int PLAY = R.drawable.play;
    private final int PAUSE = R.drawable.pause;
    /**
     * Icon put back on the previously chosen row when a different row is clicked.
     */
    private final int tone = R.drawable.music;
    private final String PLAYING = "PLAYING";
    private final String NOT_PLAYING = "NOT_PLAYING";

    /**
     * The app name plus "/Ringtones", relative to the external storage root.
     */
    String FOLDER_NAME,currentRingtoneName;
    CoordinatorLayout rootLayout;
    //Setting sound as
    private final int RINGTONE=RingtoneManager.TYPE_RINGTONE,NOTIFICATION=RingtoneManager.TYPE_NOTIFICATION,ALARM=RingtoneManager.TYPE_ALARM,NONE=7;
    protected PowerManager.WakeLock mWakeLock;
    private Dialog progressDialog;
    private TextView downloadStatus;
    private GetData getData;
    private PrefrencesMngr prefrencesMngr;
    private InterstitialAd interstitialAd;
    /**
     * Counts tone loads since the last rate dialog or ad. checkAdAndShow compares it with
     * PLAY_LIMIT: with 6, loads one to six raise it to 6, and the seventh load shows the dialog or
     * ad and resets it to 0.
     */
    private int playedRingtones=0;
    private int PLAY_LIMIT=6;
    /**
     * Position of the row last loaded, 1111 for none. It is compared with the clicked position to
     * tell a toggle from a new tone.
     */
    int currentlyLoading=1111;
    /*--------------------- Player Variables----------------------*/
    Ringtone ringtone;
    ListView ringtones;
    MediaPlayer player;
    ImageButton playPauseBtn;
    /**
     * Created on the main thread, so the runnable it reposts runs on the UI thread and can touch
     * seekBar.
     */
    Handler playerSeekbarChanger;
    TextView toneName,artistName;
    SeekBar seekBar;
    String currentRingtoneUrl;
    Favorite favorite;
    ProgressBar progressBar;
    Handler handler;
    String ringtonesPath;
    /**
     * isLoading is true from a new row click until onPrepared or the error listener clears it.
     * rateusDailogshowen lets the rate dialog appear once per activity instance, after which the
     * threshold shows the interstitial instead.
     */
    boolean isPlaying,rateusDailogshowen,isLoading;
    int toneDurationSec;
    playTone play_tone=null;
    private Ringtone nextRingtone;
    private RateusDailog rateusDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must exist before any load, because both onPrepared listeners post the runnable on it.
        playerSeekbarChanger =new Handler();
        prefrencesMngr=new PrefrencesMngr(this);
        // Kept so onBackPressed can upload changed favourites. The category load builds its own
        // local instance below.
        getData=new GetData(this);

       // The caller must supply this extra, since it is compared with equals further down. The
       // literal "ringtone" selects favourites mode.
       categName=getIntent().getStringExtra("catg_name");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rootLayout= findViewById(R.id.coordinatorLayout);
        /*-----------------------------Dailog initialization----------------------------------------
         --*/

        progressDialog=new Dialog(this);
        // One dialog is reused for every download. downloadRingtone shows it, and both the
        // completion and failure callbacks hide it. Outside taps do not cancel it while a download
        // runs.
        progressDialog.setContentView(R.layout.download_dailog_layout);
        progressDialog.setCanceledOnTouchOutside(false);
        // The status text and progress bar belong to the dialog's layout, so they are looked up on
        // the dialog rather than on the activity.
        downloadStatus=progressDialog.findViewById(R.id.status);
        downloadProgress=progressDialog.findViewById(R.id.download_progress);

        /*-------------------------------FAB-------------------------------------------------------
        ---*/

        /*------------------------------FAB-Objects--------------------------*/
        fab = findViewById(R.id.fab);
        downloadFAB =  findViewById(R.id.fab_1);
        setRingtoneFAB = findViewById(R.id.fab_2);
        setNotifSoundFAB =  findViewById(R.id.fab_3);
        setAlaramSoundFAB = findViewById(R.id.fab_4);
        /*------------------------------FAB-Label--------------------------*/

        downloadLbl=findViewById(R.id.download_lbl);
        setNotificationLbl=findViewById(R.id.set_notification_lbl);
        setRingtoneLbl=findViewById(R.id.set_ringtone_lbl);
        setAlaramLbl=findViewById(R.id.set_alaram_lbl);

        /*-----------------------------FAB-Animatons-----------------------*/

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);


        /*------------------------------Player Content---------------------
        ---*/
        seekBar = findViewById(R.id.seekBar);
        // Stays disabled until onPrepared enables it, so the user cannot drag before a source is
        // prepared.
        seekBar.setEnabled(false);
        playPauseBtn=findViewById(R.id.play_pause_btn);
        toneName=findViewById(R.id.tone_name);
        artistName =findViewById(R.id.artist_name);
        progressBar= findViewById(R.id.progressBar);
        handler = new Handler();
        /*------------------------------PlayPause-Button-------------------*/
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only when a player exists and a row has set currentRingtoneUrl. While a
                // tone is loading the tap does nothing; otherwise it asks the user to pick a tone.
                if(player!=null && currentRingtoneUrl!=null){
                    togglePlayPause();
                }
                else{
                    if(!isLoading){
                        //Not loading the ringtone
                        print("Select a ringtone first");
                    }
                }
            }
        });
        /*------------------------Fab-Screen-------------------------*/
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFAB();
            }
        });
        // All four actions go to onClick, which checks that a tone was chosen first.
        downloadFAB.setOnClickListener(this);
        setRingtoneFAB.setOnClickListener(this);
        setNotifSoundFAB.setOnClickListener(this);
        setAlaramSoundFAB.setOnClickListener(this);

         /*----------------------Ringtones-List----------------------*/
         list = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The runnable's setProgress calls arrive with
                // fromUser false, so playback is not sought back to its own position every 500 ms.
                if(fromUser){
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ringtones=findViewById(R.id.ringtones_list);
        // Favourites mode takes a fixed title and reads its rows from the database, not the
        // server.
        if(categName.equals("ringtone")){
            getSupportActionBar().setTitle("Favorites");
            getFavRingtones();
        }
        else{
            getSupportActionBar().setTitle(categName);
            GetData getData=new GetData(this);
            // Hands GetData the list, the list view and the catg_id extra for the category
            // request.
            getData.getRingtones("http://tones-server.example/ringx/services/getringtones.php",list,ringtones,getIntent().getStringExtra("catg_id"));
        }

        ringtones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name, artist and the current name and URL are updated before the branch, so the
                // download buttons act on the tapped row even when the tap only toggles. There are
                // three outcomes: same row still loading, ignore; same row loaded, toggle; any
                // other row, load it. For example, tapping row 3 twice ignores the second tap
                // before onPrepared and pauses playback after it.
                toneName.setText(list.get(position).getName());
                artistName.setText(list.get(position).getArtist());
                currentRingtoneName =list.get(position).getName();
                currentRingtoneUrl =list.get(position).getUrl();
                //if ringtone is same as the selected
                if(isLoading && currentlyLoading==position){
                    //is already loading this ringtone just return
                }
                else if(player != null && currentlyLoading==position){
                    togglePlayPause();

                }
                else{
                    Log.d("RingTones", "Clicked");
                    // Recorded before the load starts, so a second tap on the same row is
                    // recognised as a toggle or ignored.
                    currentlyLoading=position;
                    //was not loading NOR playing
                    if(nowPlaying!=null) {
                        /*now playing will be null when prev playing was canceld*/
                        ImageView btn = nowPlaying.findViewById(R.id.playing_img);
                        // The previous row goes back to the plain music icon.
                        btn.setImageResource(tone);
                    }
                    nowPlaying =view;
                    try{
                        // stop is called only on a playing player. reset then returns it to the
                        // Idle state, the only state in which playThis may call setDataSource.
                        // Exceptions are only logged, so the new load still proceeds.
                        if(player!=null) {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            player.reset();
                        }
                    }catch (Exception e){
                        Log.e("RingTones", "Excp: "+e.toString());
                        e.printStackTrace();
                    }
                    // Set before playThis, so taps on this row during preparation fall into the
                    // ignore branch. onPrepared or the error listener clears it.
                    isLoading=true;
                    if(player!=null)
                        player.reset();
                    playThis(list.get(position));
                    // Stores the clicked position in the adapter and invalidates it, so every row
                    // is redrawn with the new selection.
                    RingtonesAdapter mAdapter =(RingtonesAdapter) parent.getAdapter();
                    mAdapter.myClickedPosition=position ;
                    mAdapter.notifyDataSetInvalidated();
                }


            }
        });

        // Creates the single MediaPlayer and its listeners that playThis reuses for every row
        // click.
        initPlayer();

    /*here the implementaion of code for downloaded ringtones.*/
        downloadManager=new ThinDownloadManager();
        // Downloads go to the external storage root plus FOLDER_NAME. mkdirs also creates any
        // missing parent folders.
        File root= Environment.getExternalStorageDirectory();

        FOLDER_NAME=getResources().getString(R.string.app_name)+"/Ringtones";
        filePath = new File(root.getAbsolutePath() + "/" + FOLDER_NAME);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // App-indexing client, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        initInterstitialAd();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while this activity is started, which keeps the screen on, at least dimmed. It is
        // not reference counted, so onStart acquiring it again and onDestroy releasing it after
        // onStop are harmless.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        /*
        Init Rate app dailog
        */
        rateusDailog=new RateusDailog(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Activity", "onStart");
        mWakeLock.acquire();
        client.connect();
        // onStop builds an identical Action for the matching end call.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Ringtones Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.prisanex.ringtones/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Activity", "onStop");
        try{
            // Stopping pauses playback and shows the play icon, so on return togglePlayPause
            // resumes from the same spot. Exceptions are caught, so the indexing end and the
            // wake-lock release below still run.
            playPauseBtn.setVisibility(View.VISIBLE);
            playPauseBtn.setImageResource(R.drawable.play);
            progressBar.setVisibility(View.GONE);
            if(player!=null && player.isPlaying()){
                player.pause();

            }
        }catch (Exception e){
            Log.e("Response", "Err: "+e.toString());
            e.printStackTrace();
        }

        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Ringtones Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.prisanex.ringtones/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
        // Balances the acquire in onStart.
        mWakeLock.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Activity", "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Activity", "onResume");
    }

    private void getFavRingtones(){
        // A new list replaces the field, so onItemClick indexes the favourite rows. Only the name
        // and URL come from each favourite: the URL also serves as the id, and artist, genre and
        // duration get fixed placeholder values.
        list=new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(this);
        // The "ringtone" type is the same literal that put the activity into favourites mode.
        List<Favorite> favorits=db.getAllFavorits("ringtone");
        for (int i=0;i<favorits.size();i++) {
            ringtone=new Ringtone();
            favorite =favorits.get(i);
            ringtone.setId(favorite.getUrl());
            ringtone.setName(favorite.getName());
            ringtone.setArtist("");
            ringtone.setDuration("00:00");
            ringtone.setGenre("");
            ringtone.setUrl(favorite.getUrl());
            list.add(ringtone);
        }

        RingtonesAdapter adapter=new RingtonesAdapter(this, list);
        ringtones.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Both values are set only by a row click or by playTone, so the buttons do nothing until
        // a tone has been chosen.
        if(currentRingtoneName!=null && currentRingtoneUrl!=null) {
            switch (v.getId()) {
                case R.id.fab_1:
                    // NONE makes onDownloadComplete skip setSoundAs and only show a toast.
                    downloadRingtone(NONE);
                    break;
                case R.id.fab_2:
                    downloadRingtone(RINGTONE);
                    success = "Ringtone changed";
                    break;
                case R.id.fab_3:
                    downloadRingtone(NOTIFICATION);
                    success = "Notification tone changed";

                    break;
                case R.id.fab_4:
                    downloadRingtone(ALARM);
                    success ="Alaram tone changed";
                    break;
            }
        }else{
            print("Select a tone first");
        }
    }

    private void downloadRingtone(final int givenType) {
        // Spaces become %20 in the local file name too, so "My Tone" is saved as "My%20Tone".
        // File(parent, "/name") joins to parent/name, so path and dowloadFile name the same file.
        final String path=filePath.getPath()+"/"+ currentRingtoneName.replace(" ","%20");
        File dowloadFile=new File(filePath,"/"+ currentRingtoneName.replace(" ","%20"));
        // Compares canonical paths, so a tone name such as "../x", which resolves outside
        // filePath, is refused before anything is requested.
        if (!isInsideFolder(filePath, dowloadFile)) {
            print("Failed to download "+ currentRingtoneName);
            return;
        }
        Log.d("Downloader", "Loading: http://tones-server.example/ringx/uploads/"+ currentRingtoneUrl.replace(" ","%20"));
        Log.d("Downloader", "Path: "+dowloadFile.getAbsolutePath());

        // The tone's relative URL, with spaces encoded, is appended to the server's uploads
        // address.
        Uri downloadUri = Uri.parse("http://tones-server.example/ringx/uploads/"+ currentRingtoneUrl.replace(" ","%20"));
        Uri destinationUri = Uri.fromFile(dowloadFile);
        // The shared dialog is reset to zero and "Connecting..." for each new download.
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
                        // givenType and path are captured as finals, so completion registers
                        // exactly the file that was requested.
                        if(givenType!=NONE)
                            setSoundAs(givenType, new File(path));
                        else
                            print("Downloading Complete");
                        // hide keeps the dialog object alive for the next download.
                        progressDialog.hide();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Log.d("Downloader", "download failed");
                        print("Failed to download "+ currentRingtoneName);
                        downloadStatus.setText("Download Failed");
                        progressDialog.hide();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        Log.d("Downloader", "Progress: "+progress);
                        // progress is the listener's percentage, which fits the bar's default
                        // maximum of 100.
                        downloadProgress.setProgress(progress);
                        downloadStatus.setText("File dowloaded "+progress);
                    }
                });

        downloadManager.add(downloadRequest);
        print("Download...");

    }

    /**
     * target must start with base plus a separator, so only entries strictly below the folder
     * pass. The folder itself fails, and so does a sibling such as ".../RingtonesX". If either
     * canonical path throws IOException, the result is false and the download is refused.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a MediaStore row for the file, with exactly one of the ringtone, alarm or
     * notification flags true to match givenAlertType. The MIME type is always audio/mp3. The new
     * row's content URI becomes the system default for that type.
     */
    private void setSoundAs(int givenAlertType,File tone){
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, tone.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, currentRingtoneName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, tone.length());
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        if(givenAlertType==RINGTONE)
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        else
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);

        if(givenAlertType==ALARM)
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        else
            values.put(MediaStore.Audio.Media.IS_ALARM, false);

        if(givenAlertType==NOTIFICATION)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        else
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

        // getContentUriForPath chooses the internal or external audio table from the file's path.
        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath());
        // Any earlier row with the same file path is deleted first, so downloading the same tone
        // twice leaves a single entry.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{tone.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        try{
            // Any exception from setting the default is caught and reported with a toast instead
            // of the success text.
            RingtoneManager.setActualDefaultRingtoneUri(RingtonesActivity.this, givenAlertType, newUri);
            Toast.makeText(RingtonesActivity.this, success, Toast.LENGTH_SHORT).show();
            Log.e("Response", "New Tone: "+ tone.getAbsolutePath());

        }catch (Exception e){
            Log.e("Response", "change tone: "+e.toString());
            Toast.makeText(RingtonesActivity.this, "Unable to use tone try again", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rotates the main button, animates the three set-as buttons and their labels together, and
     * switches their clickability so buttons that are animated away stop taking taps. downloadFAB
     * and its label are left as the layout sets them.
     */
    public void animateFAB(){

        if(isFabOpen){

            fab.startAnimation(rotate_backward);
            setRingtoneFAB.startAnimation(fab_close);
            setNotifSoundFAB.startAnimation(fab_close);
            setAlaramSoundFAB.startAnimation(fab_close);
            setRingtoneLbl.startAnimation(fab_close);
            setNotificationLbl.startAnimation(fab_close);
            setAlaramLbl.startAnimation(fab_close);

            setRingtoneFAB.setClickable(false);
            setNotifSoundFAB.setClickable(false);
            setAlaramSoundFAB.setClickable(false);

            isFabOpen = false;

        } else {

            fab.startAnimation(rotate_forward);
            setRingtoneFAB.startAnimation(fab_open);
            setNotifSoundFAB.startAnimation(fab_open);
            setAlaramSoundFAB.startAnimation(fab_open);
            setRingtoneLbl.startAnimation(fab_open);
            setNotificationLbl.startAnimation(fab_open);
            setAlaramLbl.startAnimation(fab_open);

            setRingtoneFAB.setClickable(true);
            setNotifSoundFAB.setClickable(true);
            setAlaramSoundFAB.setClickable(true);
            isFabOpen = true;

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity, and the cleanup after it still runs
        // in the same call. Favourites are uploaded only when the preference flag reports a
        // change.
        super.onBackPressed();
        try{
            playerSeekbarChanger.removeCallbacks(runnable);
            if(prefrencesMngr.getFavoritesChanged()) {
                getData.uploadFavorites();
            }
            handler.removeCallbacks(runnable);
            // The player is stopped if needed, reset, released and set to null, so onDestroy's
            // null check skips a second release. Any exception in this cleanup is swallowed.
            if(player!=null) {
                if (player.isPlaying())
                    player.stop();

                player.reset();
                player.release();
                player = null;
            }
        }catch (Exception e){}

    }

    /**
     * The ad is created with the placement id from resources and loaded at once.
     * onInterstitialDismissed loads the next one, so a later threshold check can find an ad ready.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.placement_id));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                Log.e("fb-ad","Error loading ads");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                Log.d("fb-ad","Ad Loaded");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Load a new interstitial ad
                interstitialAd.loadAd();
            }

        });
        // load the ad
        interstitialAd.loadAd();
    }
    @Override
    protected void onDestroy() {
        // Releases the ad, the wake lock and the seek-bar updates, and releases the player if
        // onBackPressed has not already set it to null.
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        mWakeLock.release();
        playerSeekbarChanger.removeCallbacks(runnable);
        if (player != null) {
            player.release();
        }
    }


    /**
     * Requires a non-null, prepared player. Both callers check player first, and the row click
     * only toggles once loading has finished. After a failed load the play button reaches it with
     * an idle player, whose start only reports the error again.
     */
    private void togglePlayPause(){
        if(player.isPlaying()){
            //NOW_PLAYING
            //Toggle Pause

            player.pause();
            // Both branches show the play button and hide the spinner, because a toggle can arrive
            // while loading left them swapped.
            playPauseBtn.setVisibility(View.VISIBLE);
            playPauseBtn.setImageResource(R.drawable.play);
            progressBar.setVisibility(View.GONE);


        }else{
            /*NOT_PLAYING*/
            //Toggle Play
            player.start();
            playPauseBtn.setVisibility(View.VISIBLE);
            playPauseBtn.setImageResource(R.drawable.pause);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Reposts itself every 500 ms until removeCallbacks is called in onBackPressed or onDestroy.
     * The seek bar's max is the duration in milliseconds, so the current position in milliseconds
     * maps onto it directly. If getCurrentPosition throws, the repost is skipped and the loop
     * ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try{
                seekBar.setProgress(player.getCurrentPosition());
                playerSeekbarChanger.postDelayed(this,500);
            }catch (Exception e){
                Log.e("Response", "Meidplayer seekBar: "+e.toString());
                e.printStackTrace();
            }
        }
    };


    /**
     * Called once per load. Below PLAY_LIMIT it only increments the count. At the limit, the first
     * time shows the rate dialog, and later times show the interstitial if one is loaded. Either
     * way the count resets to 0. If no ad is ready, the count stays at the limit, so the next load
     * tries again.
     */
    private void checkAdAndShow(){
        Log.d("fb-ad", "Played Tones: "+playedRingtones);
        if(playedRingtones>=PLAY_LIMIT) {
            if(!rateusDailogshowen){
                rateusDailog.show();
                rateusDailogshowen=true;
                playedRingtones=0;
            }else{
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    playedRingtones = 0;
                } else {
                    Log.e("fb-ad", "Ad not loaded");
                }
            }

        }else{
            playedRingtones++;
        }
    }
    /**
     * Short toast used for every user-facing message in this activity.
     */
    private void print(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so it runs the same player and
        // favourites cleanup.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs a load on a fresh MediaPlayer. onPreExecute builds the player and its listeners on the
     * UI thread, and doInBackground sets the source and calls the blocking prepare off the main
     * thread. New instances are created only by its own error and cancel handlers.
     */
    class playTone extends AsyncTask<String,String,String>{
        Ringtone ringtone;
        public playTone(Ringtone ringtone){
            this.ringtone=ringtone;
            seekBar.setEnabled(false);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            currentRingtoneName =ringtone.getName();
            currentRingtoneUrl =ringtone.getUrl();
            // Replaces the value just set with the space-encoded URL.
            currentRingtoneUrl =ringtone.getUrl().replace(" ", "%20");
            seekBar.setProgress(0);
            toneDurationSec=0;
            toneName.setText(ringtone.getName());
            artistName.setText(ringtone.getArtist());
            playPauseBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Log.d("fb-ad", "Played Tones: "+playedRingtones);
            // The same threshold as checkAdAndShow, but without the rate-dialog step: it only
            // shows the interstitial.
            if(playedRingtones>=PLAY_LIMIT) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    playedRingtones = 0;
                } else {
                    Log.e("fb-ad", "Ad not loaded");
                }
            }else{
                playedRingtones++;
            }

            // Replaces the shared player field, so later toggles and seeks act on this instance.
            player = new MediaPlayer();
            player.setScreenOnWhilePlaying(true);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.pause();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try{
                    player.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
                    seekBar.setMax(player.getDuration());
                    seekBar.setProgress(0);
                    playerSeekbarChanger.postDelayed(runnable, 500);
                    isLoading =false;
                    playPauseBtn.setVisibility(View.VISIBLE);
                    ImageView btn = nowPlaying.findViewById(R.id.playing_img);
                    btn.setImageResource(R.drawable.play);
                    playPauseBtn.setImageResource(R.drawable.pause);
                    progressBar.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    Log.d("Mediaplayer", "Duration: "+player.getDuration());
                    seekBar.setMax(player.getDuration());
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    // Scales the buffered percentage to the seek bar's millisecond range. With a
                    // max of 30000, 40% gives 12000. Multiplying before dividing matters: 40/100
                    // in integer math would be 0.
                    seekBar.setSecondaryProgress(i * seekBar.getMax() / 100);
                    Log.d("Mediaplayer", "Buffered: "+i);
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not call
                    // onCompletion, which would pause a player that is reset or released.
                    if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN || what==-38) {
                        // For the two codes tested, the player is reset, and a queued nextRingtone
                        // starts in a new task. Any other code releases mp after a toast.
                        player.reset();
                        if(nextRingtone!=null) {
                            play_tone = new playTone(nextRingtone);
                            play_tone.execute();
                            nextRingtone=null;
                            return true;
                        }
                    }
                    else{
                        print("Unable to play");
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                    return true;
                }
            });
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                if (player != null) {
                    Log.d("Mediaplayer","Loading: http://tones-server.example/ringx/uploads/"+ringtone.getUrl().replace(" ", "%20"));
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource("http://tones-server.example/ringx/uploads/"+ringtone.getUrl().replace(" ", "%20"));

                    // prepare blocks, which is why it runs in the background thread.
                    player.prepare();
                } else {
                    Log.d("Mediaplayer", "Mediplayer NULL");
                }
                // A task cancelled during prepare resets the player so it does not keep the
                // prepared source.
                if(isCancelled()){
                    player.reset();
                    Log.d("Mediaplayer", "Stop & Reset");

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try{
                // Resets the player and starts a new task for nextRingtone. Any exception here is
                // only printed.
                if(player!=null)
                    player.reset();

                play_tone = new playTone(nextRingtone);
                play_tone.execute();
                Log.d("Mediaplayer", "Stop & Reset 2");
            }catch (Exception e){e.printStackTrace();}

        }
    }
    /**
     * Builds the single player that every row click reuses. Completion pauses rather than stops,
     * so the player leaves neither the prepared nor the completed state, and togglePlayPause can
     * start it again from the beginning.
     */
    private void initPlayer(){
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.pause();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try{
                    player.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The max is the duration in milliseconds, matching seekTo and the runnable. For a
                // 30-second tone the max is 30000, and a drag to the middle seeks to 15000.
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(0);
                playerSeekbarChanger.postDelayed(runnable, 500);
                isLoading =false;
                playPauseBtn.setVisibility(View.VISIBLE);
                // The row click sets nowPlaying before calling playThis, so it refers to the row
                // being loaded.
                ImageView btn = nowPlaying.findViewById(R.id.playing_img);
                btn.setImageResource(R.drawable.play);
                playPauseBtn.setImageResource(R.drawable.pause);
                progressBar.setVisibility(View.GONE);
                seekBar.setEnabled(true);
                Log.d("Mediaplayer", "Duration: "+player.getDuration());
                seekBar.setMax(player.getDuration());
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                seekBar.setSecondaryProgress(i * seekBar.getMax() / 100);
                Log.d("Mediaplayer", "Buffered: "+i);
            }
        });

        // reset returns the player to Idle, and no row counts as loaded, so a click on any row,
        // the same one too, sets a new source on it. Returning true keeps MediaPlayer from also
        // calling the completion listener, which would pause the idle player.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                    player.reset();
                    isLoading = false;
                    currentlyLoading = 1111;
                    playPauseBtn.setVisibility(View.VISIBLE);
                    playPauseBtn.setImageResource(R.drawable.play);
                    progressBar.setVisibility(View.GONE);
                    print("Unable to play");
                return true;
            }
        });
    }
    /**
     * Expects the player in the Idle state, which onItemClick arranges with reset. prepareAsync
     * returns at once, and the onPrepared or onError listener set in initPlayer continues the
     * flow.
     */
    private void playThis(Ringtone ringtone){
        progressBar.setVisibility(View.VISIBLE);
        playPauseBtn.setVisibility(View.GONE);
        seekBar.setEnabled(false);
        // Counts this load toward the rate-dialog and ad threshold before the source is set.
        checkAdAndShow();

        if (player != null) {
                Log.d("Mediaplayer", "Loading: http://tones-server.example/ringx/uploads/" + ringtone.getUrl().replace(" ", "%20"));
                try {
                    player.setDataSource("http://tones-server.example/ringx/uploads/" + ringtone.getUrl().replace(" ", "%20"));
                    player.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        } else {
            Log.d("Mediaplayer", "Mediplayer NULL");
        }
        }
}
