/*
 * Pairs a plan kind, resolved through AircomPlanTypeEnum.fromString, with a minimum top-up amount,
 * and can be sent through a Parcel. writeToParcel writes the plan string and then the int, and the
 * Parcel constructor must read them in that same order.
 */
package com.pelsatro.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelsatro.client.constant.AircomPlanTypeEnum;

public class PlanType implements Parcelable {

    private AircomPlanTypeEnum planType;
    private int minTopup;

    /**
     * An empty or null planType becomes TALKTIME and an unknown one null.
     */
    public PlanType(String planType, int minTopup) {
        this.planType = AircomPlanTypeEnum.fromString(planType);
        this.minTopup = minTopup;
    }

    public AircomPlanTypeEnum getPlanType() {
        return this.planType;
    }

    public int getMinTopup() {
        return this.minTopup;
    }

    protected PlanType(Parcel in) {
        String value = in.readString();
        // A null string restores null rather than going through fromString, which would turn it
        // into TALKTIME; an unknown string still gives null.
        planType = value == null ? null : AircomPlanTypeEnum.fromString(value);
        minTopup = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum's API value, or null when planType is unset, so the parcel
        // constructor can map it back through fromString.
        dest.writeString(this.planType == null ? null : this.planType.getValue());
        dest.writeInt(this.minTopup);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlanType> CREATOR = new Parcelable.Creator<PlanType>() {
        @Override
        public PlanType createFromParcel(Parcel in) {
            return new PlanType(in);
        }

        @Override
        public PlanType[] newArray(int size) {
            return new PlanType[size];
        }
    };
}
