package com.elmetia.protocol.parser;

import com.elmetia.model.ContactsResponse;

/**
 * The replies of a topic, under the array key given.
 */
public class NamedListParser extends ContactsResponse {

    public NamedListParser(String arrayKey, Class clazz) {
        // Adds nothing to ContactsResponse; only the array key and element class vary.
        super(arrayKey, clazz);
    }
}
