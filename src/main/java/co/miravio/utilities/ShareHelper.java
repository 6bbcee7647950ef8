/*
 * Drives sharing: it opens ShareActivity with a serialized ShareEvent, lists installed apps that
 * accept ACTION_SEND in a preferred order, and sends the chosen app a text or image intent whose
 * message carries a referral link. The link is built only from a referral code stored in
 * SharedPrefs, which fetchReferralCodeIfNecessary fills from the server, and until then messages
 * fall back to text without a link. The event id and its URL decide the title, message, intent
 * type and app list through the same isValidLinkSend and isValidImageSend checks. Referrer
 * attributes are stored and read back under their own keys.
 */
package co.miravio.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.activities.ShareActivity;
import co.miravio.api.referrals.GetReferralCodeRequest;
import co.miravio.constants.AppPackageIds;
import co.miravio.constants.Source;
import co.miravio.models.ShareEvent;
import co.miravio.models.referrals.ReferralAttributes;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.pddstudio.urlshortener.URLShortener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Package ids in priority order; getShareApps sorts by each app's position here, and apps
     * absent from the list go after every listed one.
     */
    private static final List<String> appOrdering = AppPackageIds.getAppsInOrderOfPriority();

    /*
     * referral attribute names
     */
    private static final String REFERRING_EVENT = "evt";
    /**
     * REFERRING_EVENT and SOURCE are the query parameter names getReferralLink adds, carrying the
     * event id and the source code found for the target app.
     */
    private static final String SOURCE = "src";

    public static void startShareActivity(Context context) {
        startShareActivity(context, ShareEventFactory.getDefaultShareContentEvent());
    }

    public static void shortenLinkAndStartActivity(Context context, final String url) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // The context is held weakly so the callback doesn't keep it alive; if it has been
        // collected by the time a result comes back, nothing is opened.
        URLShortener.shortUrl(url, new URLShortener.LoadingCallback() {
            @Override
            public void startedLoading() {

            }

            @Override
            public void finishedLoading(String shortenedUrl) {
                // A blank result falls back to the original long URL, so the share still goes
                // ahead with the full link.
                if (StringUtils.isBlank(shortenedUrl)) {
                    shortenedUrl = url;
                }
                Context context = contextWeakReference.get();
                if (context != null) {
                    ShareHelper.startShareActivity(context, ShareEventFactory.getShareLinkEvent(shortenedUrl));
                }
            }
        });
    }

    /**
     * The event travels as a Serializable under the "share_event" extra key, so whatever reads it
     * must use the same key.
     */
    public static void startShareActivity(Context context, ShareEvent shareEvent) {
        Intent mIntent = new Intent(context, ShareActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("share_event", shareEvent);
        mIntent.putExtras(b);
        context.startActivity(mIntent);
    }

    public static String getShareActivityTitle(Context context, ShareEvent shareEvent) {
        // Only a content event with a non-blank link passes the link as a format argument to the
        // title string; every other event uses the title resource as it is.
        if (shareEvent.getEventId().equals(ShareEventFactory.SHARE_CONTENT) && !StringUtils.isBlank(shareEvent.getLinkUrl())) {
            return context.getString(shareEvent.getShareActivityTitleId(), shareEvent.getLinkUrl());
        } else {
            return context.getString(shareEvent.getShareActivityTitleId());
        }
    }

    /**
     * Handles a pick from the list built by getShareApps: the explicit ComponentName sends
     * straight to that app's activity instead of a chooser, the message is tailored to the app's
     * source code, and afterwards the event id and package are passed to ApiClient.count.
     */
    public static void handleAppClick(FragmentActivity activity, ShareEvent event,
            ResolveInfo resolveInfo) {

        ActivityInfo activityInfo = resolveInfo.activityInfo;

        String packageId = activityInfo.packageName;
        String activityName = activityInfo.name;

        ComponentName name = new ComponentName(packageId, activityName);

        String message = getReferralMessage(activity, packageId, event);
        startSend(activity, name, message, event);

        ApiClient.count(activity, activity.getString(R.string.k2_referrals),
                activity.getString(R.string.k3_share_activity), activity.getString(R.string.k4_app), event.getEventId(), packageId);
    }

    private static void startSend(FragmentActivity activity, ComponentName name, String message, ShareEvent event) {
        // Uses the same test as getShareAppsIntent, so an app listed for an image event gets an
        // image intent and every other app gets plain text.
        if (isValidImageSend(event)) {
            startSendImageApp(activity, name, message, event.getImageUrl());
        } else {
            startSendText(activity, name, message);
        }
    }

    private static boolean isValidImageSend(ShareEvent event) {
        return event.getEventId().equals(ShareEventFactory.SHARE_IMAGE) && !StringUtils.isBlank(event.getImageUrl());
    }

    private static boolean isValidLinkSend(ShareEvent event) {
        return event.getEventId().equals(ShareEventFactory.SHARE_CONTENT) && !StringUtils.isBlank(event.getLinkUrl());
    }

    private static void startSendImageApp(FragmentActivity activity, ComponentName name, String message, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(Uri.parse(""), "image/*");
        // The image URL goes in as a parsed Uri with read permission granted, and the referral
        // message rides along as EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(name);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(intent);
    }

    private static void startSendText(FragmentActivity activity, ComponentName name, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(name);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(intent);
    }

    /**
     * Picks the message by precedence: with no stored referral code, the generic text without a
     * link; otherwise a content event with a link gets both that link and the referral link, an
     * image event gets the image referral text, and anything else the plain referral text.
     * Example: a default event with a stored code yields referral_text formatted with the link.
     */
    public static String getReferralMessage(Context context, String packageId, ShareEvent eventType) {
        String source = findSourceByPackageName(packageId);
        String referralLink = getReferralLink(context, source, eventType.getEventId());

        String message;
        if (StringUtils.isBlank(referralLink)) {
            message = context.getString(R.string.share_zen_text);
        } else if (isValidLinkSend(eventType)) {
            message = context.getString(R.string.referral_share_content_text, eventType.getLinkUrl(), referralLink);
        } else if (isValidImageSend(eventType)) {
            message = context.getString(R.string.share_this_image_referral_message, referralLink);
        } else {
            message = context.getString(R.string.referral_text, referralLink);
        }
        return message;
    }

    private static String findSourceByPackageName(String packageId) {
        return Source.getCodeFromPackageId(packageId);
    }

    private static String getReferralLink(Context context, String source, String event) {
        String referralLink = null;
        String referralCode = getReferralCode(context);
        if (!StringUtils.isBlank(referralCode)) {
            String host = getHost(context);
            Uri.Builder builder = Uri.parse(host).buildUpon();
            builder.appendEncodedPath(context.getString(R.string.referral_path));
            builder.appendEncodedPath(referralCode);
            builder.appendQueryParameter(REFERRING_EVENT, event);
            builder.appendQueryParameter(SOURCE, source);
            Uri uri = builder.build();
            referralLink = uri.toString();
        }
        return referralLink;
    }

    private static String getHost(Context context) {
        Resources resources = context.getResources();
        String host = context.getString(R.string.miravio_api_scheme) + "://";
        host += context.getString(R.string.miravio_api_host);
        int port = resources.getInteger(R.integer.miravio_api_port);
        if (port != 80 && port != 443) {
            host += ":" + port;
        }
        return host;
    }

    /**
     * Does nothing once a code is stored, and skips silently when no API client is available. A
     * failed or unsuccessful response saves nothing, so the next call asks again.
     */
    public static void fetchReferralCodeIfNecessary(final Context context){
        String referralCode = getReferralCode(context);
        if (StringUtils.isBlank(referralCode)) {
            JanaApiClient apiClient = ApiClient.getInstance(context);
            if (apiClient != null) {
                ApiClient.count(context, R.string.k2_referrals, R.string.k3_referral_code, R.string.k4_request);
                apiClient.sendWithCallback(new GetReferralCodeRequest(), new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(JanaApiResponse response) {
                        GetReferralCodeRequest.GetReferralCodeResponse resp = (GetReferralCodeRequest.GetReferralCodeResponse) response;
                        if (resp != null && resp.isSuccessful()) {
                            String code = resp.getReferralCode();
                            // saveReferralCode ignores a blank code, so a successful response
                            // without a code stores nothing and a later call retries.
                            ShareHelper.saveReferralCode(context, code);
                            ApiClient.count(context, context.getString(R.string.k2_referrals),
                                    context.getString(R.string.k3_referral_code), context.getString(R.string.k4_received), code);
                        }
                    }
                });

            }
        }
    }

    /**
     * A null event yields an empty list without querying the PackageManager.
     */
    public static List<ResolveInfo> getShareApps(Context context, ShareEvent event) {
        if (event == null) {
            return new ArrayList<ResolveInfo>();
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();

        Intent shareAppsIntent = getShareAppsIntent(event);
        // The query intent has the same type as the one startSend will send, so only apps that can
        // take that content are listed.
        List<ResolveInfo> shareApps = pm.queryIntentActivities(shareAppsIntent, 0);

        // Listed apps come first in appOrdering order; among the rest, default apps go first.
        // Collections.sort is stable, so ties keep the PackageManager order. Example with
        // appOrdering [A, B] and results C (default), B, D, A: A and B get indexes 0 and 1, C and
        // D get -1, and C beats D as the default, giving A, B, C, D.
        Collections.sort(shareApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                int lIndex = appOrdering.indexOf(lhs.activityInfo.packageName);
                int rIndex = appOrdering.indexOf(rhs.activityInfo.packageName);

                int result;
                if (lIndex < 0 && rIndex < 0) {
                    /*
                     * Among apps that are not in appOrdering, move preferred
                     * (default) apps to the top of the list.
                     */
                    if (lhs.isDefault && !rhs.isDefault) {
                        result = -1;
                    } else if (rhs.isDefault && !lhs.isDefault) {
                        // A positive value puts the default app first when only the right one is
                        // default.
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    /*
                     * Sort apps according to the ordering in appOrdering
                     */
                    if (lIndex < 0) {
                        result = 1;
                    } else if (rIndex < 0) {
                        result = -1;
                    } else {
                        // Both listed: the smaller index sorts first; indexes are list positions,
                        // so the subtraction can't overflow.
                        result = lIndex - rIndex;
                    }
                }
                return result;
            }
        });

        return shareApps;
    }

    private static Intent getShareAppsIntent(ShareEvent event) {
        Intent i = new Intent(Intent.ACTION_SEND);
        if (isValidImageSend(event)) {
            // Image events are queried with the image's data and type so that apps filtering on
            // images match.
            i.setDataAndType(Uri.parse(event.getImageUrl()), "image/*");
            i.putExtra(Intent.EXTRA_STREAM, event.getImageUrl());
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            i.setType("text/plain");
        }
        return i;
    }
    /**
     * Stores the three values from a referrer under keys separate from the user's own referral
     * code, so they never feed the links this class builds.
     */
    public static void saveReferrerAttributes(Context context, ReferralAttributes attr) {
        setReferralCodeFromReferrer(context, attr.getReferralCode());
        setReferralEventFromReferrer(context, attr.getEvent());
        setSourceFromReferrer(context, attr.getSource());
    }

    /**
     * Missing values come back as empty strings rather than null.
     */
    public static ReferralAttributes getReferrerAttributes(Context context) {
        return new ReferralAttributes(getReferralCodeFromReferrer(context), getReferralEventFromReferrer(context),
                getSourceFromReferrer(context));
    }

    public static void saveReferralCode(Context context, String code) {
        if (!StringUtils.isBlank(code)){
            ShareHelper.setReferralCode(context, code);
        }
    }

    private static void setReferralCode(Context context, String referralCode) {
        SharedPrefs.putString(context, "co.miravio.referral_code", referralCode);
    }

    /**
     * The empty default means no code yet; getReferralLink and fetchReferralCodeIfNecessary both
     * test it with isBlank.
     */
    private static String getReferralCode(Context context) {
        return SharedPrefs.getString(context, "co.miravio.referral_code", "");
    }

    private static String getReferralCodeFromReferrer(Context mContext) {
        return SharedPrefs.getString(mContext, "co.miravio.referral_code_from_referrer", "");
    }

    private static void setReferralCodeFromReferrer(Context context, String referralCode) {
        SharedPrefs.putString(context, "co.miravio.referral_code_from_referrer", referralCode);
    }

    private static String getReferralEventFromReferrer(Context context) {
        return SharedPrefs.getString(context, "co.miravio.referral_event_from_referrer", "");
    }

    private static void setReferralEventFromReferrer(Context context, String event) {
        SharedPrefs.putString(context, "co.miravio.referral_event_from_referrer", event);
    }

    private static void setSourceFromReferrer(Context context, String src) {
        SharedPrefs.putString(context, "co.miravio.referral_source_from_referrer", src);
    }

    private static String getSourceFromReferrer(Context context) {
        return SharedPrefs.getString(context, "co.miravio.referral_source_from_referrer", "");
    }
}
