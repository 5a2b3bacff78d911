/*
 * Maps one seating description of a bus, a title with its text, to a row of the BusSeatingDesc
 * table through ActiveAndroid.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusSeatingDesc")
public class BusSeatingDesc extends Model {
	/**
	 * Unique and not null; a save with a dbId already in the table replaces that row.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * A plain int column; no foreign key or index is declared on it.
	 */
	@Column(name = "busId")
	private int busId;

	@Column(name = "title")
	private String title;

	@Column(name = "desc")
	private String desc;

	@Column(name = "orderIndex")
	private int order;

	/**
	 * Not stored, so loaded rows always carry false here.
	 */
	private boolean isDelete;

	public BusSeatingDesc() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getBusId() {
		return busId;
	}

	public void setBusId(int busId) {
		this.busId = busId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
