/*
 * Checks that a downloaded image decodes to nonzero dimensions, stores the raw bytes in the disk
 * cache keyed by the response etag, and later records the etag against a caller key through
 * DBHelper. processData(url) must succeed before saveIntoDB, and the bulk packer path is refused.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;

import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.DiskCache;

public class ImageMapper extends BaseMapper
{
	private Context context=null;

	public ImageMapper(NetworkResponse networkResponse, Context context)
	{
		super(networkResponse, context.getContentResolver());
		this.context=context;
	}

	public void processData(String url) throws NetworkMalformedDataException, UnsupportedOperationException, NetworkException
	{		
		super.processData();

		try
		{
			byte [] imageData = getNetworkResponse().getBody();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is read to fill outWidth and outHeight, so no bitmap is allocated;
			// undecodable data leaves these non-positive.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

			if(options.outWidth<=0 || options.outHeight<=0){
				AdvLog.e("Image not decodable (or dimension are 0): "+url);
				// The url serves only the log line; this bare exception falls into the catch
				// below, which sets ERROR and rethrows it as NetworkMalformedDataException.
				throw new Exception();
			}

			DiskCache.write(context, imageData, getNetworkResponse().getEtag());
			setStatus(Status.DATA_PROCESSING_COMPLETED);
		}
		catch(Exception e)
		{
			setStatus(Status.ERROR);
			throw new NetworkMalformedDataException("Image mapper failed");
		}
	}

	public void saveIntoDB(DBHelper dbHelper, String key) throws SQLiteException
	{		
		// Rejects any status whose ordinal comes before DATA_PROCESSING_COMPLETED, so processData
		// must have succeeded first.
		if(getStatus().ordinal()<Status.DATA_PROCESSING_COMPLETED.ordinal())
			throw new UnsupportedOperationException("Bad status: "+getStatus().toString());
		try
		{
			dbHelper.saveImage(getNetworkResponse().getEtag(),key);
			setStatus(Status.DATABASE_UPDATED);
		}
		catch(SQLiteException e)
		{
			setStatus(Status.ERROR);
			throw e;
		}
	}

	@Override
	public void addDataToDbPacker(GlobalBulkPacker dbPacker)
	{
		// Always throws; images are saved only through saveIntoDB.
		throw new UnsupportedOperationException("Image mapper does not support GlobalBulkPacker");
	}
}
