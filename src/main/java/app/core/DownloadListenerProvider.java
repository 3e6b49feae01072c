/*
 * Exposes the download service's listener to code that holds only this interface.
 */
package app.core;

import com.zenreren.playstore.service.DownloadService;

/**
 * Gives access to the download service's listener.
 */
public interface DownloadListenerProvider {
	DownloadService.DownloadListener getDownloadListener();
}
