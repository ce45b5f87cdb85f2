/*
 * Drives the home, full screen picture and celebrity screens against the backend replacement and
 * checks the intents each tap starts. The tests depend on that replacement's fixed data: four
 * listed categories including "Pop Tones" with id 3 and "City" with id 2, and one female celebrity
 * sub category, "Singers" with id 6. The expected extras mirror the keys the activities write, so
 * renaming a key in an activity means changing it here too.
 */
package com.prisanex.ringtones;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisanex.ringtones.Entities.Category;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

    /**
     * Finds a category by name rather than by position, so the test does not depend on the order
     * the server returns.
     */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Category) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void homeListsCategoriesAndOpensEveryScreen() {
        User user = new User();
        user.setId("7");
        user.setName("Home User");
        user.setImg(URLs.UPLOAD_FOLDER_URL + "wallpapers/red.png");
        // Saved before the activity starts because MainActivity reads the user in onCreate.
        new PrefrencesMngr(RuntimeEnvironment.getApplication()).save(user);
        MainActivity home = start(MainActivity.class, intent(MainActivity.class));
        assertEquals("Home User", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        ListView list = home.findViewById(R.id.categories_list);
        // The adapter is set only after the category reply arrives, so its presence marks the load
        // as done.
        waitFor(() -> list.getAdapter() != null);
        // Counts only the ringtone and wallpaper categories MainActivity keeps; the number follows
        // the replacement's data.
        assertEquals(4, list.getAdapter().getCount());

        clickRow(list, rowOf(list, "Pop Tones"));
        // nextStarted consumes each intent, so every tap is checked against its own start.
        Intent next = nextStarted(home);
        assertEquals(RingtonesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Pop Tones", next.getStringExtra("catg_name"));
        assertEquals("3", next.getStringExtra("catg_id"));

        clickRow(list, rowOf(list, "City"));
        next = nextStarted(home);
        assertEquals(WallpapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City", next.getStringExtra("CategoryName"));
        assertEquals("2", next.getStringExtra("CategoryId"));

        home.findViewById(R.id.fav_ringtones_btn).performClick();
        // The favourites buttons send the type constant as the name extra.
        assertEquals(URLs.RINGTONE, nextStarted(home).getStringExtra("catg_name"));
        home.findViewById(R.id.fav_wallpapers_btn).performClick();
        assertEquals(URLs.WALLPAPER, nextStarted(home).getStringExtra("CategoryName"));
        home.findViewById(R.id.celebrities_btn).performClick();
        assertEquals(CelecbrityCategActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.user_img).performClick();
        next = nextStarted(home);
        assertEquals(FullScreenImgActivity.class.getName(), next.getComponent().getClassName());
        // The picture tap passes the saved img unchanged.
        assertEquals(user.getImg(), next.getStringExtra("imgUrl"));
    }

    @Test
    public void fullScreenPictureLoadsTheImgUrl() {
        FullScreenImgActivity screen = start(FullScreenImgActivity.class, intent(FullScreenImgActivity.class)
                .putExtra("imgUrl", URLs.UPLOAD_FOLDER_URL + "wallpapers/blue.png"));
        ImageView image = screen.findViewById(R.id.imageView);
        // The user placeholder is a BitmapDrawable; Glide's picture is not.
        waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void celebrityCardsLeadToTheirWallpapers() {
        CelecbrityCategActivity cards = start(CelecbrityCategActivity.class, intent(CelecbrityCategActivity.class));
        TextView maleTitle = cards.findViewById(R.id.male_categ_title);
        // Waiting on the title text waits for the celebrity data to arrive.
        waitFor(() -> maleTitle.getText().toString().equals("Male Celebrities"));
        assertEquals("Female Celebrities", ((TextView) cards.findViewById(R.id.female_categ_title)).getText().toString());
        // The card shows its 64-pixel picture shrunk, to be stretched back blurred.
        ImageView maleImg = cards.findViewById(R.id.male_categ_img);
        // 64 pixels divided by BlurImageView's factor of 16 gives a width of 4, which shows that
        // the blur scaling ran.
        waitFor(() -> maleImg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) maleImg.getDrawable()).getBitmap().getWidth() == 4);

        cards.findViewById(R.id.female_categ).performClick();
        Intent next = nextStarted(cards);
        // The female card passes its type, "celebrity_female", as the category extra.
        assertEquals("celebrity_female", next.getStringExtra("category"));
        // The started intent goes straight into the next screen, so the sub category screen sees
        // exactly what the card sent.
        SubCategActivity subCategories = start(SubCategActivity.class, next);
        ListView list = subCategories.findViewById(R.id.sub_category_list);
        waitFor(() -> list.getAdapter() != null);
        // The replacement's data holds a single sub category for celebrity_female.
        assertEquals(1, list.getAdapter().getCount());

        clickRow(list, 0);
        next = nextStarted(subCategories);
        assertEquals(WallpapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Singers", next.getStringExtra("CategoryName"));
        assertEquals("6", next.getStringExtra("CategoryId"));
    }
}
