/*
 * Event carrying one int value, fixed at construction and read through getValue.
 */
package co.miravio.events;

public class RewardCheckCompleteEvent {

    private int value;

    public RewardCheckCompleteEvent(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
