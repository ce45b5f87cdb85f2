// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
  public MediaView(Context c) { super(c); }
  public MediaView(Context c, AttributeSet attrs) { super(c, attrs); }
}
