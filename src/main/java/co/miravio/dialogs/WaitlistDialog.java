/*
 * newInstance puts a layout id into the fragment arguments, and onCreateView inflates that layout.
 * Because the id lives in the arguments, the chosen layout survives the system recreating the
 * fragment.
 */
package co.miravio.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Waitlist dialog that shows the layout it was created with. The layouts' buttons name their
 * click handlers in XML, so the hosting activity dismisses the dialog from those handlers.
 */
public class WaitlistDialog extends BaseZenDialogFragment {

    private static final String LAYOUT_RES = "layout_res";

    public static WaitlistDialog newInstance(int layoutRes) {
        WaitlistDialog dialog = new WaitlistDialog();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_RES, layoutRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title area so the inflated layout fills the window. setStyle must
        // run here, before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; a fragment created any other way has none to
        // read.
        return inflater.inflate(getArguments().getInt(LAYOUT_RES), container, false);
    }
}
