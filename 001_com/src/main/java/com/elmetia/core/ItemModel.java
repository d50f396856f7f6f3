package com.elmetia.core;

/**
 * A model shown by a ListItem; the id tells items apart in a CardAdapter.
 */
public interface ItemModel {

	/**
	 * Items whose models return equal ids are taken as one.
	 */
	String getId();
}
