/*
 * Turns one news article from a JSON object into lockscreen content. The constructor reads the
 * title, lede, image, link, feed fields and creation date. inflate shows them in a news card,
 * shortening the title and lede at a word boundary where possible. A click fires a news-click
 * counter and opens the link in a viewer activity, and an impression fires a news-impression
 * counter.
 */
package com.ralvonix.lockscreen.sdk.content;

import static com.ralvonix.lockscreen.sdk.constant.SharedPreferenceKeys.USE_CARD_BUTTON_ADS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;
import com.ralvonix.lockscreen.sdk.helpers.NewsHelper;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LockscreenNewsContent implements LockscreenContent {

  private static final String TAG = LockscreenNewsContent.class.getSimpleName();
  /**
   * These are the cut-off lengths passed to ellipsize; MIN_ELLIPSIZE_LENGTH is both the lowest
   * cut-off and the length of the window searched for whitespace.
   */
  private static final int LEDE_MAX_LENGTH = 128;
  private static final int TITLE_MAX_LENGTH = 64;
  private static final int MIN_ELLIPSIZE_LENGTH = 16;

  private final Date createdOn;

  private final String title;
  private final String lede;
  private String imageLink;

  private String link = null;
  /**
   * This label is only ever set here; no member of the class changes it.
   */
  private String callToAction = "Learn more";
  private String feedName;
  private String feedSource;

  /**
   * Every field is required: a missing key makes getString or getJSONObject throw JSONException.
   * The created_on value must match NewsHelper.dateFormat, or a ParseException is thrown.
   */
  public LockscreenNewsContent(JSONObject object) throws ParseException, JSONException {
    title = object.getString("title");
    lede = object.getString("lede");
    JSONObject img = object.getJSONObject("img");
    if (img != null) {
      imageLink = img.getString("dst");
    }
    link = object.getString("link");
    feedName = object.getString("feed_name");
    feedSource = object.getString("feed_source");
    createdOn = NewsHelper.dateFormat.parse(object.getString("created_on"));
  }

  @Override
  public void performClick(Context context, String tid) {
    CounterUtil.fireNewsClick(context, getFeedName(), getTitle());
    // Open the article link in a new task
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(getLink()));
    context.startActivity(intent);
  }

  @Override
  public void recordImpression(Context context) {
    CounterUtil.fireNewsImpression(context, getFeedName(), getTitle());
  }

  @Override
  @SuppressLint("InflateParams")
  public View inflate(Activity activity, final LockScreenUIHelper helper) {
    // This inflates with no parent, so the caller is responsible for attaching the returned view.
    View newsLayout = activity.getLayoutInflater().inflate(R.layout.lockscreen_content_news, null);

    ImageView image = (ImageView) newsLayout.findViewById(R.id.lockscreen_content_news_image);
    TextView title = (TextView) newsLayout.findViewById(R.id.lockscreen_content_news_title);
    TextView lede = (TextView) newsLayout.findViewById(R.id.lockscreen_content_news_lede);
    TextView source = (TextView) newsLayout.findViewById(R.id.lockscreen_content_news_source);

    Picasso.with(activity).load(getImageLink()).into(image);
    title.setText(ellipsize(getTitle(), TITLE_MAX_LENGTH));
    lede.setText(ellipsize(getLede(), LEDE_MAX_LENGTH));

    source.setText(getFeedSource());
    // Show the engage button only when card button ads are enabled
    if (SharedPrefs.getBoolean(activity, USE_CARD_BUTTON_ADS, false)) {
      Button button = (Button) newsLayout.findViewById(R.id.lockscreen_content_news_engage_button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          helper.onEngagementUnlock();
        }
      });
      button.setVisibility(View.VISIBLE);
    }
    return newsLayout;
  }

  /**
   * This shortens text to at most the cut-off length, which is max(maxLength, 16). For a cut-off
   * of 64, it scans indexes 64 down to 49 for whitespace. With an 80-character title and a space
   * at index 60, the result is the first 60 characters plus "…" (61 characters). If there is no
   * whitespace in that range, it keeps 63 characters plus "…" (64 characters). Input of 64
   * characters or fewer is returned unchanged; charAt(64) is valid only because longer input was
   * required first.
   */
  private String ellipsize(String input, int maxLength) {
    String ellip = "\u2026";
    int minLength = Math.max(maxLength, MIN_ELLIPSIZE_LENGTH);
    if (input.length() > minLength) {
      for (int i = minLength; i > minLength - MIN_ELLIPSIZE_LENGTH; i--) {
        if (isWhiteSpace(input.charAt(i))) {
          return String.format("%s" + ellip, input.substring(0, i));
        }
      }
      return String.format("%s" + ellip, input.substring(0, minLength - 1));
    }
    return input;
  }

  /**
   * Only these four ASCII characters count as word breaks; other spaces, such as a non-breaking
   * space, do not.
   */
  private boolean isWhiteSpace(char input) {
    return input == ' ' || input == '\n' || input == '\t' || input == '\r';
  }

  @Override
  public ContentType type() {
    return ContentType.NEWS;
  }

  @Override
  public String getCallToAction(Context context) {
    return callToAction;
  }

  @Override
  public boolean isEngagable(Context context) {
    return hasClickDestination();
  }

  public long getValidityMillis() {
    // The validity is a fixed two days (172,800,000 ms), whatever createdOn is.
    return DateUtils.DAY_IN_MILLIS * 2;
  }

  public boolean hasClickDestination() {
    return link != null;
  }

  public String getLink() {
    return link;
  }

  public String getTitle() {
    return title;
  }

  public String getLede() {
    return lede;
  }


  public String getCallToAction() {
    return callToAction;
  }

  public String getImageLink() {
    return imageLink;
  }

  public String getFeedName() {
    return feedName;
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public String getFeedSource() {
    return feedSource;
  }
}
