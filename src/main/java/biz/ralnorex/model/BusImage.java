/*
 * ActiveAndroid table linking a picture path to a bus through the plain integer column busId. dbId
 * is unique and replaces on conflict, and isDelete is not persisted.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusImage")
public class BusImage extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "pic")
	private String pic;

	/**
	 * Plain int with no relation annotation, so nothing keeps it consistent with the Bus table.
	 */
	@Column(name = "busId")
	private int busId;

	private boolean isDelete;

	public BusImage() {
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
