package cn.sharesdk;

/**
 * Stand-in for the share SDK's Java side (not available here); sharing itself runs in native code.
 */
public class ShareSDKUtils {
    public static void prepare() {
    }
}
