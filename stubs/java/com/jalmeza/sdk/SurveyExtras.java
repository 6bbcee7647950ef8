/*
 * Stand-in for the survey result of the "Brilliant" NPS survey SDK (com.jalmeza.sdk), which no
 * registry serves: what the survey screen hands back under "brilliantSurveyExtras".
 */
package com.jalmeza.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyExtras implements Parcelable {

    private String closeReason;
    private int npsScore = -1;
    private String feedback;
    private long lastSurveyTime;

    SurveyExtras() {
    }

    private SurveyExtras(Parcel in) {
        closeReason = in.readString();
        npsScore = in.readInt();
        feedback = in.readString();
        lastSurveyTime = in.readLong();
    }

    /** Why the survey screen closed, e.g. "dismiss_back" or "sure_rateapp". */
    public String getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    /** The 0 to 10 score, or -1 when none was given. */
    public int getNpsScore() {
        return npsScore;
    }

    public void setNpsScore(int npsScore) {
        this.npsScore = npsScore;
    }

    /** The written feedback, null when the user never sent the feedback step. */
    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    long getLastSurveyTime() {
        return lastSurveyTime;
    }

    public void setLastSurveyTime(long lastSurveyTime) {
        this.lastSurveyTime = lastSurveyTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(closeReason);
        dest.writeInt(npsScore);
        dest.writeString(feedback);
        dest.writeLong(lastSurveyTime);
    }

    public static final Creator<SurveyExtras> CREATOR = new Creator<SurveyExtras>() {
        @Override
        public SurveyExtras createFromParcel(Parcel in) {
            return new SurveyExtras(in);
        }

        @Override
        public SurveyExtras[] newArray(int size) {
            return new SurveyExtras[size];
        }
    };
}
