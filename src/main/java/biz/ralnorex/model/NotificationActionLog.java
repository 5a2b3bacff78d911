package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One view (type 1) or click (type 2) of a notification, sent to the server and kept locally when
 * sending fails.
 */
@Table(name = "NotificationActionLog")
public class NotificationActionLog extends Model {
	@Column(name = "type")
	private int type;

	@Column(name = "notificationId")
	private int notificationId;

	/**
	 * Seconds since the epoch.
	 */
	@Column(name = "timestamp")
	private long timestamp;

	public NotificationActionLog() {
		super();
	}

	public NotificationActionLog(int type, int notificationId, long timestamp) {
		super();
		this.type = type;
		this.notificationId = notificationId;
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
