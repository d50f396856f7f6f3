package com.elmetia.core;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device location through Android's LocationManager of the host context.
 */
public class LocationUtils {

	private static LocationManager getManager() {
		return (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** True when the GPS or the network provider is switched on. */
	public static boolean isLocationEnabled() {
		LocationManager manager = getManager();
		// Only GPS and network count; the passive provider is ignored.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** The best enabled provider, or null when none is enabled. */
	public static String getProvider() {
		// Empty criteria accept any provider; true limits the choice to enabled ones.
		return getManager().getBestProvider(new Criteria(), true);
	}

	/** Location updates of the provider go to listener on the main thread until stopLocation. */
	public static void requestLocation(String provider, LocationListener listener) {
		// Time and distance 0 ask for every fix the provider gives. Updates run until stopLocation
		// gets the same listener.
		getManager().requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
	}

	public static void stopLocation(LocationListener listener) {
		getManager().removeUpdates(listener);
	}
}
