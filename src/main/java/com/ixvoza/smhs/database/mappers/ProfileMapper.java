/*
 * Turns a JSON array of profile attributes into AttributeCrumbs, encrypting each value with the
 * given key and converting each expiry text into an absolute time in epoch milliseconds. The
 * crumbs are then written to the profile table in one of four ways: into a caller's bulk packer,
 * as a full replace in a packer of its own, as a single insert, or as a single update. The three
 * save methods refuse to run until processData has succeeded, and the single-attribute saves use
 * only the first crumb.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.database.mappers.profileCrumbs.AttributeCrumb;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.utils.Crypto;

import javax.xml.datatype.DatatypeConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileMapper extends BaseMapper {

	/**
	 * Null until processData succeeds, and reset to null when it fails.
	 */
	private AttributeCrumb[] attributeCrumbs=null;
	private String rawCryptKey = null;

	public ProfileMapper(NetworkResponse networkResponse, ContentResolver contentResolver, String rawCryptKey) {
		super(networkResponse, contentResolver);
		this.rawCryptKey = rawCryptKey;
	}

	/**
	 * Assumes the response held at least one attribute; an empty array makes index 0 throw.
	 */
	private AttributeCrumb getSingleAttributeCrumb() {
		return this.attributeCrumbs[0];
	}

	@Override
	public void processData() throws NetworkMalformedDataException, UnsupportedOperationException, NetworkException
	{		
		super.processData();

		try
		{
			JSONArray mainJsonArray = new JSONArray(getNetworkResponse().getBodyString());
			JSONObject attrJObj;
			attributeCrumbs= new AttributeCrumb[mainJsonArray.length()];
			for(int i = 0 ; i < mainJsonArray.length() ; i++)
			{
				attrJObj = mainJsonArray.getJSONObject(i);
				attributeCrumbs[i] = new AttributeCrumb();
				attributeCrumbs[i].setName(attrJObj.getString("name"));
				attributeCrumbs[i].setUsage(attrJObj.getString("usage"));
				// The sequence is the 1-based position in the response.
				attributeCrumbs[i].setSequence(i+1);
				String str = Crypto.getEncryptedString(rawCryptKey, attrJObj.getString("value"));
				attributeCrumbs[i].setValue(str);
				// The expected form is "Kind: detail", for example "Expires: 3 hours", which
				// splits into "Expires" and "3 hours" after trimming.
				String[] splittedExpiry = attrJObj.getString("expiry").split(":");
				splittedExpiry[0]=splittedExpiry[0].trim();
				if(splittedExpiry.length>1)
					splittedExpiry[1]=splittedExpiry[1].trim();

				// "Expires" needs a detail after the colon; without one, the index error fails the
				// whole response through the outer catch.
				if(splittedExpiry[0].equalsIgnoreCase("Expires")){
					attributeCrumbs[i].setExpiry(processExpiry(splittedExpiry[1]));
				}
				else if(splittedExpiry[0].equalsIgnoreCase("Dismissed"))
					attributeCrumbs[i].setDelete(true);
				else if(splittedExpiry[0].equalsIgnoreCase("Sim") && splittedExpiry[1].equalsIgnoreCase("change"))
					attributeCrumbs[i].setExpiry(Long.MAX_VALUE);
				else{
					try{
						// Text without a known kind is read as a bare duration, for example "5
						// min" gives now plus 300000 ms.
						attributeCrumbs[i].setExpiry(processExpiry(splittedExpiry[0]));
					}
					catch (Exception e){
						attributeCrumbs[i].setExpiry(Long.MAX_VALUE);

					}
				}

			}

			setStatus(Status.DATA_PROCESSING_COMPLETED);
		}
		catch(Exception e)
		{
			// Drops the partly filled array so no crumbs from a failed parse remain.
			attributeCrumbs=null;
			setStatus(Status.ERROR);
			throw new NetworkMalformedDataException("Profile mapper failed");
		}
	}

	/**
	 * Reads "<number> [unit]", where the unit is sec, min or hours and any other or missing unit
	 * means days. For example, "3 hours" adds 3*3600000 = 10800000 ms to the current time, and "2"
	 * adds 2*86400000 = 172800000 ms.
	 */
	private long processExpiry(String expvalue) throws DatatypeConfigurationException{

		String[] splittedExpiry = expvalue.split(" ");
		splittedExpiry[0]=splittedExpiry[0].trim();
		long addedmillis=(long)Long.parseLong(splittedExpiry[0])*24*60*60*1000; //Default value 'day'
		if(splittedExpiry.length>1){
			splittedExpiry[1]=splittedExpiry[1].trim();
			if(splittedExpiry[1].equals("sec")){
				addedmillis=(long)Long.parseLong(splittedExpiry[0])*1000;
			}
			else if(splittedExpiry[1].equals("min")){
				addedmillis=(long)Long.parseLong(splittedExpiry[0])*60*1000;
			}
			else if(splittedExpiry[1].equals("hours")){
				addedmillis=(long)Long.parseLong(splittedExpiry[0])*60*60*1000;
			}

		}

		return System.currentTimeMillis()+addedmillis;

	}

	@Override
	public void addDataToDbPacker(GlobalBulkPacker dbPacker) {
		super.addDataToDbPacker(dbPacker);
		// Does no status check of its own, so attributeCrumbs must already be filled.
		setDbPacker(dbPacker);
		setStatus(Status.DATABASE_UPDATED);
	}

	private void setDbPacker(GlobalBulkPacker globalBulkPacker){
		// Deletes every profile row before inserting, so the stored profile always matches the
		// latest response exactly; a dismissed attribute is not inserted again.
		globalBulkPacker.addDelete(ContentTreeProvider.PROFILE_URI, null, null);
		for(AttributeCrumb ai:attributeCrumbs){
			if(ai.isDismissed())
				continue;
			ContentValues cv = new ContentValues();
			cv.put("usage", ai.getUsage());
			cv.put("expiry", ai.getExpiry());
			cv.put("value", ai.getValue());
			cv.put("name",ai.getName());
			cv.put("sequence",ai.getSequence());
			globalBulkPacker.addInsert(ContentTreeProvider.PROFILE_URI, cv);
		}
	}
	/**
	 * Does a full replace at once in its own packer, with the same delete-then-insert steps as
	 * setDbPacker.
	 */
	public void saveGlobalIntoDB(ContentResolver contentResolver) throws UnsupportedOperationException {
		if(getStatus().ordinal()<Status.DATA_PROCESSING_COMPLETED.ordinal())
			throw new UnsupportedOperationException("Bad status: "+getStatus().toString());
		try
		{
			GlobalBulkPacker globalBulkPacker = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);
			setDbPacker(globalBulkPacker);
			globalBulkPacker.process(contentResolver);
			setStatus(Status.DATABASE_UPDATED);
		}
		catch(SQLiteException e)
		{
			// Only SQLiteException marks ERROR here; other runtime failures propagate and leave
			// the status unchanged.
			setStatus(Status.ERROR);

			throw e;
		}
	}


	/**
	 * Appends only the first crumb, with the caller's sequence in place of the parsed one; no rows
	 * are deleted.
	 */
	public void saveMissingAttributeIntoDB(ContentResolver contentResolver, int missingAttrSequence)
			throws UnsupportedOperationException {
		if(getStatus().ordinal()<Status.DATA_PROCESSING_COMPLETED.ordinal())
			throw new UnsupportedOperationException("Bad status: "+getStatus().toString());
		try
		{
			GlobalBulkPacker globalBulkPacker = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);
			ContentValues cv = new ContentValues();
			cv.put("usage", getSingleAttributeCrumb().getUsage());
			cv.put("expiry", getSingleAttributeCrumb().getExpiry());
			cv.put("value", getSingleAttributeCrumb().getValue());
			cv.put("name",getSingleAttributeCrumb().getName());
			cv.put("sequence",missingAttrSequence);

			globalBulkPacker.addInsert(ContentTreeProvider.PROFILE_URI, cv);
			globalBulkPacker.process(contentResolver);

			setStatus(Status.DATABASE_UPDATED);
		}
		catch(SQLiteException e)
		{
			setStatus(Status.ERROR);
			throw e;
		}

	}

	/**
	 * Overwrites usage, expiry and value on rows named like the first crumb; name and sequence
	 * stay the same, and no row is added if none matches.
	 */
	public void saveExpiredAttributeIntoDB(		ContentResolver contentResolver) throws UnsupportedOperationException {
		if(getStatus().ordinal()<Status.DATA_PROCESSING_COMPLETED.ordinal())
			throw new UnsupportedOperationException("Bad status: "+getStatus().toString());
		try
		{
			GlobalBulkPacker globalBulkPacker = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);
			ContentValues cv = new ContentValues();
			cv.put("usage", getSingleAttributeCrumb().getUsage());
			cv.put("expiry", getSingleAttributeCrumb().getExpiry());
			cv.put("value", getSingleAttributeCrumb().getValue());

			globalBulkPacker.addUpdate(ContentTreeProvider.PROFILE_URI, cv, "name = ?",new String[]{getSingleAttributeCrumb().getName()});
			globalBulkPacker.process(contentResolver);

			setStatus(Status.DATABASE_UPDATED);
		}
		catch(SQLiteException e)
		{
			setStatus(Status.ERROR);
			throw e;
		}
	}
}
