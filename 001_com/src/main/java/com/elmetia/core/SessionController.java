package com.elmetia.core;

/**
 * State of the signed-in session: whether it is active and whether friend requests are waiting.
 */
public class SessionController {

	private static SessionController instance;

	private boolean active;
	/**
	 * False until setHasNewRequests is called; nothing in this class changes it on its own.
	 */
	private boolean hasNewRequests;

	/**
	 * Synchronized, so racing first calls still share one instance.
	 */
	public static synchronized SessionController getInstance() {
		if (instance == null) {
			instance = new SessionController();
		}
		return instance;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setHasNewRequests(boolean hasNewRequests) {
		this.hasNewRequests = hasNewRequests;
	}

	public boolean hasNewRequests() {
		return hasNewRequests;
	}
}
