/*
 * ActiveAndroid table of campaigns holding a logo, a link target, a validity window stored as two
 * long values, a status flag, a display order and a string type. Rows are keyed by a unique dbId
 * that replaces on conflict.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Campaign")
public class Campaign extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	private boolean isDelete;

	@Column(name = "logo")
	private String logo;

	@Column(name = "linkTo")
	private String linkTo;

	/**
	 * Start and end of the validity window; this class does no comparison against them.
	 */
	@Column(name = "validTimeFrom")
	private long validTimeFrom;

	@Column(name = "validTimeTo")
	private long validTimeTo;

	@Column(name = "status")
	private boolean status;

	/**
	 * Column orderIndex avoids the SQL reserved word order.
	 */
	@Column(name = "orderIndex")
	private int order;

	/**
	 * A string here, unlike the integer type code in Notification.
	 */
	@Column(name = "type")
	private String type;

	public Campaign() {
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

	public String getLinkTo() {
		return linkTo;
	}

	public void setLinkTo(String linkTo) {
		this.linkTo = linkTo;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public long getValidTimeFrom() {
		return validTimeFrom;
	}

	public void setValidTimeFrom(long validTimeFrom) {
		this.validTimeFrom = validTimeFrom;
	}

	public long getValidTimeTo() {
		return validTimeTo;
	}

	public void setValidTimeTo(long validTimeTo) {
		this.validTimeTo = validTimeTo;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
