/*
 * Shows one page of dashboards and, when the layout has one, a flipper of snippets, building both
 * adapters on background threads and attaching them on the main thread. The page type comes from
 * the PAGE_TYPE argument, read in createView before onViewCreated starts the dashboard task that
 * uses it. The two listener setters store their callback so an adapter built later picks it up,
 * and also push it to an adapter already attached. reload refreshes whichever adapters are
 * attached by then.
 */
package com.ixvoza.smhs.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterViewFlipper;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.DashboardsAdapter;
import com.ixvoza.smhs.components.ReorderingAdapter;
import com.ixvoza.smhs.components.SnippetAdapter;
import com.ixvoza.smhs.database.DBHelper;

/**
 * A basic fragment used for displaying the columns list
 */
public class BasePageFragment extends SingleAdapterFragment<DashboardsAdapter> {
    /**
     * Used as argument to set the page type
     */
    public static String PAGE_TYPE = BasePageFragment.class.getName() + ".PAGE_TYPE";

    /**
     * Stays null when the inflated layout has no view with the snippets flipper id; every snippet
     * step below checks for that.
     */
    protected AdapterViewFlipper mSnippets;

    /**
     * Read in createView and passed to the dashboard adapter in onViewCreated, which the fragment
     * lifecycle runs after onCreateView.
     */
    private int mPageType;
    private SnippetAdapter.OnClickListener mOnSnippetClickListener;
    /**
     * Kept so a dashboard adapter built later gets it in doInBackground, and so reload can apply
     * it again.
     */
    private View.OnClickListener mOnPlusClickListener;

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must exist; if it lacks PAGE_TYPE, getInt returns 0.
        mPageType = getArguments().getInt(PAGE_TYPE);

        return inflater.inflate(R.layout.page_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getActivity();
        final ContentResolver contentResolver = context.getContentResolver();

        // Init the adapter on a separate thread
        new AsyncTask<Void, Void, DashboardsAdapter>() {
            @Override
            protected DashboardsAdapter doInBackground(Void... params) {
                // Runs on a worker thread and reads mPageType and whatever plus listener is stored
                // at that moment.
                DashboardsAdapter adapter = new DashboardsAdapter(context, mPageType);
                adapter.setOnPlusClickListener(mOnPlusClickListener);

                return adapter;
            }

            @Override
            protected void onPostExecute(DashboardsAdapter result) {
                // Runs on the main thread; until it does, getAdapter() returns null and reload
                // skips the dashboards.
                mAdapterView.setAdapter(result);
            }
        }.execute();

        mSnippets = (AdapterViewFlipper) view.findViewById(R.id.ics_snippets_flipper_view);

        // Layouts without the flipper skip snippets entirely, so no snippet adapter or DBHelper is
        // created.
        if (mSnippets != null) {
            new AsyncTask<Void, Void, SnippetAdapter>() {

                @Override
                protected SnippetAdapter doInBackground(Void... params) {
                    // Uses the content resolver captured on the main thread before the task
                    // started.
                    SnippetAdapter adapter = new SnippetAdapter(context, new DBHelper(contentResolver), R.layout.snippets_item);
                    adapter.setOnClickListener(mOnSnippetClickListener);

                    return adapter;
                }

                protected void onPostExecute(SnippetAdapter adapter) {
                    mSnippets.setAdapter(adapter);
                    mSnippets.setVisibility(View.VISIBLE);

                    // Set after the adapter so the flipper shows the empty item whenever the
                    // snippet adapter has no entries.
                    mSnippets.setEmptyView(view.findViewById(R.id.ics_snippets_empty_item));
                };
            }.execute();
        }
    }

    /**
     * @param l
     * The callback for the "Plus" button
     */
    public void setOnPlusClickListener(View.OnClickListener l) {
        // Stored first so an adapter still being built picks it up; an adapter already attached
        // gets it straight away below.
        mOnPlusClickListener = l;

        if (mAdapterView != null) {
            Adapter actualAdapter = mAdapterView.getAdapter();
            if (actualAdapter instanceof DashboardsAdapter) {
                ((DashboardsAdapter) actualAdapter).setOnPlusClickListener(mOnPlusClickListener);
            }
        }
    }

    /**
     * @param l
     * The callback for the snippet's elements
     */
    public void setOnSnippetClickListener(SnippetAdapter.OnClickListener l) {
        // Same pattern as the plus listener: stored for an adapter built later, and forwarded to
        // one already on the flipper.
        mOnSnippetClickListener = l;

        if (mSnippets != null) {
            Adapter actualAdapter = mSnippets.getAdapter();
            if (actualAdapter instanceof SnippetAdapter) {
                ((SnippetAdapter) actualAdapter).setOnClickListener(mOnSnippetClickListener);
            }
        }
    }

    @Override
    public void reload(boolean force) {
        // SingleAdapterFragment.onResume calls this with true whenever the adapter view exists;
        // before the background task attaches its adapter, getAdapter() returns null and the
        // dashboards are not reloaded.
        Adapter actualAdapter = getAdapter();

        if (actualAdapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) actualAdapter).reload(force);

            // Keep the plus button
            if (actualAdapter instanceof DashboardsAdapter) {
                ((DashboardsAdapter) actualAdapter).setOnPlusClickListener(mOnPlusClickListener);
            }
        }

        // Check if Snippets is used
        actualAdapter = mSnippets == null? null : mSnippets.getAdapter();
        // Null before the snippet task finishes or when the layout has no flipper; in both cases
        // the snippets are not reloaded.
        if (actualAdapter instanceof SnippetAdapter) {
            ((SnippetAdapter) actualAdapter).reload();
        }

    }
}
