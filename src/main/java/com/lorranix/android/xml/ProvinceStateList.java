package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A country's provinces; name is the search parameter that takes the chosen province's code.
 */
@Root(strict = false)
public class ProvinceStateList {
	@Attribute(required = false)
	private String label;
	@Attribute(required = false)
	private String name;
	@ElementList(inline = true, entry = "provienceState", required = false)
	private List<ProvienceState> provienceList;

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public List<ProvienceState> getProvienceList() {
		return provienceList;
	}
}
