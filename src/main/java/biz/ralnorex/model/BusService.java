/*
 * ActiveAndroid table of bus services, each holding an icon path; Bus.getBusServicePics looks rows
 * up by dbId.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusService")
public class BusService extends Model {
	/**
	 * Unique key used by Bus lookups; a duplicate dbId replaces the old row.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	private boolean isDelete;

	@Column(name = "icon")
	private String icon;

	public BusService() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
