/*
 * ActiveAndroid table of buses with descriptive text, image paths, links and service lists. The
 * services value is a comma-separated string of ids that getBusServices parses; getBusServicePics
 * resolves each id to a BusService icon. Display order is stored in its own column.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Bus")
public class Bus extends Model {
	/**
	 * Unique, non-null key; with REPLACE on conflict, saving a row whose dbId already exists
	 * overwrites that row instead of failing.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	private boolean isDelete;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "logo")
	private String logo;

	@Column(name = "logoThumb")
	private String logoThumb;

	@Column(name = "seatingMap")
	private String seatingMap;

	@Column(name = "routeUrl")
	private String routeUrl;

	@Column(name = "bookUrl")
	private String bookUrl;

	@Column(name = "services")
	private String services;

	@Column(name = "topServices")
	private String topServices;

	/**
	 * Stored in column orderIndex rather than order, which is an SQL reserved word.
	 */
	@Column(name = "orderIndex")
	private int order;

	public Bus() {
		super();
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSeatingMap() {
		return seatingMap;
	}

	public void setSeatingMap(String seatingMap) {
		this.seatingMap = seatingMap;
	}

	public String getRouteUrl() {
		return routeUrl;
	}

	public void setRouteUrl(String routeUrl) {
		this.routeUrl = routeUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// parses a comma separated list of service ids, skipping invalid entries
	public List<Integer> getBusServices(String services) {
		List<Integer> ids = new ArrayList<Integer>();

		// Each piece is parsed as is, with no trimming. Example: "3,5,x" gives [3, 5], and "3, 5"
		// gives [3] because " 5" fails to parse. An empty string gives an empty list.
		for (String str : services.split(",")) {
			try {
				ids.add(Integer.parseInt(str));
			} catch (Exception e) {
				;
			}
		}

		return ids;
	}

	public List<String> getBusServicePics(String services) {
		List<Integer> ids = getBusServices(services);

		List<String> pics = new ArrayList<String>();

		for (Integer id : ids) {
			// One query per id, looked up by BusService.dbId.
			BusService busService = new Select().from(BusService.class)
					.where("dbId = ?", id).executeSingle();

			if (busService != null) {
				pics.add(busService.getIcon());
			} else {
				// An empty string keeps the result aligned with the id list. Example: ids [3, 9]
				// with no row for 9 give [icon of 3, ""].
				pics.add("");
			}
		}

		return pics;
	}

	public String getTopServices() {
		return topServices;
	}

	public void setTopServices(String topServices) {
		this.topServices = topServices;
	}

	public String getLogoThumb() {
		return logoThumb;
	}

	public void setLogoThumb(String logoThumb) {
		this.logoThumb = logoThumb;
	}
}
