// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

public class AdError {
  private final String message;
  public AdError(String message) { this.message = message; }
  public String getErrorMessage() { return message; }
  static void noFill(AdListener l, Ad ad) { if (l != null) l.onError(ad, new AdError("No ad available")); }
}
