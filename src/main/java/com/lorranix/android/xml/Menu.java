package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu items; each item names the segment of the screen it belongs to.
 */
@Root(strict = false)
public class Menu {
	@ElementList(inline = true, entry = "item", required = false)
	private List<MenuItem> menuItems;

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * The items of one segment ("1" the grid, "2" the drawer), or null when the menu has no items.
	 */
	public List<MenuItem> getMenuItemsBySegment(String segment) {
		if (menuItems == null) {
			return null;
		}
		List<MenuItem> items = new ArrayList<MenuItem>();
		for (MenuItem item : menuItems) {
			if (segment.equals(item.getSegment())) {
				items.add(item);
			}
		}
		return items;
	}
}
