/*
 * Runs the tab switcher as a screen that returns a result code to its caller. A new-tab button
 * returns RESULT_NEW_TAB or RESULT_NEW_PRIVATE_TAB, and a typed address returns RESULT_LOAD_LINK
 * with the cleaned address under LINK. Back returns RESULT_CANCELED. Two mode buttons swap a
 * TabPreviewFragment for normal or private tabs into the fragment holder. showingPrivate is the
 * single mode flag, and updateModeButtons derives both buttons from it. Every exit goes through
 * finishWithResult, so all of them close with the same fade.
 */
package co.miravio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.database.model.TabState;
import co.miravio.fragments.TabPreviewFragment;
import co.miravio.listeners.TabsViewPagerListener;
import co.miravio.managers.TabsManager;
import co.miravio.utilities.UrlUtils;

import java.util.Optional;

/**
 * The tab switcher, opened from the app bar's tabs icon for a result
 * (BaseTabActivity.handleBrowserCodeResult): a tap on a tab selects it (TabPreviewFragment sets
 * RESULT_TAB_SELECTED), the buttons ask for a new normal or private tab, and an address typed in
 * the search field is returned to load. Back leaves everything as it was.
 */
public class TabsPreviewActivity extends BaseZenActivity implements TabsViewPagerListener {
    /**
     * These codes stay clear of the platform's RESULT_OK (-1) and RESULT_CANCELED (0); the back
     * button uses RESULT_CANCELED.
     */
    public static final int RESULT_TAB_SELECTED = 2;
    public static final int RESULT_NEW_TAB = 3;
    public static final int RESULT_NEW_PRIVATE_TAB = 4;
    public static final int RESULT_LOAD_LINK = 5;
    /**
     * Extra key of the address returned with RESULT_LOAD_LINK.
     */
    public static final String LINK = "link";

    /**
     * True while private tabs are listed. It is set first from the active tab and then by each
     * showTabs call.
     */
    private boolean showingPrivate;
    private Button publicTabsButton;
    private Button privateTabsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The strip opens on the mode of the active tab.
        Optional<TabState> activeTab = TabsManager.getActiveTab(this);
        // With no active tab, the strip opens on normal tabs.
        showingPrivate = activeTab.isPresent() && activeTab.get().isPrivate();
        if (showingPrivate) {
            // The theme must be set before super.onCreate and setContentView, or the private style
            // would not reach the inflated views.
            setTheme(R.style.TabsPreviewTheme_Private);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_preview);

        publicTabsButton = (Button) findViewById(R.id.tabs_preview_public);
        privateTabsButton = (Button) findViewById(R.id.tabs_preview_private);
        publicTabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabs(false);
            }
        });
        privateTabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabs(true);
            }
        });

        findViewById(R.id.tabs_preview_new_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_NEW_TAB, null);
            }
        });
        findViewById(R.id.tabs_preview_new_private_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_NEW_PRIVATE_TAB, null);
            }
        });

        final EditText search = (EditText) findViewById(R.id.tabs_preview_search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimming makes a query of only spaces count as empty. Returning false then
                // leaves the action to the editor's default handling, and the screen stays open.
                String text = search.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                Intent data = new Intent();
                // The caller receives the text after UrlUtils.getCleanURL has processed it, not as
                // typed.
                data.putExtra(LINK, UrlUtils.getCleanURL(text, TabsPreviewActivity.this));
                finishWithResult(RESULT_LOAD_LINK, data);
                return true;
            }
        });

        // On a fresh start the fragment is added here. After recreation the fragment manager
        // restores the earlier fragment, so only the buttons are refreshed; calling showTabs again
        // would replace the restored fragment with a new one.
        if (savedInstanceState == null) {
            showTabs(showingPrivate);
        } else {
            updateModeButtons();
        }
    }

    private void showTabs(boolean isPrivate) {
        showingPrivate = isPrivate;
        // replace, not add, so switching modes keeps exactly one fragment in the holder.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.tabs_preview_fragment_holder, TabPreviewFragment.newInstance(isPrivate))
                .commit();
        updateModeButtons();
    }

    private void updateModeButtons() {
        // The button of the mode being shown is disabled, so a tap can only switch modes. Example:
        // with showingPrivate true, the public button is enabled and the private one is disabled.
        publicTabsButton.setEnabled(showingPrivate);
        privateTabsButton.setEnabled(!showingPrivate);
    }

    /**
     * overridePendingTransition, called right after finish, sets the closing animation for every
     * exit, including back.
     */
    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED, null);
    }

    /**
     * Left empty because this screen keeps no tab state of its own that these events would need to
     * update.
     */
    @Override
    public void onTabInstanceCreated() {
    }

    @Override
    public void onTabRemoved(TabState tab) {
    }

    @Override
    public void onTabSelected(TabState tab) {
    }
}
