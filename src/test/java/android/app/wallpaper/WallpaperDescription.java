package android.app.wallpaper;

/**
 * The host's gap, not the app's: Robolectric 4.18.1's WallpaperManager shadow names this class of
 * Android 16 in its methods, and android-all 35 lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
