/*
 * Shows a short "download complete" toast whenever this receiver gets a broadcast, whatever the
 * intent contains.
 */
package co.miravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.miravio.R;

public class DownloadProgressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.download_complete, Toast.LENGTH_SHORT).show();
    }

}
