// Small working image cropper replacement: the crop screen, built in code; the crop window is the whole picture.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.*;
import java.io.*;

public class CropImageActivity extends Activity implements View.OnClickListener {
  private Bitmap picture;

  protected void onCreate(Bundle state) {
    super.onCreate(state);
    String path = getIntent().getData().getPath();
    picture = new File(path).canRead() ? BitmapFactory.decodeFile(path) : null;
    if (picture == null) {
      finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, new IOException("Cannot read the picture"));
      return;
    }
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ImageView image = new ImageView(this);
    image.setImageBitmap(picture);
    layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    Button crop = new Button(this);
    crop.setText("Crop");
    crop.setOnClickListener(this);
    layout.addView(crop);
    setContentView(layout);
  }

  // The "Crop" button: saves the crop as a JPEG in the cache dir and returns its file Uri.
  public void onClick(View v) {
    try {
      File file = File.createTempFile("cropped", ".jpg", getCacheDir());
      try (OutputStream out = new FileOutputStream(file)) {
        if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG failed");
      }
      finishWith(RESULT_OK, Uri.fromFile(file), null);
    } catch (IOException e) {
      finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
    }
  }

  private void finishWith(int code, Uri uri, Exception error) {
    setResult(code, new Intent().setData(uri).putExtra(CropImage.EXTRA_ERROR, error));
    finish();
  }
}
