package com.ibm.tsm.gui.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A cache in memory; DEFAULT is the one the application shares. */
public class CacheManager implements ICache {

	public static final ICache DEFAULT = new CacheManager();

	private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	@Override
	public Object get(String key) {
		return entries.get(key);
	}

	@Override
	public void put(String key, Object value) {
		entries.put(key, value);
	}
}
