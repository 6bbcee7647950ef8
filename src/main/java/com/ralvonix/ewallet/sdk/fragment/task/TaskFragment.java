/*
 * Base class for the main task screens. It inflates the subclass's layout, hands the new view to
 * onFragmentViewCreated, and exposes title and layout resource ids.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provides common code to all task/main page fragments.
 */
public abstract class TaskFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View fragmentView = inflater.inflate(getLayoutResId(), container, false);
        // Subclasses receive getArguments() in the savedInstanceState parameter, not the saved
        // state. The view has not yet been returned to the fragment, so subclasses must use v
        // rather than getView().
        onFragmentViewCreated(fragmentView, getArguments());
        return fragmentView;
    }

    @StringRes
    public abstract int getTitleResId();

    public abstract void onFragmentViewCreated(View v, Bundle savedInstanceState);

    @LayoutRes
    public abstract int getLayoutResId();
}
