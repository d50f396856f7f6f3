package com.elmetia.login;

/**
 * How the login pages show and behave; handed from page to page under "login_settings" or
 * "settings". Mode 1 hides the game-account login.
 */
public class LoginSettings {
    /**
     * Defaults to 0 when no page sets it.
     */
    public int mode;
    public int style;
    public int displayMode;
    public boolean showRightButton;
}
