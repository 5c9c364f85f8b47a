package com.lorranix.android.model;

/**
 * A single listing.
 */
public class Property extends AbstractPlace {

	/** filled: whether the full record is already here. */
	public Property(boolean filled) {
		this.filled = filled;
	}

	/** The listing to load with forwardFill. */
	public void setId(String id) {
		this.id = id;
	}

	public int getImageCount() {
		return (data.getImages() != null) ? data.getImages().size() : 0;
	}

	public String getImageUrl(int index) {
		return data.getImages().get(index).getImageURL();
	}

	/** Replaces the record's thumbnail; null keeps the record's own. */
	public void setThumbnail(String url) {
		thumbnail = url;
	}
}
