/*
 * Callback pair for a network call: onSuccess receives the response as a string, and onFailed
 * receives an error code and message.
 */
package com.zalvarel.goonj.network;

public interface NetworkOperationListener {

	void onSuccess(String response);

	void onFailed(int errorCode, String errorMsg);
}
