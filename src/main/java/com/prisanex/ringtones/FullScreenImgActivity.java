/*
 * Displays one image full screen under a toolbar, loading it with Glide from the URL passed in the
 * imgUrl intent extra.
 */
package com.prisanex.ringtones;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FullScreenImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_img);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Wallpaper");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        String imageURL = getIntent().getStringExtra("imgUrl");

        ProgressBar progressBar = findViewById(R.id.progressBar);

        ImageView imageView = findViewById(R.id.imageView);

        // Glide caches both the original and the resized image on disk, shows the user drawable
        // until loading finishes, then cross-fades to the loaded image.
        Glide.with(FullScreenImgActivity.this)
                .load(imageURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.user)
                .crossFade()
                .into(imageView);

    }
}
