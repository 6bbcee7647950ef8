/*
 * Feedback prompt nested in a parent fragment that implements RateAppListener. onAttach takes the
 * parent as the listener. onCreateView wires two buttons: one reports maybe-later, the other
 * submits feedback with the isPositive flag. setPositiveReviewer and setNegativeReviewer set that
 * flag and swap the title and description text; they touch the views, so they must run after
 * onCreateView.
 */
package co.miravio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.listeners.RateAppListener;

public class PromptGooglePlayFragment extends Fragment
{
    private RateAppListener listener;

    private TextView titleView;
    private TextView descriptionView;

    /**
     * Stays false until a setter runs, so the sure button reports negative feedback if neither
     * setter was called.
     */
    private boolean isPositive;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A parent that does not implement RateAppListener makes this cast throw
        // ClassCastException during attach.
        listener = (RateAppListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.prompt_feedback_fragment, container, false);
        titleView = rootView.findViewById(R.id.post_rating_title);
        descriptionView = rootView.findViewById(R.id.post_rating_description);

        Button noThanksBtn = rootView.findViewById(R.id.maybe_later_feedback);
        Button sureBtn = rootView.findViewById(R.id.sure_feedback);

        noThanksBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMaybeLaterClick();
            }
        });


        sureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is read at click time, so whichever setter ran last decides the value
                // passed.
                listener.onSubmitFeedback(isPositive);
            }
        });

        return rootView;
    }

    public void setPositiveReviewer()
    {
        isPositive = true;
        // titleView and descriptionView are assigned only in onCreateView; calling this earlier
        // dereferences null.
        titleView.setText(R.string.positive_rating_title);
        descriptionView.setText(R.string.positive_rating_description);
    }

    public void setNegativeReviewer()
    {
        isPositive = false;
        titleView.setText(R.string.negative_rating_title);
        descriptionView.setText(R.string.negative_rating_description);
    }
}
