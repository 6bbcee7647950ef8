/*
 * Event wrapping an untyped ArrayList of ad objects, whose reference it stores and returns
 * unchanged.
 */
package co.miravio.events;

import java.util.ArrayList;

public class ShowCPIAdEvent {

    private ArrayList<Object> ads;

    public ShowCPIAdEvent(ArrayList<Object> ads){
        this.ads = ads;
    }

    public ArrayList<Object> getAds() {
        return ads;
    }
}
