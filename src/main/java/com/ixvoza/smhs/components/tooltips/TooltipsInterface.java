/*
 * Contract for screens that initialize, show and dismiss tooltips and reload tooltip visits.
 */
package com.ixvoza.smhs.components.tooltips;

import android.content.Context;

public interface TooltipsInterface {
	
	void initializeTooltips(Context con);
	
	void showTooltip();
	
	void dismissTooltips();
	
	void reloadTooltipVisits(Context con);
}
