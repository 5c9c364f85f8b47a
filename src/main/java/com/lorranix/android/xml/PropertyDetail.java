package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The details of a listing's full record.
 */
@Root(strict = false)
public class PropertyDetail {
	@Element(required = false)
	private Disclaimer disclaimer;

	public Disclaimer getDisclaimer() {
		return disclaimer;
	}
}
