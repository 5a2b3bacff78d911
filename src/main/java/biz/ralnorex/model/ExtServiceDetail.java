/*
 * Holds one service detail as an ActiveAndroid table row. Every field except isDelete maps to a
 * column, and the accessors only read and write the fields. The order field is stored under
 * another column name because ORDER is reserved in SQL.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExtServiceDetail")
public class ExtServiceDetail extends Model {
	/**
	 * REPLACE on a duplicate dbId overwrites the existing row rather than failing.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "icon")
	private String icon;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	/**
	 * A plain int column. ActiveAndroid adds no foreign key or link to any other table for it.
	 */
	@Column(name = "serviceType")
	private int serviceType;

	@Column(name = "workTime")
	private String workTime;

	@Column(name = "address")
	private String address;

	@Column(name = "phone")
	private String phone;

	/**
	 * From mapCors; 0 when the server gives no coordinates.
	 */
	@Column(name = "lat")
	private double lat;

	/**
	 * The longitude that pairs with lat, also stored as a double column. Code that reads the
	 * position needs both values.
	 */
	@Column(name = "lng")
	private double lng;

	@Column(name = "bookingUrl")
	private String bookingUrl;

	/**
	 * Stored as itemOrder because ORDER is an SQL keyword.
	 */
	@Column(name = "itemOrder")
	private int order;

	/**
	 * Not a column, so it is never stored.
	 */
	private boolean isDelete;

	/**
	 * ActiveAndroid builds rows read from the table through this no-argument constructor, so it
	 * must stay.
	 */
	public ExtServiceDetail() {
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

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getBookingUrl() {
		return bookingUrl;
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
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
