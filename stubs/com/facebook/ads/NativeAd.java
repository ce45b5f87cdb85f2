// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
  public enum MediaCacheFlag { ALL }
  public static class Image {}
  private AdListener listener;
  public NativeAd(Context c, String placementId) {}
  public void setAdListener(AdListener l) { listener = l; }
  /**
   * Unlike the SDK, loading always fails with no fill; ad getters return null.
   */
  public void loadAd(MediaCacheFlag flag) { AdError.noFill(listener, this); }
  public String getAdSocialContext() { return null; }
  public String getAdCallToAction() { return null; }
  public String getAdTitle() { return null; }
  public String getAdBody() { return null; }
  public Image getAdIcon() { return null; }
  public static void downloadAndDisplayImage(Image image, ImageView view) {}
  public void registerViewForInteraction(View view) {}
}
