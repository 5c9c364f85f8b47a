package com.lorranix.android.data;

import android.graphics.Color;

import com.lorranix.android.xml.BrandingInfo;

/**
 * The colours and contact of an office's branding, with defaults when the server gives none.
 */
public class BrandingInformation {
	private final BrandingInfo brinfo;
	private String brandPhone;
	private String email;

	public BrandingInformation(BrandingInfo brinfo) {
		this.brinfo = brinfo;
		if (brinfo != null) {
			brandPhone = brinfo.getPhone();
			email = brinfo.getEmail();
		}
	}

	private static int color(String value, int fallback) {
		return (value != null) ? Color.parseColor(value) : fallback;
	}

	public BrandingInfo getBrinfoXmlObject() {
		return brinfo;
	}

	public int getHeaderColor() {
		return color((brinfo != null) ? brinfo.getHeaderColor() : null, Color.DKGRAY);
	}

	public int getTextColor() {
		return color((brinfo != null) ? brinfo.getTextColor() : null, Color.BLACK);
	}

	public String getBrandNumber() {
		return brandPhone;
	}

	public String getEmail() {
		return email;
	}
}
