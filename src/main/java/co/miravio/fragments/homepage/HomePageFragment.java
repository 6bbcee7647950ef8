/*
 * Base for the home page fragments, holding the argument key under which their factory methods
 * store the callbacks.
 */
package co.miravio.fragments.homepage;

import co.miravio.fragments.BaseBrowserFragment;

import java.io.Serializable;

public abstract class HomePageFragment extends BaseBrowserFragment
{
    protected static final String HOME_FRAGMENT_CALLBACKS = "home_fragment_callbacks";

    /**
     * Serializable so that it can be stored in a fragment's argument Bundle.
     */
    public interface HomePageFragmentCallbacks extends Serializable
    {
        void loadUrl(String url, boolean deleteParentTab, boolean shouldSwitchToOpenedTabIfExists, boolean isIncognito);
    }
}
