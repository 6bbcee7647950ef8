/*
 * Produces site icons. A favicon bitmap is written as a PNG in the app cache directory under a
 * name derived from the URI host, and read back by host. When the file is missing or smaller than
 * a size gate, it is replaced by a generated rounded square with a white initial. The background
 * colour comes from a fixed palette indexed by the domain's hash, so a given domain always gets
 * the same colour.
 */
package co.miravio.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.text.TextPaint;

import co.miravio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class IconsHelper {
    private static final String TAG = "IconsHelper";

    /**
     * Nineteen palette entries; getIconColor indexes the palette by hash modulo its length.
     */
    private static final @ColorRes int[] DEFAULT_ICON_COLORS = {R.color.md_amber_500, R.color.md_blue_500, R.color.md_blue_grey_500,
            R.color.md_brown_500, R.color.md_cyan_500, R.color.md_deep_orange_500, R.color.md_deep_purple_500, R.color.md_green_500,
            R.color.md_grey_500, R.color.md_indigo_500, R.color.md_light_blue_500, R.color.md_lime_500, R.color.md_light_green_500,
            R.color.md_orange_500, R.color.md_pink_500, R.color.md_purple_500, R.color.md_red_500, R.color.md_teal_500, R.color.md_yellow_500};

    public static void cacheIcon(final Bitmap icon, final Context context, final Uri uri) {
        // Writing runs on a new thread so compression and disk I/O stay off the caller's thread;
        // the method returns before the file exists.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // The file name is the decimal hashCode of the host, matching
                    // getCachedIconFromUri, e.g. a host whose hash is -12345 is stored as
                    // "-12345.png".
                    String fileName = String.valueOf(uri.getHost().hashCode());
                    File file = new File(context.getCacheDir(), fileName + ".png");
                    fos = new FileOutputStream(file);
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    DiskIOHelper.close(fos);
                }
            }
        });
        thread.start();
    }

    public static Bitmap getCachedIconFromUri(Uri uri, Context context) {
        Bitmap icon = null;
        if (uri != null && uri.getHost() != null) {
            File cacheDir = context.getCacheDir();
            String fileName = String.valueOf(uri.getHost().hashCode());
            File file = new File(cacheDir, fileName + ".png");
            // decodeFile gives null when no file exists, which getBitmap treats as a cache miss.
            icon = BitmapFactory.decodeFile(file.getPath());
        }
        return icon;
    }

    public static Bitmap getLetterIcon(final String text, int width, int height, int backgroundColor) {
        // Corner radius is width / 7.5 and text size is width × 2 / 3, so a 60 px icon gets 8 px
        // corners and a 40 px letter.
        final float roundCorner = 7.5f;
        final float textSize = 2f;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        final RectF rect = new RectF(0f, 0f, width, height);
        final Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, width / roundCorner, height / roundCorner, paint);

        final TextPaint textPaint = new TextPaint();
        final Rect textBounds = new Rect();

        textPaint.setTextSize((float) (width * textSize / 3.0));
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        // Draw the first letter in the center of the icon
        textPaint.getTextBounds(text, 0, 1, textBounds);
        float textX = width / 2.f;

        // Use the bounding box of the letter to center it vertically
        float textY = (textBounds.bottom - textBounds.top) / 2.f + height / 2.f;
        // Bounds are measured for the first character only, and the baseline sits half the
        // letter's height below centre: for a 60 px icon with bounds top -30 and bottom 0, the
        // baseline is 15 + 30 = 45.
        canvas.drawText(text, textX, textY, textPaint);

        return bitmap;
    }

    private static int getIconColor(String url, Context context) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that hash maps to 0; e.g. hash -40
        // becomes 40, and 40 % 19 = 2 picks the third colour.
        int code = (url.hashCode() == Integer.MIN_VALUE) ? 0 :  Math.abs(url.hashCode());
        int index = ((code > 0) ? code : 0) % DEFAULT_ICON_COLORS.length;
        return context.getResources().getColor(DEFAULT_ICON_COLORS[index]);
    }

    public static Bitmap getBitmap(String domainName, String uri, Context context, int width, int height, int imageSizeGate) {
        Bitmap bitmap = getCachedIconFromUri(Uri.parse(uri), context);
        if (bitmap == null || bitmap.getWidth() < imageSizeGate || bitmap.getHeight() < imageSizeGate) {
            // domainName must be non-empty, since substring(0, 1) throws on an empty string; the
            // initial is uppercased with the English locale so it doesn't change with the device
            // language.
            final String textToDisplay = domainName.substring(0, 1).toUpperCase(Locale.ENGLISH);
            bitmap = IconsHelper.getLetterIcon(textToDisplay, width, height, IconsHelper.getIconColor(domainName, context));
        }
        return bitmap;
    }
}
