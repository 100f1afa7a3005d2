/*
 * Stand-in for com.seldeto.api.NetCore, the native P2P, video and audio library (JNI, served by
 * no registry). Only the members the app calls.
 *
 * NA* (network manager) is a real transport: each NA handle opens one TCP connection to the peer
 * stand-in on NAStartRun (closed on NAStopRun / NAUnInit / NACloseHandle) and carries the app's
 * requests as frames (see PeerLink and the wire protocol: 'S' server request, 'L' device login,
 * 'D' device request, 'A'/'d' device added/removed, 'K' keep-alive, 'Q'/'q' LAN search,
 * 'W'/'w' DID search). Each answer ('R') or unsolicited device message ('U') goes to the
 * registered object's NACallBack(byte[]) on the stand-in's own thread, as 32 bytes of DID
 * (NUL-padded) followed by the XML. Once the connection is up, a 32-byte callback carrying only
 * the DID 0000-000000-00000 tells the app that P2P init finished. The library's own device
 * status notices are delivered as the bare documents <NmxOnline/> and <NmxOffline/>: the peer's
 * answer to 'A' (<Root><NmxOnline/></Root> or <Root><NmxOffline/></Root>) is handed on in that
 * form, and every added device is reported offline when the connection can't be opened or is
 * lost. When a device reports a download (NmDownload with a Name) for a DID given a download
 * path, a placeholder recording of that name is written there.
 *
 * VP/VS/VD/SS/TB/SK (renderer, fisheye surface, fisheye decoder and screens, talk-back, speaker)
 * are a plain stand-in: handles with play/audio/record/pause flags (the net manager handle they
 * are given only carries PTZ), and the status callbacks a view needs, each found by name on the
 * registered object: VPCallBack(1, seconds) about once a second while playing (plus the time
 * labels, progress and end of a played file), VDCallBack(1, seconds), TBCallBack(10, 0) on
 * talk-back open, a small RGBA frame through VSCallBack for SingleManage. Snapshots write a small
 * JPEG, recordings and downloads a small .264 placeholder, where the app asks; local playback
 * needs the file to exist. VP/VS SetPtz(Ex) go to the handle's device (DID and channel of its
 * net info) over the NA handle given by VP/VSSetNetManageAll, as the device request
 * Client/SetPtz with Ch, Action and Step (0 when none is given).
 * Nothing is decoded or drawn.
 */
package com.seldeto.api;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetCore {
	private static final String TAG = "NetCore";
	private static final String SERVER_DID = "0000-000000-00000";

	/* StructNetInfo layout: name[32], domain[128], port (LE int), id[32], psw[16], did[32], uuid[16], ch, type */
	private static final int NI_DOMAIN = 32;
	private static final int NI_PORT = 160;
	private static final int NI_DID = 212;
	private static final int NI_CH = 260;

	/** Length in seconds of a played file (local or remote) in this stand-in. */
	private static final int CLIP_SECONDS = 60;

	private static final AtomicLong s_nextHandle = new AtomicLong(0x5E1D0000L);
	private static final Map<Long, Na> s_na = new ConcurrentHashMap<Long, Na>();
	private static final Map<Long, Media> s_media = new ConcurrentHashMap<Long, Media>();
	private static final ScheduledExecutorService s_timer = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NetCore-media");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static final Class<?>[] SIG_BYTES = {byte[].class};
	private static final Class<?>[] SIG_INT_INT = {int.class, int.class};
	private static final Class<?>[] SIG_INT_BYTES = {int.class, byte[].class};

	private static final Pattern P_NAME = Pattern.compile("<Name>[^<|]*\\|([^<]*)</Name>");
	private static final Pattern P_DATETIME = Pattern.compile(
			"<DateTime>[^<|]*\\|\\d+\\.\\d+\\.\\d+\\.(\\d+)\\.(\\d+)\\.(\\d+)</DateTime>");
	private static final Pattern P_OFFSET = Pattern.compile("<Offset>[^<|]*\\|(\\d+)</Offset>");

	// ---------------------------------------------------------------------------------------
	// NA: network manager
	// ---------------------------------------------------------------------------------------

	public static long NAOpenHandle(int type) {
		long handle = s_nextHandle.incrementAndGet();
		s_na.put(handle, new Na(handle));
		return handle;
	}

	public static void NASetCallBack(long handle, Object target) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.target = target;
		}
	}

	public static void NAInit(long handle) {
	}

	public static void NAUnInit(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.stop();
		}
	}

	public static void NASetNetInfo(long handle, byte[] info, int len) {
		Na na = s_na.get(handle);
		if (na != null && info != null) {
			byte[] data = PeerLink.slice(info, len);
			na.host = PeerLink.field(data, NI_DOMAIN, 128, "UTF-8");
			na.port = readIntLe(data, NI_PORT);
		}
	}

	/** The P2P init string: not needed, the peer is reached through the address settings. */
	public static void NASetServer(long handle, String server) {
	}

	public static void NAStartRun(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.start();
		}
	}

	public static void NAStopRun(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.stop();
		}
	}

	public static boolean NAIsRunning(long handle) {
		Na na = s_na.get(handle);
		return na != null && na.running;
	}

	public static void NACloseHandle(long handle) {
		Na na = s_na.remove(handle);
		if (na != null) {
			na.stop();
		}
	}

	public static boolean NAIsConnected(long handle, String did) {
		Na na = s_na.get(handle);
		return na != null && na.isConnected() && did != null && na.devices.contains(did) && !na.offline.contains(did);
	}

	public static int NASetDownloadPath(long handle, String did, String path) {
		Na na = s_na.get(handle);
		if (na == null || did == null || path == null) {
			return -1;
		}
		na.downloadPaths.put(did, path);
		return 0;
	}

	public static int NAAddDev(long handle, byte[] info, int len) {
		Na na = s_na.get(handle);
		if (na == null || info == null) {
			return -1;
		}
		String did = PeerLink.field(PeerLink.slice(info, len), NI_DID, 32, "ISO-8859-1");
		if (did.length() == 0) {
			return -1;
		}
		na.devices.add(did);
		na.offline.remove(did);
		na.send('A', did, null);
		return 0;
	}

	public static void NADelDev(long handle, String did) {
		Na na = s_na.get(handle);
		if (na != null && did != null) {
			na.devices.remove(did);
			na.offline.remove(did);
			na.send('d', did, null);
		}
	}

	public static void NAReqDeviceXml(long handle, String did, byte[] xml, int len) {
		Na na = s_na.get(handle);
		if (na != null && did != null) {
			na.send('D', did, PeerLink.slice(xml, len));
		}
	}

	public static void NAReqDeviceXmlLogin(long handle, String did, byte[] xml, int len) {
		Na na = s_na.get(handle);
		if (na != null && did != null) {
			na.send('L', did, PeerLink.slice(xml, len));
		}
	}

	public static void NAReqServerXml(long handle, byte[] xml, int len) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.send('S', null, PeerLink.slice(xml, len));
		}
	}

	public static void NAKeepAlive(long handle, String did, boolean on) {
		Na na = s_na.get(handle);
		if (na != null && did != null) {
			na.send('K', did, PeerLink.ascii(on ? "1" : "0"));
		}
	}

	public static void NAStartSearchInfo(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.send('Q', null, null);
		}
	}

	public static void NAStopSearchInfo(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.send('q', null, null);
		}
	}

	public static void NAStartSearchDid(long handle, String did) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.send('W', null, PeerLink.utf8(did == null ? "" : did));
		}
	}

	public static void NAStopSearchDid(long handle) {
		Na na = s_na.get(handle);
		if (na != null) {
			na.send('w', null, null);
		}
	}

	/** One NA handle: its connection, the frames waiting for it and the devices added to it. */
	private static final class Na implements PeerLink.Listener {
		private static final Object[] STOP = new Object[0];

		final long handle;
		volatile Object target;
		volatile String host = "";
		volatile int port;
		volatile boolean running;
		private PeerLink link;
		private boolean failed;
		private volatile LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
		final Set<String> devices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		final Set<String> offline = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		final Map<String, String> downloadPaths = new ConcurrentHashMap<String, String>();

		Na(long handle) {
			this.handle = handle;
		}

		synchronized boolean isConnected() {
			return link != null && !link.isClosed();
		}

		/** Queued until the connection is up; dropped when it could not be opened or was lost. */
		void send(char type, String did, byte[] payload) {
			synchronized (this) {
				if (!failed) {
					queue.add(new Object[] {type, did, payload});
					return;
				}
			}
			Log.i(TAG, "no peer connection; dropping '" + type + "' " + (did == null ? "" : did));
			if (type == 'A') {
				reportOffline(did);
			}
		}

		synchronized void start() {
			if (running) {
				return;
			}
			running = true;
			failed = false;
			final LinkedBlockingQueue<Object[]> frames = queue;
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work(frames);
				}
			}, "NetCore-NA-" + Long.toHexString(handle));
			worker.setDaemon(true);
			worker.start();
		}

		void stop() {
			PeerLink old;
			synchronized (this) {
				running = false;
				old = link;
				link = null;
				retireQueue();
			}
			if (old != null) {
				old.close();
			}
		}

		/** Ends the worker that owns the current queue; later frames wait in a new one. */
		private void retireQueue() {
			LinkedBlockingQueue<Object[]> old = queue;
			queue = new LinkedBlockingQueue<Object[]>();
			old.clear();
			old.add(STOP);
		}

		private void work(LinkedBlockingQueue<Object[]> frames) {
			InetSocketAddress address = PeerLink.resolve(host, port);
			PeerLink opened = null;
			for (int attempt = 0; address != null && opened == null && attempt < 5 && queue == frames; attempt++) {
				try {
					opened = PeerLink.open(address, "NetCore-NA-" + Long.toHexString(handle), this);
				} catch (IOException e) {
					Log.i(TAG, "peer " + address + " not reachable: " + e);
					sleep(200);
				}
			}
			synchronized (this) {
				if (queue != frames) {
					// stopped (and maybe started again) meanwhile
					if (opened != null) {
						opened.close();
					}
					return;
				}
				if (opened == null) {
					Log.w(TAG, "no peer to connect to (address " + host + ":" + port + ", " + PeerLink.PEER_PROPERTY
							+ "=" + System.getProperty(PeerLink.PEER_PROPERTY) + ")");
					failed = true;
					retireQueue();
				} else {
					link = opened;
				}
			}
			if (opened == null) {
				for (String did : new ArrayList<String>(devices)) {
					reportOffline(did);
				}
				return;
			}
			// P2P init finished: DID only, no XML.
			deliver(PeerLink.didBytes(SERVER_DID), new byte[0]);
			try {
				while (true) {
					Object[] frame = frames.take();
					if (frame == STOP) {
						break;
					}
					opened.send((Character) frame[0], (String) frame[1], (byte[]) frame[2]);
				}
			} catch (InterruptedException e) {
				// handle closed
			} catch (IOException e) {
				Log.i(TAG, "send failed: " + e);
			}
		}

		@Override
		public void onFrame(char type, byte[] did, byte[] payload) {
			if (type != 'R' && type != 'U') {
				Log.i(TAG, "ignoring frame type '" + type + "'");
				return;
			}
			String strDid = PeerLink.field(did, 0, did.length, "ISO-8859-1");
			String xml = text(payload).trim();
			if (xml.equals("<Root><NmxOnline/></Root>")) {
				offline.remove(strDid);
				payload = PeerLink.ascii("<NmxOnline/>");
			} else if (xml.equals("<Root><NmxOffline/></Root>")) {
				offline.add(strDid);
				payload = PeerLink.ascii("<NmxOffline/>");
			} else if (xml.contains("<NmDownload>")) {
				writeDownload(strDid, xml);
			}
			deliver(did, payload);
		}

		@Override
		public void onClosed(PeerLink closed) {
			boolean lost;
			synchronized (this) {
				lost = running && link == closed;
				if (lost) {
					link = null;
					failed = true;
					retireQueue();
				}
			}
			if (lost) {
				Log.w(TAG, "peer connection lost");
				for (String did : new ArrayList<String>(devices)) {
					reportOffline(did);
				}
			}
		}

		private void reportOffline(String did) {
			if (did != null) {
				offline.add(did);
				deliver(PeerLink.didBytes(did), PeerLink.ascii("<NmxOffline/>"));
			}
		}

		private void deliver(byte[] did, byte[] xml) {
			byte[] data = new byte[did.length + xml.length];
			System.arraycopy(did, 0, data, 0, did.length);
			System.arraycopy(xml, 0, data, did.length, xml.length);
			PeerLink.callBack(target, "NACallBack", SIG_BYTES, (Object) data);
		}

		private void writeDownload(String did, String xml) {
			String path = downloadPaths.get(did);
			Matcher matcher = P_NAME.matcher(xml);
			if (path != null && matcher.find()) {
				String name = new File(matcher.group(1).trim()).getName();
				File file = new File(path, name);
				if (name.length() > 0 && !file.exists()) {
					writeFile(file, recordingBytes());
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// VP: video player (VideoSurface; SingleManage registers VSCallBack(int, byte[]) instead)
	// ---------------------------------------------------------------------------------------

	public static long VPOpenHandle(int type) {
		return openMedia("VP");
	}

	public static int VPCloseHandle(long handle) {
		closeMedia(handle);
		return 0;
	}

	public static void VPSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void VPSetNetManageAll(long handle, long manage) {
		setNetManage(handle, manage);
	}

	public static void VPSetNetInfo(long handle, byte[] info, int len) {
		setNetInfo(handle, info, len);
	}

	public static int VPStartPlayReal(long handle) {
		return startPlay(handle, Media.LIVE, 0);
	}

	public static void VPStopPlayReal(long handle) {
		stopPlay(handle);
	}

	public static boolean VPIsPlay(long handle) {
		Media m = s_media.get(handle);
		return m != null && m.play;
	}

	public static boolean VPIsAudio(long handle) {
		Media m = s_media.get(handle);
		return m != null && m.audio;
	}

	public static boolean VPIsPause(long handle) {
		Media m = s_media.get(handle);
		return m != null && m.pause;
	}

	public static boolean VPIsRecord(long handle) {
		Media m = s_media.get(handle);
		return m != null && m.record;
	}

	public static boolean VPIsFastMode(long handle) {
		Media m = s_media.get(handle);
		return m != null && m.fast;
	}

	public static int VPStartPlayLocalFile(long handle, String path) {
		return playLocalFile(handle, path);
	}

	public static void VPStopPlayLocalFile(long handle) {
		stopPlay(handle);
	}

	public static void VPPausePlay(long handle) {
		setPause(handle, true);
	}

	public static void VPContinuePlay(long handle) {
		setPause(handle, false);
	}

	public static void VPReqXmlPausePlayback(long handle) {
		togglePause(handle);
	}

	public static void VPReqXmlStartPlayback(long handle, byte[] xml, int len) {
		startPlayback(handle, xml, len);
	}

	public static void VPReqXmlStopPlayback(long handle, byte[] xml, int len) {
		stopPlay(handle);
	}

	public static int VPStartDownLoadVideoFile(long handle, int num, String path) {
		return download(handle, path);
	}

	public static void VPStartDownLoadCloudVideoFile(long handle, int num, String path) {
		download(handle, path);
	}

	public static void VPStopDownLoadVideoFile(long handle) {
	}

	public static int VPStartRecordVideo(long handle, String dir) {
		return startRecord(handle, dir);
	}

	public static void VPStopRecordVideo(long handle) {
		stopRecord(handle);
	}

	public static int VPShotScreen(long handle, String dir) {
		return snapshot(handle, dir);
	}

	public static void VPStartAudio(long handle) {
		setAudio(handle, true);
	}

	public static void VPStartAudioEx(long handle, int chs) {
		setAudio(handle, true);
	}

	public static void VPStopAudio(long handle) {
		setAudio(handle, false);
	}

	public static void VPSetPtz(long handle, int action) {
		setPtz(handle, action, 0);
	}

	public static void VPSetPtzEx(long handle, int action, int step) {
		setPtz(handle, action, step);
	}

	public static void VPSetFastMode(long handle) {
		setFast(handle, true);
	}

	public static void VPSetNormalMode(long handle) {
		setFast(handle, false);
	}

	public static void VPSetSilent(long handle, boolean silent) {
	}

	public static void VPOnNdkDrawFrame(long handle) {
	}

	public static void VPOnNdkSurfaceChanged(long handle, int width, int height) {
	}

	public static void VPOnNdkSurfaceCreated(long handle) {
	}

	// ---------------------------------------------------------------------------------------
	// VS: fisheye surface (FishSurface, whose callback is VPCallBack)
	// ---------------------------------------------------------------------------------------

	public static long VSOpenHandle() {
		return openMedia("VS");
	}

	public static int VSCloseHandle(long handle) {
		closeMedia(handle);
		return 0;
	}

	public static void VSSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void VSSetNetInfo(long handle, byte[] info, int len) {
		setNetInfo(handle, info, len);
	}

	public static void VSSetNetManageAll(long handle, long manage) {
		setNetManage(handle, manage);
	}

	public static boolean VSIsPlay(long handle) {
		return VPIsPlay(handle);
	}

	public static boolean VSIsAudio(long handle) {
		return VPIsAudio(handle);
	}

	public static boolean VSIsPause(long handle) {
		return VPIsPause(handle);
	}

	public static boolean VSIsRecord(long handle) {
		return VPIsRecord(handle);
	}

	public static boolean VSIsFastMode(long handle) {
		return VPIsFastMode(handle);
	}

	public static int VSStartPlayLocalFile(long handle, String path) {
		return playLocalFile(handle, path);
	}

	public static void VSStopPlayLocalFile(long handle) {
		stopPlay(handle);
	}

	public static void VSPausePlay(long handle) {
		setPause(handle, true);
	}

	public static void VSContinuePlay(long handle) {
		setPause(handle, false);
	}

	public static void VSReqXmlPausePlayback(long handle) {
		togglePause(handle);
	}

	public static void VSReqXmlStartPlayback(long handle, byte[] xml, int len) {
		startPlayback(handle, xml, len);
	}

	public static void VSReqXmlStopPlayback(long handle, byte[] xml, int len) {
		stopPlay(handle);
	}

	public static int VSStartDownLoadVideoFile(long handle, int num, String path) {
		return download(handle, path);
	}

	public static void VSStartDownLoadCloudVideoFile(long handle, int num, String path) {
		download(handle, path);
	}

	public static void VSStopDownLoadVideoFile(long handle) {
	}

	public static int VSStartRecordVideo(long handle, String dir) {
		return startRecord(handle, dir);
	}

	public static void VSStopRecordVideo(long handle) {
		stopRecord(handle);
	}

	public static int VSShotScreen(long handle, String dir) {
		return snapshot(handle, dir);
	}

	public static int VSStartPlayRealMain(long handle) {
		return startPlay(handle, Media.LIVE, 0);
	}

	public static void VSStopPlayReal(long handle) {
		stopPlay(handle);
	}

	public static void VSStartAudio(long handle) {
		setAudio(handle, true);
	}

	public static void VSStartAudioEx(long handle, int chs) {
		setAudio(handle, true);
	}

	public static void VSStopAudio(long handle) {
		setAudio(handle, false);
	}

	public static void VSSetPtz(long handle, int action) {
		setPtz(handle, action, 0);
	}

	public static void VSSetPtzEx(long handle, int action, int step) {
		setPtz(handle, action, step);
	}

	public static void VSSetFastMode(long handle) {
		setFast(handle, true);
	}

	public static void VSSetNormalMode(long handle) {
		setFast(handle, false);
	}

	public static void VSSetSilent(long handle, boolean silent) {
	}

	public static void VSOnNdkDrawFrame(long handle) {
	}

	public static void VSOnNdkSurfaceChanged(long handle, int width, int height) {
	}

	public static void VSOnNdkSurfaceCreatedFishEye(long handle) {
	}

	public static void VSTransByPoint(long handle, float x, float y) {
	}

	public static void VSRotateByPoint(long handle, int objType, float degree) {
	}

	public static void VSScaleByFloat(long handle, float scale) {
	}

	// ---------------------------------------------------------------------------------------
	// SS: fisheye screen (ScreenShow, callback VPCallBack)
	// ---------------------------------------------------------------------------------------

	public static long SSOpenHandle() {
		return openMedia("SS");
	}

	public static void SSCloseHandle(long handle) {
		closeMedia(handle);
	}

	public static void SSSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void SSStartPlay(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.play = true;
		}
	}

	/** Gesture commands: only the circle / expanded state the screen asks back is kept. */
	public static void SSProcessCmd(long handle, int cmd, int param1, float param2) {
		final Media m = s_media.get(handle);
		if (m == null) {
			return;
		}
		synchronized (m) {
			switch (cmd) {
			case 1: // expand the circle
				if (m.circle) {
					m.circle = false;
					m.firstExpand = true;
				}
				break;
			case 2: // shrink back
			case 4: // restore the panorama
				m.circle = true;
				m.firstExpand = false;
				break;
			case 7: // move after expanding
				m.firstExpand = false;
				break;
			case 8: // scale
				if (!m.circle && param2 > 1) {
					m.firstExpand = false;
				}
				break;
			case 13: // mode
				m.circle = param1 == 0;
				m.firstExpand = false;
				break;
			default:
				break;
			}
		}
		s_timer.execute(new Runnable() {
			@Override
			public void run() {
				PeerLink.callBack(m.target, "VPCallBack", SIG_INT_INT, 14, 0);
			}
		});
	}

	public static boolean SSIsCircle(long handle) {
		Media m = s_media.get(handle);
		if (m == null) {
			return false;
		}
		synchronized (m) {
			return m.circle;
		}
	}

	public static boolean SSIsFirstExpand(long handle) {
		Media m = s_media.get(handle);
		if (m == null) {
			return false;
		}
		synchronized (m) {
			return m.firstExpand;
		}
	}

	public static void SSOnNdkDrawFrame(long handle) {
	}

	public static void SSOnNdkSurfaceChanged(long handle, int width, int height) {
	}

	public static void SSOnNdkSurfaceCreatedFishEye(long handle) {
	}

	// ---------------------------------------------------------------------------------------
	// VD: fisheye decoder feeding SS screens (FishViewEx, callback VDCallBack)
	// ---------------------------------------------------------------------------------------

	public static long VDOpenHandle() {
		return openMedia("VD");
	}

	public static void VDCloseHandle(long handle) {
		closeMedia(handle);
	}

	public static void VDSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void VDSetNetInfo(long handle, byte[] info, int len) {
		setNetInfo(handle, info, len);
	}

	public static void VDSetNetManage(long handle, long manage) {
	}

	public static void VDSetNetManageAll(long handle, long manage) {
	}

	public static void VDAddScreen(long handle, long screen) {
		Media m = s_media.get(handle);
		if (m != null && screen != 0 && !m.screens.contains(screen)) {
			m.screens.add(screen);
		}
	}

	public static void VDDelScreen(long handle, long screen) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.screens.remove(screen);
		}
	}

	public static void VDStartAudio(long handle) {
		setAudio(handle, true);
	}

	public static void VDStopAudio(long handle) {
		setAudio(handle, false);
	}

	public static void VDStartPlayReal(long handle) {
		startPlay(handle, Media.LIVE, 0);
	}

	public static void VDStartPlayRealMain(long handle) {
		startPlay(handle, Media.LIVE, 0);
	}

	public static void VDStopPlayReal(long handle) {
		stopPlay(handle);
	}

	public static boolean VDIsPlay(long handle) {
		return VPIsPlay(handle);
	}

	public static int VDStartRecordVideo(long handle, String dir) {
		return startRecord(handle, dir);
	}

	public static void VDStopRecordVideo(long handle) {
		stopRecord(handle);
	}

	public static boolean VDIsRecord(long handle) {
		return VPIsRecord(handle);
	}

	public static int VDShotScreenJpeg(long handle, String dir) {
		return snapshot(handle, dir);
	}

	// ---------------------------------------------------------------------------------------
	// TB: talk-back (TalkBack, callback TBCallBack) and SK: speaker (Speaker, callback SKCallBack)
	// ---------------------------------------------------------------------------------------

	public static long TBOpenHandle(int type) {
		return openMedia("TB");
	}

	public static void TBSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void TBSetNetManageAll(long handle, long manage) {
	}

	public static void TBSetNetInfo(long handle, byte[] info, int len) {
		setNetInfo(handle, info, len);
	}

	public static int TBSetSilent(long handle, boolean silent) {
		return s_media.containsKey(handle) ? 0 : -1;
	}

	public static boolean TBIsPlay(long handle) {
		return VPIsPlay(handle);
	}

	public static void TBStartPlay(long handle) {
		startTalk(handle);
	}

	public static void TBStartPlayEx(long handle, int mode) {
		startTalk(handle);
	}

	public static void TBStopPlay(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.play = false;
		}
	}

	public static void TBCloseHandle(long handle) {
		closeMedia(handle);
	}

	public static long SKOpenHandle(int type) {
		return openMedia("SK");
	}

	public static void SKSetCallBack(long handle, Object target) {
		setCallBack(handle, target);
	}

	public static void SKSetNetManageAll(long handle, long manage) {
	}

	public static void SKSetNetInfo(long handle, byte[] info, int len) {
		setNetInfo(handle, info, len);
	}

	public static void SKStartPlay(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.play = true;
		}
	}

	public static void SKStopPlay(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.play = false;
		}
	}

	public static void SKSetSilent(long handle, boolean silent) {
	}

	/** The microphone's PCM is taken and dropped: there is no device to play it. */
	public static void SKSendDataToQueue(long handle, byte[] pcm, int len) {
	}

	public static void SKCloseHandle(long handle) {
		closeMedia(handle);
	}

	// ---------------------------------------------------------------------------------------
	// the renderer / device stand-in behind the VP, VS, VD, SS, TB and SK handles
	// ---------------------------------------------------------------------------------------

	private static final class Media {
		static final int LIVE = 0;
		static final int CLIP = 1;
		static final int TIMEBAR = 2;

		final String kind;
		volatile Object target;
		volatile String did = "";
		volatile int ch;
		volatile long manage;
		volatile boolean play;
		volatile boolean audio;
		volatile boolean record;
		volatile boolean pause;
		volatile boolean fast;
		boolean circle = true;
		boolean firstExpand;
		final List<Long> screens = new CopyOnWriteArrayList<Long>();
		int mode;
		int baseSeconds;
		int elapsed;
		ScheduledFuture<?> ticker;

		Media(String kind) {
			this.kind = kind;
		}
	}

	private static long openMedia(String kind) {
		long handle = s_nextHandle.incrementAndGet();
		s_media.put(handle, new Media(kind));
		return handle;
	}

	private static void closeMedia(long handle) {
		Media m = s_media.remove(handle);
		if (m != null) {
			halt(m);
		}
	}

	private static void setCallBack(long handle, Object target) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.target = target;
		}
	}

	private static void setNetInfo(long handle, byte[] info, int len) {
		Media m = s_media.get(handle);
		if (m != null && info != null) {
			byte[] data = PeerLink.slice(info, len);
			m.did = PeerLink.field(data, NI_DID, 32, "ISO-8859-1");
			m.ch = data.length > NI_CH ? data[NI_CH] & 0xFF : 0;
		}
	}

	private static void setNetManage(long handle, long manage) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.manage = manage;
		}
	}

	/** The move goes to the handle's device over its NA handle; the answer comes back like any other. */
	private static void setPtz(long handle, int action, int step) {
		Media m = s_media.get(handle);
		Na na = m == null ? null : s_na.get(m.manage);
		if (na != null && m.did.length() > 0) {
			na.send('D', m.did, PeerLink.utf8("<Root><Client><SetPtz><Ch>S32,0,0|" + m.ch + "</Ch><Action>S32,0,0|"
					+ action + "</Action><Step>S32,0,0|" + step + "</Step><Err/></SetPtz></Client></Root>"));
		}
	}

	private static void setAudio(long handle, boolean on) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.audio = on && m.play;
		}
	}

	private static void setFast(long handle, boolean on) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.fast = on;
		}
	}

	private static void setPause(long handle, boolean on) {
		Media m = s_media.get(handle);
		if (m != null && m.play) {
			m.pause = on;
		}
	}

	private static void togglePause(long handle) {
		Media m = s_media.get(handle);
		if (m != null && m.play) {
			m.pause = !m.pause;
		}
	}

	private static int playLocalFile(long handle, String path) {
		if (path == null || !new File(path).isFile()) {
			return -1;
		}
		return startPlay(handle, Media.CLIP, 0);
	}

	/** Remote playback: a file (Playback, from its Offset) or the time bar (PlaybackTime, from DateTime). */
	private static void startPlayback(long handle, byte[] xml, int len) {
		String text = text(PeerLink.slice(xml, len));
		if (text.contains("<PlaybackTime>")) {
			Matcher matcher = P_DATETIME.matcher(text);
			int seconds = 0;
			if (matcher.find()) {
				seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
						+ Integer.parseInt(matcher.group(3));
			}
			startPlay(handle, Media.TIMEBAR, seconds);
		} else {
			Matcher matcher = P_OFFSET.matcher(text);
			int offset = 0;
			if (matcher.find()) {
				try {
					offset = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException e) {
					offset = 0;
				}
			}
			startPlay(handle, Media.CLIP, Math.min(offset, CLIP_SECONDS));
		}
	}

	private static int startPlay(long handle, int mode, int baseSeconds) {
		final Media m = s_media.get(handle);
		if (m == null) {
			return -1;
		}
		synchronized (m) {
			if (m.ticker != null) {
				m.ticker.cancel(false);
			}
			m.mode = mode;
			m.baseSeconds = baseSeconds;
			m.elapsed = 0;
			m.play = true;
			m.pause = false;
			m.ticker = s_timer.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					tick(m);
				}
			}, 50, 1000, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	private static void stopPlay(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			halt(m);
		}
	}

	private static void halt(Media m) {
		synchronized (m) {
			m.play = false;
			m.pause = false;
			m.audio = false;
			m.record = false;
			if (m.ticker != null) {
				m.ticker.cancel(false);
				m.ticker = null;
			}
		}
	}

	/** One "frame" a second while playing, with the status callbacks the views read. */
	private static void tick(Media m) {
		int seconds;
		int mode;
		int base;
		boolean first;
		synchronized (m) {
			if (!m.play || m.pause) {
				return;
			}
			first = m.elapsed == 0;
			seconds = m.elapsed++;
			mode = m.mode;
			base = m.baseSeconds;
		}
		Object target = m.target;
		if ("VD".equals(m.kind)) {
			PeerLink.callBack(target, "VDCallBack", SIG_INT_INT, 1, seconds);
			for (Long screen : m.screens) {
				Media ss = s_media.get(screen);
				if (ss != null) {
					PeerLink.callBack(ss.target, "VPCallBack", SIG_INT_INT, 1, seconds);
				}
			}
			return;
		}
		if (PeerLink.hasMethod(target, "VSCallBack", SIG_INT_BYTES)) {
			// SingleManage takes frames as RGBA: width (cmd 8), height (cmd 9), then pixels (cmd 1).
			int size = 16;
			byte[] pixels = new byte[size * size * 4];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (byte) ((i & 3) == 3 ? 0xFF : 0x70);
			}
			PeerLink.callBack(target, "VSCallBack", SIG_INT_BYTES, 8, new byte[] {(byte) size, 0});
			PeerLink.callBack(target, "VSCallBack", SIG_INT_BYTES, 9, new byte[] {(byte) size, 0});
			PeerLink.callBack(target, "VSCallBack", SIG_INT_BYTES, 1, pixels);
			return;
		}
		if (mode == Media.TIMEBAR) {
			PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 1, base + seconds);
		} else if (mode == Media.CLIP) {
			int position = Math.min(base + seconds, CLIP_SECONDS);
			if (first) {
				PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 3, 0);
				PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 4, CLIP_SECONDS);
			}
			PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 1, position);
			PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 6, position * 100 / CLIP_SECONDS);
			if (position >= CLIP_SECONDS) {
				halt(m);
				PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 7, 0);
			}
		} else {
			PeerLink.callBack(target, "VPCallBack", SIG_INT_INT, 1, seconds);
		}
	}

	private static void startTalk(long handle) {
		final Media m = s_media.get(handle);
		if (m == null) {
			return;
		}
		m.play = true;
		// The device's answer comes back over the network, after the call has returned.
		s_timer.schedule(new Runnable() {
			@Override
			public void run() {
				PeerLink.callBack(m.target, "TBCallBack", SIG_INT_INT, 10, 0);
			}
		}, 100, TimeUnit.MILLISECONDS);
	}

	private static int startRecord(long handle, String dir) {
		Media m = s_media.get(handle);
		if (m == null || !m.play || dir == null) {
			return -1;
		}
		if (!writeFile(new File(dir, fileName(m, ".264")), recordingBytes())) {
			return -1;
		}
		m.record = true;
		return 0;
	}

	private static void stopRecord(long handle) {
		Media m = s_media.get(handle);
		if (m != null) {
			m.record = false;
		}
	}

	private static int snapshot(long handle, String dir) {
		Media m = s_media.get(handle);
		if (m == null || !m.play || dir == null) {
			return -1;
		}
		return writeFile(new File(dir, fileName(m, ".jpg")), jpegBytes()) ? 0 : -1;
	}

	private static int download(long handle, String path) {
		if (s_media.get(handle) == null || path == null) {
			return -1;
		}
		return writeFile(new File(path), recordingBytes()) ? 0 : -1;
	}

	/** DID_channel_time, e.g. 1234-567890-ABCDE_0_20240102030405123.jpg */
	private static String fileName(Media m, String suffix) {
		String did = m.did.length() > 0 ? m.did.replaceAll("[^A-Za-z0-9-]", "") : m.kind;
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return did + "_" + m.ch + "_" + time + suffix;
	}

	private static boolean writeFile(File file, byte[] data) {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			Log.w(TAG, "cannot create " + parent);
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/** A few H.264 access-unit delimiters in Annex B form: a recording with no pictures. */
	private static byte[] recordingBytes() {
		byte[] unit = {0, 0, 0, 1, 0x09, 0x10};
		byte[] data = new byte[unit.length * 8];
		for (int i = 0; i < 8; i++) {
			System.arraycopy(unit, 0, data, i * unit.length, unit.length);
		}
		return data;
	}

	/** A 16x16 plain grey JPEG. */
	private static byte[] jpegBytes() {
		return android.util.Base64.decode(
				"/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDABALDA4MChAODQ4SERATGCgaGBYWGDEjJR0oOjM9PDkzODdASFxOQERXRTc4UG1RV19iZ2hnPk1x"
				+ "eXBkeFxlZ2P/wAALCAAQABABAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQR"
				+ "BRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4"
				+ "eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEB"
				+ "AAA/AK1FFFf/2Q==",
				android.util.Base64.DEFAULT);
	}

	private static int readIntLe(byte[] data, int offset) {
		if (data == null || data.length < offset + 4) {
			return 0;
		}
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	private static String text(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
