/*
 * Callback with no arguments, called to signal that syncing has finished.
 */
package com.zalvarel.goonj.interfaces;

public interface SyncingCompleteListener {

	void onSyncingComplete();
}
