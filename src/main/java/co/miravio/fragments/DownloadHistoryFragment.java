/*
 * Lists the browser downloads that pass one DownloadFilter, under a header with their count and
 * total size. reloadDownloadHistory shows a loading state and reads every download from
 * DownloadsDatabase on a background thread. There it deletes finished records whose file is gone,
 * drops those the filter rejects, sorts newest first and hands the list to onHistoryLoaded on the
 * UI thread. While started, the fragment also receives DownloadStatusChangeEvent and pushes
 * matching downloads into the adapter. The filter and the title resource travel in the arguments
 * bundle, so instances come from getInstance.
 */
package co.miravio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.adapters.DownloadHistoryAdapter;
import co.miravio.constants.MimeTypes;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.model.BrowserDownload;
import co.miravio.events.DownloadStatusChangeEvent;
import co.miravio.helpers.ThreadHelper;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Strings;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadHistoryFragment extends BaseBrowserFragment
{
    private static final String TITLE_RESOURCE = "title_resource";
    private static final String DOWNLOAD_FILTER = "download_filter";
    /**
     * Orders newest first by swapping the operands: timestamps 100 and 200 give Long.compare(200,
     * 100) = 1, so 100 sorts after 200. Long.compare also avoids the overflow that subtracting and
     * casting to int could hit.
     */
    private static final Comparator<BrowserDownload> downloadDateComparator = new Comparator<BrowserDownload>()
    {
        @Override
        public int compare(BrowserDownload first, BrowserDownload second)
        {
            return Long.compare(second.getTimestamp(), first.getTimestamp());
        }
    };

    /**
     * Read back from the arguments in onCreate; both the background reload and the event handler
     * rely on it already being set.
     */
    private DownloadFilter downloadFilter;
    private DownloadHistoryAdapter downloadHistoryAdapter;
    private View noDownloadsView;
    private View loadingDownloadsView;
    private RecyclerView downloadRecycler;
    private View recyclerHolder;
    private TextView downloadCountText;

    /**
     * The filter goes into the bundle as a Serializable, which is why DownloadFilter implements
     * Serializable.
     */
    public static DownloadHistoryFragment getInstance(int titleRes, DownloadFilter filter)
    {
        Bundle args = new Bundle();
        args.putInt(TITLE_RESOURCE, titleRes);
        args.putSerializable(DOWNLOAD_FILTER, filter);
        DownloadHistoryFragment downloadHistoryFragment = new DownloadHistoryFragment();
        downloadHistoryFragment.setArguments(args);
        return downloadHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        downloadFilter = (DownloadFilter) getArguments().getSerializable(DOWNLOAD_FILTER);
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_download_history;
    }

    /**
     * Returns 0 when the arguments hold no title, since that is Bundle.getInt's default.
     */
    public int getTitleResource()
    {
        return getArguments().getInt(TITLE_RESOURCE);
    }

    @Override
    public void setupViews(View view, Bundle arguments)
    {
        noDownloadsView = view.findViewById(R.id.fragment_download_history_no_downloads_layout);
        loadingDownloadsView = view.findViewById(R.id.fragment_download_history_loading_downloads_layout);
        downloadRecycler = view.findViewById(R.id.fragment_download_history_recycler);
        downloadCountText = view.findViewById(R.id.fragment_download_history_download_count);
        recyclerHolder = view.findViewById(R.id.fragment_download_history_recycler_holder);
        // Order matters: the adapter must exist before the reload delivers its results to
        // onHistoryLoaded.
        initHistoryRecycler();
        reloadDownloadHistory();
    }

    private void initHistoryRecycler()
    {
        FragmentActivity activity = getActivity();
        if(activity != null)
        {
            // The hosting activity must implement DownloadSelectedListener, or this cast throws
            // ClassCastException; with no activity attached, the adapter stays null.
            downloadHistoryAdapter = new DownloadHistoryAdapter((DownloadHistoryAdapter.DownloadSelectedListener) activity);
            downloadRecycler.setAdapter(downloadHistoryAdapter);
            downloadRecycler.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatusChanged(DownloadStatusChangeEvent event)
    {
        BrowserDownload download = event.getDownload();
        // Uses the same filter as the reload, so a tab only gets updates for downloads it would
        // list. Events arrive only between onStart and onStop, on the main thread.
        if(downloadFilter.shouldShow(download))
        {
            downloadHistoryAdapter.updateDownload(download);
        }
    }

    /**
     * Hands the list to the adapter, switches between the list and the empty view, hides the
     * spinner and fills the header. Sizes are summed into a long. For sizes 1000, 2000 and 500,
     * the header gets count 3 (used to pick the plural and as the first argument) and 3500
     * formatted by StringUtils.formatBytesWithUnit.
     */
    public void onHistoryLoaded(List<BrowserDownload> downloads)
    {
        downloadHistoryAdapter.setHistory(downloads);
        setNoDownloadsVisible(downloads.size() == 0);
        loadingDownloadsView.setVisibility(View.GONE);

        int downloadCount = downloads.size();
        long totalSize = 0;
        for(BrowserDownload download : downloads)
        {
            totalSize += download.getSize();
        }
        downloadCountText.setText(getResources().getQuantityString(R.plurals.d_items_parens_s, downloadCount, downloadCount, StringUtils.formatBytesWithUnit(totalSize)));
    }

    /**
     * Hides both the list and the empty view; onHistoryLoaded later reveals exactly one of them.
     */
    public void showLoadingState()
    {
        loadingDownloadsView.setVisibility(View.VISIBLE);
        recyclerHolder.setVisibility(View.GONE);
        noDownloadsView.setVisibility(View.GONE);
    }

    private void setNoDownloadsVisible(boolean noDownloadsVisible)
    {
        if(noDownloadsVisible)
        {
            noDownloadsView.setVisibility(View.VISIBLE);
            recyclerHolder.setVisibility(View.GONE);
        }
        else
        {
            noDownloadsView.setVisibility(View.GONE);
            recyclerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with unregister in onStop, so status events stop once the fragment is no longer
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void reloadDownloadHistory()
    {
        // A null context means the fragment is detached, so nothing is loaded and no loading state
        // is shown.
        Context context = getContext();
        if(context != null)
        {
            showLoadingState();
            // The background task holds the application context rather than the activity.
            final Context appContext = context.getApplicationContext();
            ThreadHelper.runOnBgThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DownloadsDatabase database = DownloadsDatabase.getInstance(appContext);
                    List<BrowserDownload> downloads = database.getDownloads();

                    // An explicit Iterator lets entries be removed during the loop without a
                    // ConcurrentModificationException.
                    for(Iterator<BrowserDownload> i = downloads.iterator(); i.hasNext();)
                    {
                        BrowserDownload download = i.next();
                        File downloadFile = download.getLocalFile();

                        // A finished download whose file no longer exists is removed from the
                        // database and the list.
                        if((download.getStatus() == BrowserDownload.BrowserDownloadStatus.CANCELLED
                                || download.getStatus() == BrowserDownload.BrowserDownloadStatus.COMPLETE
                                || download.getStatus() == BrowserDownload.BrowserDownloadStatus.ERROR)
                                && !downloadFile.exists())
                        {
                            // Downloads in any other status are kept even if their file is
                            // missing. For the three finished statuses, the row is deleted
                            // whatever the tab's filter says.
                            database.deleteDownload(download.getId());
                            i.remove();
                        }
                        else if(!downloadFilter.shouldShow(download))
                        {
                            i.remove();
                        }
                    }

                    // Sorted in place on the background thread, before the list crosses to the UI
                    // thread.
                    Collections.sort(downloads, downloadDateComparator);

                    ThreadHelper.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the UI thread because it touches views, and only while the
                            // fragment is still attached.
                            if(isAdded())
                            {
                                onHistoryLoaded(downloads);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Serializable so a filter can be stored in the fragment arguments; any fields a subclass adds
     * must be serializable too.
     */
    public static abstract class DownloadFilter implements Serializable
    {
        public abstract boolean shouldShow(BrowserDownload download);
    }

    public static class Filters
    {
        public static class AllDownloadsFilter extends DownloadFilter
        {
            @Override
            public boolean shouldShow(BrowserDownload download)
            {
                return true;
            }
        }

        public static class MimeTypeFilter extends DownloadFilter
        {
            private final Pattern mimeMatcher;

            /**
             * @param mimeMatcher A regex matching the intended file types for this tab
             */
            public MimeTypeFilter(Pattern mimeMatcher)
            {
                this.mimeMatcher = mimeMatcher;
            }

            @Override
            public boolean shouldShow(BrowserDownload download)
            {
                // find() matches anywhere in the type, so a pattern such as image/ accepts
                // image/png. Types that Strings.isEmpty reports as empty are rejected before any
                // matching.
                return !Strings.isEmpty(download.getMimeType()) && mimeMatcher.matcher(download.getMimeType()).find();
            }
        }

        public static class MiscFilter extends DownloadFilter
        {
            @Override
            public boolean shouldShow(BrowserDownload download)
            {
                // Catch-all tab: shows a download only when its type is not message/rfc822 and
                // none of the four MimeTypes checks accepts it. Putting the literal first keeps
                // this equals call from throwing on a null type.
                return !"message/rfc822".equals(download.getMimeType())
                        && !MimeTypes.isDocument(download.getMimeType())
                        && !MimeTypes.isImage(download.getMimeType())
                        && !MimeTypes.isVideo(download.getMimeType())
                        && !MimeTypes.isAudio(download.getMimeType());
            }
        }
    }
}
