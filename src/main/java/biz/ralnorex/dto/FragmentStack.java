/*
 * A plain holder of per-screen display settings: an id, a title with its colour, three int ids and
 * four boolean flags, each with a getter and a setter. The constructor fills everything except
 * animVertical and showBackAsClose, which start false. Nothing here checks or links the values, so
 * callers decide what each id and flag means.
 */
package biz.ralnorex.dto;

public class FragmentStack {
	private String title;
	private int titleColor;
	private String id;
	
	private int titleIconId;
	private int titleIconBackgroundId;
	private int titleRightIconId;
	private boolean showMenu;
	private boolean showClose;
	
	/**
	 * Not constructor parameters; false until setAnimVertical or setShowBackAsClose changes them.
	 */
	private boolean animVertical;
	private boolean showBackAsClose;
	
	public FragmentStack(
			String id, 
			String title,
			int titleColor,
			int titleIconId,
			int titleIconBackgroundId,
			int titleRightIconId, 
			boolean showMenu, boolean showClose) {
		
		this.id = id;
		this.title = title;
		this.titleColor = titleColor;
		this.titleIconId = titleIconId;
		this.titleIconBackgroundId = titleIconBackgroundId;
		this.titleRightIconId = titleRightIconId;
		this.showMenu = showMenu;
		this.showClose = showClose;
		// Set explicitly, although a boolean field would already default to false.
		this.animVertical = false;
		this.showBackAsClose = false;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getTitleColor() {
		return titleColor;
	}
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTitleIconId() {
		return titleIconId;
	}
	public void setTitleIconId(int titleIconId) {
		this.titleIconId = titleIconId;
	}
	public int getTitleRightIconId() {
		return titleRightIconId;
	}
	public void setTitleRightIconId(int titleRightIconId) {
		this.titleRightIconId = titleRightIconId;
	}
	public boolean isShowMenu() {
		return showMenu;
	}
	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}
	public boolean isShowClose() {
		return showClose;
	}
	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}
	public int getTitleIconBackgroundId() {
		return titleIconBackgroundId;
	}
	public void setTitleIconBackgroundId(int titleIconBackgroundId) {
		this.titleIconBackgroundId = titleIconBackgroundId;
	}
	public boolean isAnimVertical() {
		return animVertical;
	}
	public void setAnimVertical(boolean animVertical) {
		this.animVertical = animVertical;
	}
	public boolean isShowBackAsClose() {
		return showBackAsClose;
	}
	public void setShowBackAsClose(boolean showBackAsClose) {
		this.showBackAsClose = showBackAsClose;
	}
}
