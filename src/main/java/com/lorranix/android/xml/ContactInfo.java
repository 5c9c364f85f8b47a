/*
 * Maps a contact element: three optional attributes and an optional agentPhoto image element, with
 * unknown content ignored; anything missing leaves its getter returning null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The agent or office to contact for a brand.
 */
@Root(strict = false)
public class ContactInfo {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String phone;
	@Attribute(required = false)
	private String email;
	@Element(required = false)
	private Image agentPhoto;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public Image getAgentPhoto() {
		return agentPhoto;
	}
}
