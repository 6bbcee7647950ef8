/*
 * Contract DialogManager depends on: getDialogTag keys its one-per-tag map and showDialog displays
 * under that tag.
 */
package co.miravio.dialogs;

import android.app.Activity;

/**
 * A dialog that DialogManager can show. The shown flag keeps one instance from being shown twice.
 */
public interface ZenDialog {
    void showDialog(Activity activity, String tag);

    boolean isShown();

    void setShown(boolean shown);

    String getDialogTag();
}
