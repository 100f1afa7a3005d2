/*
 * Pairs a string map with a boolean. The map starts as null, and the setter keeps the caller's own
 * map, not a copy.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructAddDevice {
	private HashMap<String, String> mapData;
	private boolean add;

	public HashMap<String, String> getMapData() {
		return mapData;
	}

	public void setMapData(HashMap<String, String> mapData) {
		this.mapData = mapData;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

}
