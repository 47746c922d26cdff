/*
 * Stand-in for com.wenet.lib.LibConstants (a private library, not in any registry): build switches of the
 * shared app library.
 */
package com.wenet.lib;

public class LibConstants {

	/** Whether the build has a fourth main tab; this app shows three tabs, so it does not. */
	public static boolean Have_FX = false;
}
