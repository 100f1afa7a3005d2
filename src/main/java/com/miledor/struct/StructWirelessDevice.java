/*
 * Record of a wireless device's type, with remote, switch and zone ids and names. Nothing in the
 * class assigns these fields, so each getter returns 0 or null.
 */
package com.miledor.struct;

public class StructWirelessDevice {
	private int devType;
	private String remoteID;
	private String remoteName;
	private String switchID;
	private String switchName;
	private String zoneID;
	private String zoneName;

	public int getDevType() {
		return devType;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public String getSwitchID() {
		return switchID;
	}

	public String getSwitchName() {
		return switchName;
	}

	public String getZoneID() {
		return zoneID;
	}

	public String getZoneName() {
		return zoneName;
	}

}
