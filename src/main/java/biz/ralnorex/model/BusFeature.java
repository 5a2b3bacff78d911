/*
 * Maps one named feature of a bus to a row of the BusFeature table through ActiveAndroid; a save
 * whose dbId already exists in the table replaces the stored row instead of adding a second one.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusFeature")
public class BusFeature extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "busId")
	private int busId;

	@Column(name = "name")
	private String name;

	/**
	 * Queries that sort features must use the column name orderIndex, not the field name order.
	 */
	@Column(name = "orderIndex")
	private int order;

	/**
	 * Not a column, so it is never stored; a feature read back from the table always has it false.
	 */
	private boolean isDelete;

	public BusFeature() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
