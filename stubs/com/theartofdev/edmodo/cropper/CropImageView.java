// Small working image cropper replacement.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
  public enum Guidelines { ON }
}
