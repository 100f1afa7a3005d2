/*
 * Callback carrying two device numbers and two command codes.
 */
package com.tech.custom;

public interface CallbackCtrlDev {
	void onCtrlDev(int devNo, int devIndex, int ctrlCmd, int onClickCmd);
}
