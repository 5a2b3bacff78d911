/*
 * Refresh steps: web-service calls, file downloads and tracking of each download's completion.
 */
package biz.ralnorex.interfaces;

public interface IDownloadManagerFlow {
	void startCallWs();
	
	void finishCallWs();
	
	void updateProgress();
	
	void completedFile(int id);
	
	void checkDownloadCompleted();
	
	int startDownload(String filename);
}
