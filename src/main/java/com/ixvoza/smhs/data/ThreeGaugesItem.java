/*
 * Backs a dashboard module that shows three labelled progress gauges and an update line. Each
 * gauge's text, maximum and current value sit in parallel three-slot arrays indexed 0 to 2, which
 * the setters fill by index. The same data is then pushed either into a RemoteViews
 * (createSpecificRemoteView) or into the view returned by initModuleView (createBaseModuleView).
 * Both paths apply the same rules to each slot: null text is skipped, a maximum below 0 is not
 * applied, and a value below 0 hides the gauge.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;

public class ThreeGaugesItem extends ModuleItem {
	/**
	 * Slot i of stringvalue, max and value describes gauge i+1. The arrays are sized 3 in the
	 * constructor, so an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] stringvalue;
	private int[] max;
	private int[] value;
	private String updateinfo;

	/**
	 * int slots start at 0, not -1, so an unset gauge is shown with max 0 and progress 0 unless a
	 * setter stores a negative number.
	 */
	public ThreeGaugesItem() {
		super();
		stringvalue = new String[3];
		max = new int[3];
		value = new int[3];
	}

	public String getStringvalue(int which) {
		return stringvalue[which];
	}

	public void setStringvalue(String stringvalue, int which) {
		this.stringvalue[which] = stringvalue;
	}

	public int getMax(int which) {
		return max[which];
	}

	public void setMax(int max, int which) {
		this.max[which] = max;
	}

	public int getValue(int which) {
		return value[which];
	}

	public void setValue(int value, int which) {
		this.value[which] = value;
	}

	public String getUpdateinfo() {
		return updateinfo;
	}

	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}

	@Override
    public int getLayoutResID() {
        return R.layout.dashboard_threegauges;
    }

	@Override
	public RemoteViews createSpecificRemoteView(Context appcontext,
			int layoutId) {
		// Create Views for special module
		RemoteViews moduleView = new RemoteViews(appcontext.getPackageName(), layoutId);

		// Text is parsed as HTML before display; a null slot leaves whatever the layout already
		// holds.
		if (stringvalue[0] != null)
			moduleView.setTextViewText(R.id.dashboard_threegauges_stringvalue1, Html.fromHtml(this.stringvalue[0]));
		// RemoteViews invokes ProgressBar.setMax by name in the hosting process. For example, max
		// 100 with value 40 draws the bar 40% full.
		if (max[0] > -1)
			moduleView.setInt(R.id.dashboard_threegauges_gauge1, "setMax", this.max[0]);
		// A value of -1 or lower hides the whole gauge container for this slot. Any value from 0
		// upward shows the container and sets the progress.
		if (value[0] > -1){
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer1, View.VISIBLE);
			moduleView.setInt(R.id.dashboard_threegauges_gauge1, "setProgress", this.value[0]);
		}else{
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer1, View.GONE);
		}

		if (stringvalue[1] != null)
			moduleView.setTextViewText(R.id.dashboard_threegauges_stringvalue2, Html.fromHtml(this.stringvalue[1]));
		if (max[1] > -1)
			moduleView.setInt(R.id.dashboard_threegauges_gauge2, "setMax", this.max[1]);
		if (value[1] > -1){
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer2, View.VISIBLE);
			moduleView.setInt(R.id.dashboard_threegauges_gauge2, "setProgress", this.value[1]);
		}else{
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer2, View.GONE);
		}

		if (stringvalue[2] != null)
			moduleView.setTextViewText(R.id.dashboard_threegauges_stringvalue3, Html.fromHtml(this.stringvalue[2]));
		if (max[2] > -1)
			moduleView.setInt(R.id.dashboard_threegauges_gauge3, "setMax", this.max[2]);
		if (value[2] > -1){
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer3, View.VISIBLE);
			moduleView.setInt(R.id.dashboard_threegauges_gauge3, "setProgress", this.value[2]);
		}else{
			moduleView.setViewVisibility(R.id.dashboard_threegauges_gaugecontainer3, View.GONE);
		}

		// updateinfo is also parsed as HTML and is skipped when null.
		if (updateinfo != null)
			moduleView.setTextViewText(R.id.dashboard_threegauges_updateinfo, Html.fromHtml(this.updateinfo));

		return moduleView;
	}

	@Override
	public View createBaseModuleView(Context appcontext,
			View convertView, ViewGroup parent,int layout) {
        final String title = getModuleName();

		// initModuleView receives convertView and the module name as the title and returns the
		// view whose children are filled below.
		View preloadingView = initModuleView(appcontext, convertView, parent,  layout, title);

		// Create Views for special module
		if (stringvalue[0] != null)
			((TextView)preloadingView.findViewById(R.id.dashboard_threegauges_stringvalue1)).setText(Html.fromHtml(this.stringvalue[0]));
		if (max[0] > -1)
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge1)).setMax(this.max[0]);
		// On this path visibility is applied to the ProgressBar itself rather than to a container
		// view.
		if (value[0] > -1){
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge1)).setVisibility(View.VISIBLE);
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge1)).setProgress(this.value[0]);
		}else{
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge1)).setVisibility(View.GONE);
		}

		if (stringvalue[1] != null)
			((TextView)preloadingView.findViewById(R.id.dashboard_threegauges_stringvalue2)).setText(Html.fromHtml(this.stringvalue[1]));
		if (max[1] > -1)
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge2)).setMax(this.max[1]);
		if (value[1] > -1){
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge2)).setVisibility(View.VISIBLE);
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge2)).setProgress(this.value[1]);
		}else{
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge2)).setVisibility(View.GONE);
		}

		if (stringvalue[2] != null)
			((TextView)preloadingView.findViewById(R.id.dashboard_threegauges_stringvalue3)).setText(Html.fromHtml(this.stringvalue[2]));
		if (max[2] > -1)
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge3)).setMax(this.max[2]);
		if (value[2] > -1){
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge3)).setVisibility(View.VISIBLE);
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge3)).setProgress(this.value[2]);
		}else{
			((ProgressBar)preloadingView.findViewById(R.id.dashboard_threegauges_gauge3)).setVisibility(View.GONE);
		}

		if (updateinfo != null)
			((TextView)preloadingView.findViewById(R.id.dashboard_threegauges_updateinfo)).setText(Html.fromHtml(this.updateinfo));

		return preloadingView;

	}

}
