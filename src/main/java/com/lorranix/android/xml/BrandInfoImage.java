package com.lorranix.android.xml;

/**
 * A branding image: the header logo of an office.
 */
public class BrandInfoImage extends Image {
}
