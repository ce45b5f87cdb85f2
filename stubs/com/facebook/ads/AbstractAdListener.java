// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
  public void onError(Ad ad, AdError error) {}
  public void onAdLoaded(Ad ad) {}
  public void onAdClicked(Ad ad) {}
  public void onInterstitialDismissed(Ad ad) {}
}
