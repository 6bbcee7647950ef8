/*
 * Shows the download history in seven tabs, each a DownloadHistoryFragment with its own filter,
 * and reacts when a download in a list is picked. onCreate inflates the layout, finds the views,
 * builds the fragment array, installs the toolbar as action bar and links the pager adapter to the
 * tab strip. A completed saved page ends the activity with the OPEN_LINK result and a file url in
 * the URL extra. Other completed files go to an external viewer, and resume, pause and cancel are
 * passed on to DownloadHelper.
 */
package co.miravio.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import co.miravio.R;
import co.miravio.adapters.DownloadHistoryAdapter;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.model.BrowserDownload;
import co.miravio.fragments.DownloadHistoryFragment;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.FabricHelper;
import co.miravio.helpers.ThreadHelper;

import com.ralvonix.apiclient.util.Strings;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays the user's download history. Shows relevant information about downloads and allows them
 * to open downloaded files and pause, resume and cancel downloads.
 */
public class DownloadHistoryActivity extends BaseZenActivity implements DownloadHistoryAdapter.DownloadSelectedListener {

    /**
     * Extra key under which openSavedLink puts the file url of a saved page in the result intent.
     */
    public static final String URL = "url";
    /**
     * Result code passed to setResult by openSavedLink; the value 2 differs from RESULT_OK (-1)
     * and RESULT_CANCELED (0).
     */
    public static final int OPEN_LINK = 2;

    private Toolbar toolbar;
    private TabLayout pagerTabStrip;
    private ViewPager tabPager;
    /**
     * One fragment per tab, in tab order; the adapter overwrites entries with the instances the
     * pager actually shows.
     */
    private DownloadHistoryFragment[] fragments;
    private DownloadSectionPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_history);
        // findViews must run after setContentView, since it looks the views up in the inflated
        // layout, and before setUpTabs, which uses them.
        findViews();
        setUpTabs();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.activity_download_history_toolbar);
        pagerTabStrip = (TabLayout) findViewById(R.id.activity_download_history_view_pager_tab_strip);
        tabPager = (ViewPager) findViewById(R.id.activity_download_history_view_pager);
    }

    private void setUpTabs() {
        initFragments();
        setUpActionBar();

        pagerAdapter = new DownloadSectionPagerAdapter(getSupportFragmentManager(), fragments);
        tabPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the tab strip can read the page count and titles from the
        // adapter.
        pagerTabStrip.setupWithViewPager(tabPager);
    }

    private void setUpActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initFragments() {
        // The first tab takes every download, the last uses MiscFilter, and the ones in between
        // filter by MIME type with a regular expression; the adapter indexes this array by
        // position, so its order is the tab order.
        fragments = new DownloadHistoryFragment[] {
                DownloadHistoryFragment.getInstance(R.string.all, new DownloadHistoryFragment.Filters.AllDownloadsFilter()),

                DownloadHistoryFragment.getInstance(R.string.pages, new DownloadHistoryFragment.Filters.MimeTypeFilter(
                        Pattern.compile("message/rfc822"))),

                DownloadHistoryFragment.getInstance(R.string.docs, new DownloadHistoryFragment.Filters.MimeTypeFilter(
                        Pattern.compile("application/msword|application/pdf"))),

                DownloadHistoryFragment.getInstance(R.string.images, new DownloadHistoryFragment.Filters.MimeTypeFilter(
                        Pattern.compile("image/.*"))),

                DownloadHistoryFragment.getInstance(R.string.video, new DownloadHistoryFragment.Filters.MimeTypeFilter(
                        Pattern.compile("video/.*"))),

                DownloadHistoryFragment.getInstance(R.string.audio, new DownloadHistoryFragment.Filters.MimeTypeFilter(
                        Pattern.compile("audio/.*"))),

                DownloadHistoryFragment.getInstance(R.string.other, new DownloadHistoryFragment.Filters.MiscFilter())
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The Up arrow enabled in setUpActionBar acts as Back.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.download_history_action_clear:
                promptClearDownloadHistory();
                break;

            default:
                // Unknown items return false so the framework goes on with its default handling.
                result = false;
        }
        return result;
    }

    private void promptClearDownloadHistory() {
        // Nothing is deleted until the user presses OK; Cancel, or a touch outside since the
        // dialog is cancelable, only closes it.
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.clear_download_history)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDownloadHistory();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(R.string.are_you_sure_you_want_to_clear_download_history)
                .create()
                .show();
    }

    private void clearDownloadHistory() {
        // The stored history is cleared first, and then each tab reloads so none keeps showing
        // deleted rows; the loop walks the array that instantiateItem keeps in step with the shown
        // fragments.
        DownloadsDatabase.getInstance(this).clearHistory();
        for(DownloadHistoryFragment fragment : fragments) {
            fragment.reloadDownloadHistory();
        }
    }



    @Override
    public void onDownloadSelected(BrowserDownload download) {
        // Tapping a download that is still running does nothing. A completed one is first offered
        // to openSavedLink, and an ACTION_VIEW intent is sent only if that returns false.
        if (download.isComplete()) {
            if (!openSavedLink(download)) {
                Intent openDocument = new Intent(Intent.ACTION_VIEW);
                // The viewer reads the file through the app's content uri (a file:// uri is refused from API 24 on).
                openDocument.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (!Strings.isEmpty(download.getMimeType())) {
                    openDocument.setDataAndType(DownloadHelper.getContentUri(this, download.getLocalFile()), download.getMimeType());
                } else {
                    openDocument.setDataAndType(DownloadHelper.getContentUri(this, download.getLocalFile()), "*/*");
                }

                // If no app can handle the intent, the exception is logged and the tap has no
                // visible effect.
                try {
                    startActivity(openDocument);
                } catch (ActivityNotFoundException e) {
                    FabricHelper.logExceptionToCrashlytics(e);
                }
            }
        }
    }




    @Override
    public void resumeDownload(final String downloadId) {
        // processDownload runs off the main thread and is given the application context rather
        // than the activity.
        final Context applicationContext = getApplicationContext();
        ThreadHelper.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.processDownload(applicationContext, downloadId);
            }
        });
    }

    @Override
    public void pauseDownload(final String downloadId) {
        DownloadHelper.pauseDownload(this, downloadId);
    }

    @Override
    public void cancelDownload(final String downloadId) {
        DownloadHelper.cancelDownload(this, downloadId);
    }

    private boolean openSavedLink(BrowserDownload download) {
        boolean result = false;
        // Only completed downloads whose type starts with text/html (so text/html; charset=utf-8
        // counts) or is exactly message/rfc822 are handed back; all others return false.
        if(download.isComplete() && !TextUtils.isEmpty(download.getMimeType()) &&
                (download.getMimeType().startsWith("text/html") || download.getMimeType().equals("message/rfc822"))) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(URL, "file://" + download.getLocalFile().getAbsolutePath());
            setResult(OPEN_LINK, returnIntent);
            // Finishing delivers the result intent to the activity that started this one.
            finish();
            result = true;
        }
        return result;
    }




    /**
     * Pager adapter over the activity's fragment array; FragmentStatePagerAdapter saves and
     * restores fragment state as pages leave the screen.
     */
    private class DownloadSectionPagerAdapter extends FragmentStatePagerAdapter {

        protected DownloadHistoryFragment[] fragments;

        public DownloadSectionPagerAdapter(FragmentManager fm, DownloadHistoryFragment[] fragments) {
            super(fm);
            // This is the same array object as the activity's fragments, so entries replaced in
            // instantiateItem are also seen by clearDownloadHistory.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return position > fragments.length ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keep the array on the instance the pager shows, which may be one restored from saved state.
            DownloadHistoryFragment fragment = (DownloadHistoryFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the string resource the fragment was created with, e.g.
            // R.string.images for the fourth tab.
            return position > fragments.length ? super.getPageTitle(position) : getString(fragments[position].getTitleResource());
        }
    }
}
