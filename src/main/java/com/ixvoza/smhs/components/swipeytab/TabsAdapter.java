package com.ixvoza.smhs.components.swipeytab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.R;

/*
 * A simple Adapter to create the left and right tabs 
 */
public class TabsAdapter {

	private Context mContext;

	public TabsAdapter(Context context) {
		mContext = context;
	}

	public View getView(int position) {

		// inflate the tab's TextView from its layout
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so the layout root's own layout parameters are not applied.
		TextView tabTextView = (TextView) inflater.inflate(
				R.layout.tab_textview, null);

		// Only position 0 selects the services label; every other value, including negatives or
		// anything past 1, falls through to the widget label.
		String text = (position == 0) ? mContext
				.getResources().getString(R.string.tab_services) : mContext
				.getResources().getString(R.string.tab_mywidget);

		tabTextView.setText(text);

		return tabTextView;
	}

}
