package com.elmetia.core;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;

/**
 * The "new" badges of the community as bits (1 messages, 4 friend requests, 8 replies, 16 likes,
 * 32 notices). A change is posted as com.elmetia.newmsgstatus.changed with type = bit and
 * count 1 when set, 0 when cleared.
 */
public class CoreFeatures {

	private static int flags;

	public static synchronized boolean isEnabled(int flag) {
		return (flags & flag) != 0;
	}

	public static void setFlag(int flag, boolean on) {
		// The bit changes under the class lock, but the event is posted outside it. Listeners
		// therefore run without holding the lock.
		synchronized (CoreFeatures.class) {
			flags = on ? flags | flag : flags & ~flag;
		}
		// Posted even when the bit already had that value.
		Event event = new Event("com.elmetia.newmsgstatus.changed");
		event.type = flag;
		event.count = on ? 1 : 0;
		EventBus.post(event);
	}
}
