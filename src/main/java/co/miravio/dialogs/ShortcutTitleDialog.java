/*
 * Setters supply the title, icon and callback, and they must be called before the dialog is
 * created. onCreateDialog inflates the shortcut layout, prefills the editable name with the title,
 * shows the icon when one was set, and wraps it all in an AlertDialog. Add hands the edited text
 * to the callback and Cancel reports a cancel. Both are skipped when no callback was set.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import co.miravio.R;

/**
 * Asks for the name of a home screen shortcut, showing the shortcut's icon and the page title as
 * the suggested name.
 */
public class ShortcutTitleDialog extends BaseZenDialogFragment {
    private String title;
    private Drawable drawable;
    private ShortcutTitleDialogDismissed shortcutTitleDialogDismissed;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setShortcutTitleDialogDismissed(ShortcutTitleDialogDismissed shortcutTitleDialogDismissed) {
        this.shortcutTitleDialogDismissed = shortcutTitleDialogDismissed;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null parent because AlertDialog supplies its own container
        // through setView. The lint warning about this is suppressed above.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_shortcut_title, null);
        // The field is final so the Add handler can read whatever the user typed, at the moment of
        // the click.
        final EditText titleText = (EditText) view.findViewById(R.id.shortcut_title_text);
        ImageView icon = (ImageView) view.findViewById(R.id.shortcut_icon);
        titleText.setText(title);
        // With all the text selected, the first keystroke replaces the suggested title instead of
        // appending to it.
        titleText.selectAll();
        // Without a drawable, the ImageView keeps whatever the layout gives it.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_to_homescreen)
                .setView(view)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (shortcutTitleDialogDismissed != null) {
                            // The text is read as typed, with no trimming or empty check, so an
                            // empty string reaches the callback if the user cleared the field.
                            shortcutTitleDialogDismissed.onShortcutTitleSet(titleText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (shortcutTitleDialogDismissed != null) {
                            // Back or a touch outside closes the dialog without calling
                            // onShortcutTitleCancel. Only this button reports it.
                            shortcutTitleDialogDismissed.onShortcutTitleCancel();
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    public interface ShortcutTitleDialogDismissed {
        void onShortcutTitleSet(String title);

        void onShortcutTitleCancel();
    }
}
