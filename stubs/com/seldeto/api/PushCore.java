/*
 * Stand-in for com.seldeto.api.PushCore, the native push client (JNI, served by no registry),
 * used by com.service.PushService. Only the members the app calls.
 *
 * XPStartRun connects to the push address given by XPSetNetInfo (a loopback one, else the
 * "seldeto.peer" setting; see PeerLink), sends the XPSetXmlInfo registration as a 'P' frame and
 * hands the XML of each pushed alarm ('X' frame) to the registered object's XPCallBack(byte[]),
 * on its own thread. A lost connection is opened again a few seconds later while running.
 */
package com.seldeto.api;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PushCore {
	private static final String TAG = "PushCore";
	private static final int RETRY_MILLIS = 3000;
	private static final int MAX_FAILURES = 20;

	private static final AtomicLong s_nextHandle = new AtomicLong(0x9054000L);
	private static final Map<Long, Xp> s_handles = new ConcurrentHashMap<Long, Xp>();

	public static long XPOpenHandle() {
		long handle = s_nextHandle.incrementAndGet();
		s_handles.put(handle, new Xp(handle));
		return handle;
	}

	public static void XPSetCallBack(long handle, Object target) {
		Xp xp = s_handles.get(handle);
		if (xp != null) {
			xp.target = target;
		}
	}

	/** StructNetInfo bytes: domain at 32 (128 bytes), port (little-endian int) at 160. */
	public static void XPSetNetInfo(long handle, byte[] info, int len) {
		Xp xp = s_handles.get(handle);
		if (xp != null && info != null) {
			byte[] data = PeerLink.slice(info, len);
			xp.host = PeerLink.field(data, 32, 128, "UTF-8");
			xp.port = data.length >= 164
					? (data[160] & 0xFF) | (data[161] & 0xFF) << 8 | (data[162] & 0xFF) << 16 | (data[163] & 0xFF) << 24
					: 0;
		}
	}

	public static void XPSetXmlInfo(long handle, byte[] xml, int len) {
		Xp xp = s_handles.get(handle);
		if (xp != null) {
			xp.register(PeerLink.slice(xml, len));
		}
	}

	public static void XPStartRun(long handle) {
		Xp xp = s_handles.get(handle);
		if (xp != null) {
			xp.start();
		}
	}

	public static void XPStopRun(long handle) {
		Xp xp = s_handles.get(handle);
		if (xp != null) {
			xp.stop();
		}
	}

	public static void XPCloseHandle(long handle) {
		Xp xp = s_handles.remove(handle);
		if (xp != null) {
			xp.stop();
		}
	}

	private static final class Xp implements PeerLink.Listener {
		final long handle;
		volatile Object target;
		volatile String host = "";
		volatile int port;
		private byte[] registration;
		private boolean running;
		private PeerLink link;
		private int generation;

		Xp(long handle) {
			this.handle = handle;
		}

		void register(byte[] xml) {
			PeerLink current;
			synchronized (this) {
				registration = xml;
				current = link;
			}
			if (current != null) {
				sendRegistration(current, xml);
			}
		}

		synchronized void start() {
			if (running) {
				return;
			}
			running = true;
			final int myGeneration = ++generation;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					connectLoop(myGeneration);
				}
			}, "PushCore-" + Long.toHexString(handle));
			thread.setDaemon(true);
			thread.start();
		}

		void stop() {
			PeerLink old;
			synchronized (this) {
				running = false;
				generation++;
				old = link;
				link = null;
				notifyAll();
			}
			if (old != null) {
				old.close();
			}
		}

		/** Connects, and again after each loss, until stopped or too many failures in a row. */
		private void connectLoop(int myGeneration) {
			int failures = 0;
			boolean connected = false;
			while (true) {
				synchronized (this) {
					while (running && generation == myGeneration && link != null) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (connected && running && generation == myGeneration) {
						// lost: wait a little before opening it again
						try {
							wait(RETRY_MILLIS);
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!running || generation != myGeneration) {
						return;
					}
				}
				InetSocketAddress address = PeerLink.resolve(host, port);
				PeerLink opened = null;
				if (address != null) {
					try {
						opened = PeerLink.open(address, "PushCore-" + Long.toHexString(handle), this);
					} catch (IOException e) {
						Log.i(TAG, "push server " + address + " not reachable: " + e);
					}
				} else {
					Log.w(TAG, "no push address to connect to (" + host + ":" + port + ")");
				}
				byte[] xml;
				synchronized (this) {
					if (!running || generation != myGeneration) {
						if (opened != null) {
							opened.close();
						}
						return;
					}
					link = opened;
					xml = registration;
				}
				connected = opened != null;
				if (opened != null) {
					failures = 0;
					if (xml != null) {
						sendRegistration(opened, xml);
					}
					continue;
				}
				if (++failures >= MAX_FAILURES) {
					Log.w(TAG, "giving up after " + failures + " failed connections");
					return;
				}
				synchronized (this) {
					try {
						wait(RETRY_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

		private void sendRegistration(PeerLink target, byte[] xml) {
			try {
				target.send('P', null, xml);
			} catch (IOException e) {
				Log.i(TAG, "registration not sent: " + e);
			}
		}

		@Override
		public void onFrame(char type, byte[] did, byte[] payload) {
			if (type == 'X') {
				PeerLink.callBack(target, "XPCallBack", new Class<?>[] {byte[].class}, (Object) payload);
			} else {
				Log.i(TAG, "ignoring frame type '" + type + "'");
			}
		}

		@Override
		public void onClosed(PeerLink closed) {
			synchronized (this) {
				if (link == closed) {
					link = null;
					notifyAll();
				}
			}
		}
	}
}
