// Facebook ads stand-in: no ad is ever served.
package com.facebook.ads;

public interface Ad {
}
