/*
 * Single-method callback that receives a URL string.
 */
package com.duowan.yyh5new;

public interface ICallBack {
	void callback(String url);
}
