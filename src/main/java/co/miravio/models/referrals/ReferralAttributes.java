package co.miravio.models.referrals;

/**
 * What an install referrer carried: the referral code, the sharing event and the source app code.
 */
public class ReferralAttributes {

    private final String referralCode;
    private final String event;
    private final String source;

    public ReferralAttributes(String referralCode, String event, String source) {
        this.referralCode = referralCode;
        this.event = event;
        this.source = source;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getEvent() {
        return event;
    }

    public String getSource() {
        return source;
    }
}
