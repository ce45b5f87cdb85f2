// Facebook login stand-in: the "me" request answers with the signed-in profile.
package com.facebook;

import android.os.*;
import org.json.JSONObject;

public class GraphRequest {
  public interface GraphJSONObjectCallback {
    void onCompleted(JSONObject object, GraphResponse response);
  }
  private final GraphJSONObjectCallback callback;
  private GraphRequest(GraphJSONObjectCallback cb) { callback = cb; }
  public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback cb) { return new GraphRequest(cb); }
  public void setParameters(Bundle parameters) {}
  public void executeAsync() {
    // Unlike the SDK, no Graph API call: the answer comes from AccessToken.profile.
    JSONObject me = AccessToken.profile == null ? new JSONObject() : new JSONObject(AccessToken.profile);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() { callback.onCompleted(me, new GraphResponse()); }
    });
  }
}
