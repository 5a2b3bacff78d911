/*
 * Holds one gallery image of an external service as a row of the ExtServiceGalleryImage table,
 * with its image string and the id of its owner.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExtServiceGalleryImage")
public class ExtServiceGalleryImage extends Model {
	/**
	 * Saving a new image whose dbId is already stored deletes that row and inserts this one,
	 * rather than failing.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * An ExtServiceDetail dbId for type 1, an ExtServiceDetailComponent dbId for type 2.
	 */
	@Column(name = "detailId")
	private int detailId;

	@Column(name = "image")
	private String image;

	@Column(name = "type")
	private int type;

	/**
	 * Not a column, so the flag is never stored and reads false on any image loaded from the
	 * table.
	 */
	private boolean isDelete;

	public ExtServiceGalleryImage() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getDetailId() {
		return detailId;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
