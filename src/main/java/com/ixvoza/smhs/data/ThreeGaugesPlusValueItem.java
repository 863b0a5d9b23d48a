/*
 * Extends the three-gauge module with a fourth text value and its label. Each render path lets the
 * parent fill the gauges first, then sets the two extra text views on the module's own layout.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;

public class ThreeGaugesPlusValueItem extends ThreeGaugesItem {
	private String stringvalue4;
	private String label4;

	public ThreeGaugesPlusValueItem() {
		super();
	}


	public String getStringvalue4() {
		return stringvalue4;
	}

	public void setStringvalue4(String stringvalue4) {
		this.stringvalue4 = stringvalue4;
	}

	public String getLabel4() {
		return label4;
	}

	public void setLabel4(String label4) {
		this.label4 = label4;
	}

	@Override
    public int getLayoutResID() {
        return R.layout.dashboard_threegaugesplusvalue;
    }

	@Override
	public RemoteViews createSpecificRemoteView(Context appcontext,
			int layoutId) {
		// The parent fills the gauges first, so the layout passed in must contain the gauge ids as
		// well as the two extra ids.
		RemoteViews baseView = super.createSpecificRemoteView(appcontext, layoutId);

		// Both extra strings are parsed as HTML, and each one is skipped when null, leaving the
		// layout's own text.
		if (stringvalue4 != null)
			baseView.setTextViewText(R.id.dashboard_threegaugesplusvalue_stringvalue4, Html.fromHtml(this.stringvalue4));

		if (label4 != null)
			baseView.setTextViewText(R.id.dashboard_threegaugesplusvalue_label4, Html.fromHtml(label4));

		return baseView;
	}

	@Override
	public View createBaseModuleView(Context appcontext,
			View convertView, ViewGroup parent,int layoutid) {

		// Delegating first means initModuleView and the gauge setup run before the two extra
		// fields are set.
		View baseView = super.createBaseModuleView(appcontext, convertView, parent, layoutid);

		// Create Views for special module
		if (stringvalue4 != null)
			((TextView)baseView.findViewById(R.id.dashboard_threegaugesplusvalue_stringvalue4)).setText(Html.fromHtml(this.stringvalue4));

		if (label4 != null)
			((TextView)baseView.findViewById(R.id.dashboard_threegaugesplusvalue_label4)).setText(Html.fromHtml(label4));

		return baseView;
	}

}
