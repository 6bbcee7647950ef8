/*
 * Holds the title, icon, kind and new-item preference key for one left drawer entry, reading the
 * flag from shared preferences on demand.
 */
package co.miravio.models;

import android.content.Context;

import co.miravio.utilities.PreferencesManager;

public class LeftDrawerListItem {

    private String title;
    private int icon;
    private LeftDrawerItemType type;
    /**
     * Preference key whose boolean value decides whether the entry shows a new indicator; it has
     * no setter.
     */
    private String notifSharedPreference;
    
    public enum LeftDrawerItemType {
        RECHARGE_HISTORY, SHARE, SUPPORT, FEEDBACK
    }
    
    // This class will define what all contains a list item from the left drawer 
    public LeftDrawerListItem(String title, int icon, LeftDrawerItemType type, String notifSharedPreference) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.notifSharedPreference = notifSharedPreference;
    }

    public String getTitle() {
        return title;
    }
    
    public int getIcon(){
        return icon;
    }
    
    public LeftDrawerItemType getLeftDrawerItemType(){
        return type;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setIcon(int icon){
        this.icon = icon;
    }
    
    public void setLeftDrawerItemType(LeftDrawerItemType type){
        this.type = type;
    }

    /**
     * Reads the preference on every call instead of caching it, so a changed value shows at the
     * next check.
     */
    public boolean shouldShowNewIndicator(Context context) {
        return PreferencesManager.getSharedPreferenceBoolean(context, notifSharedPreference);
    }
}
