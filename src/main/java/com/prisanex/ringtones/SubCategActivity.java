/*
 * Lists the sub-categories of one category type and opens WallpapersActivity for the one tapped.
 * onCreate takes the type from the "category" extra and titles the action bar from it. It then
 * wires the click listener and prepares the dialog before calling getSubCategories. That method
 * POSTs to the categories endpoint through Volley. The response handler appends the entries whose
 * categ_type matches to data and binds data to the ListView, and the click listener reads the same
 * list by position. Each branch of the response and error handlers dismisses the dialog.
 */
package com.prisanex.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prisanex.ringtones.Adapters.WallpapersCategoryAdapter;
import com.prisanex.ringtones.Entities.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategActivity extends AppCompatActivity {

    ListView subCategList;
    /**
     * Backs both the adapter and the click listener, so a row position is an index into this list.
     */
    List<Category> data;
    Category category;
    ProgressDialog progressDialog;
    JSONObject jsonObj;
    /**
     * Compared without regard to case with each entry's categ_type, and with the two celebrity
     * types that pick the title.
     */
    String givenCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categ);

        try {

            givenCategory = getIntent().getStringExtra("category");

        } catch (Exception e) {

            e.printStackTrace();

        }

        // For example, "CELEBRITY_MALE" also gives "Male Celebrities" because case is ignored. Any
        // type other than the two celebrity ones falls back to "Celebrities".
        if(givenCategory.equalsIgnoreCase("celebrity_male")) getSupportActionBar().setTitle("Male Celebrities");

        else if(givenCategory.equalsIgnoreCase("celebrity_female")) getSupportActionBar().setTitle("Female Celebrities");
        else getSupportActionBar().setTitle("Celebrities");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subCategList = findViewById(R.id.sub_category_list);

        data = new ArrayList<>();
        // Built once and reused for every tap. putExtra overwrites both extras each time, so
        // values from an earlier tap don't carry over.
        final Intent intent = new Intent(this, WallpapersActivity.class);



        subCategList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                intent.putExtra("CategoryName",data.get(position).getName());
                intent.putExtra("CategoryId",data.get(position).getId());

                startActivity(intent);

            }
        });



        // Touches outside the dialog don't cancel it, so the screen stays blocked until one of the
        // request handlers dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);

        getSubCategories();
    }



    /**
     * Sends {"getAllBusiness":"getallbusiness"} as the JSON body. Volley calls the listeners on
     * the main thread, so they can update the views and the data list directly.
     */
    private void getSubCategories() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("getAllBusiness", "getallbusiness");


        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs.ALL_CATEGORIES, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d("Response", response.toString());

                    try {

                        // Requires a status of "success" in any case. Anything else, or a null
                        // response, shows the "Empty response" toast.
                        if (response != null && response.getString("status").equalsIgnoreCase("success")) {

                            JSONArray jsonData = response.getJSONArray("wallpaperCat");

                            // Parsing goes on when the server sent entries or the list already
                            // holds some. Zero entries with an empty list shows "Currently no
                            // sub-categories".
                            if (jsonData.length() > 0 || data.size() > 0) {

                                try {

                                    // A missing key throws JSONException, which the inner catch
                                    // handles. That stops the loop and skips setting the adapter,
                                    // though the dialog is still dismissed.
                                    for (int i = 0; i < jsonData.length(); i++) {

                                        jsonObj = jsonData.getJSONObject(i);

                                        category = new Category();
                                        category.setId(jsonObj.getString("cid"));
                                        category.setName(jsonObj.getString("category_name"));
                                        category.setStatus(jsonObj.getString("status"));


                                        // categ_img is taken as a path under BASE_URL; for example
                                        // "img/a.png" is stored as BASE_URL + "img/a.png".
                                        category.setImage(URLs.BASE_URL + jsonObj.getString("categ_img"));

                                        // only keep entries of the requested category type
                                        if(jsonObj.getString("categ_type").equalsIgnoreCase(givenCategory)) data.add(category);

                                    }

                                    // Each successful response builds a new adapter over the
                                    // filtered list, replacing any earlier one.
                                    WallpapersCategoryAdapter wallpapersCategoryAdapter = new WallpapersCategoryAdapter(getApplicationContext(), data);
                                    subCategList.setAdapter(wallpapersCategoryAdapter);

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }


                                progressDialog.dismiss();

                            } else {

                                print("Currently no sub-categories");
                                progressDialog.dismiss();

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

                    Log.d("Response", "error: " + error.toString());
                    print("Unable to get data");
                    progressDialog.dismiss();

                }
            });

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {

            // Catches failures while building or queuing the request, so the dialog is still
            // dismissed.
            Log.d("Response", "error: " + e.toString());
            progressDialog.dismiss();
        }
    }

    private void print(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate arrives as android.R.id.home and acts as Back.
            // Other items go to the superclass.
            case android.R.id.home:

                onBackPressed();
                handled = true;
                break;

        }

        if (handled)
            return handled;

        return super.onOptionsItemSelected(item);
    }

}
