/*
 * Callbacks a browser web view reports to its listener: page start, finish and progress for a tab,
 * plus navigation and load events.
 */
package co.miravio.listeners;

import co.miravio.fragments.TabInstance;

public interface BrowserWebViewListener {
    public void onPageStarted(TabInstance collapsedTab, String url);
    public void onPageFinished(TabInstance collapsedTab, String url);
    public void onProgressChanged(TabInstance collapsedTab, int progress);
    public void onGoBack();
    public void onGoForward();
    public void onPageLoaded();
}
