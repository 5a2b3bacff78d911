/*
 * ActiveAndroid table of notifications with content, delivery window, link target, logos, read,
 * viewed and clicked flags, and integer type and coupon-type codes. The constants give the codes
 * that isInstallCoupon compares against. hasLinkedToCoupon looks for a coupon marker inside
 * linkTo.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Notification")
public class Notification extends Model {
	/**
	 * Codes stored in the type column.
	 */
	public static final int NEWS = 1;
	public static final int COUPON = 2;
	public static final int GAME_COUPON = 3;
	
	/**
	 * Codes stored in couponType; they reuse the values 1 and 2, so they mean something only
	 * alongside type.
	 */
	public static final int NORMAL_COUPON = 1;
	public static final int INSTALL_APP_COUPON = 2;
	
	/**
	 * Unique key; a row saved with an existing dbId replaces the stored one.
	 */
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "title")
	private String title;

	@Column(name = "content")
	private String content;

	/**
	 * Start and end of the delivery window as long values; nothing in this class compares them.
	 */
	@Column(name = "deliveryTimeFrom")
	private long deliveryTimeFrom;

	@Column(name = "deliveryTimeTo")
	private long deliveryTimeTo;

	@Column(name = "linkTo")
	private String linkTo;

	/**
	 * A single string column; this class does not split it.
	 */
	@Column(name = "categories")
	private String categories;

	@Column(name = "status")
	private boolean status;

	@Column(name = "pushNotification")
	private boolean pushNotification;

	@Column(name = "isClientPushNotification")
	private boolean isClientPushNotification;

	@Column(name = "logo")
	private String logo;

	@Column(name = "logoThumb")
	private String logoThumb;

	// couponType:
	// 1: normal coupon
	// 2: install app coupon
	@Column(name = "couponType")
	private int couponType;

	@Column(name = "label")
	private String label;

	// type:
	// 1: news
	// 2: coupon
	// 3: game coupon
	@Column(name = "type")
	private int type;

	@Column(name = "couponLimitDays")
	private int couponLimitDays;

	@Column(name = "isRead")
	private boolean isRead;

	private boolean isDelete;

	@Column(name = "viewed")
	private boolean viewed;

	@Column(name = "clicked")
	private boolean clicked;

	public Notification() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDeliveryTimeFrom() {
		return deliveryTimeFrom;
	}

	public void setDeliveryTimeFrom(long deliveryTimeFrom) {
		this.deliveryTimeFrom = deliveryTimeFrom;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getDeliveryTimeTo() {
		return deliveryTimeTo;
	}

	public void setDeliveryTimeTo(long deliveryTimeTo) {
		this.deliveryTimeTo = deliveryTimeTo;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(boolean pushNotification) {
		this.pushNotification = pushNotification;
	}

	public String getLogoThumb() {
		return logoThumb;
	}

	public void setLogoThumb(String logoThumb) {
		this.logoThumb = logoThumb;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getCouponLimitDays() {
		return couponLimitDays;
	}

	public void setCouponLimitDays(int couponLimitDays) {
		this.couponLimitDays = couponLimitDays;
	}

	public boolean isInstallCoupon() {
		// Both codes must match. Example: type 2 with couponType 2 gives true, while type 3 with
		// couponType 2 gives false.
		return type == COUPON && couponType == INSTALL_APP_COUPON;
	}

	public boolean isClientPushNotification() {
		return isClientPushNotification;
	}

	public void setIsClientPushNotification(boolean isClientPushNotification) {
		this.isClientPushNotification = isClientPushNotification;
	}

	public boolean hasLinkedToCoupon() {
		// Matches the marker anywhere in the string. Example: "x:coupon:12" gives true. linkTo
		// must be non-null, since indexOf is called on it directly.
		return getLinkTo().indexOf(":coupon:") != -1;
	}
}
