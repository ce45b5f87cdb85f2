// Pushbots stand-in: no push ever arrives.
package com.pushbots.push;

import android.content.Context;

public class Pushbots {
  public static Pushbots sharedInstance() { return new Pushbots(); }
  public void init(Context c) {}
}
