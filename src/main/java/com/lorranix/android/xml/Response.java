package com.lorranix.android.xml;

import com.lorranix.android.data.RefineSettings;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Every answer of the listing server: the login (menus, branding), a page of search results
 * (total, 0-based page, page count), a place's full record, or an account call (its session),
 * with a message and whether the call was refused.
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
	@Attribute(required = false)
	private boolean error;
	@Attribute(required = false)
	private String session;
	@Attribute(required = false)
	private int applicationType;
	@Element(required = false)
	private Disclaimer disclaimer;
	@Element(required = false)
	private SavedData saveddata;
	@Element(required = false)
	private RefineSettings refineSettings;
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

	public boolean isError() {
		return error;
	}

	/** The account's session, after an account login or registration. */
	public String getSession() {
		return session;
	}

	/** The application of a search: 3 sold, 1 for sale. */
	public int getApplicationType() {
		return applicationType;
	}

	/** The disclaimer of a page of search results. */
	public Disclaimer getDisclaimer() {
		return disclaimer;
	}

	public RefineSettings getRefineSettings() {
		return refineSettings;
	}

	public SavedData getSaveddata() {
		return saveddata;
	}

	public List<Property> getProperties() {
		return properties;
	}
}
