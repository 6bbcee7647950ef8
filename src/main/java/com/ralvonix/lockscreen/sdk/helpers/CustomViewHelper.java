/*
 * Chooses and builds the lockscreen's custom view from a class name kept in SharedPrefs under
 * custom_view_class. setCustomView writes or clears that name, getViewClass resolves it and falls
 * back to ClockCustomView, and inflateCustomView creates the view reflectively.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.util.Log;

import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.ralvonix.lockscreen.sdk.views.ClockCustomView;
import com.ralvonix.lockscreen.sdk.views.CustomLockscreenView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomViewHelper {
    private static final String TAG = CustomViewHelper.class.getSimpleName();
    private static final Class DEFAULT_VIEW_CLASS = ClockCustomView.class;

    public static boolean hasCustomView(Context context) {
        return SharedPrefs.getString(context, "custom_view_class") != null;
    }

    public static void setCustomView(Context context, Class<?> clazz) {
        if (clazz == null) {
            SharedPrefs.getInstance(context).edit().remove("custom_view_class").apply();
        } else {
            SharedPrefs.getInstance(context).edit().
                    putString("custom_view_class", clazz.getName()).apply();
        }
    }

    private static Class<?> getViewClass(Context context) {
        String className = SharedPrefs.getString(context, "custom_view_class");
        Class<?> clazz;
        if (className == null) {
            clazz = DEFAULT_VIEW_CLASS;
        } else {
            try {
                // If a stored class name can no longer be found, the error is logged and the
                // default class is used instead of failing.
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
                clazz = DEFAULT_VIEW_CLASS;
            }
        }
        return clazz;
    }

    public static CustomLockscreenView inflateCustomView(Context context) {
        CustomLockscreenView clv = null;

        Class<?> clazz = getViewClass(context);
        // A stored class that is not a CustomLockscreenView is skipped, so the method returns null
        // rather than throwing ClassCastException.
        if (clazz != null && CustomLockscreenView.class.isAssignableFrom(clazz)) {
            try {
                // Only a public constructor taking exactly one Context matches. Any reflective
                // failure is logged and leaves clv null, so callers must handle a null view.
                Constructor<?> ctor = clazz.getConstructor(Context.class);
                Object objectClazz = ctor.newInstance(context);
                clv = (CustomLockscreenView) objectClazz;
            } catch (InvocationTargetException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return clv;
    }
}
