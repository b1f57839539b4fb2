/*
 * Login outcome with category fixed at 1. On success, sessionId holds the session token and
 * account holds the uid as text; on failure, both are null.
 */
package com.duowan.supersdk.result;

public class SdkLoginResult extends DwResult {
	public String sessionId;
	public String account;

	public SdkLoginResult(boolean success, int code, String reason, String sessionId, String account) {
		super(1, success, code, reason);
		this.sessionId = sessionId;
		this.account = account;
	}
}
