/*
 * A holder of four ints for one item: name is an int, not text, alongside iconId and colorId, plus
 * an unread count.
 */
package biz.ralnorex.dto;

public class HomeItem {
	private int name;
	private int iconId;
	private int colorId;
	private int unread;

	/**
	 * The three-argument form starts unread at 0; use the four-argument form to give a count.
	 */
	public HomeItem(int name, int iconId, int colorId) {
		this.name = name;
		this.iconId = iconId;
		this.colorId = colorId;
		this.unread = 0;
	}
	
	public HomeItem(int name, int iconId, int colorId, int unread) {
		this.name = name;
		this.iconId = iconId;
		this.colorId = colorId;
		this.unread = unread;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
