package com.elmetia.open;

import com.elmetia.model.AppConstants;

/**
 * Which community features the server turned on for this game (the baseinfo feature bits).
 */
public class KryptaniumFeatureManager {

    public static boolean hasFeature(long mask) {
        // True when any bit of mask is set, not all of them: mask 0b110 with features 0b010 gives
        // true.
        return (AppConstants.features & mask) != 0;
    }
}
