package com.prisanex.ringtones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the picture it is given blurred: the picture is shrunk, and the view
 * stretches it back with filtering, which smooths its detail away.
 */
public class BlurImageView extends ImageView {

    private static final int BLUR_FACTOR = 16;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() / BLUR_FACTOR), Math.max(1, bitmap.getHeight() / BLUR_FACTOR), true));
        }
        super.setImageDrawable(drawable);
    }
}
