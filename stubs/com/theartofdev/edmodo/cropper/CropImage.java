// Small working image cropper replacement.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
  public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
  static final String EXTRA_ERROR = "error";
  public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }
  public static ActivityResult getActivityResult(Intent data) { return data == null ? null : new ActivityResult(data); }
  public static final class ActivityBuilder {
    private final Uri uri;
    ActivityBuilder(Uri uri) { this.uri = uri; }
    /**
     * The guideline setting is ignored here, unlike the library, which draws guidelines over the
     * crop window.
     */
    public ActivityBuilder setGuidelines(CropImageView.Guidelines g) { return this; }
    public void start(Activity a) {
      a.startActivityForResult(new Intent(a, CropImageActivity.class).setData(uri), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
  }
  public static final class ActivityResult {
    private final Intent data; // CropImageActivity's result: the data Uri and an "error" extra
    ActivityResult(Intent data) { this.data = data; }
    public Uri getUri() { return data.getData(); }
    public Exception getError() { return (Exception) data.getSerializableExtra(EXTRA_ERROR); }
  }
}
