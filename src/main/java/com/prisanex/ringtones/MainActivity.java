/*
 * Home screen: reads the saved user from PrefrencesMngr and shows the name and picture, then posts
 * one request for all categories and lists those typed ringtone or wallpaper. A progress dialog
 * covers the request and is dismissed on a reply or an error. A category tap sends its name and id
 * under keys that differ by target: "catg_name" and "catg_id" for ringtones, "CategoryName" and
 * "CategoryId" for wallpapers, the keys GetData.getWallpapers reads. The favourites buttons open
 * the same two screens with only a name extra equal to the type constant.
 */
package com.prisanex.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.prisanex.ringtones.Adapters.WallpapersCategoryAdapter;
import com.prisanex.ringtones.Entities.Category;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the signed-in user, the ringtone and wallpaper categories, and the ways to the
 * celebrities and the two favourites screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ListView categoriesList;
    /**
     * Backs both the adapter and the click handler, so a row's position is its index here.
     */
    List<Category> data;
    ProgressDialog progressDialog;
    /**
     * Kept for the picture tap, which passes its img to the full screen view.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        user = new PrefrencesMngr(this).get();
        // A missing preference reads "empty": no name to show then
        if (!user.getName().equals("empty")) {
            ((TextView) findViewById(R.id.user_name)).setText(user.getName());
        }
        ImageView userImg = findViewById(R.id.user_img);
        // The server answers "" for a user without a picture; Picasso refuses an empty path
        Picasso.with(this).load(user.getImg().isEmpty() ? null : user.getImg()).placeholder(R.drawable.user).into(userImg);
        // The activity itself handles the picture and the three buttons in onClick.
        userImg.setOnClickListener(this);

        findViewById(R.id.celebrities_btn).setOnClickListener(this);
        findViewById(R.id.fav_ringtones_btn).setOnClickListener(this);
        findViewById(R.id.fav_wallpapers_btn).setOnClickListener(this);

        data = new ArrayList<>();
        categoriesList = findViewById(R.id.categories_list);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly; this holds because WallpapersCategoryAdapter
                // shows data in list order.
                Category category = data.get(position);
                // Every type other than URLs.RINGTONE goes to the wallpapers screen; getCategories
                // keeps only these two types.
                if (category.getType().equalsIgnoreCase(URLs.RINGTONE)) {
                    startActivity(new Intent(MainActivity.this, RingtonesActivity.class)
                            .putExtra("catg_name", category.getName())
                            .putExtra("catg_id", category.getId()));
                } else {
                    startActivity(new Intent(MainActivity.this, WallpapersActivity.class)
                            .putExtra("CategoryName", category.getName())
                            .putExtra("CategoryId", category.getId()));
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Only touches outside are blocked; the dialog stays cancelable otherwise, for example
        // with back.
        progressDialog.setCanceledOnTouchOutside(false);

        // Called last, once the list and the dialog exist, since the reply fills the one and
        // dismisses the other.
        getCategories();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the four view ids registered in onCreate; any other id does nothing.
        switch (v.getId()) {
            case R.id.user_img:
                startActivity(new Intent(this, FullScreenImgActivity.class).putExtra("imgUrl", user.getImg()));
                break;
            case R.id.celebrities_btn:
                startActivity(new Intent(this, CelecbrityCategActivity.class));
                break;
            case R.id.fav_ringtones_btn:
                // Unlike a category tap, no id extra is set, only the type constant as the name.
                startActivity(new Intent(this, RingtonesActivity.class).putExtra("catg_name", URLs.RINGTONE));
                break;
            case R.id.fav_wallpapers_btn:
                startActivity(new Intent(this, WallpapersActivity.class).putExtra("CategoryName", URLs.WALLPAPER));
                break;
        }
    }

    // Lists the ringtone and wallpaper categories of the server's category list
    private void getCategories() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The body is a fixed key and value. The reply's array is read under "wallpaperCat",
        // although it also holds ringtone and celebrity categories.
        params.put("getAllBusiness", "getallbusiness");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLs.ALL_CATEGORIES, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the dialog closes on every reply, including a failed status
                // or a parse error.
                progressDialog.dismiss();
                try {
                    // getString throws when status is missing; that lands in the catch with the
                    // dialog already gone and no toast shown.
                    if (!response.getString("status").equalsIgnoreCase("success")) {
                        print("Empty response");
                        return;
                    }
                    JSONArray jsonData = response.getJSONArray("wallpaperCat");
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jsonObj = jsonData.getJSONObject(i);
                        String type = jsonObj.getString("categ_type");
                        // Only the two types pass; for example a "celebrity_male" entry is skipped
                        // and never reaches the list.
                        if (type.equalsIgnoreCase(URLs.RINGTONE) || type.equalsIgnoreCase(URLs.WALLPAPER)) {
                            Category category = new Category();
                            category.setId(jsonObj.getString("cid"));
                            category.setName(jsonObj.getString("category_name"));
                            category.setStatus(jsonObj.getString("status"));
                            // categ_img is relative, so the base url goes in front here; the
                            // adapter loads the result as it stands.
                            category.setImage(URLs.BASE_URL + jsonObj.getString("categ_img"));
                            category.setType(type);
                            data.add(category);
                        }
                    }
                    // Set once, after the loop; a JSON error part way through leaves the list
                    // without an adapter, even for categories already parsed.
                    categoriesList.setAdapter(new WallpapersCategoryAdapter(MainActivity.this, data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Response", "error: " + error.toString());
                print("Unable to get data");
                progressDialog.dismiss();
            }
        });
        // A new queue is created for this one request.
        Volley.newRequestQueue(this).add(request);
    }

    private void print(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
