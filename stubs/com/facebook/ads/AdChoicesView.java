// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
  public AdChoicesView(Context c, NativeAd ad, boolean expandable) { super(c); }
}
