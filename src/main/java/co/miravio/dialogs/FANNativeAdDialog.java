/*
 * Shows a Facebook Audience Network native ad inside an alert dialog and reports when it is shown,
 * dismissed or cancelled to an optional listener. The caller gets an instance from newInstance,
 * must call setAd before the dialog is built, because onCreateDialog renders whatever ad is
 * stored, and may register a listener with setDialogListener. The ad and the listener live only in
 * plain fields, so they are set on each instance by the caller.
 */
package co.miravio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import co.miravio.R;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

/**
 * This dialog handles showing native FAN Ads
 */
public class FANNativeAdDialog extends DialogFragment {
    public static final String TAG = FANNativeAdDialog.class.getSimpleName();

    private LinearLayout adView;
    private NativeAd nativeAd;

    FANNativeAdDialogListener listener;

    public static FANNativeAdDialog newInstance() {
        return new FANNativeAdDialog();
    }

    public FANNativeAdDialog() {
        // required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The stored ad is read only in onCreateDialog, so it must be set before the fragment is
     * shown.
     */
    public void setAd(NativeAd ad){
        this.nativeAd = ad;
    }

    public void setDialogListener(FANNativeAdDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        adView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_fan_native_ad, null);
        // Renders the ad with the HEIGHT_400 template and appends the result to the inflated
        // container, so the container layout frames the ad.
        View renderedAdView = NativeAdView.render(getActivity(),nativeAd,NativeAdView.Type.HEIGHT_400);
        adView.addView(renderedAdView);

        builder.setView(adView);

        Dialog dialog = builder.create();

        // The listener is told about the show from the dialog's show callback, that is, once the
        // window is actually displayed rather than when it is created.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDialogShown();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs first, then the listener is told; this fires on
        // every dismissal, including one that follows a cancel.
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onDialogCancel();
        }
    }

    /**
     * A cancel, such as the back key, calls onDialogCancel and is then followed by a dismissal, so
     * a listener can receive both calls for one close.
     */
    public interface FANNativeAdDialogListener {
        void onDialogShown();

        void onDialogDismissed();

        void onDialogCancel();
    }
}
