/*
 * Star-rating prompt nested in a parent fragment that implements RateAppListener. Its description
 * shows the last talktime value received, formatted as currency and rendered from HTML. The rate
 * button is enabled once a star click leaves a positive rating, and it then passes that rating to
 * onRateStarsClick. The maybe-later button calls onMaybeLaterClick.
 */
package co.miravio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.customviews.BrowserRatingStars;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.TopupConfirmationHelper;
import co.miravio.listeners.RateAppListener;

public class RateZenFragment extends Fragment
{
    private RateAppListener listener;

    private BrowserRatingStars stars;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent fragment must implement RateAppListener, or this cast throws
        // ClassCastException.
        listener = (RateAppListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.prompt_rate_stars_fragment, container, false);
        TextView description = rootView.findViewById(R.id.topup_rating_description);
        // Final so the anonymous star listener below can enable it and change its colour.
        final Button rateBtn = rootView.findViewById(R.id.rate_app);
        stars = rootView.findViewById(R.id.rating_bar_anim);

        //If the user clicks on any of the stars, we enable the rate button
        stars.setStarClickListener(new BrowserRatingStars.ClickListener()
        {
            @Override
            public void onClick()
            {
                int rating = stars.getRating();
                // A zero rating leaves the button unchanged, and nothing here disables it again
                // once it has been enabled.
                if(rating > 0)
                {
                    rateBtn.setEnabled(true);
                    rateBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                }
            }
        });

        // getContext is used both to read the stored value and to format it for the current
        // locale.
        String topupValue = LocaleHelper.formatCurrency(TopupConfirmationHelper.getLastTalktimeValueReceived(getContext()), getContext());
        // getString inserts the formatted amount into the resource text first, and Html.fromHtml
        // then turns any markup in the result into styled text.
        description.setText(Html.fromHtml(getString(R.string.topup_confirmation_desc, topupValue)));

        rateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The rating is read when the button is clicked, so it reflects the last star
                // selection.
                listener.onRateStarsClick(stars.getRating());
            }
        });

        Button maybeLaterBtn = rootView.findViewById(R.id.maybe_later_btn);
        maybeLaterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMaybeLaterClick();
            }
        });

        return rootView;
    }
}
