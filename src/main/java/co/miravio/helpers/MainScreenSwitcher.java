/*
 * Keeps one of three views visible: web content, home page or disconnected notice. It remembers
 * which of the first two was showing before the disconnected view, so a back press can restore it.
 */
package co.miravio.helpers;

import android.view.View;

public class MainScreenSwitcher {
    private boolean backToHome;
    private View webView;
    private View disconnectedView;
    private View homePageView;
    private static final String TAG = MainScreenSwitcher.class.getSimpleName();

    public MainScreenSwitcher(View webView, View homePageView, View disconnectedView) {
        this.webView = webView;
        this.homePageView = homePageView;
        this.disconnectedView = disconnectedView;
    }

    public void showHomePage() {
        webView.setVisibility(View.GONE);
        homePageView.setVisibility(View.VISIBLE);
        disconnectedView.setVisibility(View.GONE);
    }

    public void showWeb() {
        webView.setVisibility(View.VISIBLE);
        homePageView.setVisibility(View.GONE);
        disconnectedView.setVisibility(View.GONE);
    }

    public void showDisconnected() {
        // If neither is visible, as when the disconnected view is already up, backToHome keeps its
        // last value; that value starts false and so leads back to the web view.
        if (webView.getVisibility() == View.VISIBLE) {
            backToHome = false;
        } else if (homePageView.getVisibility() == View.VISIBLE) {
            backToHome = true;
        }

        webView.setVisibility(View.GONE);
        homePageView.setVisibility(View.GONE);
        disconnectedView.setVisibility(View.VISIBLE);
    }

    public boolean backPressed() {
        if (disconnectedView.getVisibility() == View.VISIBLE) {
            if (backToHome) {
                showHomePage();
            } else {
                showWeb();
            }

            // false means the press was consumed here; true tells the caller to handle it.
            return false;
        }
        return true;
    }
}
