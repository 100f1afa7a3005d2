package com.miviza;

import android.content.Intent;

/** CloudLoginTest's login steps, for the tests of screens in other packages. */
public class LoginSteps {
	public static MaMultilLoginActivity login(String account, String psw) {
		return CloudLoginTest.login(account, psw);
	}

	public static Intent waitForStart(long ms) throws InterruptedException {
		return CloudLoginTest.waitForStart(ms);
	}

	public static String deviceRows(MaDeviceActivity devices, String expected) throws InterruptedException {
		return CloudLoginTest.deviceRows(devices, expected);
	}
}
