/*
 * Fills one ListView row per Category: Picasso loads its image, showing the placeholder both while
 * loading and on failure, and two text views show its name and status. getItem returns the
 * Category itself, which callers such as the tests read back by position.
 */
package com.prisanex.ringtones.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.prisanex.ringtones.Entities.Category;
import com.prisanex.ringtones.R;

import java.util.List;

/**
 * A row a category: its picture, name and status.
 */
public class WallpapersCategoryAdapter extends BaseAdapter {
    Context context;
    List<Category> categories;

    public WallpapersCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row passed in by the ListView is reused; a new row is inflated only when
        // convertView is null.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.category_row, parent, false);
        }
        Category category = categories.get(position);

        // error also uses the placeholder, so a category whose image fails still shows a picture
        // instead of an empty view.
        Picasso.with(context)
                .load(category.getImage())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into((ImageView) row.findViewById(R.id.categ_img));
        ((TextView) row.findViewById(R.id.categ_name)).setText(category.getName());
        ((TextView) row.findViewById(R.id.categ_status)).setText(category.getStatus());
        return row;
    }
}
