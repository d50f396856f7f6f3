package com.elmetia.friend;

/**
 * Whether the friend recommendations still have to be offered in this run. It starts set, and the
 * friends pages clear it once they have checked the player's friend count.
 */
public class RecommendState {
	/**
	 * Static, so one flag is shared by every friends page for the whole process.
	 */
	private static boolean needsInit = true;

	public static boolean needsInit() {
		return needsInit;
	}

	public static void setNeedsInit(boolean value) {
		needsInit = value;
	}
}
