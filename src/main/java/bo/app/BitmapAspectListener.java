package bo.app;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Image loading listener that hands the loaded bitmap's aspect ratio to a
 * layout listener on the target view.
 */
class BitmapAspectListener extends SimpleImageListener {

  final ImageConfig config;

  BitmapAspectListener(ImageConfig config) {
    this.config = config;
  }

  @Override
  public void onImageLoaded(String imageUri, View v, Bitmap decodedBitmap) {
    super.onImageLoaded(imageUri, v, decodedBitmap);

    final int imgHeight = decodedBitmap.getHeight();
    final int imgWidth = decodedBitmap.getWidth();

    // A zero height would divide by zero, so no ratio is computed.
    if (imgHeight == 0 || config.skipAspectScaling) return;

    // For example, a 400x200 bitmap gives a ratio of 2.0.
    float aspectRatio = (float) imgWidth / (float) imgHeight;

    final ViewTreeObserver observer = v.getViewTreeObserver();
    // Adding a listener to an observer that is no longer alive throws IllegalStateException.
    if (observer.isAlive()) {
      observer.addOnGlobalLayoutListener(new ViewLayoutListener(this, aspectRatio));
    }
  }
}
