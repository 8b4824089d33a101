/*
 * Defines the single-table SQLite store that MaliciousIPs fills from its CSV, with nine columns
 * that are all TEXT. The column and table constants are public so that MaliciousIPs can build its
 * INSERT and DELETE statements from them. Android's open-helper machinery creates the table
 * through onCreate the first time the database file is opened.
 */
package com.zennorex.active.shield.engine.network.malicious;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  SQLite helper for handling malicious IP address database
 */
public class MaliciousNetworkSQLiteHelper extends SQLiteOpenHelper 
{
	/*
	 * DB Schema information
	 */
    public static final int    DATABASE_VERSION = 1;
    /**
     * Used by SQLiteOpenHelper as the database file name, so every helper instance opens the same
     * file.
     */
    public static final String DATABASE_NAME = "MaliciousNetwork.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * This must stay equal to the table name written literally in DB_SCHEMA, because inserts and
     * deletes use this constant while creation uses the literal.
     */
    public static final String MAL_TABLE  =  "MaliciousNetwork";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_URL  = "url";
    public static final String COLUMN_IP  = "ip";
    public static final String COLUMN_HOST  = "host";
    public static final String COLUMN_DESCRIPTION  = "description";
    public static final String COLUMN_REGISTRANT  = "registrant";
    public static final String COLUMN_NUMBER  = "number";
    public static final String COLUMN_ACTIVE  = "active";
    public static final String COLUMN_COUNTRY  = "country";
    
    /*
     * Template string to create the DB table
     */
    private static final String DB_SCHEMA = 
    	"%s TABLE IF NOT EXISTS MaliciousNetwork (" +
                COLUMN_TIME       + TEXT_TYPE  + COMMA_SEP + 
                COLUMN_URL        + TEXT_TYPE  + COMMA_SEP +
                COLUMN_IP         + TEXT_TYPE  + COMMA_SEP +
                COLUMN_HOST       + TEXT_TYPE  + COMMA_SEP +
                COLUMN_DESCRIPTION + TEXT_TYPE  + COMMA_SEP +
                COLUMN_REGISTRANT + TEXT_TYPE  + COMMA_SEP +
                COLUMN_NUMBER     + TEXT_TYPE  + COMMA_SEP +
                COLUMN_ACTIVE     + TEXT_TYPE  + COMMA_SEP +
                COLUMN_COUNTRY      + TEXT_TYPE     +
            " )";

    /**
     * Constructor
     * 
     * @param context
     */
    public MaliciousNetworkSQLiteHelper(Context context)
    {
        // A null cursor factory gives the default cursors, and DATABASE_VERSION is compared with
        // the version stored in the file to decide whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creation of a new DB
     */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// String.format puts "CREATE" in place of %s, giving "CREATE TABLE IF NOT EXISTS
		// MaliciousNetwork (time TEXT,url TEXT,... ,country TEXT )".
		db.execSQL(String.format(DB_SCHEMA, "CREATE"));     
	}

	/**
	 * Upgrades are not handled
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
