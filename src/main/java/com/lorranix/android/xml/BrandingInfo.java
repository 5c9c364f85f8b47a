/*
 * Maps an office's branding element from the server's XML through the Simple XML framework:
 * attributes fill the string and int fields, and child elements become a ContactInfo and two
 * BrandInfoImage objects. The root is not strict, so unknown attributes and elements are skipped.
 * Every member is optional, so any getter may return null, or 0 for level.
 */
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
	/**
	 * Colour attributes are kept as the text the server sent; nothing here parses them, so a
	 * malformed value reaches callers unchanged.
	 */
	@Attribute(required = false)
	private String headerColor;
	@Attribute(required = false)
	private String textColor;
	@Attribute(required = false)
	private String code;
	/**
	 * When the level attribute is absent the field stays 0, which is neither 4 nor 1.
	 */
	@Attribute(required = false)
	private int level;
	@Attribute(required = false)
	private String headerTextColor;
	@Attribute(required = false)
	private String backgroundColor;
	@Attribute(required = false)
	private String backgroundColor2;
	@Attribute(required = false)
	private String textColor2;
	@Attribute(required = false)
	private String buttonsColor;
	@Attribute(required = false)
	private String buttonsTextColor;
	@Attribute(required = false)
	private String highlightedColor;
	@Element(required = false)
	private ContactInfo contactInfo;
	/**
	 * image and masterImage have the same type and are told apart only by their element names,
	 * which come from the field names.
	 */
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

	public String getCode() {
		return code;
	}

	/** 4 an agent's brand, 1 a brand looked up by location, others an office's. */
	public int getLevel() {
		return level;
	}

	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundColor2() {
		return backgroundColor2;
	}

	public String getTextColor2() {
		return textColor2;
	}

	public String getButtonsColor() {
		return buttonsColor;
	}

	public String getButtonsTextColor() {
		return buttonsTextColor;
	}

	public String getHighlightedColor() {
		return highlightedColor;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public BrandInfoImage getImage() {
		return image;
	}

	public BrandInfoImage getMasterImage() {
		return masterImage;
	}
}
