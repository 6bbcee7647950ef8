/*
 * Stand-in for com.supersonic.mediationsdk.model.Placement of the Supersonic (IronSource)
 * mediation SDK, which no registry serves. Only the members this project calls.
 */
package com.supersonic.mediationsdk.model;

public class Placement {

    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
