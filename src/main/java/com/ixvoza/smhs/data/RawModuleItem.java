/*
 * Holds a module's configuration record, loaded either from a ModuleCrumb or from a database
 * cursor row. Each constructor copies the values into the inherited ModuleItem setters and into
 * the extra string fields declared here. The item carries data only: all three view-building
 * overrides throw UnsupportedOperationException, so it cannot be handed to a renderer.
 * needWelcomeData reads the activation type and status that the constructors stored.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.ModuleCrumb;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;

public class RawModuleItem extends ModuleItem {

	private String conditionsData;
	private String layoutData;
	private String welcomeData;

	/**
	 * Building from a crumb fixes the activation status at 1 instead of reading it and starts
	 * welcome data as null. User order and etag are not set here, so they keep whatever ModuleItem
	 * gives them.
	 */
	public  RawModuleItem( ModuleCrumb cursorHelper) throws NetworkMalformedDataException
	{
		super();

		setModuleID( cursorHelper.getModuleID() );
		setModuleType( cursorHelper.getModuleType() );
		setModuleName( cursorHelper.getModuleName() );
		setActivationType( cursorHelper.getActivationType() );
		setActivationStatus( 1 );
		setCustomerSpecific( cursorHelper.isCustomerSpecific() );
		setCategory( cursorHelper.getCategory() );
		setDownload( cursorHelper.isDownload() );
		// The conditions string is stored twice, once through the inherited setter and once in
		// conditionsData, so both hold the same value after construction.
		setConditions( cursorHelper.getConditions() );
		setConditionsData( cursorHelper.getConditions() );
		setInsertionOrder( cursorHelper.getInsertionOrder() );
		setInsertionTime( cursorHelper.getInsertionTime() );
		setWelcomeData(null);
	}

	/**
	 * Reads each value from the cursor helper by column name; the category comes from the
	 * "UserCategory" column. Unlike the crumb constructor, this one also restores the activation
	 * status, welcome data, user order and etag.
	 */
	public RawModuleItem(CursorHelper cursorHelper) throws NetworkMalformedDataException {
		super();

		setModuleID( cursorHelper.getString( "ModuleID" ) );
		setModuleType( cursorHelper.getString( "ModuleType" ) );
		setModuleName( cursorHelper.getString( "ModuleName" ) );
        setActivationType(cursorHelper.getString( "ActivationType" ) );
		setActivationStatus( cursorHelper.getInt( "ActivationStatus" ) );
		setCustomerSpecific( cursorHelper.getBoolean("CustomerSpecific") );
		setCategory( cursorHelper.getString( "UserCategory" ) );
		setDownload( cursorHelper.getBoolean("Download") );
		setConditions( cursorHelper.getString( "Conditions" ) );
		setConditionsData( cursorHelper.getString( "Conditions" ) );
		setWelcomeData( cursorHelper.getString("WelcomeData") );
		setUserOrder( cursorHelper.getInt("UserOrder" ) );
        setInsertionOrder( cursorHelper.getInt("InsertionOrder" ) );
        setInsertionTime( cursorHelper.getLong("InsertionTime" ) );
        setEtag(cursorHelper.getString("etag"));
	}

	public String getConditionsData() {
		return conditionsData;
	}

	public void setConditionsData(String conditionsData) {
		this.conditionsData = conditionsData;
	}

	public String getLayoutData() {
		return layoutData;
	}

	public void setLayoutData(String layoutData) {
		this.layoutData = layoutData;
	}

	public String getWelcomeData() {
		return welcomeData;
	}

	/**
	 * Needs welcome Data
	 */
	public boolean needWelcomeData()
	{
		// Both conditions must hold: the type is anything other than "none" and the status is
		// nonzero. An item built from a crumb has status 1, so for it the result depends on the
		// type alone.
		if (!this.getActivationType().equals("none") && this.getActivationStatus() != 0)
		{
			return true;
		}
		return false;
	}

	public void setWelcomeData(String welcomeData) {
		this.welcomeData = welcomeData;
	}

	/**
	 * Raw items are never drawn, so each view-related override throws.
	 */
	@Override
	public int getLayoutResID() {
		throw new UnsupportedOperationException();
	}

	@Override
	public View createBaseModuleView(Context overviewactivity,
			View convertView, ViewGroup parent, int layoutid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RemoteViews createSpecificRemoteView(Context appcontext,
			int layoutResId) {
		throw new UnsupportedOperationException();
	}
}
