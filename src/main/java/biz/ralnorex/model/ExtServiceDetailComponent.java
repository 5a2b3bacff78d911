/*
 * Maps one component of an external service detail screen to a row of the
 * ExtServiceDetailComponent table through ActiveAndroid, and carries two in-memory lists beside
 * the stored columns. The columns come back on load, but the lists start empty for each instance
 * and are filled only by whoever sets or adds to them, so a freshly loaded component has neither
 * images nor parsed data.
 */
package biz.ralnorex.model;

import biz.ralnorex.dto.ExtServiceComponentData;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "ExtServiceDetailComponent")
public class ExtServiceDetailComponent extends Model {
	/**
	 * A save with a dbId already in the table replaces the stored row.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	/**
	 * A plain int column with no foreign key or index declared.
	 */
	@Column(name = "extServiceDetailId")
	private int extServiceDetailId;

	@Column(name = "title")
	private String title;

	@Column(name = "description")
	private String description;

	@Column(name = "url")
	private String url;

	/**
	 * The section group, 1 to 4.
	 */
	@Column(name = "type")
	private int type;

	@Column(name = "orderIndex")
	private int order;

	/**
	 * A JSON array of {name, value, type, url?, note?}, or empty. ExtServiceTopFragment parses it
	 * into getDatas().
	 */
	@Column(name = "data")
	private String data;

	/**
	 * No column: never stored, and false on every loaded row.
	 */
	private boolean isDelete;

	/**
	 * Not columns: the type 2 gallery images and the parsed data entries the detail screen
	 * attaches after loading. Both start empty.
	 */
	private List<ExtServiceGalleryImage> images = new ArrayList<ExtServiceGalleryImage>();
	private List<ExtServiceComponentData> datas = new ArrayList<ExtServiceComponentData>();

	public ExtServiceDetailComponent() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public List<ExtServiceGalleryImage> getImages() {
		return images;
	}

	/**
	 * Replaces the list outright; a null passed here makes getImages return null.
	 */
	public void setImages(List<ExtServiceGalleryImage> images) {
		this.images = images;
	}

	/**
	 * Returns the live list, with no setter: callers add parsed entries to it in place.
	 */
	public List<ExtServiceComponentData> getDatas() {
		return datas;
	}
}
