package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The main menu of the login response.
 */
@Root(strict = false)
public class MainMenu {
	@Element(required = false)
	private Menu menu;

	public Menu getMenu() {
		return menu;
	}
}
