/*
 * Prompt for when a download's file name is taken. getInstance stores the download's details and a
 * callback on the fragment. onCreateDialog builds three buttons that hand those same details back
 * through DownloadActionListener, so the caller need not keep them. Every button checks for a null
 * listener first, so a dialog made without one simply closes.
 */
package co.miravio.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import co.miravio.R;

/**
 * Asked when a download's file name is already taken: replace the file, keep both, or cancel.
 */
public class FileDownloadDialog extends BaseZenDialogFragment {
    /**
     * These values are kept only in fields, not in the fragment's arguments Bundle.
     */
    private String url;
    private String mimetype;
    private long fileSize;
    private String filename;
    private DownloadActionListener listener;

    public static FileDownloadDialog getInstance(String url, String mimetype, long fileSize, String filename,
                                                 DownloadActionListener listener) {
        FileDownloadDialog dialog = new FileDownloadDialog();
        dialog.url = url;
        dialog.mimetype = mimetype;
        dialog.fileSize = fileSize;
        dialog.filename = filename;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloads)
                .setMessage(getString(R.string.file_already_exists, filename))
                .setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            // What replacing means is left to the listener. This dialog only
                            // forwards the four values unchanged.
                            listener.onReplaceFile(url, mimetype, fileSize, filename);
                        }
                    }
                })
                .setNeutralButton(R.string.keep_both, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onCreateNewFile(url, mimetype, fileSize, filename);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            // Only this button reports onCancel. Closing with back or a touch
                            // outside ends the dialog without any listener call.
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Each file callback receives exactly the url, MIME type, size and name passed to getInstance.
     */
    public interface DownloadActionListener {
        void onCancel();

        void onReplaceFile(String url, String mimetype, long fileSize, String filename);

        void onCreateNewFile(String url, String mimetype, long fileSize, String filename);
    }
}
