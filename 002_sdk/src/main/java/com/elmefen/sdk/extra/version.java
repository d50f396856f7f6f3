/*
 * Holds the release version string and a build identifier as constants.
 */
package com.elmefen.sdk.extra;

public class version {
    public static final String VERSION = "1.0.1";
    public static final String COMPILE_VERSION = "ver_9e70455a43c87306542812fe52b32cf42933ff73 d9d9c7f1a1bb2ef9cbbb3d31d4b1c74a54438795";
}
