package com.lorranix.android.xml;

/**
 * A menu item's icon.
 */
public class IconImage extends Image {
}
