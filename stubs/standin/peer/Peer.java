/*
 * Stand-in for the far side of the app's network: the registration server (Reg/...), the push
 * server and the devices the app talks to by DID (an alarm panel, an IP camera and a smart-home
 * hub). No server or device can be had, so this one small program plays them all on loopback,
 * reached only through the NetCore and PushCore stand-ins.
 *
 * Wire protocol (our own design, shared with those stand-ins): each TCP connection carries frames
 * both ways; frame = 4-byte big-endian length N, then N bytes: 1 type letter, 32 bytes DID (ASCII,
 * NUL-padded), UTF-8 payload (compact XML). Client -> peer: S server request, L device login,
 * D device request, A/d device added/removed, K keep-alive, Q/q LAN search, W/w DID search,
 * E Wi-Fi smart connection ("ssid\npsw"), P push registration. Peer -> client: R answer,
 * X pushed alarm (on a push connection), U unsolicited device message.
 *
 * State: peer.xml (next to this file, on the class path) seeds the P2P flag, the accounts with their
 * device lists, and the devices. A device keeps its parameters as groups of typed values
 * (S32,min,max|v, STR,len|text, PWD,len|pw, BOL|T, TYP,NAME|i ...): Get<X> answers the stored
 * group <X>, Set<X> stores the values sent into it; a group's <L> children are a list, answered in
 * pages (Total, Offset, Ln, L<i>). <Login> (the login answer) and <Users> are kept out of Get/Set.
 * Everything changes in memory only; each start begins from the seed.
 *
 * Err codes: 00 ok, 01 wrong account/user or password, 02 already exists, 03 wrong code,
 * 04 not found, 05 unknown request, 06 bad value, 07 not logged in to the device.
 */
package standin.peer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Peer {
	public static final String SERVER_DID = "0000-000000-00000";
	static final String OK = "ERR|00", E_AUTH = "ERR|01", E_EXISTS = "ERR|02", E_CODE = "ERR|03",
			E_NOT_FOUND = "ERR|04", E_UNKNOWN = "ERR|05", E_VALUE = "ERR|06", E_LOGIN = "ERR|07";
	static final int PAGE = 10;

	private final ServerSocket server;
	private final Thread acceptor;
	private final Element seed;
	private final Map<String, Element> accounts = new LinkedHashMap<>();
	private final Map<String, Element> devices = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Set<String>> tokens = new HashMap<>();
	private final Set<String> configured = new HashSet<>();
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Random random = new Random();
	private static int alarmId; // a push server never repeats an alarm id, not even after a restart

	/** Starts a peer on loopback; port 0 picks a free one (see port()). */
	public static Peer start(int port) throws IOException {
		Peer peer = new Peer(port);
		peer.acceptor.start();
		return peer;
	}

	public static void main(String[] args) throws Exception {
		Peer peer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("peer listening on 127.0.0.1:" + peer.port());
		peer.acceptor.join();
	}

	private Peer(int port) throws IOException {
		try (InputStream in = Peer.class.getResourceAsStream("peer.xml")) {
			if (in == null) {
				throw new IOException("peer.xml not on the class path");
			}
			seed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		strip(seed);
		for (Element e : children(seed)) {
			(e.getNodeName().equals("Account") ? accounts : devices)
					.put(e.getAttribute(e.getNodeName().equals("Account") ? "Name" : "Did"), e);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "peer-accept");
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	/** The code last sent to this phone number (or e-mail account) by CodeRegister, CodeForget or Forget. */
	public synchronized String lastCode(String name) {
		return codes.get(name);
	}

	/** The DIDs a phone token (Uuid) was registered for by Login, Sync or Reg/Push|Client|Alive. */
	public synchronized Set<String> pushTokenDids(String uuid) {
		return tokens.containsKey(uuid) ? new HashSet<>(tokens.get(uuid)) : new HashSet<String>();
	}

	/** The push switch (PushEn) the account's last Login or Sync sent, or null if none sent one. */
	public synchronized Boolean pushEnabled(String account) {
		Element acc = accounts.get(account);
		return acc == null || !acc.hasAttribute("PushEn") ? null : acc.getAttribute("PushEn").equals("T");
	}

	/**
	 * Pushes an alarm XML ('X' frame) to the push connections registered for this account
	 * (Reg/Push) or this device (Reg/Alive); returns how many connections it reached.
	 */
	public int pushAlarm(String accountOrDid, String xml) {
		int n = 0;
		for (Conn c : conns) {
			if (accountOrDid.equals(c.pushAccount) || accountOrDid.equals(c.pushDid)) {
				c.send('X', "", xml);
				n++;
			}
		}
		return n;
	}

	/** An alarm of this device, /Root/Alarm/Info/{Aid, DevName, ..., Operator}, ready for pushAlarm. */
	public synchronized String alarmXml(String did, String cid, int zone) {
		Element dev = devices.get(did);
		Element q = answer("Alarm", "Info");
		set(q, "Aid", str(String.valueOf(++alarmId)));
		set(q, "DevName", dev == null ? str(did) : text(child(dev, "DevName"), "Name"));
		set(q, "AreaName", str(""));
		set(q, "Did", str(did));
		set(q, "Cid", str(cid));
		set(q, "Zone", "S32,0,255|" + zone);
		set(q, "ZoneName", str("Zone " + zone));
		set(q, "Ch", "S32,0,64|0");
		set(q, "Time", "DTA,19|" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
		set(q, "DevType", dev == null ? "S32,0,8|0" : text(child(dev, "Login"), "DevType"));
		set(q, "OptType", "S32,0,255|0");
		set(q, "Operator", str(""));
		return xml(q);
	}

	// ---------------------------------------------------------------- connections and frames

	private void accept() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				new Thread(c::run, "peer-conn").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	class Conn {
		final Socket socket;
		final DataOutputStream out;
		final Set<String> logins = new HashSet<>();
		final Map<String, String> users = new HashMap<>();
		String search, pushAccount, pushDid;

		Conn(Socket s) throws IOException {
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] f = new byte[in.readInt()];
					in.readFully(f);
					String did = new String(f, 1, 32, StandardCharsets.US_ASCII);
					did = did.indexOf('\0') < 0 ? did : did.substring(0, did.indexOf('\0'));
					handle(this, (char) f[0], did, new String(f, 33, f.length - 33, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				close();
			} catch (RuntimeException e) {
				e.printStackTrace();
				close();
			}
		}

		void send(char type, String did, String xml) {
			if (xml == null) {
				return;
			}
			byte[] p = xml.getBytes(StandardCharsets.UTF_8);
			byte[] d = new byte[32];
			byte[] a = did.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(a, 0, d, 0, Math.min(32, a.length));
			synchronized (out) {
				try {
					out.writeInt(33 + p.length);
					out.write(type);
					out.write(d);
					out.write(p);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized void handle(Conn c, char type, String did, String payload) {
		switch (type) {
		case 'S':
			c.send('R', SERVER_DID, reg(c, third(payload)));
			break;
		case 'L':
		case 'D':
			c.send('R', did, device(c, did, payload));
			break;
		case 'A':
			c.send('R', did, devices.containsKey(did) ? "<Root><NmxOnline/></Root>" : "<Root><NmxOffline/></Root>");
			break;
		case 'd':
			c.logins.remove(did);
			break;
		case 'Q':
			Element q = answer("Ndk", "SdOnlineDev");
			List<Element> found = new ArrayList<>();
			for (Element dev : devices.values()) {
				if (unowned(dev)) {
					found.add(lanInfo(info(q.getOwnerDocument().createElement("L"), dev), dev));
				}
			}
			page(q, found);
			c.send('R', SERVER_DID, done(q, OK));
			break;
		case 'W':
			c.search = payload;
			answerSearch(c);
			break;
		case 'w':
			c.search = null;
			break;
		case 'E':
			for (Element dev : devices.values()) {
				if (s32(text(child(dev, "Login"), "DevType")) == 1) {
					configured.add(dev.getAttribute("Did"));
				}
			}
			for (Conn other : conns) {
				answerSearch(other);
			}
			break;
		case 'P':
			Element r = third(payload);
			String name = r == null ? "" : r.getNodeName();
			if (name.equals("Push") && auth(r) != null) {
				c.pushAccount = val(r, "Account");
			} else if (name.equals("Alive") && devices.containsKey(val(r, "Did"))) {
				c.pushDid = val(r, "Did");
			} else {
				c.close();
			}
			break;
		default: // K keep-alive, q stop of the LAN search: nothing to answer
			break;
		}
	}

	private void answerSearch(Conn c) {
		for (String did : configured) {
			if (c.search != null && (c.search.isEmpty() || c.search.equals(did))) {
				c.search = null;
				c.send('R', SERVER_DID, done(info(answer("Ndk", "Search"), devices.get(did)), OK));
			}
		}
	}

	// ---------------------------------------------------------------- registration server

	private String reg(Conn c, Element q) {
		if (q == null) {
			return null;
		}
		if (!q.getParentNode().getNodeName().equals("Reg")) {
			return done(q, E_UNKNOWN);
		}
		Element acc;
		String name;
		switch (q.getNodeName()) {
		case "Login":
		case "Sync":
			if ((acc = auth(q)) == null) {
				return done(q, E_AUTH);
			}
			session(acc, q);
			if (q.getNodeName().equals("Login")) {
				set(q, "Ip", str(c.socket.getLocalAddress().getHostAddress()));
				set(q, "Port", "S32,0,65535|" + port());
			}
			return done(q, OK);
		case "Logout":
			if ((acc = auth(q)) == null) {
				return done(q, E_AUTH);
			}
			tokens.remove(acc.getAttribute("Uuid"));
			acc.removeAttribute("Uuid");
			return done(q, OK);
		case "P2p":
			set(q, "Addr", str(c.socket.getLocalAddress().getHostAddress() + ":" + port()));
			set(q, "Flag", str(seed.getAttribute("Flag")));
			return done(q, OK);
		case "List":
			if ((acc = auth(q)) == null) {
				return done(q, E_AUTH);
			}
			List<Element> list = new ArrayList<>();
			for (Element d : children(acc)) {
				Element l = q.getOwnerDocument().createElement("L");
				set(l, "Did", str(d.getAttribute("Did")));
				set(l, "UserId", str(d.getAttribute("UserId")));
				set(l, "UserPsw", "PWD," + d.getAttribute("UserPsw").getBytes(StandardCharsets.UTF_8).length + "|"
						+ d.getAttribute("UserPsw"));
				list.add(l);
			}
			page(q, list);
			return done(q, OK);
		case "ListAdd":
		case "ListEdit":
		case "ListDel":
			if ((acc = auth(q)) == null) {
				return done(q, E_AUTH);
			}
			Element d = null;
			for (Element e : children(acc)) {
				d = e.getAttribute("Did").equals(val(q, "Did")) ? e : d;
			}
			if (q.getNodeName().equals("ListAdd") ? d != null : d == null) {
				return done(q, d != null ? E_EXISTS : E_NOT_FOUND);
			}
			if (val(q, "Did").isEmpty()) {
				return done(q, E_VALUE);
			}
			if (q.getNodeName().equals("ListDel")) {
				acc.removeChild(d);
				return done(q, OK);
			}
			if (d == null) {
				d = (Element) acc.appendChild(seed.getOwnerDocument().createElement("Dev"));
				d.setAttribute("Did", val(q, "Did"));
			}
			d.setAttribute("UserId", val(q, "UserId"));
			d.setAttribute("UserPsw", val(q, "UserPsw"));
			return done(q, OK);
		case "Account":
			name = val(q, "Name");
			if (name.isEmpty() || val(q, "Psw").isEmpty()) {
				return done(q, E_VALUE);
			}
			if (accounts.containsKey(name)) {
				return done(q, E_EXISTS);
			}
			if (val(q, "Mode").equals("1") && !val(q, "Code").equals(codes.get(name))) {
				return done(q, E_CODE);
			}
			codes.remove(name);
			acc = (Element) seed.appendChild(seed.getOwnerDocument().createElement("Account"));
			acc.setAttribute("Name", name);
			acc.setAttribute("Psw", val(q, "Psw"));
			accounts.put(name, acc);
			return done(q, OK);
		case "CodeRegister":
		case "CodeForget":
		case "Forget":
			name = val(q, q.getNodeName().equals("Forget") ? "Account" : "Name");
			if (name.isEmpty()) {
				return done(q, E_VALUE);
			}
			if (accounts.containsKey(name) == q.getNodeName().equals("CodeRegister")) {
				return done(q, accounts.containsKey(name) ? E_EXISTS : E_NOT_FOUND);
			}
			codes.put(name, String.format("%06d", random.nextInt(1000000)));
			return done(q, OK);
		case "PwdForget":
			acc = accounts.get(val(q, "Name"));
			if (acc == null) {
				return done(q, E_NOT_FOUND);
			}
			if (val(q, "Psw").isEmpty() || !val(q, "Code").equals(codes.get(val(q, "Name")))) {
				return done(q, val(q, "Psw").isEmpty() ? E_VALUE : E_CODE);
			}
			codes.remove(val(q, "Name"));
			acc.setAttribute("Psw", val(q, "Psw"));
			return done(q, OK);
		case "Push":
		case "Client":
		case "Alive":
			if (child(q, "Account") != null && auth(q) == null) {
				return done(q, E_AUTH);
			}
			if (q.getNodeName().equals("Alive") && !devices.containsKey(val(q, "Did"))) {
				return done(q, E_NOT_FOUND);
			}
			Set<String> dids = new HashSet<>();
			for (Element e : children(q)) {
				if (e.getNodeName().matches("L\\d+|Did")) {
					dids.add(val(e.getTextContent()));
				}
			}
			if (!val(q, "Uuid").isEmpty()) {
				tokens.put(val(q, "Uuid"), dids);
			}
			return done(q, OK);
		default:
			return done(q, E_UNKNOWN);
		}
	}

	/** The account named by Account (or Name) if the password Psw matches, else null. */
	private Element auth(Element q) {
		Element acc = accounts.get(child(q, "Account") != null ? val(q, "Account") : val(q, "Name"));
		return acc != null && acc.getAttribute("Psw").equals(val(q, "Psw")) ? acc : null;
	}

	/** Keeps the phone's push token, mode and switch of a Login or Sync. */
	private void session(Element acc, Element q) {
		for (String k : new String[] { "Uuid", "Pem", "PushEn" }) {
			if (child(q, k) != null) {
				acc.setAttribute(k, val(q, k));
			}
		}
		Set<String> dids = new HashSet<>();
		for (Element d : children(acc)) {
			dids.add(d.getAttribute("Did"));
		}
		if (!acc.getAttribute("Uuid").isEmpty()) {
			tokens.put(acc.getAttribute("Uuid"), dids);
		}
	}

	// ---------------------------------------------------------------- devices

	private String device(Conn c, String did, String payload) {
		Element dev = devices.get(did);
		if (dev == null) {
			return "<Root><NmxOffline/></Root>";
		}
		Element q = third(payload);
		if (q == null) {
			return null; // e.g. the <Root/> the app sends back to an Alive
		}
		String x = q.getNodeName();
		if (x.equals("Login")) {
			Element user = null;
			for (Element u : children(child(dev, "Users"))) {
				if (val(u, "UserId").equals(val(q, "UserId")) && val(u, "UserPsw").equals(val(q, "UserPsw"))) {
					user = u;
				}
			}
			if (user == null) {
				c.logins.remove(did);
				return done(q, E_AUTH);
			}
			c.logins.add(did);
			c.users.put(did, val(q, "UserId"));
			for (Element e : children(child(dev, "Login"))) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			set(q, "DevName", text(child(dev, "DevName"), "Name"));
			set(q, "UserNo", text(user, "UserNo"));
			return done(q, OK);
		}
		if (!c.logins.contains(did)) {
			return done(q, E_LOGIN);
		}
		String panel = panel(dev, q);
		if (panel != null) {
			return panel;
		}
		if (q.getParentNode().getNodeName().equals("Home") || x.matches("User(List|Add|Edit|Del)")) {
			return x.startsWith("User") ? users(dev, q) : home(did, dev, q);
		}
		if (x.matches("GetPlaybackTime|GetPlaybackList|Download|SetSpecialIo")) {
			return video(c, did, dev, q);
		}
		if (x.equals("GetLog")) {
			return log(q, dev);
		}
		if (x.equals("SetAlarmStatus")) {
			return setAlarmStatus(c, did, dev, q);
		}
		if (x.equals("IpcOneKeyConfig")) {
			return oneKeyConfig(q, dev);
		}
		if (x.equals("LoadDefault") && child(dev, "Home") != null) {
			return hubDefault(dev, q);
		}
		String settings = deviceSettings(c, did, dev, q);
		if (settings != null) {
			return settings;
		}
		String plain = setPlainItem(dev, q);
		if (plain != null) {
			return plain;
		}
		Element group = x.matches("(Get|Set).+") && !x.matches("...(Login|Users)")
				? child(dev, x.substring(3)) : null;
		if (group == null || !q.getParentNode().getNodeName().equals("Client")) {
			return done(q, E_UNKNOWN);
		}
		group = item(group, q) != null ? item(group, q) : group;
		if (x.startsWith("Get")) {
			List<Element> list = new ArrayList<>();
			for (Element e : children(group)) {
				if (e.getNodeName().equals("L")) {
					list.add(e);
				} else {
					set(q, e.getNodeName(), e.getTextContent());
				}
			}
			if (!list.isEmpty() || child(q, "Ln") != null) {
				page(q, list);
			}
			return done(q, OK);
		}
		Map<Element, String> values = new LinkedHashMap<>();
		for (Element e : children(q)) {
			String sent = e.getTextContent();
			if (e.getNodeName().matches("Err|Offset|Total|Ln") || sent.isEmpty()
					|| e.getNodeName().matches("Pos|Type") && child(group, e.getNodeName()) == null) {
				continue;
			}
			Element f = child(group, e.getNodeName());
			String stored = f == null ? null : f.getTextContent();
			if (f == null || !valid(stored, sent)) {
				return done(q, E_VALUE);
			}
			int bar = stored.indexOf('|');
			values.put(f, bar < 0 || stored.startsWith("TYP") ? sent : stored.substring(0, bar + 1) + val(sent));
		}
		for (Map.Entry<Element, String> v : values.entrySet()) {
			v.getKey().setTextContent(v.getValue());
			set(q, v.getKey().getNodeName(), v.getValue());
		}
		return done(q, OK);
	}

	/** An S32 value must be a number within the stored range; other types take any value. */
	private static boolean valid(String stored, String sent) {
		String[] t = stored.split("[,|]");
		if (!t[0].equals("S32") || t.length < 3) {
			return true;
		}
		try {
			long v = Long.parseLong(val(sent));
			return v >= Long.parseLong(t[1]) && v <= Long.parseLong(t[2]);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Did, DevType, DevName and Version of a device, as the LAN and DID searches report them. */
	private Element info(Element to, Element dev) {
		set(to, "Did", str(dev.getAttribute("Did")));
		set(to, "DevType", text(child(dev, "Login"), "DevType"));
		set(to, "DevName", text(child(dev, "DevName"), "Name"));
		set(to, "Version", text(child(dev, "Login"), "Version"));
		return to;
	}

	// ---- video: recordings, playback lists and downloads

	/** When the peer started: a seeded recording's Day counts the days before it. */
	private final long started = System.currentTimeMillis();
	/** The download each device is running, by DID. */
	private final Map<String, Thread> downloads = new HashMap<>();

	/**
	 * Client/GetPlaybackTime, GetPlaybackList and Download of a device that keeps <Recordings>;
	 * SetSpecialIo (the door relay) of one that keeps a special IO password: Ctrl is done only
	 * with that password.
	 */
	private String video(Conn c, String did, Element dev, Element q) {
		String x = q.getNodeName();
		if (x.equals("SetSpecialIo")) {
			Element io = child(dev, "SpecialIoPwd");
			if (io == null) {
				return done(q, E_UNKNOWN);
			}
			if (!val(io, "Pwd").equals(val(q, "Pwd"))) {
				return done(q, E_AUTH);
			}
			set(io, "Ctrl", text(q, "Ctrl"));
			return done(q, OK);
		}
		if (child(dev, "Recordings") == null) {
			return done(q, E_UNKNOWN);
		}
		if (x.equals("Download")) {
			return download(c, did, dev, q);
		}
		List<Element> found = new ArrayList<>();
		for (Element r : children(child(dev, "Recordings"))) {
			int type = s32(text(q, "RecordType"));
			if (recordDate(r).equals(val(q, "Date")) && s32(text(r, "Ch")) == s32(text(q, "Ch"))
					&& (type == 0 || s32(text(r, "RecordType")) == type)) {
				found.add(r);
			}
		}
		if (x.equals("GetPlaybackTime")) {
			List<Element> rows = new ArrayList<>();
			for (Element r : found) {
				Element l = q.getOwnerDocument().createElement("L");
				set(l, "Ts", text(r, "Ts"));
				set(l, "Te", text(r, "Te"));
				rows.add(l);
			}
			page(q, rows);
			return done(q, OK);
		}
		// GetPlaybackList: the recording files, paged as Total, Offset, ListN and List<i>
		int off = Math.max(0, Math.min(found.size(), s32(text(q, "Offset"))));
		int n = Math.min(PAGE, found.size() - off);
		set(q, "Total", "S32,0,65535|" + found.size());
		set(q, "Offset", "S32,0,65535|" + off);
		set(q, "ListN", "S32,0," + PAGE + "|" + n);
		for (int i = 0; i < n; i++) {
			Element r = found.get(off + i);
			Element l = (Element) q.appendChild(q.getOwnerDocument().createElement("List" + i));
			set(l, "FileName", str(recordFile(r)));
			set(l, "Size", "S32,0,2147483647|" + (s32(text(r, "Te")) - s32(text(r, "Ts"))) * 65536);
			set(l, "TimeS", "DTA,19|" + recordDate(r) + "." + clock(s32(text(r, "Ts")), "."));
			set(l, "TimeE", "DTA,19|" + recordDate(r) + "." + clock(s32(text(r, "Te")), "."));
		}
		return done(q, OK);
	}

	/**
	 * Ctrl 0 starts (or resumes from DateTimeOffset) the download of DateTimeS..DateTimeE when a
	 * recording of that channel holds the resume point: NmDownload Type 0 with the file's Name,
	 * Type 1 with Per as it goes, Type 2 when done. Ctrl 1 stops it: Type 3 with the Offset
	 * (second of the day) to resume from. One download at a time per device.
	 */
	private String download(Conn c, String did, Element dev, Element q) {
		String[] from = val(q, "DateTimeOffset").split("\\.");
		String[] start = val(q, "DateTimeS").split("\\.");
		String[] end = val(q, "DateTimeE").split("\\.");
		if (from.length != 6 || start.length != 6 || end.length != 6) {
			return done(q, E_VALUE);
		}
		Thread running = downloads.get(did);
		if (s32(text(q, "Ctrl")) == 1) {
			if (running == null) {
				return done(q, E_NOT_FOUND);
			}
			downloads.remove(did);
			running.interrupt();
			return done(q, OK);
		}
		if (running != null) {
			return done(q, E_EXISTS);
		}
		String date = from[0] + "." + from[1] + "." + from[2];
		int s = seconds(start), e = seconds(end), o = seconds(from);
		boolean held = false;
		for (Element r : children(child(dev, "Recordings"))) {
			held |= recordDate(r).equals(date) && s32(text(r, "Ch")) == s32(text(q, "Ch"))
					&& s32(text(r, "Ts")) <= o && o < s32(text(r, "Te"));
		}
		if (!held || o < s || o >= e) {
			return done(q, E_VALUE);
		}
		String name = did + "_" + s32(text(q, "Ch")) + "_" + from[0] + from[1] + from[2]
				+ clock(s, "") + ".264";
		Thread t = new Thread(() -> {
			int per = (o - s) * 100 / (e - s);
			c.send('U', did, nmDownload(0, "Name", str(name)));
			try {
				while (per < 100) {
					Thread.sleep(400);
					per = Math.min(100, per + 25);
					c.send('U', did, nmDownload(1, "Per", "S32,0,100|" + per));
				}
				c.send('U', did, nmDownload(2, null, null));
			} catch (InterruptedException stopped) {
				c.send('U', did, nmDownload(3, "Offset", "S32,0,86400|" + (s + (e - s) * per / 100)));
			}
			synchronized (Peer.this) {
				downloads.remove(did, Thread.currentThread());
			}
		}, "peer-download");
		downloads.put(did, t);
		t.start();
		return done(q, OK);
	}

	private static String nmDownload(int type, String name, String value) {
		Element m = answer("Client", "NmDownload");
		set(m, "Type", "S32,0,3|" + type);
		if (name != null) {
			set(m, name, value);
		}
		return xml(m);
	}

	/** yyyy.MM.dd of a seeded recording: Day days before the peer started. */
	private String recordDate(Element r) {
		long day = 24L * 3600 * 1000 * s32(r.getAttribute("Day"));
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(started - day));
	}

	/** The device's name for a recording file: RECORDCH01_yyMMdd_HHmmss_HHmmss.264 */
	private String recordFile(Element r) {
		return String.format("RECORDCH%02d_%s_%s_%s.264", s32(text(r, "Ch")) + 1,
				recordDate(r).substring(2).replace(".", ""), clock(s32(text(r, "Ts")), ""),
				clock(s32(text(r, "Te")), ""));
	}

	private static String clock(int sec, String sep) {
		return String.format("%02d%s%02d%s%02d", sec / 3600, sep, sec / 60 % 60, sep, sec % 60);
	}

	private static int seconds(String[] dateTime) {
		return s32(dateTime[3]) * 3600 + s32(dateTime[4]) * 60 + s32(dateTime[5]);
	}

	// ---------------------------------------------------------------- logs

	/**
	 * Client/GetLog: the entries of the device's <Log> whose Type is the one asked and whose Time
	 * lies within TimeS..TimeE, in pages (Type 3 asks for every type). A device that keeps no log
	 * answers an unknown request.
	 */
	/** The GetLog Type that asks for entries of every type (the slide-menu home's log). */
	static final int ALL_LOGS = 3;

	private String log(Element q, Element dev) {
		Element log = child(dev, "Log");
		if (log == null) {
			return done(q, E_UNKNOWN);
		}
		List<Element> list = new ArrayList<>();
		for (Element e : children(log)) {
			String time = val(e, "Time");
			if ((s32(text(q, "Type")) == ALL_LOGS || s32(text(e, "Type")) == s32(text(q, "Type"))) && time.compareTo(val(q, "TimeS")) >= 0
					&& time.compareTo(val(q, "TimeE")) <= 0) {
				list.add(e);
			}
		}
		page(q, list);
		return done(q, OK);
	}

	// ---- devices: arming and the LAN search

	/** The text of a device's last child {@code name} in its group {@code group}, or null if none. */
	public synchronized String stored(String did, String group, String name) {
		List<Element> found = new ArrayList<>();
		for (Element e : children(child(devices.get(did), group))) {
			if (e.getNodeName().equals(name)) {
				found.add(e);
			}
		}
		return found.isEmpty() ? null : found.get(found.size() - 1).getTextContent();
	}

	/**
	 * Client/SetAlarmStatus: stores DevStatus (0 arm, 1 disarm, 2 stay; 3 clear keeps it) in the
	 * device's Login group (so the next login shows it), answers it, logs the operation and pushes CurrentStatus ('U')
	 * to every connection logged in to the device.
	 */
	private String setAlarmStatus(Conn c, String did, Element dev, Element q) {
		Element stored = child(child(dev, "Login"), "DevStatus");
		if (!valid(stored.getTextContent(), text(q, "DevStatus")) || val(q, "DevStatus").isEmpty()) {
			return done(q, E_VALUE);
		}
		String status = val(q, "DevStatus");
		if (!status.equals("3")) { // clear (3) clears the alarm and keeps the state
			stored.setTextContent(stored.getTextContent().substring(0, stored.getTextContent().indexOf('|') + 1) + status);
		}
		logAlarmStatus(dev, status, c.users.get(did));
		set(q, "DevStatus", stored.getTextContent());
		Element push = answer("Client", "CurrentStatus");
		set(push, "DevStatus", stored.getTextContent());
		String xml = xml(push);
		for (Conn other : conns) {
			if (other.logins.contains(did)) {
				other.send('U', did, xml);
			}
		}
		return done(q, OK);
	}

	/** Appends one arming operation to the device's Log (created if missing). */
	private void logAlarmStatus(Element dev, String status, String operator) {
		Element log = child(dev, "Log");
		if (log == null) {
			log = (Element) dev.appendChild(dev.getOwnerDocument().createElement("Log"));
		}
		Element l = (Element) log.appendChild(dev.getOwnerDocument().createElement("L"));
		set(l, "Type", "TYP,CTRL|1");
		set(l, "Time", "DTA,19|" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
		set(l, "OptCode", "S32,0,255|" + status);
		set(l, "OptType", "S32,0,255|0");
		set(l, "Operator", str(operator));
		set(l, "DevName", str(val(child(dev, "DevName"), "Name")));
	}

	/** True when no account lists this device yet: only such devices answer a LAN search. */
	private boolean unowned(Element dev) {
		for (Element acc : accounts.values()) {
			for (Element d : children(acc)) {
				if (d.getAttribute("Did").equals(dev.getAttribute("Did"))) {
					return false;
				}
			}
		}
		return true;
	}

	/** Adds the network fields of SearchIpcInfoLabel (Ip, Mask, Gateway, Mac from NetPara; Port). */
	private Element lanInfo(Element to, Element dev) {
		for (String k : new String[] { "Ip", "Mask", "Gateway", "Mac" }) {
			set(to, k, text(child(dev, "NetPara"), k));
		}
		set(to, "Port", "S32,0,65535|" + port());
		return to;
	}

	// ---- version-type homes

	/** Client/IpcOneKeyConfig: taken by a device with video channels, refused by one without. */
	private String oneKeyConfig(Element q, Element dev) {
		return done(q, s32(text(child(dev, "Login"), "Ch")) > 0 ? OK : E_UNKNOWN);
	}
	// ---- alarms arriving

	/**
	 * A zone of this device trips, as the panel reports it: the push server sends the alarm
	 * (alarmXml) to the push connections of the device and of each account it is listed in.
	 * Returns how many connections it reached.
	 */
	public int raiseAlarm(String did, String cid, int zone) {
		String xml = alarmXml(did, cid, zone);
		Set<String> to = new HashSet<>();
		to.add(did);
		synchronized (this) {
			for (Element acc : accounts.values()) {
				for (Element d : children(acc)) {
					if (d.getAttribute("Did").equals(did)) {
						to.add(acc.getAttribute("Name"));
					}
				}
			}
		}
		int n = 0;
		for (String name : to) {
			n += pushAlarm(name, xml);
		}
		return n;
	}
	// ---- device settings

	/**
	 * The settings requests a Get/Set store can't answer: the ONVIF search (each camera of the
	 * device's <Onvif> list comes as an unsolicited OnvifNewDevice) and the IP channel edit, disk
	 * format, firmware check and update, user password and special IO password changes, P2P
	 * info. Null for any other request.
	 */
	private String deviceSettings(Conn c, String did, Element dev, Element q) {
		Element login = child(dev, "Login");
		Element l = null;
		switch (q.getNodeName()) {
		case "OnvifSearch":
			if (child(dev, "Onvif") == null) {
				return done(q, E_UNKNOWN);
			}
			for (Element cam : s32(text(q, "Status")) == 0 ? children(child(dev, "Onvif")) : new ArrayList<Element>()) {
				Element found = answer("Client", "OnvifNewDevice");
				for (Element e : children(cam)) {
					set(found, e.getNodeName(), e.getTextContent());
				}
				c.send('U', did, done(found, OK));
			}
			return done(q, OK);
		case "OnvifEdit":
			for (Element ch : children(child(dev, "ChInfo"))) {
				l = s32(text(ch, "Ch")) == s32(text(q, "Ch")) ? ch : l;
			}
			if (l == null || val(q, "Ip").isEmpty()) {
				return done(q, l == null ? E_NOT_FOUND : E_VALUE);
			}
			for (Element e : children(q)) {
				if (!e.getNodeName().matches("Ch|Err") && !e.getTextContent().isEmpty()) {
					set(l, e.getNodeName(), e.getTextContent());
				}
			}
			set(l, "Mode", prefix(text(l, "Mode")) + "1");
			return done(q, OK);
		case "FormatHardDisk":
			List<Element> disks = children(child(dev, "HardDiskList"));
			int pos = s32(text(q, "Pos"));
			if (pos < 0 || pos >= disks.size()) {
				return done(q, E_NOT_FOUND);
			}
			set(disks.get(pos), "Status", prefix(text(disks.get(pos), "Status")) + "0");
			set(disks.get(pos), "UnusedVol", text(disks.get(pos), "TotalVol"));
			return done(q, OK);
		case "CheckUpdate":
		case "Update":
			boolean newer = child(dev, "Firmware") != null
					&& s32(text(child(dev, "Firmware"), "Latest")) > s32(text(login, "Version"));
			if (q.getNodeName().equals("CheckUpdate")) {
				set(q, "Update", newer ? "BOL|T" : "BOL|F");
				return done(q, OK);
			}
			if (!newer) {
				return done(q, E_NOT_FOUND);
			}
			set(login, "Version", prefix(text(login, "Version")) + val(child(dev, "Firmware"), "Latest"));
			return done(q, OK);
		case "ModifySpecialIoPwd":
			return changePwd(q, child(dev, "SpecialIoPwd"), "Pwd");
		case "P2pDevInfo":
			if (child(dev, "P2pDevInfo") == null) {
				return done(q, E_UNKNOWN);
			}
			for (Element e : children(child(dev, "P2pDevInfo"))) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			return done(q, OK);
		default:
			return null;
		}
	}

	/** OldPwd must match the stored password, NewPwd (and NewPwdAgain when sent) the new one. */
	private static String changePwd(Element q, Element holder, String field) {
		if (holder == null || !val(holder, field).equals(val(q, "OldPwd"))) {
			return done(q, holder == null ? E_NOT_FOUND : E_AUTH);
		}
		if (val(q, "NewPwd").isEmpty() || child(q, "NewPwdAgain") != null && !val(q, "NewPwdAgain").equals(val(q, "NewPwd"))) {
			return done(q, E_VALUE);
		}
		set(holder, field, prefix(text(holder, field)) + val(q, "NewPwd"));
		return done(q, OK);
	}

	/** The type part of a typed value with its bar ("S32,0,4|"). */
	private static String prefix(String typed) {
		return typed.substring(0, typed.indexOf('|') + 1);
	}

	// ---- smart home

	/**
	 * Home/... requests of a hub, kept in its <Home> element: AreaList, DevList, ScenceList and
	 * ScenceTriggerList are lists answered whole (the app asks from Offset 0 only); DevActList holds
	 * what each device type can do (an action's Sets are the state it sets); a device's S<i>
	 * children are its endpoints' states; Found holds what a DevSearch offers.
	 */
	private String home(String did, Element dev, Element q) {
		Element home = child(dev, "Home");
		if (home == null) {
			return done(q, E_UNKNOWN);
		}
		String x = q.getNodeName();
		Element devs = child(home, "DevList"), areas = child(home, "AreaList");
		Element d = item(devs, "DevNo", val(q, "DevNo"));
		switch (x) {
		case "AreaList":
		case "DevList":
		case "ScenceList":
		case "ScenceTriggerList":
			list(q, children(child(home, x)));
			return done(q, OK);
		case "GetDevStatus":
		case "GetDevActList":
			if (d == null) {
				return done(q, E_NOT_FOUND);
			}
			List<Element> rows = new ArrayList<>();
			for (Element e : children(x.equals("GetDevStatus") ? d : child(home, "DevActList"))) {
				if (x.equals("GetDevStatus") ? e.getNodeName().matches("S\\d+")
						: val(e, "DevType").equals(val(d, "DevType"))) {
					rows.add(x.equals("GetDevStatus") ? e : action(e));
				}
			}
			list(q, rows);
			return done(q, OK);
		case "CtrlDev":
			return ctrlDev(did, home, d, q);
		case "IrEncode":
		case "IrEncodeTest":
		case "IrEncodeSave":
			if (d == null || child(d, "Keys") == null) {
				return done(q, E_NOT_FOUND);
			}
			String key = val(q, "KeyValue");
			if (!x.equals("IrEncode") && !key.equals(val(d, "Learnt"))) {
				return done(q, E_VALUE);
			}
			set(d, "Learnt", "S32,0,65535|" + key);
			if (x.equals("IrEncodeSave")) {
				set(d, "Keys", str((val(d, "Keys") + "," + key).replaceAll("^,", "")));
			}
			return done(q, OK);
		case "DevSearch":
			if (val(q, "Status").equals("0")) {
				for (Element f : children(child(home, "Found"))) {
					if (val(f, "WlType").equals(val(q, "WlType")) && added(devs, f) == null) {
						Element n = answer("Home", "NewDev");
						for (Element e : children(f)) {
							if (!e.getNodeName().matches("Sn|S\\d+")) {
								set(n, e.getNodeName(), e.getTextContent());
							}
						}
						push(did, done(n, OK));
					}
				}
			}
			return done(q, OK);
		case "AddDev":
			return addDev(home, q);
		case "CtrlScence":
		case "DelScence":
		case "GetScenceAct":
		case "AddScenceAct":
		case "EditScenceAct":
		case "GetScenceTimer":
		case "EditScenceTimer":
		case "GetScenceTrigger":
		case "EditScenceTrigger":
		case "DelScenceTrigger":
			return scene(did, home, q);
		case "EditDev":
			if (d == null) {
				return done(q, E_NOT_FOUND);
			}
			copy(q, d, "Name", "AreaNo");
			return done(q, OK);
		case "DelDev":
			if (d == null) {
				return done(q, E_NOT_FOUND);
			}
			devs.removeChild(d);
			return done(q, OK);
		case "AddArea":
			if (val(q, "Name").isEmpty()) {
				return done(q, E_VALUE);
			}
			Element a = (Element) areas.appendChild(areas.getOwnerDocument().createElement("L"));
			set(a, "AreaNo", "S32,0,255|" + next(areas, "AreaNo"));
			copy(q, a, "Type", "Name", "VideoCh");
			set(a, "Status", "S32,0,255|0");
			for (Element e : children(a)) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			return done(q, OK);
		case "EditArea":
		case "DelArea":
			a = item(areas, "AreaNo", val(q, "AreaNo"));
			if (a == null) {
				return done(q, E_NOT_FOUND);
			}
			if (x.equals("DelArea")) {
				areas.removeChild(a);
			} else {
				copy(q, a, "Type", "Name", "VideoCh");
			}
			return done(q, OK);
		default:
			return done(q, E_UNKNOWN);
		}
	}

	/**
	 * Home/CtrlDev: sets the state of endpoint S<Index>, by a Ctrl action code (the fields the
	 * action sets; for an IR remote, a learnt key), by the state fields sent (OnOffStatus,
	 * WarmStatus, LockStatus with the lock's Pwd) and by the list of {Fun, StatusInt} values;
	 * then pushes UpdateDevStatus to every phone logged in to the hub.
	 */
	private String ctrlDev(String did, Element home, Element d, Element q) {
		Element s = d == null ? null : child(d, "S" + val(q, "Index"));
		if (s == null) {
			return done(q, E_NOT_FOUND);
		}
		if (child(d, "Pwd") != null && child(q, "LockStatus") != null && !val(q, "Pwd").equals(val(d, "Pwd"))) {
			return done(q, E_AUTH);
		}
		Map<String, String> state = new LinkedHashMap<>();
		if (!val(q, "Ctrl").isEmpty()) {
			if (child(d, "Keys") != null) {
				if (!("," + val(d, "Keys") + ",").contains("," + val(q, "Ctrl") + ",")) {
					return done(q, E_NOT_FOUND);
				}
				state.put("StatusInt", "S32,0,65535|" + val(q, "Ctrl"));
			} else {
				Element act = item(child(home, "DevActList"), "DevActionNo", val(q, "Ctrl"), "DevType", val(d, "DevType"));
				if (act == null) {
					return done(q, E_VALUE);
				}
				for (Element e : children(child(act, "Sets"))) {
					state.put(e.getNodeName(), e.getTextContent());
				}
			}
		}
		for (Element e : children(q)) {
			if (e.getNodeName().matches("OnOffStatus|WarmStatus|LockStatus") && !e.getTextContent().isEmpty()) {
				state.put(e.getNodeName(), e.getTextContent());
				if (e.getNodeName().equals("OnOffStatus")) {
					state.put("StatusInt", e.getTextContent());
				}
			} else if (e.getNodeName().matches("L\\d+")) {
				state.put(val(e, "Fun"), text(e, "StatusInt"));
			}
		}
		for (Map.Entry<String, String> v : state.entrySet()) {
			Element f = child(s, v.getKey());
			if (f == null || !valid(f.getTextContent(), v.getValue())) {
				return done(q, E_VALUE);
			}
		}
		for (Map.Entry<String, String> v : state.entrySet()) {
			String stored = text(s, v.getKey());
			set(s, v.getKey(), stored.startsWith("STR") ? v.getValue() : stored.substring(0, stored.indexOf('|') + 1) + val(v.getValue()));
		}
		Element u = answer("Home", "UpdateDevStatus");
		set(u, "DevNo", text(d, "DevNo"));
		List<Element> sn = new ArrayList<>();
		for (Element e : children(d)) {
			if (e.getNodeName().matches("S\\d+")) {
				sn.add(e);
			}
		}
		list(u, sn);
		push(did, xml(u));
		return done(q, OK);
	}

	/** Sends an unsolicited device message to every phone logged in to this device. */
	private void push(String did, String xml) {
		for (Conn other : conns) {
			if (other.logins.contains(did)) {
				other.send('U', did, xml);
			}
		}
	}

	/** The listed device with the same non-empty radio address (WlId, ZgbAddr or Mac) as f, or null. */
	private static Element added(Element devs, Element f) {
		for (String k : new String[] { "WlId", "ZgbAddr", "Mac" }) {
			if (!val(f, k).isEmpty() && item(devs, k, val(f, k)) != null) {
				return item(devs, k, val(f, k));
			}
		}
		return null;
	}

	/**
	 * Home/AddDev: a new device in an existing area. A device the search found keeps the state it
	 * was found with; any other (typed in by hand, or an IR remote on a repeater's IrDevNo) takes
	 * the endpoints of a listed device of its type, with no learnt keys.
	 */
	private String addDev(Element home, Element q) {
		Element devs = child(home, "DevList");
		if (val(q, "Name").isEmpty() || val(q, "DevType").isEmpty()) {
			return done(q, E_VALUE);
		}
		if (item(child(home, "AreaList"), "AreaNo", val(q, "AreaNo")) == null
				|| child(q, "IrDevNo") != null && item(devs, "DevNo", val(q, "IrDevNo"), "DevType", "23") == null) {
			return done(q, E_NOT_FOUND);
		}
		if (added(devs, q) != null) {
			return done(q, E_EXISTS);
		}
		Element found = null;
		for (Element f : children(child(home, "Found"))) {
			for (String k : new String[] { "WlId", "ZgbAddr", "Mac" }) {
				found = !val(q, k).isEmpty() && val(q, k).equals(val(f, k)) ? f : found;
			}
		}
		Element from = found != null ? found : item(devs, "DevType", val(q, "DevType"));
		Element d = (Element) devs.appendChild(devs.getOwnerDocument().createElement("L"));
		set(d, "DevNo", "S32,0,255|" + next(devs, "DevNo"));
		for (String k : new String[] { "DevType", "DevSubType", "WlType", "AreaNo" }) {
			set(d, k, "S32,0,255|" + s32(text(q, k)));
		}
		copy(q, d, "Name", "WlId", "ZgbAddr", "Mac", "IrDevNo");
		set(d, "Online", "S32,0,1|1");
		for (Element e : children(from)) {
			if (e.getNodeName().matches("Sn|S\\d+|Keys")) {
				d.appendChild(e.cloneNode(true));
			}
		}
		if (child(d, "Sn") == null) {
			set(d, "Sn", "S32,0,8|0");
		}
		if (child(d, "Keys") != null) {
			set(d, "Keys", str(""));
		}
		for (Element e : children(d)) {
			if (!e.getNodeName().matches("S\\d+|Keys")) {
				set(q, e.getNodeName(), e.getTextContent());
			}
		}
		return done(q, OK);
	}

	/**
	 * Scenes: ScenceList {ScenceNo, Type, Name, ControlMode}, their actions ScenceAct {ScenceNo,
	 * DevNo, Fun, DevActionNo, ActDelay, SubDevSel (1-based endpoint)}, timers ScenceTimer and
	 * triggers ScenceTriggerList (one a sensor, keyed by DevNo). Running a scene runs each action
	 * as a CtrlDev of its device.
	 */
	private String scene(String did, Element home, Element q) {
		String x = q.getNodeName(), no = val(q, "ScenceNo");
		Element scenes = child(home, "ScenceList"), acts = child(home, "ScenceAct"),
				timers = child(home, "ScenceTimer"), triggers = child(home, "ScenceTriggerList"),
				devs = child(home, "DevList");
		Element sc = item(scenes, "ScenceNo", no);
		for (Element l : children(q)) {
			if (l.getNodeName().matches("L\\d+") && item(devs, "DevNo", val(l, "DevNo")) == null) {
				return done(q, E_NOT_FOUND);
			}
		}
		switch (x) {
		case "EditScenceTrigger":
		case "DelScenceTrigger":
			Element dev = item(devs, "DevNo", val(q, "DevNo"));
			Element t = item(triggers, "DevNo", val(q, "DevNo"));
			if (dev == null || (x.equals("DelScenceTrigger") ? t == null : sc == null)) {
				return done(q, E_NOT_FOUND);
			}
			if (x.equals("DelScenceTrigger")) {
				triggers.removeChild(t);
				return done(q, OK);
			}
			if (t == null) {
				t = (Element) triggers.appendChild(triggers.getOwnerDocument().createElement("L"));
				set(t, "DevNo", text(dev, "DevNo"));
				set(t, "DevType", text(dev, "DevType"));
				set(t, "Name", text(dev, "Name"));
			}
			copy(q, t, "ScenceNo", "EnTrigger", "TriggerMode", "CompareMode", "BasicValue");
			return done(q, OK);
		case "AddScenceAct":
			if (val(q, "Name").isEmpty()) {
				return done(q, E_VALUE);
			}
			sc = (Element) scenes.appendChild(scenes.getOwnerDocument().createElement("L"));
			set(sc, "ScenceNo", "S32,0,255|" + next(scenes, "ScenceNo"));
			set(sc, "ControlMode", "S32,0,1|0");
			Element tm = (Element) timers.appendChild(timers.getOwnerDocument().createElement("L"));
			set(tm, "ScenceNo", text(sc, "ScenceNo"));
			set(tm, "EnTimer", "BOL|F");
			set(tm, "Time", "S32,0,1439|0");
			set(tm, "WorkDay", "BIT,0|0");
			set(tm, "WorkMode", "S32,0,1|0");
			set(tm, "DateTime", "DTA,19|2026.01.01.00.00.00");
			no = val(sc, "ScenceNo");
			set(q, "ScenceNo", text(sc, "ScenceNo"));
			break;
		default:
			if (sc == null) {
				return done(q, E_NOT_FOUND);
			}
		}
		List<Element> mine = new ArrayList<>();
		for (Element a : children(acts)) {
			if (val(a, "ScenceNo").equals(no)) {
				mine.add(a);
			}
		}
		Element timer = item(timers, "ScenceNo", no);
		switch (x) {
		case "CtrlScence":
			String err = OK;
			for (Element a : mine) {
				Element c = answer("Home", "CtrlDev");
				set(c, "Index", "S32,0,8|" + Math.max(0, s32(text(a, "SubDevSel")) - 1));
				set(c, "Ctrl", text(a, "DevActionNo"));
				ctrlDev(did, home, item(devs, "DevNo", val(a, "DevNo")), c);
				err = err.equals(OK) ? text(c, "Err") : err;
			}
			return done(q, err);
		case "DelScence":
			scenes.removeChild(sc);
			for (Element a : mine) {
				acts.removeChild(a);
			}
			if (timer != null) {
				timers.removeChild(timer);
			}
			for (Element t : children(triggers)) {
				if (val(t, "ScenceNo").equals(no)) {
					triggers.removeChild(t);
				}
			}
			return done(q, OK);
		case "GetScenceAct":
			List<Element> rows = new ArrayList<>();
			for (Element a : mine) {
				Element r = (Element) a.cloneNode(true);
				Element dv = item(devs, "DevNo", val(a, "DevNo"));
				set(r, "DevType", dv == null ? "S32,0,255|0" : text(dv, "DevType"));
				rows.add(r);
			}
			list(q, rows);
			return done(q, OK);
		case "AddScenceAct":
		case "EditScenceAct":
			copy(q, sc, "Type", "Name");
			for (Element a : mine) {
				acts.removeChild(a);
			}
			for (Element l : children(q)) {
				if (l.getNodeName().matches("L\\d+")) {
					Element a = (Element) acts.appendChild(acts.getOwnerDocument().createElement("L"));
					set(a, "ScenceNo", text(sc, "ScenceNo"));
					copy(l, a, "DevNo", "Fun", "DevActionNo", "ActDelay", "SubDevSel");
				}
			}
			return done(q, OK);
		case "GetScenceTimer":
		case "EditScenceTimer":
			if (timer == null) {
				return done(q, E_NOT_FOUND);
			}
			if (x.equals("EditScenceTimer")) {
				copy(q, timer, "EnTimer", "Time", "WorkDay", "WorkMode", "DateTime");
			}
			for (Element e : children(timer)) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			return done(q, OK);
		default: // GetScenceTrigger
			Element t = item(triggers, "ScenceNo", no);
			if (t == null) {
				return done(q, E_NOT_FOUND);
			}
			for (Element e : children(t)) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			return done(q, OK);
		}
	}

	/**
	 * Client/UserList, UserAdd, UserEdit, UserDel: the device's own users (<Users>, UserNo 0..16).
	 * The list pages UserNo, UserId and UserStatus; a new password needs the old one.
	 */
	private String users(Element dev, Element q) {
		Element users = child(dev, "Users");
		Element u = item(users, "UserNo", val(q, "UserNo"));
		String x = q.getNodeName();
		if (x.equals("UserList")) {
			List<Element> list = new ArrayList<>();
			for (Element e : children(users)) {
				Element l = (Element) e.cloneNode(false);
				for (String k : new String[] { "UserNo", "UserId", "UserStatus" }) {
					set(l, k, text(e, k));
				}
				list.add(l);
			}
			page(q, list);
			return done(q, OK);
		}
		if (x.equals("UserAdd")) {
			if (val(q, "UserId").isEmpty() || next(users, "UserNo") > 16) {
				return done(q, E_VALUE);
			}
			if (item(users, "UserId", val(q, "UserId")) != null) {
				return done(q, E_EXISTS);
			}
			u = (Element) users.appendChild(users.getOwnerDocument().createElement("L"));
			set(u, "UserNo", "S32,0,16|" + next(users, "UserNo"));
			set(u, "UserId", text(q, "UserId"));
			set(u, "UserPsw", text(q, "UserPwd"));
			set(u, "UserStatus", text(q, "UserStatus"));
			set(q, "UserNo", text(u, "UserNo"));
			return done(q, OK);
		}
		if (u == null) {
			return done(q, E_NOT_FOUND);
		}
		if (x.equals("UserDel")) {
			users.removeChild(u);
			return done(q, OK);
		}
		if (!val(q, "NewPwd").isEmpty()) {
			if (!val(q, "OldPwd").equals(val(u, "UserPsw"))) {
				return done(q, E_AUTH);
			}
			set(u, "UserPsw", text(q, "NewPwd"));
		}
		copy(q, u, "UserStatus");
		if (!val(q, "UserId").isEmpty()) {
			set(u, "UserId", text(q, "UserId"));
		}
		return done(q, OK);
	}

	/** An action of DevActList as GetDevActList answers it: Fun, DevActionNo, SubDevSel. */
	private static Element action(Element act) {
		Element a = (Element) act.cloneNode(false);
		for (String k : new String[] { "Fun", "DevActionNo", "SubDevSel" }) {
			if (child(act, k) != null) {
				set(a, k, text(act, k));
			}
		}
		return a;
	}

	/** The first item of a list whose fields (name, value pairs) have these plain values, or null. */
	private static Element item(Element list, String... fields) {
		for (Element e : children(list)) {
			boolean all = true;
			for (int i = 0; i < fields.length; i += 2) {
				all &= child(e, fields[i]) != null && val(e, fields[i]).equals(fields[i + 1]);
			}
			if (all) {
				return e;
			}
		}
		return null;
	}

	/** One more than the highest value of this numbered field in the list. */
	private static int next(Element list, String field) {
		int n = 0;
		for (Element e : children(list)) {
			n = Math.max(n, s32(text(e, field)));
		}
		return n + 1;
	}

	/** Copies the fields sent (non-empty) from a request into a stored item. */
	private static void copy(Element q, Element to, String... fields) {
		for (String f : fields) {
			if (!text(q, f).isEmpty()) {
				set(to, f, text(q, f));
			}
		}
	}

	/** Total, Offset, Ln and every item from the request's Offset on as L0..L<n-1>. */
	private static void list(Element q, List<Element> items) {
		int off = Math.max(0, Math.min(items.size(), s32(val(q, "Offset"))));
		set(q, "Total", "S32,0,65535|" + items.size());
		set(q, "Offset", "S32,0,65535|" + off);
		set(q, "Ln", "S32,0,65535|" + (items.size() - off));
		for (int i = off; i < items.size(); i++) {
			Element l = (Element) q.getOwnerDocument().importNode(items.get(i), true);
			q.appendChild(q.getOwnerDocument().renameNode(l, null, "L" + (i - off)));
		}
	}

	// ---- alarm-panel settings

	/**
	 * The item of a list group that a request names: L<Pos> by the Pos it sends, or the L whose
	 * first field (e.g. AlarmCode, ZoneNum) has the value it sends; null if it names none. Get and
	 * Set then read and write that item's fields (Pos, and a Type the item lacks, only address it).
	 */
	private static Element item(Element group, Element q) {
		List<Element> list = new ArrayList<>();
		for (Element e : children(group)) {
			if (e.getNodeName().equals("L")) {
				list.add(e);
			}
		}
		if (child(q, "Pos") != null) {
			int pos = s32(text(q, "Pos"));
			return pos >= 0 && pos < list.size() ? list.get(pos) : null;
		}
		for (Element l : list) {
			List<Element> fields = children(l);
			String key = fields.isEmpty() ? null : fields.get(0).getNodeName();
			if (key != null && child(q, key) != null && val(q, key).equals(val(fields.get(0).getTextContent()))) {
				return l;
			}
		}
		return null;
	}

	/**
	 * The panel's requests that are no Get or Set of a stored group; null for any other. Its
	 * wireless devices are the slots of AllDev (ZoneNum, DevType, DevID, ...; a free slot has the ID
	 * 000000000000000); Unlearnt holds the sensors in range that it can learn. InCode with ScanEn T
	 * hears the first of them and offers it with the first free slot; AddZone with AcceptEn T puts
	 * it in that slot; DelZone frees a slot; GetDevSta answers a slot by its ZoneNum; LoadDefault
	 * restores the seeded settings (not the log), keeping the wireless devices unless ClrWlsDev is T;
	 * Reboot is answered (the stand-in keeps its state and the connection).
	 */
	private String panel(Element dev, Element q) {
		Element slots = child(dev, "AllDev");
		if (slots == null || !q.getParentNode().getNodeName().equals("Client")) {
			return null;
		}
		Element heard = child(child(dev, "Unlearnt"), "L");
		Element slot = item(slots, q);
		switch (q.getNodeName()) {
		case "GetDevSta":
			if (slot == null) {
				return done(q, E_NOT_FOUND);
			}
			for (Element e : children(slot)) {
				set(q, e.getNodeName(), e.getTextContent());
			}
			return done(q, OK);
		case "InCode":
			if (!val(q, "ScanEn").equals("T")) {
				return done(q, OK);
			}
			Element free = freeSlot(slots);
			if (heard == null || free == null) {
				return done(q, E_NOT_FOUND);
			}
			set(q, "ZoneNum", text(free, "ZoneNum"));
			set(q, "WlId", text(heard, "DevID"));
			return done(q, OK);
		case "AddZone":
			if (!val(q, "AcceptEn").equals("T")) {
				return done(q, OK);
			}
			if (slot == null || !slot.equals(freeSlot(slots)) || heard == null || !val(heard, "DevID").equals(val(q, "WlId"))) {
				return done(q, E_VALUE);
			}
			for (Element e : children(heard)) {
				set(slot, e.getNodeName(), e.getTextContent());
			}
			heard.getParentNode().removeChild(heard);
			return done(q, OK);
		case "DelZone":
			if (slot == null || !val(slot, "DevID").equals(val(q, "WlId"))) {
				return done(q, E_NOT_FOUND);
			}
			clear(slot);
			return done(q, OK);
		case "Reboot":
			return done(q, OK);
		case "LoadDefault":
			if (!restoreSeed(dev, "Users|Login|DevName|Log|AllDev|Unlearnt")) {
				return done(q, E_UNKNOWN);
			}
			if (val(q, "ClrWlsDev").equals("T")) {
				for (Element l : children(slots)) {
					clear(l);
				}
			}
			return done(q, OK);
		default:
			return null;
		}
	}

	/**
	 * A Set by Pos of a plain list item (an <L> holding one value, e.g. a phone number
	 * STR,20|number, not fields): the field sent besides Type and Pos (e.g. Num) names that value,
	 * which is written as the item's text. Null for any other request.
	 */
	private static String setPlainItem(Element dev, Element q) {
		String x = q.getNodeName();
		Element group = x.startsWith("Set") && child(q, "Pos") != null && q.getParentNode().getNodeName().equals("Client")
				? child(dev, x.substring(3)) : null;
		Element l = group == null ? null : item(group, q);
		if (l == null || !children(l).isEmpty()) {
			return null;
		}
		for (Element e : children(q)) {
			if (!e.getNodeName().matches("Err|Type|Pos")) {
				String stored = l.getTextContent();
				l.setTextContent(stored.substring(0, stored.indexOf('|') + 1) + val(e.getTextContent()));
				set(q, e.getNodeName(), l.getTextContent());
			}
		}
		return done(q, OK);
	}

	private static Element freeSlot(Element slots) {
		for (Element l : children(slots)) {
			if (val(l, "DevID").matches("0*")) {
				return l;
			}
		}
		return null;
	}

	/** Frees a wireless slot: every field but its ZoneNum back to zero. */
	private static void clear(Element slot) {
		for (Element e : children(slot)) {
			if (!e.getNodeName().equals("ZoneNum")) {
				String v = e.getTextContent();
				e.setTextContent(v.substring(0, v.indexOf('|') + 1) + (e.getNodeName().equals("DevID") ? "000000000000000" : "0"));
			}
		}
	}

	// ---- slide-menu home: the hub's settings

	/**
	 * Client/LoadDefault of a hub: restores its seeded settings, keeping its users, login state,
	 * name, log and home (areas, devices, scenes); ClrWlsDev T also removes its wireless devices.
	 */
	private String hubDefault(Element dev, Element q) {
		if (!restoreSeed(dev, "Users|Login|DevName|Log|Home")) {
			return done(q, E_UNKNOWN);
		}
		if (val(q, "ClrWlsDev").equals("T")) {
			for (Element l : children(child(child(dev, "Home"), "DevList"))) {
				l.getParentNode().removeChild(l);
			}
		}
		return done(q, OK);
	}

	// ---- slide-menu home: a device paired at the hub

	/**
	 * The hub offers its i-th found device (Home/Found) by a NewDev push, as when the device is
	 * paired by its own button with no search from the app; Home/AddDev of its address adds it.
	 */
	public synchronized void pairFound(String did, int i) {
		Element n = answer("Home", "NewDev");
		for (Element e : children(children(child(child(devices.get(did), "Home"), "Found")).get(i))) {
			if (!e.getNodeName().matches("Sn|S\\d+")) {
				set(n, e.getNodeName(), e.getTextContent());
			}
		}
		push(did, done(n, OK));
	}

	/**
	 * Puts back each group of the device as peer.xml seeds it, except the groups named by
	 * {@code keep} (a pattern); false when the seed cannot be read.
	 */
	private static boolean restoreSeed(Element dev, String keep) {
		Element seeded = null;
		try (InputStream in = Peer.class.getResourceAsStream("peer.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			strip(root);
			for (Element d : children(root)) {
				seeded = d.getAttribute("Did").equals(dev.getAttribute("Did")) ? d : seeded;
			}
		} catch (Exception e) {
			return false;
		}
		for (Element g : children(seeded)) {
			if (!g.getNodeName().matches(keep)) {
				dev.replaceChild(dev.getOwnerDocument().importNode(g, true), child(dev, g.getNodeName()));
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- XML

	/** Appends Total, Offset, Ln and the page of items from the request's Offset on as L0..L<n-1>. */
	private static void page(Element q, List<Element> items) {
		int off = Math.max(0, Math.min(items.size(), s32(val(q, "Offset"))));
		int n = Math.min(PAGE, items.size() - off);
		set(q, "Total", "S32,0,65535|" + items.size());
		set(q, "Offset", "S32,0,65535|" + off);
		set(q, "Ln", "S32,0," + PAGE + "|" + n);
		for (int i = 0; i < n; i++) {
			Element l = (Element) q.getOwnerDocument().importNode(items.get(off + i), true);
			q.appendChild(q.getOwnerDocument().renameNode(l, null, "L" + i));
		}
	}

	/** The third-level element of a request (/Root/<Second>/<Third>), or null. */
	private static Element third(String xml) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			strip(root);
			List<Element> second = children(root);
			List<Element> third = second.isEmpty() ? second : children(second.get(0));
			return third.isEmpty() ? null : third.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/** A new answer document /Root/<second>/<third>; returns the third element. */
	private static Element answer(String second, String third) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement("Root"));
			return (Element) root.appendChild(doc.createElement(second)).appendChild(doc.createElement(third));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String done(Element q, String err) {
		set(q, "Err", err);
		return xml(q);
	}

	private static String xml(Node any) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(any.getOwnerDocument()), new StreamResult(out));
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drops whitespace-only text and comments, so answers stay compact. */
	private static void strip(Node n) {
		for (Node c = n.getFirstChild(); c != null;) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.COMMENT_NODE
					|| c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) {
				n.removeChild(c);
			} else {
				strip(c);
			}
			c = next;
		}
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				list.add((Element) c);
			}
		}
		return list;
	}

	private static Element child(Element e, String name) {
		for (Element c : children(e)) {
			if (c.getNodeName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** The typed text of a child ("STR,5|hello"), or "" when it is missing. */
	private static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? "" : c.getTextContent();
	}

	/** The plain value of a child: the text after the first '|'. */
	private static String val(Element e, String name) {
		return val(text(e, name));
	}

	private static String val(String typed) {
		return typed.substring(typed.indexOf('|') + 1);
	}

	private static int s32(String s) {
		try {
			return Integer.parseInt(val(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(String s) {
		return "STR," + s.getBytes(StandardCharsets.UTF_8).length + "|" + s;
	}

	private static void set(Element e, String name, String value) {
		Element c = child(e, name);
		if (c == null) {
			c = (Element) e.appendChild(e.getOwnerDocument().createElement(name));
		}
		c.setTextContent(value);
	}
}
