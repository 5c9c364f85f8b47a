package com.lorranix.android.model;

/**
 * A single listing.
 */
public class Property extends AbstractPlace {

	/** filled: whether the full record is already here. */
	public Property(boolean filled) {
		this.filled = filled;
	}
}
