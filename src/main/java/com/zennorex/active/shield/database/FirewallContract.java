/*
 * Holds the table and column names of the firewall SQLite table in the nested FirewallEntry class,
 * which also inherits the _ID and _COUNT names from BaseColumns; the private constructor stops the
 * outer class from being instantiated.
 */
package com.zennorex.active.shield.database;

import android.provider.BaseColumns;

public class FirewallContract {

	private FirewallContract() {}

	public static abstract class FirewallEntry implements BaseColumns {
		public static final String TABLE_NAME = "firewall";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_IP = "ip";
		public static final String COLUMN_COUNTRY = "country";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_THREAT = "threat";
		public static final String COLUMN_APP_PACKAGE = "app_package_name";
		public static final String COLUMN_APP_UID = "app_uid";
	}

}
