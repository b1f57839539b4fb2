/*
 * Outcome handed to IResultListener: category tells which call it answers, success and code give
 * the result, and reason is display text.
 */
package com.duowan.supersdk.result;

public class DwResult {
	public int category;
	public boolean success;
	public int code;
	public String reason;

	public DwResult(int category, boolean success, int code, String reason) {
		this.category = category;
		this.success = success;
		this.code = code;
		this.reason = reason;
	}
}
