/*
 * Maps one external service entry, its type and description, to a row of the ExtService table
 * through ActiveAndroid.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExtService")
public class ExtService extends Model {
	/**
	 * A save with a dbId already in the table replaces that row rather than adding a second one.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * 1 lounge, 2 rent, 3 house, 5 bus; one row per type.
	 */
	@Column(name = "serviceType")
	private int serviceType;

	@Column(name = "description")
	private String description;

	/**
	 * Kept in memory only, with no column, so loaded rows have it false.
	 */
	private boolean isDelete;

	public ExtService() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
