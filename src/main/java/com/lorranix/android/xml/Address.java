package com.lorranix.android.xml;

import java.io.Serializable;

/**
 * An address as the voice search hands it back.
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String displayAddress;

	public Address(String displayAddress) {
		this.displayAddress = displayAddress;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}
}
