package com.zennorex.active.shield.engine.network.malicious;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.exception.BetterLoaderException;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Database of all the IP addresses that are known to be malicious
 */
public class MaliciousIPs 
{
    /**
     * Everything written to the log by this class is tagged with this name.
     */
    private static final String TAG = MaliciousIPs.class.getSimpleName();

	private final static String ASSET_MAL_CSV_FILE = "malicious_ips.csv";
	
	/*
	 * The file that we're going to keep the CSV in
	 */
	private final static String SERVER_CSV_MAL_IP_FILE = "mal_ip_csv";

	/**
	 * Information to manage the updating of this database
	 */
	public final static String UPDATE_MAL_IPS_ACTION = "mal_ip_action";
	public final static String UPDATING_EXTRA 		 = "updating";
		
	/*
	 * Context used for all of our DB operations
	 */
	private Context mContext = null;

	/**
	 * The SQLite database used in all of our work
	 */
	private SQLiteDatabase mLocalSQLiteDatabase;

	/**
	 * The CSV URL that we use to base the local database off of
	 */
	private File mCSVURL = null;

	/**
	 * The CSV URL to update ourselves from
	 */
	private String mCSVMalURL = null;

	/**
	 * Constructor
	 * 
	 * @param context context to use during updates
	 * @param csvURL the URL on the internet that provides a feed.   This is based on maintaining a specific format.   See the known "malicious_ips.csv" file
	 * to understand the format.
	 */
	public MaliciousIPs(Context context, String csvURL)
	{
		mContext   = context;
		mCSVMalURL = csvURL;
		
        // One writable database is opened here and reused by every later update. Opening a new
        // database file runs the helper's onCreate, which creates the table.
        mLocalSQLiteDatabase = new MaliciousNetworkSQLiteHelper(context).getWritableDatabase();
        
		// download() writes this file and updateDB() reads it. It sits in the app's private files
		// directory, so openFileOutput can reach it by its bare name.
		mCSVURL = new File(mContext.getFilesDir(), SERVER_CSV_MAL_IP_FILE);
	}

	/**
	 * Copy the default version of the database from the local assets directory into the local file system
	 */
	private void copyDefaultMaliciousIPsDBFromAsset()
			throws IOException {
		InputStream  input  = mContext.getAssets().open(ASSET_MAL_CSV_FILE);
		// openFileOutput only accepts a bare file name inside the files directory
		FileOutputStream output = mContext.openFileOutput(mCSVURL.getName(), Context.MODE_PRIVATE);
		byte[] buffer       = new byte[1024];
		int len;

		// read returns -1 only at end of stream. The last chunk can be shorter than 1024 bytes, so
		// only len bytes are written each time.
		while ((len = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, len);
		}
		input.close();
		output.close();
	}

	/**
	 * Download the CSV file to the local file system
	 */
	public void download() throws IOException, BetterLoaderException
	{
		// With no feed URL, the bundled asset is copied instead, so updateDB still has a file to
		// load.
		if ( mCSVMalURL != null ) {
			BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(mCSVMalURL, null);
			
			// Any status other than 200 leaves the stored file as it was, and the next updateDB
			// reloads that file.
			if ( response.responseCode == 200 ) {
				if ( mCSVURL.exists() ) {
					mCSVURL.delete();
				}
				
				FileOutputStream fos = new FileOutputStream(mCSVURL);
				fos.write(response.response.getBytes());
				fos.close();
			}
		} else {
			copyDefaultMaliciousIPsDBFromAsset();
		}
	}

	/**
	 * Update the database with a new valued
	 * 
	 * @todo report errors back to the caller
	 */
	public void updateDB()
	{
		// Listeners get the busy signal even when there is no file to load. The stopUpdating call
		// at the end sends the matching false.
		startUpdating();
		if ((mCSVURL != null) && (mCSVURL.exists()))
        {
        	/*
        	 * Start reading in the CSV file from disk
        	 */
    		BufferedReader br = null;
    		try
    		{
    			FileReader fr = new FileReader(mCSVURL);
    			br        = new BufferedReader(fr);  
    			String sqlRootInsert = "INSERT INTO " + MaliciousNetworkSQLiteHelper.MAL_TABLE 
    	                               + " (" 
    	                                    + MaliciousNetworkSQLiteHelper.COLUMN_TIME
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_URL
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_IP
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_HOST
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_DESCRIPTION
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_REGISTRANT
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_NUMBER
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_ACTIVE
    	                                    + "," + MaliciousNetworkSQLiteHelper.COLUMN_COUNTRY
    	                               + ") values (";
    	        
    	        /* clear out the existing database */
    	        mLocalSQLiteDatabase.beginTransaction();
    	        // The delete and every insert below run in one transaction, which is committed
    	        // after the read loop.
    	        mLocalSQLiteDatabase.execSQL("DELETE FROM " + MaliciousNetworkSQLiteHelper.MAL_TABLE);
    	    	        
    			// Read each line from the CSV and insert it into the DB
    			String line;  
    			while ((line = br.readLine()) != null)  
    			{
    				// Nine placeholders, one for each column in sqlRootInsert. The two counts must
    				// stay equal.
    				String sqlInsert = sqlRootInsert + "?,?,?,?,?,?,?,?,?);";
    				// The limit -1 keeps trailing empty strings, so "a,b,," gives 4 fields.
    				String fields[] = (line.split(",", -1));
    				
    				/*
    				 * We got an unknown CSV format
    				 */
    				if ((fields.length < 9) ||  (fields[2].length() == 0))
    				{
    					continue;
    				}
    				
					// CSV values are bound as arguments rather than written into the SQL text
					Object[] values = new Object[] {
							fields[0].replaceAll("\"", ""),
							fields[1].replaceAll("\"", ""),
							fields[2].replaceAll("\"", ""),
							fields[3].replaceAll("\"", ""),
							fields[4].replaceAll("\"", ""),
							fields[5].replaceAll("\"", ""),
							fields[6].replaceAll("\"", ""),
							fields[7].replaceAll("\"", ""),
							fields[8].replaceAll("\"", "")
					};
					
    				mLocalSQLiteDatabase.execSQL(sqlInsert, values);
    			}  
    			mLocalSQLiteDatabase.setTransactionSuccessful();
    		}
    		catch (IOException ex)
    		{
    			KLog.e(TAG, "unable to parse malicious ip csv", ex);
    		}
    		finally
    		{
    			KLog.d(TAG, "done parsing csv file");
    			if (br != null)
    			{
    				try
    				{
    					br.close();
    				}
    				catch (IOException ex)
    				{
    					KLog.e(TAG, "unable to close malicious ip csv", ex);
    				}
    			}
    		}
    		// The transaction is marked successful only when the whole file was read, so an
    		// IOException rolls back the delete and any inserts.
    		mLocalSQLiteDatabase.endTransaction();
        }
		stopUpdating();
	}

	/**
	 * Start the database processing to tell the application that we're busy updating
	 */
	private void startUpdating()
	{
		// Receivers of UPDATE_MAL_IPS_ACTION read UPDATING_EXTRA. true marks the start and false
		// the end. LocalBroadcastManager delivers only inside this process.
		Intent i = new Intent(UPDATE_MAL_IPS_ACTION);
		i.putExtra(UPDATING_EXTRA, true);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
	}
	
	/**
	 * Stop the database processing to tell the application that we're done updating
	 */
	private void stopUpdating()
	{
		Intent i = new Intent(UPDATE_MAL_IPS_ACTION);
		i.putExtra(UPDATING_EXTRA, false);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
	}
}
