/*
 * Side menu state event that wraps a DrawerLayout and its side view, and answers whether the left,
 * right or either drawer is open by asking the layout.
 */
package com.galbeto.sdk.events;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

public class BusEventSideMenuStateChanged {

	private DrawerLayout drawerLayout;

	private View sideView;

	/**
	 * Leaves both fields null, so the hasOpened queries work only on events built with the
	 * two-argument constructor.
	 */
	public BusEventSideMenuStateChanged() {

	}

	public BusEventSideMenuStateChanged(DrawerLayout drawerLayout, View sideView) {
		this.drawerLayout = drawerLayout;
		this.sideView = sideView;
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public View getSideView() {
		return sideView;
	}

	public boolean hasOpenedLeftMenu() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public boolean hasOpenedRightMenu() {
		return drawerLayout.isDrawerOpen(Gravity.RIGHT);
	}

	public boolean hasOpenedMenu() {
		return hasOpenedLeftMenu() || hasOpenedRightMenu();
	}

}
