package com.duowan.supersdk.result;

public class SdkPayResult extends DwResult {

	public SdkPayResult(boolean success, int code, String reason) {
		super(3, success, code, reason);
	}
}
