/*
 * Binds each Wallpaper of a shared list to a grid cell: Picasso loads the picture from the uploads
 * folder, a star shows when the wallpaper's url matches a stored wallpaper favourite, and a tap
 * starts the preview for a result. Favourites are read once, in the constructor, so the stars
 * follow the database as it was when the adapter was built, unless favorites is replaced. GetData
 * builds the adapter over the same list it keeps appending to, and updates page before it calls
 * notifyDataSetChanged.
 */
package com.prisanex.ringtones.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.prisanex.ringtones.Database.DatabaseHandler;
import com.prisanex.ringtones.Entities.Favorite;
import com.prisanex.ringtones.Entities.Wallpaper;
import com.prisanex.ringtones.R;
import com.prisanex.ringtones.URLs;
import com.prisanex.ringtones.WallpaperPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers grid. A tap opens the preview at that wallpaper, for result with the request
 * code that WallpapersActivity checks.
 */
public class ListAdapterWallpapers extends RecyclerView.Adapter<ListAdapterWallpapers.ViewHolder> {

    /**
     * The receiving activity compares its result against this value, so changing it here means
     * changing that check too.
     */
    private final int REQUEST_CODE = 679;

    Context context;
    /**
     * Held as given, not copied: GetData appends to this very list and then notifies, and each tap
     * hands the whole list to the preview.
     */
    ArrayList<Wallpaper> data;
    String categoryName, categoryId;
    /**
     * Public so GetData can store the server's latest page token after each fetch; each tap passes
     * it on to the preview.
     */
    public String page;
    public List<Favorite> favorites;

    public ListAdapterWallpapers(Context context, ArrayList<Wallpaper> data, String categoryName, String categoryId, String page) {
        this.context = context;
        this.data = data;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.page = page;
        // Only favourites of type "wallpaper" are loaded; the star check below compares their urls
        // with each wallpaper's url.
        favorites = new DatabaseHandler(context).getAllFavorits("wallpaper");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the cell itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Wallpaper wallpaper = data.get(position);
        // Spaces in the stored url become %20 before it is joined to the uploads folder url; for
        // example "city night.jpg" loads as ".../city%20night.jpg". No other character is escaped.
        Picasso.with(context)
                .load(URLs.UPLOAD_FOLDER_URL + wallpaper.getWallUrl().replace(" ", "%20"))
                .placeholder(R.drawable.placeholder)
                .into(holder.wallImg);

        // Hidden first because cells are recycled: a cell that showed a star for an earlier
        // wallpaper would otherwise keep it.
        holder.favStar.setVisibility(View.GONE);
        // Linear scan on every bind; the first url match, compared ignoring case, shows the star
        // and stops the scan.
        for (Favorite favorite : favorites) {
            if (favorite.getUrl().equalsIgnoreCase(wallpaper.getWallUrl())) {
                holder.favStar.setVisibility(View.VISIBLE);
                break;
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WallpaperPreviewActivity.class);
                // The whole list goes with the tapped index so the preview can move through all
                // loaded wallpapers; this ArrayList extra is written as Serializable, so its
                // elements must be serializable too.
                intent.putExtra("imgList", data);
                // position is captured when the cell is bound; appending to data leaves earlier
                // indices unchanged, so it still points at the tapped wallpaper.
                intent.putExtra("imgPosition", position);
                intent.putExtra("page", page);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryName", categoryName);
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the two image views once per inflated cell, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView wallImg, favStar;

        ViewHolder(View itemView) {
            super(itemView);
            wallImg = itemView.findViewById(R.id.wall_img);
            favStar = itemView.findViewById(R.id.fav_star);
        }
    }
}
