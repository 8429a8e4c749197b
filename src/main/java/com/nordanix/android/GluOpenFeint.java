/*
 * Gathers game center event codes, string identifiers for achievements and leaderboards, a prompt
 * counter and a nested delegate type around two static entry points;
 * GluJNICallback.gameCenterEvent passes its action and param straight to handleEvent.
 */
package com.nordanix.android;

import com.openfeint.api.OpenFeintDelegate;

/**
 * Both initialize and handleEvent have empty bodies, so game center events are dropped. The IDs
 * and keys below are not read.
 */
public class GluOpenFeint
{
	/**
	 * Game center codes run from 0 to 10 without gaps, starting at 0, unlike the GluJNI codes,
	 * which start at 1.
	 */
	public static final int GAMECENTER_EVENT__SHOW_DASH                        = 0;
	public static final int GAMECENTER_EVENT__DISPLAY_ACHIEVEMENTS             = 1;
	public static final int GAMECENTER_EVENT__DISPLAY_LEADERBOARD              = 2;
	public static final int GAMECENTER_EVENT__UNLOCK_ACHIEVEMENT               = 3;
	public static final int GAMECENTER_EVENT__REPORT_TOTAL_POINTS              = 4;
	public static final int GAMECENTER_EVENT__REPORT_TOTAL_HEAD_SHOTS          = 5;
	public static final int GAMECENTER_EVENT__REPORT_BEST_HUNT_LION            = 6;
	public static final int GAMECENTER_EVENT__REPORT_BEST_HUNT_KUDU            = 7;
	public static final int GAMECENTER_EVENT__REPORT_BEST_HUNT_ZEBRA           = 8;
	public static final int GAMECENTER_EVENT__REPORT_BEST_HUNT_BUFFALO         = 9;
	public static final int GAMECENTER_EVENT__REPORT_BEST_HUNT_AFRICAN_ELEPHANT = 10;
	
	private static final boolean OF__ENABLED = false;
	/**
	 * Holds 24 achievement entries as strings; LEADERBOARD_IDS below holds 7.
	 */
	private static final String[] ACHIEVEMENT_IDS = {"703872", "703882", "703892", "703902", "703912", "703922",
	        "703932", "703942", "703952", "703962", "703972", "703982", "703992", "704002", "704012", "704022",
	        "704032", "704042", "704052", "704062", "704072", "704082", "704092", "704102"};
	
	private static final String OF__ID = "YOUR_OPENFEINT_GAME_ID";
	private static final String OF__KEY = "YOUR_OPENFEINT_PRODUCT_KEY";
	private static final String OF__SECRET = "YOUR_OPENFEINT_PRODUCT_SECRET";
	private static final String OF__GAME_NAME = "Deer Hunter African Safari";
	// Leader Board Ids
	private static final String[] LEADERBOARD_IDS = {"576024", "576244", "576254", "576264", "576274", "576284",
	        "576294"};
	private static final byte MAX_PROMPTS = 5;
	private static byte numPrompts = 0;
	
	private static boolean inInit = false;
	
	public static void initialize()
	{
	}
	
	/**
	 * Returns nothing, so GluJNICallback.gameCenterEvent has no result to pass back to its caller.
	 */
	public static void handleEvent(int event, int argument)
	{
	}
	
	/**
	 * Declares no members, so an instance behaves exactly like OpenFeintDelegate itself; because
	 * the class is static, it needs no enclosing GluOpenFeint object.
	 */
	static final class Delegate extends OpenFeintDelegate
	{
	}
}
