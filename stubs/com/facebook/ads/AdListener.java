// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

public interface AdListener {
  void onError(Ad ad, AdError error);
  void onAdLoaded(Ad ad);
  void onAdClicked(Ad ad);
}
