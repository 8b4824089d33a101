package com.zennorex.active.shield.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FirewallSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Firewall.db";
	// set the table database version
	private static final int DATABASE_VERSION = 1;
	/**
	 * %s takes the SQL verb, and onCreate passes CREATE. status defaults to 1 when an insert
	 * leaves it out. No column is unique, so duplicates are kept out only by callers checking
	 * before they insert.
	 */
	private static final String DB_SCHEMA = "%s TABLE IF NOT EXISTS " +
			"firewall" + " (type" +
			" TEXT,ip" +
			" TEXT,app_package_name" +
			" TEXT,status" +
			" INTEGER DEFAULT 1,threat" +
			" INTEGER,app_uid" +
			" INTEGER,country" +
			" TEXT )";

	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";


	/**
	 * Constructor
	 * @param Ctx Context of calling activity
	 */
	public FirewallSQLiteHelper(Context Ctx) {
		super(Ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Called when the database is created for the first time. This is
	 * where the creation of tables and the initial population of the
	 * tables should happen.
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format(DB_SCHEMA, "CREATE"));



	}

	/**
	 * This is empty, so raising DATABASE_VERSION leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
