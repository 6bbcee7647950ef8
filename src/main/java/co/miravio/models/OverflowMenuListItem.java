/*
 * Describes one row of an overflow menu: its title, enabled state, separator visibility, optional
 * on/off switch, animation and a "more options" marker. The constructors cover the combinations of
 * enabled state and separator visibility, and default to enabled with the separator hidden. The
 * switch, animation and marker are set afterwards through setters.
 */
package co.miravio.models;

import android.view.View;
import android.view.animation.Animation;

import co.miravio.models.settings.SettingsListItem;

public class OverflowMenuListItem {
    private String title;
    private boolean enabled;
    private SettingsListItem.SwitchInterface switchInterface;
    /**
     * Holds a View visibility constant; the constructors without this argument use View.GONE.
     */
    private int separatorVisibility;
    private Animation animation;
    private boolean isMoreOptions;


    public OverflowMenuListItem(String _text) {
        title = _text;
        enabled = true;
        separatorVisibility = View.GONE;
    }

    /**
     * The Boolean is unboxed when assigned, so passing null throws a NullPointerException.
     */
    public OverflowMenuListItem(String _text, Boolean _enabled) {
        title = _text;
        enabled = _enabled;
        separatorVisibility = View.GONE;
    }

    public OverflowMenuListItem(String _text, int separatorVisibility) {
        title = _text;
        enabled = true;
        this.separatorVisibility = separatorVisibility;
    }

    /**
     * Here too the Boolean is unboxed, so a null enabled value throws.
     */
    public OverflowMenuListItem(String _text, Boolean _enabled, int separatorVisibility){
        title = _text;
        enabled = _enabled;
        this.separatorVisibility = separatorVisibility;
    }

    public String getTitle() {
        return title;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSeparatorVisibility() {
        return separatorVisibility;
    }


    /**
     * A toggle shows only once a switch interface has been set, and setting null hides it again.
     */
    public boolean getShowToggle() {
        return switchInterface != null;
    }

    public void setSwitchInterface(SettingsListItem.SwitchInterface switchInterface) {
        this.switchInterface = switchInterface;
    }

    /**
     * Reads the state from the switch interface on every call, and returns false when none is set.
     */
    public boolean isSwitchOn() {
        if (switchInterface == null) {
            return false;
        } else {
            return switchInterface.isSwitchOn();
        }
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean isMoreOptions() {
        return isMoreOptions;
    }

    /**
     * Sets a one-way flag; no method here clears it again.
     */
    public void setMoreOptions() {
        isMoreOptions = true;
    }
}
