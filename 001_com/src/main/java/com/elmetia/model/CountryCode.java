package com.elmetia.model;

/**
 * A country of the phone number forms: its ISO code, name and dial code.
 */
public class CountryCode {
    public String iso;
    public String name;
    /**
     * Used as the dial code of phone logins and registrations.
     */
    public String dialCode;

    public CountryCode(String iso, String name, String dialCode) {
        this.iso = iso;
        this.name = name;
        this.dialCode = dialCode;
    }
}
