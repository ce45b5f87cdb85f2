// Facebook app events stand-in: logs nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
  public static void activateApp(Context c) {}
}
