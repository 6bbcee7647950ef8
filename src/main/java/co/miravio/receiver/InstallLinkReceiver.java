/*
 * Reads the install referrer extra, URL-decodes it and parses it as a query string to pull out the
 * referral code, event and source. It saves these as ReferralAttributes and reports them through
 * ApiClient.count. A blank referrer is counted as "no referrer", and a parse error is counted with
 * the exception name and the decoded text, without saving anything. A decoding failure returns
 * with no count.
 */
package co.miravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.miravio.R;
import co.miravio.models.referrals.ReferralAttributes;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ShareHelper;
import co.miravio.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Broadcast receiver that extracts the referral attributes from the install referrer,
 * saves them and counts them with the API client.
 */

public class InstallLinkReceiver extends BroadcastReceiver {
    // Query parameter keys of the referrer
    private static final String REFERRAL_EVENT_KEY = "event";
    private static final String REFERRAL_SOURCE_KEY = "source";
    private static final String REFERRAL_CODE_KEY = "rcode";
    private static final String REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the referrer extra is ignored.
        String referrerString = intent.getStringExtra(REFERRER_KEY);
        if (referrerString != null) {
            trackReferrerAttributes(referrerString, context);
        }
    }

    private void trackReferrerAttributes(String referrerString, Context context) {
        String referrerUrl;
        try {
            referrerUrl = URLDecoder.decode(referrerString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        String referralCode = null;
        String referralEvent = null;
        String referralSource = null;
        // An empty or blank referrer is still counted, using the resource-id overload of count.
        if (StringUtils.isBlank(referrerUrl)) {
            ApiClient.count(context,
                    R.string.k2_referrals,
                    R.string.k3_install_detected,
                    R.string.k4_no_referrer);
        } else {
            // The "?" prefix makes Uri treat the referrer as a query string. For example,
            // "rcode=ABC&event=x&source=y" becomes "?rcode=ABC&event=x&source=y", and rcode
            // resolves to "ABC". A key that is absent yields null.
            Uri uri = Uri.parse("?" + referrerUrl);
            try {
                referralCode = uri.getQueryParameter(REFERRAL_CODE_KEY);
                referralEvent = uri.getQueryParameter(REFERRAL_EVENT_KEY);
                referralSource = uri.getQueryParameter(REFERRAL_SOURCE_KEY);
            } catch (UnsupportedOperationException e) {
                ApiClient.count(context,
                        context.getString(R.string.k2_referrals),
                        context.getString(R.string.k3_install_detected),
                        context.getString(R.string.k4_error_processing),
                        e.getClass().getSimpleName(),
                        referrerUrl);
                // Returns before saving, so a referrer that fails to parse leaves stored
                // attributes unchanged.
                return;
            }

            // The attributes are saved before counting, and any of the three may be null.
            ShareHelper.saveReferrerAttributes(context,
                    new ReferralAttributes(referralCode, referralEvent, referralSource));
            // Null values are sent as empty strings so each counter position stays filled.
            ApiClient.count(context,
                    context.getString(R.string.k2_referrals),
                    context.getString(R.string.k3_install_detected),
                    StringUtils.nullToEmpty(referralCode),
                    StringUtils.nullToEmpty(referralEvent),
                    StringUtils.nullToEmpty(referralSource));
        }
    }
}
