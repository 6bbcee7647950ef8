/*
 * Template for the registration screens. onCreateView inflates the layout that a subclass names
 * through getLayoutId, then passes the view and the fragment arguments to setupView. notifyHost
 * lets a subclass ask the host to proceed.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        setupView(view, getArguments());
        return view;
    }

    public abstract int getLayoutId();

    public abstract void setupView(View view, Bundle args);

    protected void notifyHost() {
        // The check uses the runtime class of the context, so a host that does not implement
        // ConfirmationListener is skipped without any signal.
        if (ConfirmationListener.class.isAssignableFrom(getContext().getClass())) {
            ((ConfirmationListener) getContext()).onConfirmationRequested();
        }
    }

    public interface ConfirmationListener {
        void onConfirmationRequested();
    }
}
