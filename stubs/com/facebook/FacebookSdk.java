// Facebook login stand-in: no Facebook here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
  public static void sdkInitialize(Context c) {}
}
