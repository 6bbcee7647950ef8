/*
 * Shows the share screen for one ShareEvent, with a title built from the event and a grid of the
 * apps that can send it. A tap passes the chosen app and the event to ShareHelper.handleAppClick.
 * The event comes in as a serializable intent extra. When it is missing, a default event takes its
 * place, so everything after the fallback can rely on a non-null shareEvent. Each creation also
 * records a view through ApiClient.count, keyed by the event's id.
 */
package co.miravio.activities;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.adapters.ShareAppsAdapter;
import co.miravio.models.ShareEvent;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ShareEventFactory;
import co.miravio.utilities.ShareHelper;

/**
 * Share screen (ShareHelper.startShareActivity): the event's pitch and the apps that can send it.
 * Picking an app sends the event's text, link or image with the user's referral link.
 */
public class ShareActivity extends BaseZenActivity {
    /**
     * Intent extra key under which callers put the ShareEvent to share.
     */
    public static final String SHARE_EVENT = "share_event";

    private ShareEvent shareEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        shareEvent = (ShareEvent) getIntent().getSerializableExtra(SHARE_EVENT);
        // Without this fallback, the title, the app list and the view count below would all
        // dereference null.
        if (shareEvent == null) {
            shareEvent = ShareEventFactory.getDefaultShareContentEvent();
        }

        TextView title = (TextView) findViewById(R.id.share_activity_title);
        title.setText(ShareHelper.getShareActivityTitle(this, shareEvent));

        GridView apps = (GridView) findViewById(R.id.share_activity_apps);
        apps.setAdapter(new ShareAppsAdapter(this, ShareHelper.getShareApps(this, shareEvent)));
        apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to ResolveInfo, so the adapter's list must hold ResolveInfo
                // entries; a null item is ignored instead of being sent.
                ResolveInfo shareApp = (ResolveInfo) parent.getAdapter().getItem(position);
                if (shareApp != null) {
                    ShareHelper.handleAppClick(ShareActivity.this, shareEvent, shareApp);
                }
            }
        });

        // Runs on every onCreate, so a configuration change that recreates the activity counts
        // another view.
        ApiClient.count(this, getString(R.string.k2_referrals), getString(R.string.k3_share_activity),
                getString(R.string.k4_view), shareEvent.getEventId());
    }
}
