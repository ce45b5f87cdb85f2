// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

public enum AdSize { BANNER_320_50 }
