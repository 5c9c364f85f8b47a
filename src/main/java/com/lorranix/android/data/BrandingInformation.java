/*
 * Wraps branding parsed from a server response, which may be null, and answers each colour, the
 * level and the contact with defaults in its place: dark grey for headers and buttons, white for
 * the text on them and for backgrounds, black for body text, and level 0. The phone, e-mail and
 * name are copied at construction and can be replaced afterwards, as the level-1 lookup does with
 * the contact's phone.
 */
package com.lorranix.android.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ContactInfo;

/**
 * The colours, level and contact of an office's branding, with defaults when the server gives
 * none.
 */
public class BrandingInformation {
	private final BrandingInfo brinfo;
	/**
	 * Starts as the branding's phone. getBrandNumber reads this copy, so setBrandPhone changes
	 * what gets dialled.
	 */
	private String brandPhone;
	private String email;
	private String brandName;

	public BrandingInformation(BrandingInfo brinfo) {
		this.brinfo = brinfo;
		if (brinfo != null) {
			brandPhone = brinfo.getPhone();
			email = brinfo.getEmail();
			brandName = brinfo.getName();
		}
	}

	private static int color(String value, int fallback) {
		// Only a null value takes the fallback. parseColor reads forms such as "#FF0000", giving
		// opaque red 0xFFFF0000, and throws IllegalArgumentException on a string it can't parse.
		return (value != null) ? Color.parseColor(value) : fallback;
	}

	public BrandingInfo getBrinfoXmlObject() {
		return brinfo;
	}

	public int getHeaderColor() {
		return color((brinfo != null) ? brinfo.getHeaderColor() : null, Color.DKGRAY);
	}

	public int getHeaderTextColor() {
		return color((brinfo != null) ? brinfo.getHeaderTextColor() : null, Color.WHITE);
	}

	public int getBackgroundColor() {
		return color((brinfo != null) ? brinfo.getBackgroundColor() : null, Color.WHITE);
	}

	public int getBackgroundColor2() {
		return color((brinfo != null) ? brinfo.getBackgroundColor2() : null, Color.WHITE);
	}

	public int getTextColor() {
		return color((brinfo != null) ? brinfo.getTextColor() : null, Color.BLACK);
	}

	public int getTextColor2() {
		return color((brinfo != null) ? brinfo.getTextColor2() : null, Color.BLACK);
	}

	public int getButtonsColor() {
		return color((brinfo != null) ? brinfo.getButtonsColor() : null, Color.DKGRAY);
	}

	public int getButtonsTextColor() {
		return color((brinfo != null) ? brinfo.getButtonsTextColor() : null, Color.WHITE);
	}

	public ContactInfo getContactInfo() {
		return (brinfo != null) ? brinfo.getContactInfo() : null;
	}

	/** 4 an agent's brand, 1 a brand looked up by location, others an office's. */
	public int getBrandLevel() {
		// Without branding the level is 0, which the header treats like an office brand and shows
		// the branding image.
		return (brinfo != null) ? brinfo.getLevel() : 0;
	}

	/** The header image when it has been downloaded, else null. */
	public Bitmap getHeaderImage() {
		return (brinfo != null && brinfo.getMasterImage() != null) ? brinfo.getMasterImage().getImageBitMap(false) : null;
	}

	public String getBrandCode() {
		return (brinfo != null) ? brinfo.getCode() : null;
	}

	public String getBrandNumber() {
		return brandPhone;
	}

	public void setBrandPhone(String brandPhone) {
		this.brandPhone = brandPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
