/*
 * Fixes the order in which a fragment's view is set up, so subclasses only fill in hooks.
 * onCreateView inflates the layout named by getLayoutId, then the framework's onViewCreated calls
 * the hooks in a set order. Start, stop and visibility changes are forwarded to their own hooks
 * with the root view.
 */
package app.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId(), then runs the view hooks in order: findViews, initData, setupViews,
 * setClickListeners, onViewReady, onViewCreated.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Layout resource inflated in onCreateView; every subclass must supply it.
     */
    public abstract int getLayoutId();

    public String getTitle() {
        return null;
    }

    public void initData() {
    }

    public void findViews(View view) {
    }

    public void setupViews(View view) {
    }

    public void setClickListeners(View view) {
    }

    public void onViewReady(View view) {
    }

    /**
     * One-argument hook, separate from the framework's two-argument onViewCreated, and the last
     * one called.
     */
    public void onViewCreated(View view) {
    }

    public void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    public void onViewStarted(View rootView) {
    }

    public void onViewStopped(View rootView) {
    }

    /** Called by the main screen when the home tab shows. */
    public void loadAvatars() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found before initData so data setup can fill them; setupViews and listeners
        // then work on views already bound.
        findViews(view);
        initData();
        setupViews(view);
        setClickListeners(view);
        onViewReady(view);
        onViewCreated(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded after the framework records the new hint.
        onUserVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hook runs after super.onStart.
        onViewStarted(getView());
    }

    @Override
    public void onStop() {
        // The hook runs before super.onStop, while the fragment is still started.
        onViewStopped(getView());
        super.onStop();
    }
}
