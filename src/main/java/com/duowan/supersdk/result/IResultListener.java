/*
 * Callback for every DwResult; notifyResult calls it directly on the thread that reports the
 * result.
 */
package com.duowan.supersdk.result;

public interface IResultListener {
	void onResult(DwResult result);
}
