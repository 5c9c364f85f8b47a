/*
 * Maps the indicators element, whose indicator children sit inline; when there are none the list
 * is null, not empty.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The short indicators of a listing.
 */
@Root(strict = false)
public class Indicators {
	@ElementList(inline = true, entry = "indicator", required = false)
	private List<Indicator> indicators;

	public List<Indicator> getIndicators() {
		return indicators;
	}
}
