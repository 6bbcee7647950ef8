/*
 * Draws a view into an RGB_565 bitmap, optionally shrunk by an integer factor, and returns empty
 * when the view has no size; captureBitmap is the unscaled case.
 */
package co.miravio.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Optional;

public class BitmapHelper {
    public static Optional<Bitmap> captureBitmap(View view) {
        return captureScaledBitmap(view, 1);
    }

    public static Optional<Bitmap> captureScaledBitmap(View view, int scale) {
        Optional<Bitmap> result;

        // A zero width or height, as before layout, gives empty instead of reaching createBitmap.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            result = Optional.empty();
        } else {
            Bitmap originalBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas bitmapCanvas = new Canvas(originalBitmap);
            view.draw(bitmapCanvas);

            if (scale == 1){
                result = Optional.of(originalBitmap);
            } else {
                // Integer division: scale 3 turns 1080x1920 into 360x640, and scale must be at
                // least 1. The full-size original is recycled afterwards, so only the scaled copy
                // reaches the caller.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
                        originalBitmap.getWidth() / scale, originalBitmap.getHeight() / scale, false);
                originalBitmap.recycle();

                result = Optional.of(scaledBitmap);
            }
        }

        return result;
    }
}
