/*
 * A home page fragment that inflates the private layout and, each time it pauses, saves a scaled
 * snapshot of its root view as a tab preview under a fixed key.
 */
package co.miravio.fragments.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import co.miravio.R;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.helpers.BitmapHelper;
import java.util.Optional;

public class PrivateHomePageFragment extends HomePageFragment
{
    public static final String BITMAP_UUID = "homepage_private";

    private View rootView;

    public PrivateHomePageFragment()
    {
    }

    /**
     * Puts the listener in the argument Bundle rather than a field, so the system restores it when
     * it re-creates the fragment.
     */
    public static PrivateHomePageFragment getInstance(HomePageFragmentCallbacks listener)
    {
        PrivateHomePageFragment fragment = new PrivateHomePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(HOME_FRAGMENT_CALLBACKS, listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_home_page_private;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState)
    {
        // Kept so that onPause can capture the view.
        this.rootView = rootView;
    }

    @Override
    public void onPause()
    {
        // The capture is skipped while the fragment has no Context, because saving needs one;
        // super.onPause runs in either case.
        Context context = getContext();
        if (context != null)
        {
            // The capture may come back empty, and then no preview is written.
            Optional<Bitmap> bitmapOptional = BitmapHelper.captureScaledBitmap(rootView, 2);
            if (bitmapOptional.isPresent())
            {
                TabStateDatabase.saveTabPreviewImage(context, BITMAP_UUID, bitmapOptional.get());
            }
        }
        super.onPause();
    }
}
