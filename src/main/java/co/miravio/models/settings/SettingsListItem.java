/*
 * Models one row of the settings list: either a section header with only a title, or an entry with
 * a description and flags for clickability, switch display and section start. Switch state is not
 * stored here; it is read on demand through a SwitchInterface that subclasses supply. onClick does
 * nothing here, and subclasses override it with the row's action.
 */
package co.miravio.models.settings;

import android.app.Activity;

public class SettingsListItem {
    private String title;
    private String description;
    private boolean actionable;
    private boolean isHeader;
    private boolean switchStyle;
    private boolean isFirstOfSection;
    private SwitchInterface switchInterface;


    /**
     * Header form: description stays null, and actionable and switchStyle stay false.
     */
    public SettingsListItem(String title) {
        this.title = title;
        this.isHeader = true;
        this.isFirstOfSection = false;
    }


    /**
     * The four-argument form marks the row as not first in its section.
     */
    public SettingsListItem(String title, String description, boolean actionable, boolean switchStyle) {
        this(title, description, actionable, switchStyle, false);
    }

    public SettingsListItem(String title, String description, boolean actionable, boolean switchStyle, boolean isFirstOfSection) {
        this.title = title;
        this.description = description;
        this.actionable = actionable;
        this.switchStyle = switchStyle;
        this.isFirstOfSection = isFirstOfSection;
        this.isHeader = false;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActionable() {
        return actionable;
    }

    public boolean useSwitchStyle() {
        return switchStyle;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isFirstOfSection() {
        return isFirstOfSection;
    }

    public void setSwitchInterface(SwitchInterface switchInterface) {
        this.switchInterface = switchInterface;
    }

    /**
     * Rows without a SwitchInterface, such as headers, report off.
     */
    public boolean isSwitchOn() {
        if (switchInterface == null) {
            return false;
        }

        return switchInterface.isSwitchOn();
    }

    /**
     * Specifies action to be taken upon clicking an item
     */
    public void onClick(Activity activity) {
        // Nothing to do here
    }

    /**
     * Lets the row query live state each time it is asked, so it follows changes made outside the
     * list.
     */
    public interface SwitchInterface {
        boolean isSwitchOn();
    }


}
