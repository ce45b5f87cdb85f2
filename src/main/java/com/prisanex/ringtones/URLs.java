/*
 * Holds constants shared across the app: the server root, endpoints formed by appending a
 * services/ path to it, a request code, and the two type tags "ringtone" and "wallpaper".
 */
package com.prisanex.ringtones;

public class URLs {

    public static final String BASE_URL = "https://wallpapers.example/ringx/";
    public static final String UPLOAD_FOLDER_URL = "https://wallpapers.example/ringx/uploads/";

    /**
     * Each endpoint is derived from BASE_URL, so changing it moves them all. UPLOAD_FOLDER_URL is
     * a separate literal and would not follow.
     */
    public static final String ALL_CATEGORIES = BASE_URL + "services/getallcategories.php";

    public static final String ALL_WALLPAPERS = BASE_URL + "services/getwallpapers.php";

    public static final String ALL_RINGTONES = BASE_URL + "services/getringtones.php";

    public static final String COUNTER = BASE_URL + "services/counter.php";

    public static final String FAVORITE = BASE_URL + "services/favorites.php";

    public static final String FB_LOGIN = BASE_URL + "services/facebook_login.php";

    public static final String SIGNUP = BASE_URL + "services/register.php";

    public static final String LOGIN = BASE_URL + "services/login.php";

    public static final int signupReqCode = 1234;

    public static final String RINGTONE = "ringtone";

    public static final String WALLPAPER = "wallpaper";
}
