package biz.ralnorex.dto;

/**
 * One file to fetch: its name relative to the server's file url and to the local dir, and how far
 * its download is, in percent from 0 to 100.
 */
public class DownloadInfo {
	private String filename;
	private int progress;

	public DownloadInfo(String filename) {
		this.filename = filename;
		this.progress = 0;
	}

	public String getFilename() {
		return filename;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
