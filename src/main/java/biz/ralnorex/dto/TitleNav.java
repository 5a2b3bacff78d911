package biz.ralnorex.dto;

import android.view.View;

/**
 * One cell of a title navigation grid: a label with an optional icon file, jumping either to a
 * list position or to a section view. The unused target stays null or 0.
 */
public class TitleNav {
	private String name;
	private String icon;
	private int listPosition;
	private View view;

	public TitleNav(String name, String icon, int listPosition) {
		this.name = name;
		this.icon = icon;
		this.listPosition = listPosition;
	}

	public TitleNav(String name, View view) {
		this.name = name;
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getListPosition() {
		return listPosition;
	}

	public View getView() {
		return view;
	}
}
