/*
 * Handler for one named page call; it receives the name it was registered under and the page's
 * data string.
 */
package com.duowan.yyh5new.jsbrige;

public interface BridgeHandler {
	void handler(String name, String data);
}
