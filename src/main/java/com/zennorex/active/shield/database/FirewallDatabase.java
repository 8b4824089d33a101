/*
 * Stores and reads firewall rules in one SQLite table opened through FirewallSQLiteHelper. Each
 * row is either an APP rule, matched by package name, or an IP rule, matched by app uid plus
 * address, and each carries a 1/0 status flag. The write methods first read the existing rows
 * through getAppFirewall or getIpFirewall, use them to pick INSERT or UPDATE for each item, and
 * then apply the changes inside one transaction. The read methods filter by type and by an
 * optional package, address or status, then turn each cursor row into a Firewall object returned
 * in a map or a list. Every method that opens a database handle closes it before it returns.
 */
package com.zennorex.active.shield.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.model.Firewall;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for Creating Firewall Database & manipulating data
 */
public class FirewallDatabase {
	private static final String COLUMN_APP_PACKAGE = FirewallContract.FirewallEntry.COLUMN_APP_PACKAGE;
	private static final String COLUMN_STATUS = FirewallContract.FirewallEntry.COLUMN_STATUS;
	private static final String COLUMN_THREAT = FirewallContract.FirewallEntry.COLUMN_THREAT;
	private static final String COLUMN_TYPE = FirewallContract.FirewallEntry.COLUMN_TYPE;
	private static final String TABLE_NAME = FirewallContract.FirewallEntry.TABLE_NAME;
	/**
	 * Columns read by getAppFirewall; the other readers list their own columns, which leave out
	 * type and threat.
	 */
	private static final String[] FIREWALL_COLUMNS = {COLUMN_TYPE,
						COLUMN_STATUS, COLUMN_THREAT, COLUMN_APP_PACKAGE,
						FirewallContract.FirewallEntry.COLUMN_APP_UID};

	private String key = null;
	/**
	 * Opens Firewall.db; each method gets a fresh handle from it and closes that handle before
	 * returning.
	 */
	private FirewallSQLiteHelper firewallSQLiteHelper;
	/**
	 * Used only by getIpFirewall, to reach the PackageManager for app names and icons.
	 */
	private Context mContext;


	/***
	 * Constructor
	 * @param Ctx Context of calling activity
	 */
	public FirewallDatabase(Context Ctx) {
		mContext = Ctx;
		firewallSQLiteHelper = new FirewallSQLiteHelper(Ctx);
	}

	/**
	 * Method for adding App Information To Database Coming from Live Threat
	 * Updates status if app exist otherwise insert new data
	 * @param firewall Firewall Object
	 * @param status Boolean True / false
	 */
	public void addAppThreatFirewall(Firewall firewall, boolean status) {


		// Set table name
		String tableName = TABLE_NAME;
		// Stored value for a disabled rule; an enabled rule is stored as 1, so a status of true
		// becomes 1 and false becomes 0.
		int IS_STATUS = 0;
		//check For Existence
		HashMap<String,Firewall> firewalls = getAppFirewall(firewall.getAppPackageName(), false, false);

		// Threat is stored as 1 or 0 and written only on insert; the update path leaves a row's
		// existing threat value unchanged.
		int threat = firewall.isFromThreat() ? 1 : 0;

		// Insert path, taken when no APP row with this package name exists yet; String.valueOf
		// turns a null package name into the text "null".
		String query = "INSERT INTO " + tableName + " (" + COLUMN_TYPE +
				"," + COLUMN_APP_PACKAGE + ","
				+ FirewallContract.FirewallEntry.COLUMN_APP_UID + "," +
				FirewallContract.FirewallEntry.COLUMN_STATUS +
				"," + COLUMN_THREAT + ") VALUES " + " (?,?,?,?,?)";
		Object[] queryArgs = {String.valueOf(firewall.getType()),
				String.valueOf(firewall.getAppPackageName()), firewall.getAppUid(),
				(status ? 1 : IS_STATUS), threat};


		// The update matches on package name only, so every row with that package gets the new
		// status, whatever its type.
		String updateQuery = "UPDATE " + tableName + " SET " + COLUMN_STATUS +
				" = ? WHERE " + COLUMN_APP_PACKAGE + " = ?";
		Object[] updateArgs = {(status ? 1 : IS_STATUS),
				String.valueOf(firewall.getAppPackageName())};
		// getAppFirewall returns APP rows keyed by package name, so a missing key means this
		// package has no APP row yet.
		boolean insert =
			!firewalls.containsKey(firewall.getAppPackageName());


		// Get the database for writing
		SQLiteDatabase db = firewallSQLiteHelper.getWritableDatabase();
		// Start a transaction
		db.beginTransaction();

		if (insert) {
			db.execSQL(query, queryArgs);
			// Marking success before endTransaction makes endTransaction commit the write; without
			// this call the write is rolled back.
			db.setTransactionSuccessful();
		} else {
			db.execSQL(updateQuery, updateArgs);
			db.setTransactionSuccessful();
		}

		// end the transaction
		db.endTransaction();
		// Closes this handle; the next call opens a new one from the helper.
		db.close();
	}

	/**
	 * Merges a batch of IP rules. A uid and address pair that is not yet stored is inserted along
	 * with its country. A pair that is already stored gets its status overwritten only when
	 * applyImagination is true; otherwise it is left unchanged.
	 */
	public void updateIpFirewall(ArrayList<Firewall> firewalls, boolean applyImagination) {
		String tableName = TABLE_NAME;

		//check For Existence
		HashMap<String,Firewall> FirewallInformations = getIpFirewall(null, false, false);

		int IS_STATUS = 0;

		KLog.d("all ip count = "+String.valueOf(FirewallInformations.size()));

		// An empty list opens no database and changes nothing.
		if (firewalls.size() > 0) {

			SQLiteDatabase db = firewallSQLiteHelper.getWritableDatabase();
			// All inserts and updates in the batch run in one transaction and are committed
			// together after the loop.
			db.beginTransaction();

			for (Firewall firewall : firewalls) {
				String query = null;
				Object[] queryArgs = null;
				boolean insert =
						FirewallInformations.get(firewall.getAppUid()+","+firewall.getIp()) == null;
				int status = firewall.isStatus() ? 1 : IS_STATUS;

				if (insert) {
					query = "INSERT INTO "
							+ tableName
							+ " ("
							+ COLUMN_TYPE
							+ ","
							+ FirewallContract.FirewallEntry.COLUMN_IP
							+ ","
							+ COLUMN_APP_PACKAGE
							+ ","
							+ FirewallContract.FirewallEntry.COLUMN_APP_UID
							+ ","
							+ COLUMN_STATUS
							+ ","
							+ FirewallContract.FirewallEntry.COLUMN_COUNTRY
							+ ") VALUES " + " (?,?,?,?,?,?)";
					// String.valueOf stores a null package name as the text "null", which
					// getIpFirewall later checks for.
					queryArgs = new Object[] {String.valueOf(firewall.getType()),
							String.valueOf(firewall.getIp()),
							String.valueOf(firewall.getAppPackageName()),
							firewall.getAppUid(), status, firewall.getCountry()};

				} else if (applyImagination) {
					query = "UPDATE " + tableName + " SET " + COLUMN_STATUS
							+ " = ? WHERE "
							+ FirewallContract.FirewallEntry.COLUMN_APP_UID
							+ " = ? and "
							+ FirewallContract.FirewallEntry.COLUMN_IP
					+ " = ?";
					queryArgs = new Object[] {status, firewall.getAppUid(),
							String.valueOf(firewall.getIp())};

					KLog.d("updating " + firewall.getIp() + ","+firewall.getAppUid());

				}
				// For a pair that already exists while applyImagination is false, query is still
				// null, so that rule is skipped.
				if (query != null) {
					db.execSQL(query, queryArgs);
				}
			}

			// Commits the whole batch at once.
			db.setTransactionSuccessful();
			db.endTransaction();

			db.close();

		}

	}

	/**
	 * Merges a batch of app rules by package name. Unknown packages are inserted with type,
	 * package, uid and status. Known packages get only their status updated. Null or empty input
	 * returns before the database is opened.
	 */
	public void updateFirewall(ArrayList<Firewall> firewalls) {

		if(firewalls == null ||firewalls.size() == 0) {
			return;
		}
		// Set table name
		String tableName = TABLE_NAME;
		int IS_STATUS = 0;
		//check For Existence
		HashMap<String,Firewall> FirewallInformations = getAppFirewall(null, false, false);

		// Get the database for writing
		SQLiteDatabase db = firewallSQLiteHelper.getWritableDatabase();

		// Start a transaction
		db.beginTransaction();
		String query = null;
		for (Firewall firewall : firewalls) {
			// True is stored as 1 and false as IS_STATUS, which is 0.
			int status = firewall.isStatus() ? 1 : IS_STATUS;
			// Existence comes from the map read once before the loop, so two entries for the same
			// new package in one batch both take the insert path.
			boolean insert = FirewallInformations.containsKey(firewall.getAppPackageName()) == false;
			// This insert leaves threat and ip unset, so both are NULL in the new row.
			query = "INSERT INTO " + tableName + " (" + COLUMN_TYPE + "," +
					COLUMN_APP_PACKAGE + "," + FirewallContract.FirewallEntry.COLUMN_APP_UID + "," +COLUMN_STATUS + ") VALUES " + " (?,?,?,?)";
			Object[] queryArgs = {String.valueOf(firewall.getType()),
					String.valueOf(firewall.getAppPackageName()), firewall.getAppUid(), status};

			// As in addAppThreatFirewall, the update matches on package name only, across every
			// row type.
			String updateQuery =
					"UPDATE " + tableName + " SET " + COLUMN_STATUS +" = ? WHERE " + COLUMN_APP_PACKAGE +" = ?";
			Object[] updateArgs = {status, String.valueOf(firewall.getAppPackageName())};

			if (insert) {

				db.execSQL(query, queryArgs);

			} else {
				db.execSQL(updateQuery, updateArgs);
			}
		}

		// Marks the batch successful so that endTransaction commits all of its statements
		// together.
		db.setTransactionSuccessful();
		// end the transaction
		db.endTransaction();
		db.close();


	}

	/****
	 * Get App Firewall Table Information
	 */
	public HashMap<String,Firewall> getAppFirewall(String AppPackageName, boolean applyImagination,
												boolean statusImagination)  {

		// App firewall entries keyed by package name
		HashMap<String,Firewall> listFirewall = new HashMap<String,Firewall>();
		// Get the database for reading
		SQLiteDatabase db = firewallSQLiteHelper.getReadableDatabase();
		// Set up columns to read
		String[] columns = FIREWALL_COLUMNS;

		// Set up parameters
		String selection = null;
		// Reads APP-type rows, optionally narrowed to one package name and, when applyImagination
		// is true, to rows whose status equals statusImagination; the result is keyed by package
		// name.
		String[] selectionArgs = null;

		// Sizes the argument array to the filters in use: type first, then the package if one is
		// given, then the status if applyImagination is set. For example, package "com.example"
		// with applyImagination true and statusImagination false gives the arguments "APP",
		// "com.example", "0" and the filter type = ? and package = ? and status = ?.
		if (AppPackageName != null) {
			if(applyImagination) {
				selectionArgs = new String[3];
			} else{
				selectionArgs = new String[2];
			}
		} else{
			if (applyImagination) {
				selectionArgs = new String[2];
			} else{
				selectionArgs = new String[1];
			}

		}
		// The insert side stores the type through String.valueOf, which calls toString, so both
		// sides compare the same text.
		selectionArgs[0] = Firewall.Type.APP.toString();

		if (AppPackageName != null) {

			if (applyImagination) {
				selectionArgs[1] = AppPackageName;
				selectionArgs[2] =
						String.valueOf(statusImagination ? 1 : 0);
				selection  = COLUMN_TYPE + " = ? and " + COLUMN_APP_PACKAGE +" =? and "
						+ COLUMN_STATUS +" =?";
			} else {
				selectionArgs[1] = AppPackageName;
				selection  = COLUMN_TYPE + " = ? and " + COLUMN_APP_PACKAGE +" =?";
			}
		} else {
			if (applyImagination) {
				selectionArgs[1] = String.valueOf(statusImagination ? 1 : 0);
				selection = COLUMN_TYPE + " = ? and " + COLUMN_STATUS + " =?";
			} else {
				selection = COLUMN_TYPE + " = ?";
			}
		}

		Cursor c = db.query(FirewallContract.FirewallEntry.TABLE_NAME, // Table
					columns, // Columns to read
					selection, // Filter By
					selectionArgs, // Filter Arguments
					null, null, null);

		// Places the cursor before the first row so that the loop's first moveToNext lands on row
		// one.
		c.moveToPosition(-1);

		// For each row
		while (c.moveToNext()) {
			// Get the columns
			Firewall firewallInformation = new Firewall();
			String type = c.getString(c.getColumnIndexOrThrow(COLUMN_TYPE));
			String package_name = c.getString(c.getColumnIndexOrThrow
						(COLUMN_APP_PACKAGE));
			int isPresentInThreat = c.getInt(c
						.getColumnIndexOrThrow(COLUMN_THREAT));
			int status = c
						.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS));

			int uid = c.getInt(c.getColumnIndexOrThrow(FirewallContract.FirewallEntry.COLUMN_APP_UID));

			// Firewall.Type.valueOf throws IllegalArgumentException if the stored type text is not
			// exactly a constant name.
			firewallInformation.setType(Firewall.Type.valueOf(type));
			firewallInformation.setAppPackageName(package_name,uid);

			// Any threat value other than 1 counts as false.
			if (isPresentInThreat == 1) {
				firewallInformation.setFromThreat(true);
			} else {
				firewallInformation.setFromThreat(false);
			}
			if (status == 1) {
				firewallInformation.setStatus(true);
			} else {
				firewallInformation.setStatus(false);
			}
			// A later row with the same package name replaces an earlier one, so the map holds one
			// entry per package.
			listFirewall.put(package_name,firewallInformation);
		}

			// Clean up
		c.close();
		// The handle is closed here, so callers such as addAppThreatFirewall open a new one for
		// their own writes.
		db.close();

		return listFirewall;


	}

	/**
	 * Reads IP-type rows, optionally narrowed to one address and, when applyImagination is true,
	 * to rows whose status equals statusImagination; the arguments are sized the same way as in
	 * getAppFirewall. Each row is keyed by "uid,ip", and when a package name is stored, the app's
	 * name and icon are filled in from the installed packages.
	 */
	public HashMap<String,Firewall> getIpFirewall(String ipAddress,
								boolean applyImagination, boolean statusImagination) {
		// IP firewall entries keyed by "uid,ip"
		HashMap<String,Firewall> listFirewalls = new HashMap<String,Firewall>();

			// Get the database for reading
		SQLiteDatabase db = firewallSQLiteHelper.getReadableDatabase();
			// Set up columns to read
		String[] columns = new String[] {COLUMN_STATUS, FirewallContract.FirewallEntry.COLUMN_IP, COLUMN_APP_PACKAGE,
				FirewallContract.FirewallEntry.COLUMN_APP_UID};

		String selection = null;
		String[] selectionArgs = null;

		if (ipAddress != null) {
			if (applyImagination) {
				selectionArgs = new String[3];
			} else {
				selectionArgs = new String[2];
			}
		} else {
			if (applyImagination) {
				selectionArgs = new String[2];
			} else {
				selectionArgs = new String[1];
			}

		}
		selectionArgs[0] = Firewall.Type.IP.toString();

		if (ipAddress != null) {

			if (applyImagination) {
				selectionArgs[1] = ipAddress;
				selectionArgs[2] = String.valueOf(statusImagination ? 1 : 0);
				selection = COLUMN_TYPE + " = ? and " + FirewallContract.FirewallEntry.COLUMN_IP +
						" =? and " + COLUMN_STATUS + " =?";
			} else {
				selectionArgs[1] = ipAddress;
				selection = COLUMN_TYPE + " = ? and " + FirewallContract.FirewallEntry.COLUMN_IP +
						" =?";
			}
		} else {
			if (applyImagination) {
				selectionArgs[1] = String.valueOf(statusImagination ? 1 : 0);
				selection = COLUMN_TYPE + " = ? and " + COLUMN_STATUS + " =?";
			} else {
				selection = COLUMN_TYPE + " = ?";
			}
		}
			String table = FirewallContract.FirewallEntry.TABLE_NAME;
			Cursor c = db.query(table, // Table
					columns, // Columns to read
					selection, // Filter By
					selectionArgs, // Filter Arguments
					null, null, null);

				// Set the cursor to the position before the first one
			c.moveToPosition(-1);

				// For each row
			while (c.moveToNext()) {
					// Get the columns
				Firewall firewallInformation = new Firewall();
				String ip = c.getString(c
						.getColumnIndexOrThrow(FirewallContract
						.FirewallEntry.COLUMN_IP));
				int status = c.getInt(c.getColumnIndexOrThrow
						(COLUMN_STATUS));
				int app_uid = c.getInt(c.getColumnIndexOrThrow
						(FirewallContract.FirewallEntry.COLUMN_APP_UID));
				String package_name = c
						.getString(c
								.getColumnIndexOrThrow(COLUMN_APP_PACKAGE));


				// The type column is not read; every row here passed the IP type filter, so the
				// type is set directly.
				firewallInformation.setType(Firewall.Type.IP);
				firewallInformation.setAppPackageName(package_name, app_uid);
				firewallInformation.setIp(ip);
				// Skips the lookup for a missing package and for the literal text "null", which
				// the insert paths store when String.valueOf is given a null package name.
				if(package_name != null && package_name.equalsIgnoreCase("null") == false) {
					App app = DeviceApps.GetInfo(mContext.getPackageManager(),package_name);

					// If the package lookup returns null, no name or icon is set.
					if(app != null) {
						firewallInformation.setAppName(app.getName());
						firewallInformation.setAppIcon(app.icon);
					}
				}
				if (status == 1) {
					firewallInformation.setStatus(true);
				} else {
					firewallInformation.setStatus(false);
				}

				listFirewalls.put(String.valueOf(app_uid)+","+ip,firewallInformation);
			}

				// Clean up
			c.close();
			db.close();

			return listFirewalls;


	}


	/**
	 * Returns the IP rows for one exact address whose status equals filterEnable (true as 1, false
	 * as 0), keyed by package name. Several apps with rules for the same address each get an
	 * entry, but rows that share a package name collapse to the last one read. App names and icons
	 * are not looked up here.
	 */
	public HashMap<String,Firewall> getIpFirewallInformation(String ip, boolean filterEnable) {
		// IP firewall entries keyed by package name
		HashMap<String,Firewall> listFirewalls = new HashMap<String,Firewall>();

			// Get the database for reading
		SQLiteDatabase db = firewallSQLiteHelper.getReadableDatabase();
			// Set up columns to read
		String[] columns = {COLUMN_STATUS, FirewallContract.FirewallEntry.COLUMN_IP, COLUMN_APP_PACKAGE,
				FirewallContract.FirewallEntry.COLUMN_APP_UID};

			String selection = COLUMN_TYPE + " = ? and " + FirewallContract.FirewallEntry.COLUMN_IP +
					" =? and "+ COLUMN_STATUS +" =?";
			String[] selectionArgs = new String[3];
			selectionArgs[0] = Firewall.Type.IP.toString();
			selectionArgs[1] = ip;
			selectionArgs[2] = String.valueOf(filterEnable ? 1 : 0);

			String table = FirewallContract.FirewallEntry.TABLE_NAME;
			Cursor c = db.query(table, // Table
					columns, // Columns to read
					selection, // Filter By
					selectionArgs, // Filter Arguments
					null, null, null);

				// Set the cursor to the position before the first one
			c.moveToPosition(-1);

				// For each row
			while (c.moveToNext()) {
					// Get the columns
				Firewall firewallInformation = new Firewall();

				String package_name = c
						.getString(c
								.getColumnIndexOrThrow(COLUMN_APP_PACKAGE));

				String ip_address = c.getString(c
						.getColumnIndexOrThrow(FirewallContract.FirewallEntry.COLUMN_IP));
				int status = c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS));

				int app_uid = c.getInt(c.getColumnIndexOrThrow
						(FirewallContract.FirewallEntry.COLUMN_APP_UID));

				firewallInformation.setType(Firewall.Type.IP);
				firewallInformation.setAppPackageName(package_name,app_uid);
				firewallInformation.setIp(ip_address);
				if (status == 1) {
					firewallInformation.setStatus(true);
				} else {
					firewallInformation.setStatus(false);
				}

				listFirewalls.put(package_name,firewallInformation);
			}

				// Clean up
			c.close();
			db.close();

			return listFirewalls;
	}

	/**
	 * Returns every IP rule with status 1 as a list; unlike the readers that return maps, nothing
	 * is merged, so rows with the same uid, address or package all appear.
	 */
	public ArrayList<Firewall> getIpFirewallInformation() {
		// Enabled IP firewall entries
		ArrayList<Firewall> listFirewalls = new ArrayList<Firewall>();

		// Get the database for reading
		SQLiteDatabase db = firewallSQLiteHelper.getReadableDatabase();
		// Set up columns to read
		String[] columns = {COLUMN_STATUS, FirewallContract.FirewallEntry.COLUMN_IP, COLUMN_APP_PACKAGE,
				FirewallContract.FirewallEntry.COLUMN_APP_UID};

		String selection = COLUMN_TYPE + " = ? and " +  COLUMN_STATUS +" =?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = Firewall.Type.IP.toString();
		selectionArgs[1] =  String.valueOf(1);

		String table = FirewallContract.FirewallEntry.TABLE_NAME;
		Cursor c = db.query(table, // Table
				columns, // Columns to read
				selection, // Filter By
				selectionArgs, // Filter Arguments
				null, null, null);

		// Set the cursor to the position before the first one
		c.moveToPosition(-1);

		// For each row
		while (c.moveToNext()) {
			// Get the columns
			Firewall firewallInformation = new Firewall();

			String package_name = c
					.getString(c
							.getColumnIndexOrThrow(COLUMN_APP_PACKAGE));

			String ip_address = c.getString(c
					.getColumnIndexOrThrow(FirewallContract.FirewallEntry.COLUMN_IP));
			int status = c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS));

			int app_uid = c.getInt(c.getColumnIndexOrThrow
					(FirewallContract.FirewallEntry.COLUMN_APP_UID));

			firewallInformation.setType(Firewall.Type.IP);
			firewallInformation.setAppPackageName(package_name,app_uid);
			firewallInformation.setIp(ip_address);
			if (status == 1) {
				firewallInformation.setStatus(true);
			} else {
				firewallInformation.setStatus(false);
			}

			listFirewalls.add(firewallInformation);
		}

		// Clean up
		c.close();
		db.close();

		return listFirewalls;
	}

	/**
	 * Returns every APP rule with status 1 as a list, reading the same columns as the IP readers.
	 */
	public ArrayList<Firewall> getAppFirewallInformation() {
		// Enabled app firewall entries
		ArrayList<Firewall> listFirewalls = new ArrayList<Firewall>();

		// Get the database for reading
		SQLiteDatabase db = firewallSQLiteHelper.getReadableDatabase();
		// Set up columns to read
		String[] columns = {COLUMN_STATUS, FirewallContract.FirewallEntry.COLUMN_IP, COLUMN_APP_PACKAGE,
				FirewallContract.FirewallEntry.COLUMN_APP_UID};

		String selection = COLUMN_TYPE + " = ? and " +  COLUMN_STATUS +" =?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = Firewall.Type.APP.toString();

		selectionArgs[1] =  String.valueOf(1);

		String table = FirewallContract.FirewallEntry.TABLE_NAME;
		Cursor c = db.query(table, // Table
				columns, // Columns to read
				selection, // Filter By
				selectionArgs, // Filter Arguments
				null, null, null);

		// Set the cursor to the position before the first one
		c.moveToPosition(-1);

		// For each row
		while (c.moveToNext()) {
			// Get the columns
			Firewall firewallInformation = new Firewall();

			String package_name = c
					.getString(c
							.getColumnIndexOrThrow(COLUMN_APP_PACKAGE));

			// addAppThreatFirewall and updateFirewall do not write ip, so APP rows they created
			// return a null ip here.
			String ip_address = c.getString(c
					.getColumnIndexOrThrow(FirewallContract.FirewallEntry.COLUMN_IP));
			int status = c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS));

			int app_uid = c.getInt(c.getColumnIndexOrThrow
					(FirewallContract.FirewallEntry.COLUMN_APP_UID));

			firewallInformation.setType(Firewall.Type.APP);
			firewallInformation.setAppPackageName(package_name,app_uid);
			firewallInformation.setIp(ip_address);
			if (status == 1) {
				firewallInformation.setStatus(true);
			} else {
				firewallInformation.setStatus(false);
			}

			listFirewalls.add(firewallInformation);
		}

		// Clean up
		c.close();
		db.close();

		return listFirewalls;
	}

	/**
	 * Removing App firewall  from database table
	 *
	 * @param AppPackageName App Package Name
	 */
	public void removeAppFirewall(String AppPackageName) {
		// Set the specifications
		String table = FirewallContract.FirewallEntry.TABLE_NAME;
		// Matches on package name only, so every APP and IP row for this package is deleted; a
		// package with no rows deletes nothing.
		String whereClause = COLUMN_APP_PACKAGE + " = ?";
		String[] whereArgs = {AppPackageName};

		// delete the entry
		SQLiteDatabase db = firewallSQLiteHelper.getWritableDatabase();
		db.delete(table, whereClause, whereArgs);

		db.close();
	}

	/**
	 * Closes the database connection
	 */
	public void close() {
		// Closes any database the helper still holds open; each method already closes the handle
		// it used.
		firewallSQLiteHelper.close();
	}

	public void getCountryFirewall() {

	}

	public void getIPFirewall() {

	}
}
