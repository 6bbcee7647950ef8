/*
 * Event handing over an ad's View, which it stores and returns as given.
 */
package co.miravio.events;

import android.view.View;

public class OnAdLoadedEvent
{
    private View adView;

    public OnAdLoadedEvent(View adView)
    {
        this.adView = adView;
    }

    public View getAdView()
    {
        return adView;
    }
}
