/*
 * ActiveAndroid table of bus schedule entries: from and to locations, a pdf path, an integer
 * direction type and a schedule time kept as text. Entries are keyed by a unique dbId that
 * replaces the existing row on conflict.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusSchedule")
public class BusSchedule extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	private boolean isDelete;

	/**
	 * Mapped to column itemOrder, since order is an SQL reserved word.
	 */
	@Column(name = "itemOrder")
	private int order;

	@Column(name = "fromLocation")
	private String fromLocation;

	@Column(name = "toLocation")
	private String toLocation;

	@Column(name = "pdf")
	private String pdf;

	@Column(name = "directionType")
	private int directionType;

	/**
	 * Kept as a string, so no time arithmetic or validation happens here.
	 */
	@Column(name = "scheduleTime")
	private String scheduleTime;

	public BusSchedule() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getToLocation() {
		return toLocation;
	}

	public void setToLocation(String toLocation) {
		this.toLocation = toLocation;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public int getDirectionType() {
		return directionType;
	}

	public void setDirectionType(int directionType) {
		this.directionType = directionType;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
}
