/*
 * Holds one saved search as Simple XML reads it. Its four text values are optional attributes and
 * its notification settings an optional child, so any getter may return null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A search saved under the account by name: its filters (searchInfo) and a summary.
 */
@Root(strict = false)
public class SavedSearch {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String summary;
	@Attribute(required = false)
	private String searchInfo;
	/**
	 * Kept as text here, unlike the int applicationType that Response reads for a page of results.
	 */
	@Attribute(required = false)
	private String applicationType;
	@Element(required = false)
	private NotificationSettings notificationSettings;

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getSearchInfo() {
		return searchInfo;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}
}
