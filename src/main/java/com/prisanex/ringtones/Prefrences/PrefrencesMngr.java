/*
 * Stores a user's id, name, email and image, plus a favorites-changed flag, in a private
 * SharedPreferences file named after the app-name string resource. Writes are committed
 * synchronously. Reads fall back to "empty" for strings and false for the flag. The preferences
 * field is reused by get(), while writers reassign it.
 */
package com.prisanex.ringtones.Prefrences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.R;

import static android.content.Context.MODE_PRIVATE;

public class PrefrencesMngr
{
    Context context;
    String prefrencesName;
    /**
     * Cached handle; null until save, get or a flag method first assigns it.
     */
    SharedPreferences preferences;

    public final static String USER_ID = "userId";
    public final static String USER_NAME = "userName";
    public final static String USER_EMAIL = "userEmail";
    public final static String USER_IMG = "userImg";
    public final static String FAV_FLAG = "FavChange";

    public PrefrencesMngr(Context context)
    {
        this.context = context;
        // Every read and write uses this one file name, so values outlive any single instance.
        prefrencesName = context.getResources().getString(R.string.app_name);
    }

    // Save user data
    public void save(User user)
    {
        preferences = context.getSharedPreferences(prefrencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_ID,user.getId());
        editor.putString(USER_NAME,user.getName());
        editor.putString(USER_EMAIL,user.getEmail());
        editor.putString(USER_IMG,user.getImg());
        // commit() writes before returning, so a later get() sees these values.
        editor.commit();
    }

    // get user data
    public User get()
    {
        User user = new User();

        if(preferences == null)
        {
            preferences =  context.getSharedPreferences(prefrencesName,MODE_PRIVATE);
        }

        // Missing keys come back as the literal "empty", never null.
        user.setId(preferences.getString(USER_ID,"empty"));
        user.setName(preferences.getString(USER_NAME,"empty"));
        user.setEmail(preferences.getString(USER_EMAIL,"empty"));
        user.setImg(preferences.getString(USER_IMG,"empty"));

        return user;
    }

    // Save a flag that indicates changing in favorites
    public void setFavoritesChanged(boolean ref)
    {
        preferences = context.getSharedPreferences(prefrencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FAV_FLAG,ref);
        editor.commit();
        Log.d("Preferences","Changed");
    }

    // Get the flag value
    public boolean getFavoritesChanged()
    {
        preferences = context.getSharedPreferences(prefrencesName, MODE_PRIVATE);
        // Returns false when the flag was never stored.
        return preferences.getBoolean(FAV_FLAG,false);
    }
}
