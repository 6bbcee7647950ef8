/*
 * Bottom sheet that invites the user to share a completed top-up. The description shows the last
 * talktime value received, formatted as currency. A grid lists at most six apps that can take the
 * share, and tapping one hands a new share event and the chosen app to ShareHelper. Creating the
 * sheet turns off the top-up dialog flag, and building its view sends a view count.
 */
package co.miravio.dialogs;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.adapters.ShareAppsAdapter;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.TopupConfirmationHelper;
import co.miravio.models.ShareEvent;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ShareEventFactory;
import co.miravio.utilities.ShareHelper;

import java.util.List;

public class BottomShareFragment extends BaseZenBottomDialogFragment {

    /**
     * Upper bound on the number of apps shown in the grid.
     */
    private static final int MAX_SHARE_SIZE = 6;

    public static final String TAG = BottomShareFragment.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopupConfirmationHelper.setShouldSeeTopupDialog(getContext(), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.bottom_share_dialog, container, false);

        setupDescription(view);
        setupSharingApps(view);

        ApiClient.count(getContext(), R.string.k2_topup_confirmation, R.string.k3_share_fragment, R.string.k4_view);

        return view;
    }

    private void setupDescription(View view) {
        TextView description = (TextView) view.findViewById(R.id.share_dialog_description);
        // The string resource is parsed as HTML, so markup in it is rendered.
        description.setText(Html.fromHtml(getString(R.string.share_topup_confirmation_desc,
                LocaleHelper.formatCurrency(TopupConfirmationHelper.getLastTalktimeValueReceived(getContext()), getContext())
        )));
    }

    private void setupSharingApps(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.share_chooser_dialog);
        List<ResolveInfo> shareApps = ShareHelper.getShareApps(getActivity(), ShareEventFactory.getTopupConfirmationShare());
        boolean isLargeList = shareApps.size() > MAX_SHARE_SIZE;
        // For example, 9 apps gives the first 6, 4 apps gives all 4, and an empty list gives an
        // empty grid.
        List<ResolveInfo> appsToShowInDialog = shareApps.subList(0, isLargeList ? MAX_SHARE_SIZE : shareApps.size());

        ShareAppsAdapter adapter = new ShareAppsAdapter(getActivity(), appsToShowInDialog);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose adapter entry is null are skipped.
                ResolveInfo shareApp = (ResolveInfo) parent.getAdapter().getItem(position);
                if (shareApp != null) {
                    // Each tap builds a new share event.
                    ShareEvent shareEvent = ShareEventFactory.getTopupConfirmationShare();
                    ShareHelper.handleAppClick(getActivity(), shareEvent, shareApp);
                }
            }
        });
    }
}
