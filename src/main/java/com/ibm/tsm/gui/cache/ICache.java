/*
 * Holds objects by string key: put stores one, get reads it.
 */
package com.ibm.tsm.gui.cache;

public interface ICache {

	Object get(String key);

	void put(String key, Object value);
}
