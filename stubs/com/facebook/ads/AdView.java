// Facebook ads stand-in: no ad is ever served, so the banner stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
  private AdListener listener;
  public AdView(Context c, String placementId, AdSize size) { super(c); }
  public void setAdListener(AdListener l) { listener = l; }
  public void loadAd() { AdError.noFill(listener, this); }
  public void destroy() {}
}
