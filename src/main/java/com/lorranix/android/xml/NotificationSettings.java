package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Whether the account is notified of changes to a saved listing or search.
 */
@Root(strict = false)
public class NotificationSettings {
	@Attribute(required = false)
	private boolean active;

	public boolean isActive() {
		return active;
	}
}
