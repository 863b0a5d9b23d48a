/*
 * Tablet variant of the page: two dashboard lists side by side, for page types 0 and 1, plus a
 * snippet flipper. Unlike BasePageFragment, all three adapters are built synchronously on the main
 * thread in onViewCreated. Clicking a snippet asks the enclosing draggable layout to move its
 * widgets to that snippet's id. reload refreshes both lists and the snippets.
 */
package com.ixvoza.smhs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.DashboardsAdapter;
import com.ixvoza.smhs.components.DraggableLinearLayout;
import com.ixvoza.smhs.components.ReorderingAdapter;
import com.ixvoza.smhs.components.SnippetAdapter;
import com.ixvoza.smhs.database.DBHelper;

/**
 * This class shows the inner content for tablets.
 */
public class TabletInnerFragment extends SingleAdapterFragment<DashboardsAdapter> {
    /**
     * Used as argument to set the page type
     */
    public static String PAGE_TYPE = TabletInnerFragment.class.getName() + ".PAGE_TYPE";

    /**
     * Reads no arguments, so the page types are fixed at 0 and 1 below.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_inner_fragment, container, false);
    }

    // Second list, shown next to the one held in "mAdapterView"
    protected AdapterView<DashboardsAdapter> mListView;

    protected AdapterViewFlipper mSnippets;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the view SingleAdapterFragment.onCreateView found by its default id;
        // getAdapter() and the onResume reload then use this first list.
        mAdapterView = (AdapterView<DashboardsAdapter>) view.findViewById(R.id.page_draggable_first);
        // Built on the main thread, so the adapter is attached before onResume triggers the first
        // reload.
        mAdapterView.setAdapter(new DashboardsAdapter(getActivity(), 0));

        mListView = (AdapterView<DashboardsAdapter>) view.findViewById(R.id.page_draggable_second);
        mListView.setAdapter(new DashboardsAdapter(getActivity(), 1));

        mSnippets = (AdapterViewFlipper) view.findViewById(R.id.ics_snippets_flipper_view);
        // mSnippets is used without a null check below, so this layout must contain the flipper.
        SnippetAdapter snippetAdapter = new SnippetAdapter(getActivity(), new DBHelper(getActivity().getContentResolver()), R.layout.snippets_item);

        // When a snippet index is selected, also project the widgets from home screen
        DraggableLinearLayout layout = null;
        // The root view may itself be the draggable layout; otherwise it is looked up by id, and
        // if neither exists no click listener is set and snippet clicks do nothing.
        if (view instanceof DraggableLinearLayout) {
            layout = (DraggableLinearLayout) view;
        } else {
            layout = (DraggableLinearLayout) view.findViewById(R.id.draggable_container);
        }

        // layout is reassigned above, so the anonymous listener needs this final copy to capture
        // it.
        final DraggableLinearLayout snippetOnClickLayoutReference = layout;
        if (snippetOnClickLayoutReference != null) {
            snippetAdapter.setOnClickListener(new SnippetAdapter.OnClickListener() {
                
                @Override
                public void onClick(String widgetsId) {
                    snippetOnClickLayoutReference.moveWidgetsToId(widgetsId);
                }
                
            });
        }

        mSnippets.setAdapter(snippetAdapter);
        mSnippets.setVisibility(View.VISIBLE);

        // Set after the adapter so the empty item shows whenever the snippet adapter has no
        // entries.
        mSnippets.setEmptyView(view.findViewById(R.id.ics_snippets_empty_item));
    }

    @Override
    public void reload(boolean hasAdapterChanged) {
        // The same flag goes to both lists, and the snippet adapter reloads with no flag.
        Adapter actualAdapter = getAdapter();
        if (actualAdapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) actualAdapter).reload(hasAdapterChanged);
        }

        if (mListView != null) {
            actualAdapter = mListView.getAdapter();

            if (actualAdapter instanceof ReorderingAdapter) {
                ((ReorderingAdapter) actualAdapter).reload(hasAdapterChanged);
            }
        }

        actualAdapter = mSnippets == null? null : mSnippets.getAdapter();
        if (actualAdapter instanceof SnippetAdapter) {
            ((SnippetAdapter) actualAdapter).reload();
        }
    }

}
