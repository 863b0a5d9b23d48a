/*
 * Supplies an AdapterView with one text row per module snippet, loaded from DBHelper in SNIPPETS
 * mode together with the current international-roaming flag. The constructor calls reload, which
 * replaces the list and notifies observers. getView writes each snippet into a TextView and
 * attaches a click handler. That handler first saves a SnippetTapSnippetEvent and then passes the
 * module id to the optional OnClickListener.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.events.snippet.SnippetTapSnippetEvent;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.PhoneManager;

public class SnippetAdapter extends BaseAdapter
{
	/**
	 * Receives the module id of a tapped snippet, after the tap event has been saved.
	 */
	public interface OnClickListener {
		public void onClick(String moduleId);
	}

	/**
	 * Replaced as a whole by reload; getCount treats a null list as zero rows.
	 */
	private ModulesList mModulesList;
	private LayoutInflater mInflater;
	private DBHelper mDbHelper;
	private Context mContext;
	/**
	 * Layout inflated per row; its root is either the TextView itself or contains one with id
	 * snippet_text.
	 */
	private int mLayout;
	private OnClickListener mOnSnippetClickListener;

	public SnippetAdapter(Context context, DBHelper dbHelper, int layoutResource)
	{
		this.mContext = context;
		this.mDbHelper = dbHelper;
		this.mInflater = LayoutInflater.from(context);
		this.mLayout = layoutResource;

		// Runs last because reload reads mDbHelper and mContext, so both must already be set.
		reload();
	}

	@Override
	public int getCount()
	{
		return mModulesList == null ? 0 : mModulesList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Unlike getCount, there is no null check here.
		return mModulesList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			// attachToRoot is false so the AdapterView, not the inflater, adds the row to the
			// parent.
			convertView = mInflater.inflate(mLayout, parent, false);
		}

		TextView tv;
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = (TextView) convertView.findViewById(R.id.snippet_text);
		}
		// If the position is no longer in the list after a reload, the exception is logged and the
		// recycled view is returned with its previous text and listener.
		try {
			final ModuleItem moduleItem = mModulesList.get(position);

			tv.setText("" + moduleItem.getSnippet());
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					// Saves through a fresh DBHelper built from the content resolver rather than
					// mDbHelper.
					DBHelper dbHelper = new DBHelper(mContext.getContentResolver());
					dbHelper.saveEvent(mContext, new SnippetTapSnippetEvent(
							PhoneManager.determineBearer(mContext), true,
							moduleItem.getModuleID(), moduleItem.getLayoutID(),
							moduleItem.getModuleName()));
					// The tap event is stored even when no listener is set.
					if (mOnSnippetClickListener != null)
						mOnSnippetClickListener.onClick(moduleItem.getModuleID());
				}
			});
		} catch (Exception e) {
			AdvLog.d("SnippetAdapter: mModulesList could be just updated. Reloading snippet");
		}
		return convertView;
	}

	public void reload()
	{
		mModulesList = mDbHelper.getModules(mContext, DBHelper.ModulesLoadMode.SNIPPETS,
				PhoneManager.isInternationalRoaming(mContext));
		notifyDataSetChanged();
	}

	public void setOnClickListener(OnClickListener l)
	{
		mOnSnippetClickListener = l;
		// Redraws so every row's click handler runs with the new listener state.
		notifyDataSetChanged();
	}
}
