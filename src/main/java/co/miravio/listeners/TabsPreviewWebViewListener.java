/*
 * Callbacks a tab preview uses to report a tab being removed or clicked.
 */
package co.miravio.listeners;

import co.miravio.fragments.TabInstance;

public interface TabsPreviewWebViewListener {
    public void onRemoveTab(TabInstance collapsedTab);
    public void onFragmentClicked(TabInstance collapsedTab);
    
}
