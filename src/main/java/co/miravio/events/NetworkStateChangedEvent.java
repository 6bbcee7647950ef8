/*
 * Event reporting Wi-Fi and mobile data connectivity as two independent flags, so both, either or
 * neither may be true, together with the sender's Context.
 */
package co.miravio.events;

import android.content.Context;

public class NetworkStateChangedEvent
{
    /**
     * Stored exactly as passed, unlike ExperimentMetaDataUpdated, which keeps only the application
     * context.
     */
    private Context context;
    private boolean wifiConnected;
    private boolean dataConnected;

    public NetworkStateChangedEvent(Context context, boolean wifiConnected, boolean dataConnected)
    {
        this.context = context;
        this.wifiConnected = wifiConnected;
        this.dataConnected = dataConnected;
    }

    public Context getContext()
    {
        return context;
    }

    public boolean isWifiConnected()
    {
        return wifiConnected;
    }

    public boolean isDataConnected()
    {
        return dataConnected;
    }
}
