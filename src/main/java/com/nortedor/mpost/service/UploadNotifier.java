/*
 * Callback for uploads: it receives update notices and is polled for whether to stop.
 */
package com.nortedor.mpost.service;

public interface UploadNotifier {
	public void notifyUploadUpdate();
	public boolean getShouldStop();
}
