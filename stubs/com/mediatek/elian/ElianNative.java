/*
 * Stand-in for com.mediatek.elian.ElianNative, the native Wi-Fi smart-connection library (JNI,
 * served by no registry), used by com.miviza.WifiConnectActivity. Only the members the app calls;
 * the auth-mode values are this stand-in's own.
 *
 * Instead of broadcasting the Wi-Fi credentials, StartSmartConnection sends them to the peer
 * stand-in named by the system property "seldeto.peer" as an 'E' frame ("ssid\npsw"), which makes
 * the simulated camera findable by a DID search.
 */
package com.mediatek.elian;

import android.util.Log;

import com.seldeto.api.PeerLink;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ElianNative {
	private static final String TAG = "ElianNative";

	public static final byte AuthModeOpen = 0;
	public static final byte AuthModeWPAPSK = 1;
	public static final byte AuthModeWPA2 = 2;
	public static final byte AuthModeWPA2PSK = 3;
	public static final byte AuthModeWPA1WPA2 = 4;
	public static final byte AuthModeWPA1PSKWPA2PSK = 5;

	private static volatile boolean s_bInitialised;

	public static boolean LoadLib() {
		return true;
	}

	public static int InitSmartConnection(String target, int sendV1, int sendV4) {
		s_bInitialised = true;
		return 0;
	}

	public static int StartSmartConnection(String ssid, String psw, String custom, byte authMode) {
		if (!s_bInitialised) {
			return -1;
		}
		final InetSocketAddress peer = PeerLink.peerProperty();
		if (peer == null) {
			Log.w(TAG, "no " + PeerLink.PEER_PROPERTY + " set: nothing hears the smart connection");
			return -1;
		}
		final byte[] payload = PeerLink.utf8((ssid == null ? "" : ssid) + "\n" + (psw == null ? "" : psw));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PeerLink.sendOnce(peer, 'E', null, payload);
				} catch (IOException e) {
					Log.i(TAG, "peer " + peer + " not reachable: " + e);
				}
			}
		}, "ElianNative");
		thread.setDaemon(true);
		thread.start();
		return 0;
	}

	public static int StopSmartConnection() {
		return 0;
	}
}
