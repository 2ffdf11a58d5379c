/*
 * Holds one left-menu entry: its type, which is fixed at construction and has no setter, plus a
 * title, an icon resource id and a counter that stays 0 until setCounter is called.
 */
package com.galbeto.sdk.model;

import com.galbeto.sdk.manager.BaseLeftMenuManager;

public class SlideMenuItem {
	private BaseLeftMenuManager.LeftMenuItemType type;
	private String title;
	/**
	 * res id
	 */
	private int icon;
	private int counter;

	public SlideMenuItem(BaseLeftMenuManager.LeftMenuItemType type, String title, int icon) {
		this.type = type;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int val) {
		this.counter = val;
	}

	public BaseLeftMenuManager.LeftMenuItemType getType() {
		return type;
	}

}
