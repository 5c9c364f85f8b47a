package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Every answer of the listing server: the login (menus, branding), a page of search results
 * (total, 0-based page, page count) or a place's full record, and a message.
 */
@Root(name = "response", strict = false)
public class Response {
	@Element(required = false)
	private MainMenu mainMenu;
	@Element(required = false)
	private BrandingInfo brinfo;
	@Attribute(required = false)
	private int total;
	@Attribute(required = false)
	private int page;
	@Attribute(required = false)
	private int lastPage;
	@Attribute(required = false)
	private String message;
	@ElementList(inline = true, entry = "property", required = false)
	private List<Property> properties;

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	public BrandingInfo getBrinfo() {
		return brinfo;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getLastPage() {
		return lastPage;
	}

	public String getMessage() {
		return message;
	}

	public List<Property> getProperties() {
		return properties;
	}
}
