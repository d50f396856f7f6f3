package com.elmetia.core;

import android.content.Context;

import com.elmetia.model.CountryCode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The countries the phone forms offer, with their dial codes; names come from the device locale.
 */
public class CountryCodeHelper {
	/**
	 * Rows are ISO code, then dial code, in the order offered. Dial codes are not unique (US and
	 * CA are both 1), so look up by ISO.
	 */
	private static final String[][] TABLE = { { "CN", "86" }, { "HK", "852" }, { "MO", "853" }, { "TW", "886" },
	        { "US", "1" }, { "CA", "1" }, { "GB", "44" }, { "DE", "49" }, { "FR", "33" }, { "IT", "39" },
	        { "ES", "34" }, { "RU", "7" }, { "JP", "81" }, { "KR", "82" }, { "SG", "65" }, { "MY", "60" },
	        { "TH", "66" }, { "VN", "84" }, { "ID", "62" }, { "PH", "63" }, { "IN", "91" }, { "AU", "61" },
	        { "NZ", "64" }, { "BR", "55" } };

	public static ArrayList<CountryCode> getAll(Context context) {
		ArrayList<CountryCode> all = new ArrayList<CountryCode>();
		for (String[] row : TABLE) {
			// The name follows the default locale; the context is not used for it.
			all.add(new CountryCode(row[0], new Locale("", row[0]).getDisplayCountry(), row[1]));
		}
		return all;
	}

	/**
	 * The country with this ISO code (any case), or null when it is not offered.
	 */
	public static CountryCode findByIso(Context context, String iso) {
		// Builds the whole list on each call. A null iso matches nothing and gives null.
		for (CountryCode code : getAll(context)) {
			if (code.iso.equalsIgnoreCase(iso)) {
				return code;
			}
		}
		return null;
	}
}
