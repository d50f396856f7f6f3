package com.kryptanium.plugin.sns;

/**
 * A user of an SNS network, as its plug-in reports it.
 */
public class KTSNSUser {
	private final String userId;
	private final String nickname;

	/**
	 * Both fields are final with no setters, so a user never changes after creation.
	 */
	public KTSNSUser(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}
}
