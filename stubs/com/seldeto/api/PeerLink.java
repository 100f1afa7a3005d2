/*
 * Part of the stand-ins for the native libraries no registry serves (NetCore, PushCore,
 * ElianNative): the TCP link to the peer stand-in on loopback, and the by-name callback into the
 * Java objects the app registers, as the JNI side does.
 *
 * Frame (both ways): 4-byte big-endian length N, then N bytes: 1 type byte (an ASCII letter),
 * 32 bytes of DID (ASCII, NUL-padded, all NUL when there is none), then the payload.
 *
 * Only loopback addresses are ever connected to. An address the app hands over that is not a
 * loopback literal (or "localhost") is not contacted; the system property "seldeto.peer"
 * ("host:port", loopback too) names the peer instead.
 */
package com.seldeto.api;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public final class PeerLink {
	private static final String TAG = "PeerLink";
	public static final String PEER_PROPERTY = "seldeto.peer";
	public static final int DID_SIZE = 32;
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	/** Receives each frame the peer sends, on the link's reader thread. */
	public interface Listener {
		void onFrame(char type, byte[] did, byte[] payload);

		void onClosed(PeerLink link);
	}

	private final Socket m_socket;
	private final DataOutputStream m_out;
	private final Listener m_listener;
	private volatile boolean m_bClosed;

	private PeerLink(Socket socket, Listener listener) throws IOException {
		m_socket = socket;
		m_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		m_listener = listener;
	}

	/** Connects and starts the reader thread; throws when the peer can't be reached. */
	public static PeerLink open(InetSocketAddress address, String name, Listener listener) throws IOException {
		Socket socket = new Socket();
		try {
			socket.setTcpNoDelay(true);
			socket.connect(address, 3000);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		final PeerLink link = new PeerLink(socket, listener);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				link.readLoop();
			}
		}, name + "-reader");
		reader.setDaemon(true);
		reader.start();
		return link;
	}

	/** Connects, writes one frame and closes (nothing is read back). */
	public static void sendOnce(InetSocketAddress address, char type, String did, byte[] payload) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(address, 3000);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			writeFrame(out, type, did, payload);
			out.flush();
		} finally {
			socket.close();
		}
	}

	public synchronized void send(char type, String did, byte[] payload) throws IOException {
		writeFrame(m_out, type, did, payload);
		m_out.flush();
	}

	public boolean isClosed() {
		return m_bClosed;
	}

	public void close() {
		m_bClosed = true;
		try {
			m_socket.close();
		} catch (IOException e) {
			// already gone
		}
	}

	private static void writeFrame(DataOutputStream out, char type, String did, byte[] payload) throws IOException {
		byte[] body = payload == null ? new byte[0] : payload;
		out.writeInt(1 + DID_SIZE + body.length);
		out.writeByte(type);
		out.write(didBytes(did));
		out.write(body);
	}

	private void readLoop() {
		try {
			DataInputStream in = new DataInputStream(m_socket.getInputStream());
			while (!m_bClosed) {
				int length = in.readInt();
				if (length < 1 + DID_SIZE || length > MAX_FRAME) {
					throw new IOException("bad frame length " + length);
				}
				char type = (char) in.readUnsignedByte();
				byte[] did = new byte[DID_SIZE];
				in.readFully(did);
				byte[] payload = new byte[length - 1 - DID_SIZE];
				in.readFully(payload);
				try {
					m_listener.onFrame(type, did, payload);
				} catch (RuntimeException e) {
					Log.w(TAG, "frame handler failed", e);
				}
			}
		} catch (EOFException e) {
			// peer closed the connection
		} catch (IOException e) {
			if (!m_bClosed) {
				Log.i(TAG, "link lost: " + e);
			}
		} finally {
			boolean bWasOpen = !m_bClosed;
			close();
			if (bWasOpen) {
				m_listener.onClosed(this);
			}
		}
	}

	/** DID as 32 bytes: ASCII, NUL-padded, cut at 32. */
	public static byte[] didBytes(String did) {
		byte[] out = new byte[DID_SIZE];
		if (did != null) {
			byte[] raw = ascii(did);
			System.arraycopy(raw, 0, out, 0, Math.min(raw.length, DID_SIZE));
		}
		return out;
	}

	/** The text of a NUL-terminated field. */
	public static String field(byte[] data, int offset, int size, String charset) {
		if (data == null || offset >= data.length) {
			return "";
		}
		int end = offset;
		int limit = Math.min(data.length, offset + size);
		while (end < limit && data[end] != 0) {
			end++;
		}
		try {
			return new String(data, offset, end - offset, charset);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static byte[] ascii(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	public static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	public static byte[] slice(byte[] data, int len) {
		if (data == null) {
			return new byte[0];
		}
		return Arrays.copyOf(data, Math.max(0, Math.min(len, data.length)));
	}

	/**
	 * The address to use: the one handed over when it is a loopback one, else "seldeto.peer";
	 * null when there is neither.
	 */
	public static InetSocketAddress resolve(String host, int port) {
		InetSocketAddress given = loopback(host, port);
		if (given != null) {
			return given;
		}
		if (host != null && host.length() > 0 && port > 0) {
			Log.i(TAG, "not contacting " + host + ":" + port + " (not loopback); using " + PEER_PROPERTY);
		}
		return peerProperty();
	}

	/** The address named by the system property "seldeto.peer", if it is a loopback one. */
	public static InetSocketAddress peerProperty() {
		String value = System.getProperty(PEER_PROPERTY);
		if (value == null) {
			return null;
		}
		int colon = value.lastIndexOf(':');
		if (colon <= 0) {
			return null;
		}
		try {
			String host = value.substring(0, colon);
			if (host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			return loopback(host, Integer.parseInt(value.substring(colon + 1).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Never looks a name up: only IP literals and "localhost" are accepted. */
	private static InetSocketAddress loopback(String host, int port) {
		if (host == null || port <= 0 || port > 65535) {
			return null;
		}
		host = host.trim();
		if (host.equalsIgnoreCase("localhost")) {
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		}
		boolean bIpv4 = host.matches("[0-9.]+");
		boolean bIpv6 = host.indexOf(':') >= 0 && host.matches("[0-9A-Fa-f:.]+");
		if (!bIpv4 && !bIpv6) {
			return null;
		}
		try {
			InetAddress address = InetAddress.getByName(host);
			return address.isLoopbackAddress() ? new InetSocketAddress(address, port) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Calls target.name(args) the way the native side calls back into Java: found by name and
	 * parameter types on the object's class. Exceptions thrown by the callee are logged, not
	 * passed on. Returns false when the object has no such method.
	 */
	public static boolean callBack(Object target, String name, Class<?>[] types, Object... args) {
		if (target == null) {
			return false;
		}
		Method method = findMethod(target.getClass(), name, types);
		if (method == null) {
			return false;
		}
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Log.w(TAG, target.getClass().getName() + "." + name + " threw", e.getCause());
		} catch (Exception e) {
			Log.w(TAG, "calling " + name + " failed", e);
		}
		return true;
	}

	public static boolean hasMethod(Object target, String name, Class<?>... types) {
		return target != null && findMethod(target.getClass(), name, types) != null;
	}

	private static Method findMethod(Class<?> type, String name, Class<?>[] types) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// try the superclass
			}
		}
		return null;
	}
}
