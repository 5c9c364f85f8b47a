package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A menu entry: its label, images, the screen (intent filter name) it opens, and an optional
 * submenu.
 */
@Root(strict = false)
public class MenuItem {
	@Attribute
	private String name;
	@Attribute(required = false)
	private String action;
	@Attribute(required = false)
	private String segment;
	@Element(required = false)
	private Image image;
	@Element(required = false)
	private IconImage icon;
	@Element(required = false)
	private Menu menu;

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getSegment() {
		return segment;
	}

	public Image getImage() {
		return image;
	}

	public IconImage getIcon() {
		return icon;
	}

	public Menu getMenu() {
		return menu;
	}
}
