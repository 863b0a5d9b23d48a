package com.ixvoza.smhs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ixvoza.smhs.R;

/**
 * This fragment is used to show Fragments with a single adapter view (e.g. a GridView). This class will provide
 * access to that adapter view
 *
 * @param <T>
 * The type of the adapter
 */
public abstract class SingleAdapterFragment<T extends Adapter> extends Fragment {

    /**
     * Null when the inflated layout lacks page_draggable_listview; subclasses may replace it in
     * onViewCreated.
     */
    protected AdapterView<T> mAdapterView;

    @SuppressWarnings("unchecked")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses inflate here; this method is final so the adapter view lookup always follows
        // inflation.
        View view = createView(inflater, container, savedInstanceState);

        mAdapterView = (AdapterView<T>) view.findViewById(R.id.page_draggable_listview);

        return view;
    }

    /**
     * Do the inflate by the fragment here
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * This overload is not the framework callback taking a Bundle, so subclasses override that one
     * instead.
     */
    protected void onViewCreated(View view) {
    }

    @Override
    public void onResume() {
        if (mAdapterView != null) {
            // Always passes true, so each resume forces a full reload of the shown content.
            reload(true);

            mAdapterView.invalidate();
        }
        // Reload runs before the superclass resume.
        super.onResume();
    }

    public T getAdapter() {
        // Null when there is no adapter view, or when it has no adapter yet.
        return mAdapterView == null ? null : mAdapterView.getAdapter();
    }

    public AdapterView<T> getAdapterView() {
        return mAdapterView;
    }

    /**
     * Reloads the shown content
     */
    public void reload(boolean hasAdapterChanged) {
    }
}
