/*
 * Shows a celebrity screen with two tappable panels, one male and one female, whose image, title
 * and description come from a category list fetched over HTTP when the activity is created.
 * onCreate binds the views and wires each panel to open SubCategActivity with a category extra. It
 * then prepares a progress dialog and calls getSubCategories, which shows the dialog, posts the
 * request through Volley and fills the panels from the matching entries in the response. The
 * response arrives later in a callback, so the panels fill in asynchronously. The dialog is
 * dismissed on success, on a non-success status, on a JSON parse error and on a network error.
 */
package com.prisanex.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CelecbrityCategActivity extends AppCompatActivity {

    /**
     * Category ids compared, ignoring letter case, against each response entry's cid field to
     * choose which panel it fills; entries with any other id are skipped.
     */
    private final String MALE_CATEG = "-1";
    private final String FEMALE_CATEG = "-2";

    BlurImageView maleCategImg, femaleCategImg;
    TextView maleCategTitle, femaleCategTitle, maleCategDescr, femaleCategDescr;

    ProgressDialog progressDialog;
    /**
     * Holds the entry currently being read in the response loop; it is reassigned for each element
     * and keeps the last entry processed after the loop ends.
     */
    JSONObject jsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celecbrity_categ);

        getSupportActionBar().setTitle("Celebrities");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RelativeLayout maleCateg = findViewById(R.id.male_categ);
        RelativeLayout femaleCateg = findViewById(R.id.female_categ);

        maleCategImg = findViewById(R.id.male_categ_img);
        femaleCategImg = findViewById(R.id.female_categ_img);
        maleCategTitle = findViewById(R.id.male_categ_title);
        femaleCategTitle = findViewById(R.id.female_categ_title);
        maleCategDescr = findViewById(R.id.male_categ_description);
        femaleCategDescr = findViewById(R.id.female_categ_description);

        // One Intent is shared by both listeners; each click rewrites the same category extra
        // before starting, so the value sent is that of the panel just tapped.
        final Intent intent = new Intent(CelecbrityCategActivity.this, SubCategActivity.class);

        maleCateg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("category","celebrity_male");
                startActivity(intent);
            }
        });

        femaleCateg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("category","celebrity_female");
                startActivity(intent);
            }
        });


        // Created before getSubCategories runs, because that method shows it at once and the
        // callbacks dismiss it; touching outside does not close it while loading.
        progressDialog = new ProgressDialog(CelecbrityCategActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);

        getSubCategories();


    }

    private void getSubCategories() {
        progressDialog.show();
        // The request body is a JSON object built from this one-entry map, giving
        // {"getAllBusiness":"getallbusiness"}.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("getAllBusiness", "getallbusiness");

        try {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "http://wallpapers.example/ringx/services/getallcategories.php",
                    new JSONObject(postParams),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Response", response.toString());
                            try {
                                // Only a status of success, in any letter case, leads to reading
                                // the wallpaperCat array; any other status just closes the dialog
                                // and leaves the panels at their layout defaults.
                                if (response != null
                                        && response.getString("status")
                                        .equalsIgnoreCase("success")) {
                                    JSONArray jsonData = response.getJSONArray("wallpaperCat");

                                    try {
                                        // Each entry is matched by cid: an array with cid -2
                                        // followed by -1 fills the female panel first and the male
                                        // panel second; if two entries share an id, the later one
                                        // overwrites that panel's image and text.
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            jsonObj = jsonData.getJSONObject(i);

                                            if (jsonObj.getString("cid").equalsIgnoreCase(MALE_CATEG)) {
                                                Picasso.with(CelecbrityCategActivity.this)
                                                        .load("http://wallpapers.example/ringx/" + jsonObj.getString("categ_img"))
                                                        .placeholder(R.drawable.placeholder)
                                                        .error(R.drawable.placeholder)
                                                        .into(maleCategImg);

                                                maleCategTitle.setText(jsonObj.getString("category_name"));

                                                // The description text is taken from the entry's
                                                // status field, not from a separate description key.
                                                maleCategDescr.setText(jsonObj.getString("status"));
                                                Log.d("Img", "Loading: http://wallpapers.example/ringx/" + jsonObj.getString("categ_img"));
                                            }else {
                                                if (jsonObj.getString("cid").equalsIgnoreCase(FEMALE_CATEG)){
                                                    Picasso.with(CelecbrityCategActivity.this)
                                                            .load("http://wallpapers.example/ringx/" + jsonObj.getString("categ_img"))
                                                            .placeholder(R.drawable.placeholder)
                                                            .error(R.drawable.placeholder)
                                                            .into(femaleCategImg);

                                                    femaleCategTitle.setText(jsonObj.getString("category_name"));

                                                    femaleCategDescr.setText(jsonObj.getString("status"));
                                                    Log.d("Img", "Loading: http://wallpapers.example/ringx/" + jsonObj.getString("categ_img"));
                                                }
                                            }

                                        }


                                    } catch (Exception e) {
                                        // A failure inside the loop stops at that entry but keeps
                                        // any panels already filled, and the dialog is still
                                        // dismissed just below.
                                        e.printStackTrace();
                                    }

                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                // Reached when status or wallpaperCat is missing or has the wrong
                                // type, so the dialog still closes.
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }


                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("Response", "error: " + error.toString());
                            progressDialog.dismiss();
                        }
                    }
            );

            // A new request queue is created on each call; Volley runs the request off the main
            // thread and delivers the listeners above back on it.
            RequestQueue queue = Volley.newRequestQueue(CelecbrityCategActivity.this);
            queue.add(jsonObjectRequest);

        } catch (Exception e) {
            Log.d("Response", "error: " + e.toString());
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the toolbar Up arrow as handled; it acts like the back button, so
        // this screen closes rather than starting a parent activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
