/*
 * Maps a price change's three attributes as text: nothing here parses the price or percentage, and
 * an absent attribute reads as null, so a direction check against "D" must allow null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The price change of a "PR" indicator; direction "D" is down.
 */
@Root(strict = false)
public class PriceChange {
	@Attribute(required = false)
	private String previousPrice;
	@Attribute(required = false)
	private String percentChange;
	@Attribute(required = false)
	private String changeDirection;

	public String getPreviousPrice() {
		return previousPrice;
	}

	public String getPercentChange() {
		return percentChange;
	}

	public String getChangeDirection() {
		return changeDirection;
	}
}
