/*
 * Shows a PopupWindow holding one string from a resource id inside an inflated layout, on a
 * transparent background. It is dismissed by tapping its content, and touches outside it are
 * delivered to it. It starts as full width and wrap height, and showAtLocation resizes it to the
 * parent's width. If showing throws, the exception is logged and the popup stays hidden.
 */
package com.ixvoza.smhs.components.tooltips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.AdvLog;

public class Tooltip extends PopupWindow
{
	/**
	 * Ten seconds in milliseconds, exposed for callers; nothing in this class reads it.
	 */
	public static final long TOOLTIP_DISMISS_TIME = 10*1000;
	
	public Tooltip(Context context, int layoutId, int tooltipTextId)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		// Fully transparent, so only the inflated layout is visible.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		// The layout passed in must contain a view with id tooltip_text.
		TextView text = (TextView) view.findViewById(R.id.tooltip_text);
		text.setText(tooltipTextId);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
			
		}); 
		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setContentView(view);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try {
			// Sets the width to match the parent's measured width at show time.
			setWidth(parent.getWidth());
			super.showAtLocation(parent, gravity, x, y);
		} catch (Exception e) {AdvLog.stacktrace(e,"Cannot show popup");}
	}
}
