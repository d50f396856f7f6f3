package com.elmetia.core;

import java.util.Locale;

/**
 * The player's region: 0 is China, 1 everywhere else. It picks the SNS networks offered.
 */
public class RegionHelper {
	public static int getRegion() {
		// Follows the default locale's country only. HK, MO and TW therefore give 1.
		return "CN".equals(Locale.getDefault().getCountry()) ? 0 : 1;
	}
}
