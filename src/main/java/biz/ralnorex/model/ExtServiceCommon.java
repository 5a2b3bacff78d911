/*
 * Holds one common service as an ActiveAndroid table row. ExtServiceCommonAdapter shows its name,
 * its description and its logo, and looks up the logo as a file name under the local directory.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExtServiceCommon")
public class ExtServiceCommon extends Model {
	/**
	 * REPLACE on a duplicate dbId overwrites the existing row rather than failing.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * A file name relative to the local directory. The adapter hides the image when this is empty
	 * or when no such file exists.
	 */
	@Column(name = "logo")
	private String logo;

	@Column(name = "icon")
	private String icon;

	@Column(name = "name")
	private String name;

	/**
	 * The adapter hides its description view when this is empty.
	 */
	@Column(name = "description")
	private String description;

	@Column(name = "serviceType")
	private int serviceType;

	/**
	 * Stored as orderIndex because ORDER is an SQL keyword.
	 */
	@Column(name = "orderIndex")
	private int order;

	/**
	 * Not a column, so it is never stored.
	 */
	private boolean isDelete;

	/**
	 * ActiveAndroid builds rows read from the table through this no-argument constructor, so it
	 * must stay.
	 */
	public ExtServiceCommon() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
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
