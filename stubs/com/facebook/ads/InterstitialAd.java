// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
  private AdListener listener;
  public InterstitialAd(Context c, String placementId) {}
  public void setAdListener(AdListener l) { listener = l; }
  /**
   * Always reports no fill, unlike the SDK.
   */
  public void loadAd() { AdError.noFill(listener, this); }
  public boolean isAdLoaded() { return false; }
  public boolean show() { return false; }
  public void destroy() {}
}
