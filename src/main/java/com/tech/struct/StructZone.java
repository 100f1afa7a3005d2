/*
 * Holds a zone's name, wlId and status as strings, all null until set; the status is stored as
 * text.
 */
package com.tech.struct;

public class StructZone {
	private String name;
	private String wlId;
	private String zoneStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWlId() {
		return wlId;
	}

	public void setWlId(String wlId) {
		this.wlId = wlId;
	}

	public String getZoneStatus() {
		return zoneStatus;
	}

	public void setZoneStatus(String zoneStatus) {
		this.zoneStatus = zoneStatus;
	}

}
