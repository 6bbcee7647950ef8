/*
 * Holds one recharge record: the status string is parsed once by RechargeStatus.fromString, while
 * the amounts, date and airtime id are stored as given and only read back through getters.
 */
package com.pelsatro.client.models;

import com.pelsatro.client.constant.RechargeStatus;

public class RechargeItem {

    private RechargeStatus status;
    private String dataAmount;
    private String talkTimeAmount;
    private long date;
    private String airtimeID;

    public RechargeItem(String status, String dataAmount, String talkTimeAmount, long date, String airtimeID) {
        this.status = RechargeStatus.fromString(status);
        this.dataAmount = dataAmount;
        // The literal "None" leaves talkTimeAmount null, so getTalkTimeAmount returns null rather
        // than "None"; a null argument throws NullPointerException here because equals is called
        // on it.
        if (!talkTimeAmount.equals("None")) {
            this.talkTimeAmount = talkTimeAmount;
        }
        this.date = date;
        this.airtimeID = airtimeID;
    }

    public RechargeStatus getStatus() {
        return status;
    }

    public String getDataAmount() {
        return dataAmount;
    }

    public String getTalkTimeAmount() {
        return talkTimeAmount;
    }

    public long getDate() {
        return this.date;
    }

    public String getAirtimeID() {
        return this.airtimeID;
    }
}
