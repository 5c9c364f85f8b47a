package com.lorranix.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next under the key the intent's "chacheParam" names.
 */
public class DataDictionary {
	private static final DataDictionary INSTANCE = new DataDictionary();
	private final Map<String, Object> data = new HashMap<String, Object>();

	public static DataDictionary getInstance() {
		return INSTANCE;
	}

	public synchronized void putData(String key, Object value) {
		data.put(key, value);
	}

	public synchronized Object getData(String key) {
		return data.get(key);
	}
}
