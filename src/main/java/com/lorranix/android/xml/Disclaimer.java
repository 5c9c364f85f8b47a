package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The listing source's disclaimer: HTML text and a logo, which may also show in search results.
 */
@Root(strict = false)
public class Disclaimer {
	@Attribute(required = false)
	private boolean logoInSearchResult;
	@Element(required = false)
	private Image logo;
	@Element(required = false, data = true)
	private String text;

	public boolean isLogoInSearchResult() {
		return logoInSearchResult;
	}

	public Image getLogo() {
		return logo;
	}

	public String getText() {
		return text;
	}
}
