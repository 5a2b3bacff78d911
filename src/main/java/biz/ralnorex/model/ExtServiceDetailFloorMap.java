/*
 * ActiveAndroid table of floor map images, each with a title and picture path, tied to a parent
 * detail record by extServiceDetailId and ordered by orderIndex. dbId is unique and replaces on
 * conflict.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExtServiceDetailFloorMap")
public class ExtServiceDetailFloorMap extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * Plain int reference with no relation annotation.
	 */
	@Column(name = "extServiceDetailId")
	private int extServiceDetailId;

	@Column(name = "title")
	private String title;

	@Column(name = "pic")
	private String pic;

	@Column(name = "orderIndex")
	private int order;

	private boolean isDelete;

	public ExtServiceDetailFloorMap() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getExtServiceDetailId() {
		return extServiceDetailId;
	}

	public void setExtServiceDetailId(int extServiceDetailId) {
		this.extServiceDetailId = extServiceDetailId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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
