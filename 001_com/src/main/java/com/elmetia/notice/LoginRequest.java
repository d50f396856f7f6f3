package com.elmetia.notice;

import com.elmetia.open.KTAccountManager;

/**
 * One run of the notice dialog: the login type it was asked for, whether it may be closed, the
 * listener told when it ends, and the dialog showing it.
 */
public class LoginRequest {
	public int loginType;
	public boolean showDialog;
	public boolean skipLogin;
	public KTAccountManager.KTLoginListener listener;
	public NoticeDialog dialog;
}
