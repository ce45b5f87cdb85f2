/*
 * Fills a list of ringtone rows for an Android list view and lets each row's star add or remove
 * that ringtone as a favorite in the local database. getView binds the name, artist and duration.
 * It picks the play or music icon by comparing the row position with myClickedPosition, and it
 * sets the star by matching the ringtone URL against the cached favorite list. Each row's click
 * listener keeps its own state in per-call holder views and writes the change through
 * DatabaseHandler. It then raises the favorites-changed preference flag and reloads the cache.
 */
package com.prisanex.ringtones.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Ringtone;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;
import com.prisanex.ringtones.R;

import java.util.List;

/**
 * Binds ringtone rows with a play icon and a favorite star. The favorite list is read in the
 * constructor and again after each star click, so a row bound later shows its current state.
 */
public class RingtonesAdapter extends BaseAdapter {
    List<Ringtone> ringtones;
    Context context;
    /**
     * Tag values set on the star button and the row view; the click listener reads the row tag to
     * decide whether a click adds or removes.
     */
    private final String FAVORITE = "favorite";
    private final String UNFAVORITE = "unfavorite";
    private final int PLAY = R.drawable.play;
    private final int tone = R.drawable.music;
    private final String PLAYING = "PLAYING";
    private final String NOT_PLAYING = "NOT_PLAYING";
    private PrefrencesMngr prefrencesMngr;

    /**
     * Position of the row drawn with the play icon; -9 matches no position, since positions start
     * at 0, so at first every row shows the music icon.
     */
    public int myClickedPosition = -9;

    public RingtonesAdapter(Context context, List<Ringtone> data) {

        this.context = context;
        this.ringtones = data;
        db = new DatabaseHandler(context);
        // Only rows whose type is "ringtone" are loaded; clicks below write to the database and
        // read this list again.
        favorites = db.getAllFavorits("ringtone");

        prefrencesMngr = new PrefrencesMngr(context);

    }

    @Override
    public int getCount() {
        return ringtones.size();
    }

    @Override
    public Object getItem(int position) {
        return ringtones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared across all getView calls and reassigned each time, so they only point at the row
     * being bound; the click listener does not use them and reads its own captured locals instead.
     */
    ImageView playImg;
    TextView name;
    TextView artist;
    TextView duration;
    LinearLayout toneInfo;
    ImageButton makeFav;

    DatabaseHandler db;
    /**
     * Cache of favorites of type "ringtone", read by every getView call to decide the star.
     */
    List<Favorite> favorites;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // inflate it ourselves
        if (row == null) {
            row = LayoutInflater.from(context).inflate(
                    R.layout.row_layout, parent, false);
        }

        // make a final variable representing the view to use in the
        // OnClickListener below
        final View tmpView = row;

        playImg = row.findViewById(R.id.playing_img);
        name = row.findViewById(R.id.name);
        artist = row.findViewById(R.id.artist);
        duration = row.findViewById(R.id.duration);
        toneInfo = row.findViewById(R.id.tone_info);
        makeFav = row.findViewById(R.id.make_fav);

        // A change to myClickedPosition affects a row only when that row is bound again.
        if (myClickedPosition == position)
            playImg.setImageResource(PLAY);
        else
            playImg.setImageResource(tone);

        Log.d("Database", "Player status: " + playImg.getTag());

        name.setText(ringtones.get(position).getName());
        artist.setText(ringtones.get(position).getArtist());
        duration.setText(ringtones.get(position).getDuration());
        // Final local views act as mutable holders captured by this row's listener, keeping the
        // favorite flag, database id, name, URL and ringtone id between clicks, apart from other
        // rows.
        final TextView isFavorite = new TextView(context);
        final TextView tmpId = new TextView(context);
        final TextView tmpName = new TextView(context);
        final TextView tmpUrl = new TextView(context);
        final TextView ringtoneId = new TextView(context);

        tmpName.setText(ringtones.get(position).getName());
        tmpUrl.setText(ringtones.get(position).getUrl());
        ringtoneId.setText(ringtones.get(position).getId());

        // Defaults to unfavorite so a row with no matching favorite, an empty cache or a failed
        // match still shows a hollow star.
        makeFav.setTag(UNFAVORITE);
        isFavorite.setText(UNFAVORITE);
        // A reused row may still show another row's star.
        makeFav.setImageResource(R.drawable.star_light);
        tmpView.setTag(UNFAVORITE);
        try {
            if (favorites.size() > 0) {
                // Matching is by URL, ignoring case; the first match wins and stores its database
                // id in tmpId for a later removal. Example: with cached URLs a, b and a row URL B,
                // the loop stops at the second entry.
                for (Favorite favorite : favorites) {
                    if (favorite.getUrl().equalsIgnoreCase(ringtones.get(position).getUrl())) {
                        makeFav.setImageResource(R.drawable.star_light_fill);
                        makeFav.setTag(FAVORITE);
                        tmpView.setTag(FAVORITE);
                        isFavorite.setText(FAVORITE);
                        tmpId.setText("" + favorite.getId());
                        Log.d("Database", "Id: " + favorite.getId());
                        break;
                    } else {
                        makeFav.setImageResource(R.drawable.star_light);
                        makeFav.setTag(UNFAVORITE);
                        tmpView.setTag(UNFAVORITE);
                    }
                }
            }
        } catch (Exception e) {
            // Any error while matching, such as a cached favorite with a null URL, is logged and
            // leaves the row in whatever state the loop had reached.
            Log.e("Database", "Error: " + e.toString());
            e.printStackTrace();
        }


        makeFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefrencesMngr.setFavoritesChanged(true);
                ImageButton thisBtn = (ImageButton) v;
                // The row tag, not the icon, decides the toggle; it is flipped at once so a second
                // click undoes the first.
                if (FAVORITE.equals(tmpView.getTag())) {
                    thisBtn.setImageResource(R.drawable.star_light);

                    isFavorite.setText(UNFAVORITE);
                    tmpView.setTag(UNFAVORITE);
                    // Deletes by the primary key held in tmpId, which comes from the matched
                    // favorite or from the insert below.
                    db.removeFavorite((tmpId.getText().toString()));
                } else {
                    thisBtn.setImageResource(R.drawable.star_light_fill);

                    isFavorite.setText(FAVORITE);
                    tmpView.setTag(FAVORITE);
                    Favorite thisItem = new Favorite();
                    thisItem.setFavId(ringtoneId.getText().toString());
                    thisItem.setName(tmpName.getText().toString());
                    thisItem.setUrl(tmpUrl.getText().toString());
                    thisItem.setType("ringtone");
                    // insert returns the new row id, or -1 when it fails; that value goes into
                    // tmpId for a later removal.
                    long id = db.addFavorites(thisItem);
                    Log.d("Database", "New Id: " + id);
                    tmpId.setText("" + id);
                    Log.d("Database", "Name-Click: " + tmpName.getText().toString());
                    Log.d("Database", "Url-Click: " + tmpUrl.getText().toString());
                }
                favorites = db.getAllFavorits("ringtone");
            }
        });
        return row;
    }

}
