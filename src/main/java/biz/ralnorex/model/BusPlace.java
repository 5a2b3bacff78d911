/*
 * Maps one bus place to a row of the BusPlace table through ActiveAndroid: its plain and HTML
 * names, detail, area, coordinates, note, guidance links and list order. Rows are keyed by the
 * unique dbId, and saving a place whose dbId already exists replaces the stored row instead of
 * failing.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BusPlace")
public class BusPlace extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "name")
	private String name;

	/**
	 * The name as HTML, shown in the place list.
	 */
	@Column(name = "nameHtml")
	private String nameHtml;

	@Column(name = "detail")
	private String detail;

	/**
	 * The server's area, an index into R.array.areas.
	 */
	@Column(name = "areaId")
	private int areaId;

	/**
	 * Latitude and longitude as doubles; both stay 0.0 when never set.
	 */
	@Column(name = "lat")
	private double lat;

	@Column(name = "lng")
	private double lng;

	/**
	 * HTML.
	 */
	@Column(name = "note")
	private String note;

	/**
	 * A JSON array of {name, url, order}, or empty.
	 */
	@Column(name = "locationGuidanceUrls")
	private String locationGuidanceUrls;

	/**
	 * Stored as placeOrder because ORDER is an SQL keyword.
	 */
	@Column(name = "placeOrder")
	private int order;

	/**
	 * Held only in memory with no column, so any place read back from the table has it false.
	 */
	private boolean isDelete;

	/**
	 * ActiveAndroid builds each loaded row through this no-argument constructor and then fills in
	 * the columns.
	 */
	public BusPlace() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameHtml() {
		return nameHtml;
	}

	public void setNameHtml(String nameHtml) {
		this.nameHtml = nameHtml;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLocationGuidanceUrls() {
		return locationGuidanceUrls;
	}

	public void setLocationGuidanceUrls(String locationGuidanceUrls) {
		this.locationGuidanceUrls = locationGuidanceUrls;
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
