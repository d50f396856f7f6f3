package com.elmetia.model;

/**
 * Element type of the lists in ContactsResponse: users, topics, messages and the other entries.
 */
public interface UserInfo {
}
