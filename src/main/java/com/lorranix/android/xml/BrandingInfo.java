package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An office's branding: name, contact, colours ("#rrggbb") and header images.
 */
@Root(strict = false)
public class BrandingInfo {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String phone;
	@Attribute(required = false)
	private String email;
	@Attribute(required = false)
	private String headerColor;
	@Attribute(required = false)
	private String textColor;
	@Element(required = false)
	private BrandInfoImage image;
	@Element(required = false)
	private BrandInfoImage masterImage;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public BrandInfoImage getImage() {
		return image;
	}

	public BrandInfoImage getMasterImage() {
		return masterImage;
	}
}
