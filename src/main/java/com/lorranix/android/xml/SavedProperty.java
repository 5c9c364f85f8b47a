/*
 * Holds one saved listing as Simple XML reads it. Its name and application are attributes, while
 * the listing, its image and its notification settings are child elements.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A listing saved under the account by name; applicationType "SOLD" or "FOR_SALE".
 */
@Root(strict = false)
public class SavedProperty {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String applicationType;
	/**
	 * This is the only member left at the default required = true. A saved entry without a
	 * property child fails to parse, so after a successful read getProp does not return null.
	 */
	@Element(name = "property")
	private Property prop;
	@Element(required = false)
	private Image image;
	@Element(required = false)
	private NotificationSettings notificationSettings;

	public String getName() {
		return name;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public Property getProp() {
		return prop;
	}

	public Image getImage() {
		return image;
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}
}
