/*
 * Maps each top-toolbar entry to a string resource id for its label and a drawable resource id for
 * its icon, which callers read back through the two getters. The order of the constants fixes
 * their ordinal values and the order values() returns them in.
 */
package co.miravio.models;

import co.miravio.R;

/**
 * This is an enum to hold the text and icons for the items on the top toolbar.
 */
public enum ToolbarItem {
    HOME             (R.string.home,             R.drawable.home_toolbar),
    RECHARGE_HISTORY (R.string.recharge_history, R.drawable.ic_action_action_history),
    DOWNLOAD         (R.string.downloads,        R.drawable.ic_action_file_file_download),
    HISTORY          (R.string.title_activity_history, R.drawable.ic_action_device_access_time),
    ADD_BOOKMARK     (R.string.add_bookmark,     R.drawable.ic_action_action_book),
    BOOKMARKS        (R.string.title_activity_bookmark, R.drawable.ic_action_action_bookmark_outline),
    DEFAULT_BROWSER  (R.string.make_zen_default, R.drawable.default_browser),
    FEEDBACK         (R.string.feedback,         R.drawable.ic_action_communication_chat),
    CLOSE            (R.string.close,            R.drawable.ic_action_navigation_close);

    /**
     * Both ids are set only in the constructor and are raw resource ints, so a Context is needed
     * to turn them into text or a drawable.
     */
    private int stringId;
    private int iconId;

    private ToolbarItem(int stringId, int iconId) {
        this.stringId = stringId;
        this.iconId = iconId;
    }

    public int getStringResourceId() { return stringId; }
    public int getIconResourceId() { return iconId; }

}
