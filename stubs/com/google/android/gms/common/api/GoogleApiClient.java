// Play services API client stand-in: never connects.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
  public void connect() {}
  public void disconnect() {}
  public static class Builder {
    public Builder(Context c) {}
    /**
     * The API argument is ignored here.
     */
    public Builder addApi(Object api) { return this; }
    public GoogleApiClient build() { return new GoogleApiClient(); }
  }
}
