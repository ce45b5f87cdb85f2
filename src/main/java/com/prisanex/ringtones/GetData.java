/*
 * Wraps the app's server calls: each public method builds JSON params, posts them through one
 * lazily created Volley queue and parses the reply's "message" array in a listener on the main
 * thread. Ringtones arrive in one reply that fills the caller's list, while wallpapers come page
 * by page. page and wallpapersFinished persist between calls on the same instance, so one GetData
 * has to serve a category's whole scroll. The wallpaper context must implement ResetLoading, and
 * the favourite sync reads the signed-in user and the local DatabaseHandler.
 */
package com.prisanex.ringtones;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prisanex.ringtones.Adapters.ListAdapterWallpapers;
import com.prisanex.ringtones.Adapters.RingtonesAdapter;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Ringtone;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.prisanex.ringtones.Interfaces.ResetLoading;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches ringtones and wallpapers for the screens and keeps the user's favourites in step with
 * the server.
 */
public class GetData {

    Context context;
    PrefrencesMngr prefrencesMngr;
    /**
     * Created on the first post and then reused, so all requests of this instance share one queue.
     */
    RequestQueue requestQueue;

    // The wallpaper page to ask for next; "0" asks for the first one.
    String page = "0";
    /**
     * Set when the server returns an empty page; getWallpapers then returns at once. Nothing here
     * clears it, so paging a category again needs a new instance.
     */
    boolean wallpapersFinished;

    public GetData(Context context) {
        this.context = context;
        prefrencesMngr = new PrefrencesMngr(context);
    }

    /**
     * Adds the category's ringtones to the given list, which the caller's click handler reads,
     * and shows them in the ListView.
     */
    public void getRingtones(String url, final List<Ringtone> list, final ListView listView, String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        // No paging parameters are sent, so the reply is taken as the whole category.
        params.put("category_id", categoryId);

        post(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without a "message" array throws here and ends as the "No ringtones"
                    // toast.
                    JSONArray json = response.getJSONArray("message");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        Ringtone ringtone = new Ringtone();
                        ringtone.setId(jsonObj.getString("id"));
                        ringtone.setName(jsonObj.getString("name"));
                        ringtone.setArtist(jsonObj.getString("artist"));
                        ringtone.setDuration(jsonObj.getString("duration"));
                        ringtone.setGenre(jsonObj.getString("genre"));
                        ringtone.setUrl(jsonObj.getString("url"));
                        // Items are appended to the caller's list, so calling twice with the same
                        // list repeats the ringtones.
                        list.add(ringtone);
                    }
                    if (list.size() == 0) {
                        print("No ringtones");
                    }
                    // The adapter is set even for an empty list, so any earlier adapter on the
                    // ListView is replaced.
                    listView.setAdapter(new RingtonesAdapter(context, list));
                } catch (JSONException e) {
                    Log.e("Response", "Err: " + e.toString());
                    print("No ringtones");
                }
            }
        }, "Unable to get data");
    }

    /**
     * Appends the next page of the intent's category to data. The context is told through
     * ResetLoading once a page is in, so that scrolling may ask for the next; an empty page ends
     * the paging.
     */
    public void getWallpapers(String url, final ArrayList<Wallpaper> data, final RecyclerView recyclerView, final Intent intent) {
        // Stops requests once an empty page has arrived, including scroll triggers that come after
        // the end.
        if (wallpapersFinished) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("getAllBusinessw", "getallbusiness");
        // The offset is the number of wallpapers already held; for example after two pages of 20
        // items it sends 40.
        params.put("start_from", String.valueOf(data.size()));
        params.put("category_id", intent.getStringExtra("CategoryId"));
        // The page token from the last reply, sent back unchanged; it starts at "0".
        params.put("page", page);

        post(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray json = response.getJSONArray("message");
                    // An empty page ends paging. The toast appears only when nothing at all was
                    // loaded, and this path returns without calling resetLoading.
                    if (json.length() == 0) {
                        wallpapersFinished = true;
                        if (data.size() == 0) print("No wallpapers");
                        return;
                    }
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        Wallpaper wallpaper = new Wallpaper();
                        wallpaper.setWallId(jsonObj.getString("wall_id"));
                        wallpaper.setWallUrl(jsonObj.getString("wall_url"));
                        wallpaper.setWallName(jsonObj.getString("wall_name"));
                        wallpaper.setTotalDownloads(jsonObj.getString("downloads"));
                        wallpaper.setTotalViews(jsonObj.getString("views"));
                        // total_fav is read as an int, unlike the other fields. A non-numeric
                        // value throws: the items of this page parsed before it stay in data, the
                        // adapter is not notified, and the "Unable to get data" toast shows.
                        wallpaper.setTotalFavorite(jsonObj.getInt("total_fav"));
                        data.add(wallpaper);
                    }
                    // Stored only after every item parsed, so a failed parse leaves the token of
                    // the next request unchanged.
                    page = response.getString("page");

                    // The first page creates the adapter over the same list. Later pages only pass
                    // on the new token and notify, since the adapter already holds the list the
                    // items were appended to.
                    ListAdapterWallpapers adapter = (ListAdapterWallpapers) recyclerView.getAdapter();
                    if (adapter == null) {
                        recyclerView.setAdapter(new ListAdapterWallpapers(context, data, intent.getStringExtra("CategoryName"), intent.getStringExtra("CategoryId"), page));
                    } else {
                        adapter.page = page;
                        adapter.notifyDataSetChanged();
                    }
                    ((ResetLoading) context).resetLoading();
                } catch (JSONException e) {
                    Log.e("Response", "Err: " + e.toString());
                    print("Unable to get data");
                }
            }
        }, "Unable to get data");
    }

    // Sends all local favourites of the signed-in user; the server keeps exactly these
    public void uploadFavorites() {
        JSONObject params = new JSONObject();
        try {
            JSONArray favorites = new JSONArray();
            // Passing null as the type is what takes all favourites, ringtones and wallpapers in
            // one array, each with its server id, name, url and type.
            for (Favorite favorite : new DatabaseHandler(context).getAllFavorits(null)) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("fav_id", favorite.getFavId());
                jsonObj.put("name", favorite.getName());
                jsonObj.put("url", favorite.getUrl());
                jsonObj.put("type", favorite.getType());
                favorites.put(jsonObj);
            }
            // prefrencesMngr.get() supplies the signed-in user; its id ties the upload to that
            // user.
            params.put("user_id", prefrencesMngr.get().getId());
            params.put("favorites", favorites);
        } catch (JSONException e) {
            Log.e("Response", "Err: " + e.toString());
            return;
        }

        post(URLs.FAVORITE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when status is missing, so only a "success" reply, compared
                // ignoring case, clears the changed flag; failures and network errors leave the
                // favourites marked as changed.
                if (response.optString("status").equalsIgnoreCase("success")) {
                    prefrencesMngr.setFavoritesChanged(false);
                }
            }
        }, null);
    }

    // Replaces the local favourites with the ones the server keeps for the signed-in user
    public void downloadFavorites() {
        HashMap<String, String> params = new HashMap<>();
        // Same service as uploadFavorites, but this request carries only the user id and no
        // favorites array.
        params.put("user_id", prefrencesMngr.get().getId());

        post(URLs.FAVORITE, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray json = response.getJSONArray("message");
                    List<Favorite> favorites = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        Favorite favorite = new Favorite();
                        favorite.setFavId(jsonObj.getString("fav_id"));
                        favorite.setName(jsonObj.getString("name"));
                        favorite.setUrl(jsonObj.getString("url"));
                        favorite.setType(jsonObj.getString("type"));
                        favorites.add(favorite);
                    }
                    // The database is written only after every entry has parsed; a bad entry
                    // throws first, so the local favourites stay as they were.
                    new DatabaseHandler(context).addFavorites(favorites);
                } catch (JSONException e) {
                    Log.e("Response", "Err: " + e.toString());
                }
            }
        }, null);
    }

    // Posts the params; a failed request is logged, and told to the user when failure is given
    private void post(String url, JSONObject params, Response.Listener<JSONObject> listener, final String failure) {
        // Built on first use with the context given to the constructor.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, params, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response", "Err: " + error.toString());
                // uploadFavorites and downloadFavorites pass null, so their failures are only
                // logged.
                if (failure != null) print(failure);
            }
        }));
    }

    private void print(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
