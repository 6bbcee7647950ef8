/*
 * Reads one attribute from a context's theme through obtainStyledAttributes and returns it as a
 * color or a drawable, recycling the TypedArray first.
 */
package co.miravio.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

public class StyleUtils {


    public static int getColor(Context context, int attr, int defaultValue) {
        return getColor(new ContextThemeWrapper(context, attr), defaultValue);
    }

    public static int getColor(Context context, int attr) {
        // An attribute the theme doesn't set gives 0, a fully transparent color.
        TypedArray ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{attr});
        int color = ta.getColor(0, 0);
        // A recycled TypedArray mustn't be touched again, which is why the value is read out
        // before this call.
        ta.recycle();
        return color;
    }

    public static Drawable getDrawable(Context context, int attr, int defaultValue) {
        return getDrawable(new ContextThemeWrapper(context, attr), defaultValue);
    }

    public static Drawable getDrawable(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{attr});
        // Null when the theme doesn't define the attribute.
        Drawable drawable = ta.getDrawable(0);
        ta.recycle();
        return drawable;
    }

}
