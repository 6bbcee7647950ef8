/*
 * Event class with no fields and an empty constructor; only its type carries the signal.
 */
package co.miravio.events;

public class OnInterstitialInitSuccessEvent {

    public OnInterstitialInitSuccessEvent(){

    }
}
