/*
 * Holds two shared string constants, a registration category and its action label.
 */
package com.zennorex.active.shield.analytics;

public class Constants {
	public static final String CATEGORY_REGISTER = "Registration";
	public static final String ACTION_REGISTER = "Device Registered";
}
