/*
 * Template fragment for subclasses. onCreateView inflates the layout id returned by
 * getLayoutResource without attaching it to the container. It then passes the view and the
 * fragment's arguments to setupViews and returns the view. Subclasses supply both hooks.
 */
package co.miravio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBrowserFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(getLayoutResource(), container, false);
        setupViews(view, getArguments());
        return view;
    }

    public abstract int getLayoutResource();
    public abstract void setupViews(View view, Bundle arguments);
}
