/*
 * Wraps one native network-management handle from NetCore in a process-wide singleton. init opens
 * the handle and registers this object with NetCore, and packets from the native side arrive in
 * NACallBack; startRun and stopRun drive the handle, and destroy closes it and sets it back to 0.
 * Every other method checks for 0 before calling native code. Devices are kept both in an ordered
 * list and in a DID-keyed map; addDevInfo registers a device natively and starts an asynchronous
 * login, whose reply reaches NACallBack and fills in that device's fields. NACallBack updates
 * device state or SmartDeviceManage and forwards documents to the single registered Handler as
 * message code 4660.
 */
package com.seldeto.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.io.ReverseDataInput;
import com.tech.other.UuidFactory;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructListData;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevList;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetManageAll {

	/**
	 * Created lazily by getSingleton; the constructor is private, so all callers share this one
	 * instance and its device lists.
	 */
	private static NetManageAll m_singleton = null;

	/**
	 * Native handle returned by NAOpenHandle; 0 means no handle is open, and most methods then do
	 * nothing or return -1 or false.
	 */
	long m_s64NetManageBase = 0;
	/**
	 * The version, channel, status and type fields hold the last values set by setLoginInfo,
	 * setDevStatus or a CurrentStatus or SetAlarmStatus reply, not per-device values.
	 */
	int m_s32Version;
	int m_s32Ch;

	int m_s32P2pLocalPort = 8800;
	int m_s32PushServerPort = 0;
	int m_s32PushServerType = 0;

	/**
	 * Ordered view of the registered devices, used for positions and for building push
	 * registrations. addDevInfo and delDevInfo change it together with m_hmP2pDevInfo.
	 */
	List<StructP2pDevInfo> m_listP2pDevInfo = new ArrayList<StructP2pDevInfo>();
	/**
	 * DID-keyed view of the same StructP2pDevInfo objects as m_listP2pDevInfo, used by NACallBack
	 * to find the device a reply belongs to.
	 */
	HashMap<String, StructP2pDevInfo> m_hmP2pDevInfo = new HashMap<>();
	/**
	 * Single receiver for every message this class sends. Most request methods overwrite it with
	 * their own Handler, so the latest caller gets all later callbacks, including those for other
	 * devices.
	 */
	Handler m_handler;
	int m_s32DevStatus;
	int m_s32DevType;
	int m_s32VideoStatus;
	Context m_context;

	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops two
	 * threads that both passed the outer check from creating two instances.
	 */
	public static NetManageAll getSingleton() {

		// 如果单例对象非空，就直接返回该对象
		if (m_singleton == null) {
			synchronized (NetManageAll.class) {
				// 如果单例对象为空，就创建它
				if (m_singleton == null) {
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}

	private NetManageAll() {

	}

	public void registerHandler(Handler handler) {
		m_handler = handler;
	}

	public void unRegisterHandler() {
		m_handler = null;
	}

	/**
	 * Posts the message only when a handler is given, so callers may pass m_handler even after
	 * unRegisterHandler has cleared it.
	 */
	void sendMessage(Handler handler, Message message) {
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Serialises the StructNetInfo to bytes and hands them with their length to the native handle.
	 * A serialisation IOException is only printed, and nothing is sent.
	 */
	public void setNetInfo(StructNetInfo stNetInfo){
		if (m_s64NetManageBase!=0) {
			try {
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				NetCore.NASetNetInfo(m_s64NetManageBase,baos.toByteArray(),baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calling this twice is harmless: with a handle already open, it only logs. The callback
	 * target is set on the new handle before NAInit is called.
	 */
	public void init(){
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			NetCore.NASetCallBack(m_s64NetManageBase,this);
			NetCore.NAInit(m_s64NetManageBase);
		}else{
			LogUtil.d("m_s64NetManageBase != 0");
		}
	}

	public void setServer(String strP2pServerAddr){
		if (m_s64NetManageBase!=0) {
			NetCore.NASetServer( m_s64NetManageBase, strP2pServerAddr);
		}
	}

	/**
	 * Starts the native side, opening and initialising the handle first when none is open. If
	 * opening still yields 0, nothing runs.
	 */
	public void startRun(){
		if (m_s64NetManageBase!=0) {
			NetCore.NAStartRun(m_s64NetManageBase);
		}else{
			init();
			if (m_s64NetManageBase!=0) {
				NetCore.NAStartRun(m_s64NetManageBase);
			}
		}
	}

	/**
	 * Stops only an open handle that NAIsRunning reports as running; otherwise this does nothing.
	 */
	public void stopRun(){
		if (m_s64NetManageBase!=0&&NetCore.NAIsRunning(m_s64NetManageBase)) {
			NetCore.NAStopRun(m_s64NetManageBase);
		}
	}

	public boolean isRunning(){
		if (m_s64NetManageBase != 0L) {
			return NetCore.NAIsRunning(m_s64NetManageBase);
		}
		return false;
	}

	/**
	 * Like stopRun, NAUnInit is called only while the handle reports running.
	 */
	public void unInit(){
		if (m_s64NetManageBase!=0&&NetCore.NAIsRunning(m_s64NetManageBase)) {
			NetCore.NAUnInit(m_s64NetManageBase);
		}
	}

	/**
	 * Closes the native handle and clears the field, so a later startRun opens a fresh one through
	 * init.
	 */
	public void destroy(){
		if (m_s64NetManageBase!=0) {
			NetCore.NACloseHandle(m_s64NetManageBase);
		}
		m_s64NetManageBase = 0;
	}

	synchronized public long getManageAll() {
		return m_s64NetManageBase;
	}

	/**
	 * Empties both device collections without calling NADelDev, unlike clearAllDev, so the native
	 * side keeps its devices.
	 */
	public void resetList() {
		m_listP2pDevInfo.clear();
		m_hmP2pDevInfo.clear();
	}

	/**
	 * Drops the stored handle without calling NACloseHandle. Afterwards every method treats the
	 * manager as not initialised, and startRun opens a new handle.
	 */
	public void resetManageAll(){
		m_s64NetManageBase = 0;
	}

	public boolean isConnected(String strDid){
		if (m_s64NetManageBase != 0L) {
			return NetCore.NAIsConnected(m_s64NetManageBase, strDid);
		}
		return false;
	}


	/**
	 * Returns the native result, or -1 when no handle is open; the handler is stored even in that
	 * case.
	 */
	public int setDownLoadPath(Handler handler,String strDid, String strPath){
		m_handler = handler;
		if (m_s64NetManageBase!=0) {
			return NetCore.NASetDownloadPath( m_s64NetManageBase, strDid, strPath);
		}else {
			return -1;
		}
	}

	public void delDev(String strUserId) {
		if (m_s64NetManageBase!=0) {
			NetCore.NADelDev(m_s64NetManageBase, strUserId);
		}
	}

	/**
	 * Sends raw XML bytes to one device. Nothing is sent for a null DID or a closed handle, and
	 * bytesXml must not be null because its length is read. The reply comes back through
	 * NACallBack.
	 */
	public void reqDeviceXml(Handler handler,String strDid,byte [] bytesXml){
		m_handler = handler;
		if (strDid!=null&&m_s64NetManageBase!=0) {
			NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bytesXml, bytesXml.length);
		}
	}
	
	/**
	 * Looks up the string-array resource that gives the label list, then builds and sends the same
	 * request as the String[] overload.
	 */
	public void ReqSimpleSet(Handler handler,String strDid,String m_strSecondLabel,String thirdLabel,HashMap<String, String> mapLabel,int arrayLabelId){
		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(arrayLabelId);
		reqDeviceXml(handler, strDid, XmlDevice.setSimplePara(m_strSecondLabel, thirdLabel, mapLabel,arrayLabel));
	}

	public void ReqSimpleSet(Handler handler,String strDid,String m_strSecondLabel,String thirdLabel,HashMap<String, String> mapLabel,String[] arrayLabel){
		reqDeviceXml(handler, strDid, XmlDevice.setSimplePara(m_strSecondLabel, thirdLabel, mapLabel,arrayLabel));
	}
	
	/**
	 * Serialises a DOM Document to bytes and sends it to the device through reqDeviceXml.
	 */
	public void sendDocXmlRequest(Handler handler,String strDid,Document doc){
		byte[] data = XmlDevice.docToBytes(doc);
		reqDeviceXml(handler, strDid, data);
	}

	/**
	 * Search results are delivered through NACallBack to the handler stored here.
	 */
	public void startSearchInfo(Handler handler){
		m_handler = handler;
		if (m_s64NetManageBase!=0) {
			NetCore.NAStartSearchInfo(m_s64NetManageBase);
		}
	}

	public void stopSearchInfo(){
		if (m_s64NetManageBase!=0) {
			NetCore.NAStopSearchInfo(m_s64NetManageBase);
		}
	}

	public void startSearchDid(Handler handler,String strDid){
		m_handler = handler;
		if (m_s64NetManageBase!=0) {
			NetCore.NAStartSearchDid(m_s64NetManageBase,strDid);
		}
	}

	public void stopSearchDid(){
		if (m_s64NetManageBase!=0) {
			NetCore.NAStopSearchDid(m_s64NetManageBase);
		}
	}

	/**
	 * Native entry point for every incoming packet. The first 32 bytes are a GBK DID read through
	 * ReverseDataInput, and the rest of the same stream is parsed as XML. The labels returned by
	 * getXmlLabel decide the branch, and the document label is the deepest non-null one. For
	 * example, ["Root","Client","Login"] gives "Login", and ["Root","Client",null] gives "Client".
	 */
	public void NACallBack(byte[] data){
		LogUtil.d("NACallBack data = "+data.length);
		InputStream inStream = new ByteArrayInputStream(data);
		try {
			new String(data,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Both the DID reader and the later XML parser consume inStream, so the parser starts
		// right after the 32 DID bytes.
		DataInput in = new ReverseDataInput(new DataInputStream(inStream));

		try {
			String strDid = StreamUtil.readStringGbk(in, 32);

			Message message = new Message();

			// Packets with this fixed DID are handled apart from device replies. A packet of
			// exactly 32 bytes has no body and only posts message 12285 in the multi-device app
			// version. A longer packet has its XML forwarded as message 4660.
			if (strDid.equals("0000-000000-00000")) {
				if (data.length == 32) {
					if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
						message.what = 12285;
						if (m_handler != null) {
							m_handler.sendMessage(message);
						}
					}
				} else if (data.length > 32) {
					Document document = XmlDevice.parseInStreamToDoc(inStream);
					String arrayLabels[] = XmlDevice.getXmlLabel(document);
					// A body that cannot be parsed ends the callback without notifying the
					// handler.
					if (null == arrayLabels || null == document) {
						LogUtil.e("Wrong null 0000-000000-00000");
						return;
					}
					// Bodies with fewer than three label levels are dropped here, with no message
					// sent.
					if (arrayLabels.length >= 3) {
						StructDocument stDocument = new StructDocument();
						stDocument.setDocument(document);
						stDocument.setArrayLabes(arrayLabels);
						if (null != arrayLabels[2]) {
							stDocument.setLabel(arrayLabels[2]);
						} else if (null != arrayLabels[1]) {
							stDocument.setLabel(arrayLabels[1]);
						} else if (null != arrayLabels[0]) {
							stDocument.setLabel(arrayLabels[0]);
						}
						message.what = 4660;
						message.obj = stDocument;
						if (m_handler != null) {
							m_handler.sendMessage(message);
						} else {
							LogUtil.d("m_handler = null");
						}
					}
				}
			} else {
				Document document = XmlDevice.parseInStreamToDoc(inStream);
				String arrayLabels[] = XmlDevice.getXmlLabel(document);
				if(null == arrayLabels || null == document){
					LogUtil.e("Wrong null document arrayLabels");
					return;
				}
				// A device keep-alive is answered by sending the root XML back to the same DID; no
				// message goes to the handler.
				if (arrayLabels[0] != null && arrayLabels[0].equals("Alive")) {
					byte[] bytesXml = XmlDevice.root();
					if (m_s64NetManageBase!=0) {
						NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bytesXml, bytesXml.length);
					}
					LogUtil.i("req a alive to server");
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("NmxOnline")) {
					// nothing to do for an online notice
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("NmxOffline")) {
					// An offline notice sets the device's run flag to 1; a successful Login reply
					// later resets it to 0 in processDevLogin.
					updateDevOnlineStatus(strDid, 1);
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("Root") && arrayLabels[1] == null) {
					LogUtil.i("Recv a alive from server");
				} else if (arrayLabels[1] != null && arrayLabels[1].equals("Alarm") && arrayLabels[2] != null && arrayLabels[2].equals("Info")) {
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);
					// alarm info is not parsed here
				} else if (arrayLabels.length >= 3) {
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);
					if (null != arrayLabels[2]) {
						stDocument.setLabel(arrayLabels[2]);
						stDocument.setArrayLabes(arrayLabels);
						LogUtil.i("strLabel = " + arrayLabels[2]);
						// A Login reply turns on native keep-alive for the DID before its fields
						// are copied into the matching StructP2pDevInfo.
						if (null != arrayLabels[2] && arrayLabels[2].equals("Login")) {
							if (m_s64NetManageBase!=0) {
								NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
							}
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							processDevLogin(mapLabel, strDid);
						} else if (null != arrayLabels[2] && arrayLabels[2].equals("CurrentStatus")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							String strArm;
							// Values that fail to parse are ignored, so the previous
							// m_s32DevStatus or m_s32VideoStatus is kept. The device update below
							// then uses whatever value is current.
							if(mapLabel.containsKey("DevStatus")){
								strArm = XmlDevice.getLabelResult(mapLabel.get("DevStatus"));
								try{
									m_s32DevStatus = Integer.parseInt(strArm);
								}catch (Exception e){
								}
							}
							if(mapLabel.containsKey("VideoStatus")){
								try{
									m_s32VideoStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("VideoStatus")));
								}catch (Exception e){
								}
							}
							updateDevStatus(strDid,m_s32DevStatus);
						} else if (null != arrayLabels[2] && arrayLabels[2].equals("SetAlarmStatus")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// The status is applied only when the Err field reads "00"; any other
							// result leaves the stored status unchanged.
							if (XmlDevice.getLabelResult(mapLabel.get("Err"))!=null&&XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								if(mapLabel.containsKey("DevStatus")){
									String strArm = XmlDevice.getLabelResult(mapLabel.get("DevStatus"));
									m_s32DevStatus = Integer.parseInt(strArm);
									updateDevStatus(strDid, m_s32DevStatus);
								}
							}
						} else if (null != arrayLabels[2] && arrayLabels[2].equals("AreaList")) {
							// The AreaList items are copied into a typed list before being handed
							// to SmartDeviceManage, which replaces its area list.
							XmlDevice.parseLnList(stDocument.getDocument(), arrayLabels);
							StructListData stListData = XmlDevice.parseAreaList(stDocument.getDocument());
							List<StructArea> listArea = new ArrayList<>();
							for(int i =0 ; i<stListData.getListData().size();i++){
								StructArea stArea = (StructArea) stListData.getListData().get(i);
								listArea.add(stArea);
							}
							SmartDeviceManage.getSingleton().setAreaList(listArea);
						} else if (stDocument.getLabel().equals("AddArea")) {
							StructArea stArea = XmlDevice.getAddArea(stDocument.getDocument());
							if (stArea!=null) {
								SmartDeviceManage.getSingleton().addArea(stArea);
							}else{
								// A reply that yields no area is still forwarded, with arg1 set to
								// -1 so the receiver can tell it failed.
								message.arg1 = -1;
							}
						} else if (stDocument.getLabel().equals("DevList")) {
							// First builds the DevNo-keyed map and stores it in SmartDeviceManage,
							// then the device list. UpdateDevStatus replies later look devices up
							// in that map.
							HashMap<String, Object> hmDevNo = XmlDevice.parseLnSnList(stDocument.getDocument(), stDocument.getArrayLabels(),"DevNo");
							SmartDeviceManage.getSingleton().setDevMap(hmDevNo);

							StructListData stListData = XmlDevice.parseDeviceList(stDocument.getDocument());
							List<StructDevice> listDevice = new ArrayList<>();
							for(int i =0 ; i<stListData.getListData().size();i++){
								StructDevice stDevice = (StructDevice) stListData.getListData().get(i);
								listDevice.add(stDevice);
							}
							SmartDeviceManage.getSingleton().setDeviceList(listDevice);
						} else if (stDocument.getLabel().equals("AddDev")) {
							StructDevice stDevice = XmlDevice.getAddDev(stDocument.getDocument());
							SmartDeviceManage.getSingleton().addDev(stDevice);
						} else if(stDocument.getLabel().equals("UpdateDevStatus")){
							// Finds the device entry by its DevNo in SmartDeviceManage's map and
							// changes that shared map in place, storing the reply's Ln value under
							// "Sn". Unknown DevNo values are skipped.
							HashMap<String, Object> hmDev = XmlDevice.parseLnList(stDocument.getDocument(),stDocument.getArrayLabels());
							String strDevNo = XmlDevice.getStrResult((String)hmDev.get("DevNo"));
							HashMap<String, Object> hmDevNo = SmartDeviceManage.getSingleton().getDevMap();
							HashMap<String, Object> hmDev1 =(HashMap<String, Object>) hmDevNo.get(strDevNo);
							if (hmDev1 != null) {
								hmDev1.put("Sn", hmDev.get("Ln"));
							}
						} else if (stDocument.getLabel().equals("GetDoorBell")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							int s32ChStatus = 0;
							int s32DoorBellCh = -1;
							// Scans from bit 0 and keeps the index of the lowest set bit. For
							// example, ChStatus 12 (binary 1100) shifts to 6, then 3, and stops at
							// i = 2. A value of 0 leaves the channel at -1.
							s32ChStatus = XmlDevice.getS32Value(mapLabel.get("ChStatus"));
							LogUtil.i("s32ChStatus = " + s32ChStatus);
							// the lowest set bit gives the door bell channel
							for(int i = 0; i< 32; i++){
								if((s32ChStatus&0x01)==1){
									s32DoorBellCh = i;
									LogUtil.i("s32ChStatus i = " + i);
									break;
								}
								s32ChStatus>>=1;
							}
							MaApplication.setDoorBellCh(s32DoorBellCh);
						}
					} else if (null != arrayLabels[1]) {
						stDocument.setLabel(arrayLabels[1]);
					} else if (null != arrayLabels[0]) {
						stDocument.setLabel(arrayLabels[0]);
					}
					message.what = 4660;
					message.obj = stDocument;
					if (m_handler != null) {
						m_handler.sendMessage(message);
					} else {
						LogUtil.i("m_handler == null");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			LogUtil.e("NACallBack Exception:" + ex.toString());
		}
		LogUtil.d("NACallBack finish");
	}


	/**
	 * Stores the status and posts a CurrentStatus document with only its label set, with no DOM,
	 * so receivers re-read the status through getDevStatus.
	 */
	public void setDevStatus(int s32Status) {
		StructDocument stDocument = new StructDocument();
		stDocument.setLabel("CurrentStatus");
		m_s32DevStatus = s32Status;
		Message message = new Message();
		message.what = 4660;
		message.obj = stDocument;
		if (m_handler != null) {
			m_handler.sendMessage(message);
		}
	}

	public void setLoginInfo(int s32DevStatus,int s32DevType,int s32Version,int s32Ch,int s32VideoStatus) {
		m_s32DevStatus = s32DevStatus;
		m_s32DevType = s32DevType;
		m_s32Version = s32Version;
		m_s32Ch = s32Ch;
		m_s32VideoStatus = s32VideoStatus;
	}


	public int getDevType() {
		return m_s32DevType;
	}


	public int getDevStatus() {
		return m_s32DevStatus;
	}

	public int getCh() {
		return m_s32Ch;
	}

	public int getVideoStatus() {
		return m_s32VideoStatus;
	}

	public int getVideoListSize() {
		return m_listP2pDevInfo.size();
	}

	/**
	 * Replaces the list entry at an existing index and returns 0; an index at or past the end
	 * returns -1 and changes nothing.
	 */
	public int updateP2pDevInfo(int index,StructP2pDevInfo stP2pDevInfo){
		if(index<m_listP2pDevInfo.size()){
			m_listP2pDevInfo.set(index, stP2pDevInfo);
			return 0;
		}
		return -1;
	}

	public StructP2pDevInfo getP2pDevInfo(int s32Location){
		if(s32Location<m_listP2pDevInfo.size()){
			return m_listP2pDevInfo.get(s32Location);
		}
		return null;
	}

	/**
	 * Linear search by DID; returns -1 for a null DID or when no entry matches.
	 */
	public int getP2pDevInfoPosition(String strDid){
		StructP2pDevInfo stP2pDevInfo;
		for(int i = 0 ; i<m_listP2pDevInfo.size();i++){
			stP2pDevInfo = m_listP2pDevInfo.get(i);
			if(stP2pDevInfo.getDid()!=null&&strDid!=null&&strDid.equals(stP2pDevInfo.getDid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks the DID up in the map, so it returns the same object addDevInfo stored, or null.
	 */
	public StructP2pDevInfo getP2pDevInfo(String strDid){
		if(strDid!=null&&m_hmP2pDevInfo.containsKey(strDid)) {
			return m_hmP2pDevInfo.get(strDid);
		}
		return null;
	}


	/**
	 * Removes each known DID from the native side before emptying both collections. If no handle
	 * is open, only the Java collections are cleared.
	 */
	public void clearAllDev() {
		if (m_listP2pDevInfo != null) {
			for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
				StructP2pDevInfo stIpcInfo = m_listP2pDevInfo.get(i);
				if (stIpcInfo != null && stIpcInfo.getDid() != null) {
					if (m_s64NetManageBase != 0) {
						NetCore.NADelDev(m_s64NetManageBase, stIpcInfo.getDid());
					}
				}
			}
			m_listP2pDevInfo.clear();
		}
		if(m_hmP2pDevInfo!=null){
			m_hmP2pDevInfo.clear();
		}
	}

	/**
	 * Runs only when the Login reply's Err is "00". Missing fields default to 0, "" for the model,
	 * or null for the name. Nothing changes unless the DID was registered through addDevInfo. On
	 * success the run flag is set to 0.
	 */
	private void processDevLogin(HashMap<String, String> mapLabel,String strDid){
		if(XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			int s32DevStatus = 0;
			int s32DevType = 0;
			int s32Version = 0;
			int s32Ch = 0;
			int s32VideoStatus = 0;
			int s32WlType = 0;
			String strModel = "";


			if(mapLabel.containsKey("DevStatus")){
				s32DevStatus = XmlDevice.getS32Value(mapLabel.get("DevStatus"));
			}
			if(mapLabel.containsKey("Model")){
				strModel = XmlDevice.getStrResult(mapLabel.get("Model"));
			}
			if(mapLabel.containsKey("DevType")){
				s32DevType = XmlDevice.getS32Value(mapLabel.get("DevType"));
			}
			if(mapLabel.containsKey("Version")){
				s32Version = XmlDevice.getS32Value(mapLabel.get("Version"));
			}
			if(mapLabel.containsKey("Ch")){
				s32Ch = XmlDevice.getS32Value(mapLabel.get("Ch"));
			}
			if(mapLabel.containsKey("VideoStatus")){
				s32VideoStatus = XmlDevice.getS32Value(mapLabel.get("VideoStatus"));
			}
			String strDevName = null;
			int s32DevNum = 0;
			if(mapLabel.containsKey("DevName")&&mapLabel.get("DevName")!=null){
				strDevName = XmlDevice.getStrResult(mapLabel.get("DevName"));
			}
			if(mapLabel.containsKey("UserNo")&&mapLabel.get("UserNo")!=null){
				s32DevNum = XmlDevice.getS32Value(mapLabel.get("UserNo"));
			}
			if(mapLabel.containsKey("WlType")&&mapLabel.get("WlType")!=null){
				s32WlType = XmlDevice.getS32Value(mapLabel.get("WlType"));
			}

			StructP2pDevInfo stP2pDevInfo;
			stP2pDevInfo = getP2pDevInfo(strDid);
			if(stP2pDevInfo!=null) {
				stP2pDevInfo.setDevStatus(s32DevStatus);
				stP2pDevInfo.setDevType(s32DevType);
				stP2pDevInfo.setVersion(s32Version);
				stP2pDevInfo.setVideoCh(s32Ch);
				stP2pDevInfo.setVideoStatus(s32VideoStatus);
				stP2pDevInfo.setRunFlag(0);
				stP2pDevInfo.setName(strDevName);
				stP2pDevInfo.setDevNum(s32DevNum);
				stP2pDevInfo.setWlType(s32WlType);
				stP2pDevInfo.setModel(strModel);
			}
		}
	}

	/**
	 * Updates only a registered device, and only then posts a label-only CurrentStatus message;
	 * unknown DIDs are silently ignored.
	 */
	public void updateDevStatus(String strDid,int s32DevStatus) {
		StructP2pDevInfo stP2pDevInfo;
		stP2pDevInfo = getP2pDevInfo(strDid);
		if(stP2pDevInfo!=null) {
			stP2pDevInfo.setDevStatus(s32DevStatus);
			Message message = new Message();
			StructDocument stDocument = new StructDocument();
			stDocument.setLabel("CurrentStatus");
			message.what = 4660;
			message.obj = stDocument;
			if (m_handler != null) {
				m_handler.sendMessage(message);
			}
		}
	}

	private void updateDevOnlineStatus(String strDid,int s32DevStatus){
		StructP2pDevInfo stP2pDevInfo;
		stP2pDevInfo = getP2pDevInfo(strDid);
		if(stP2pDevInfo!=null) {
			stP2pDevInfo.setRunFlag(s32DevStatus);
		}
	}

	/**
	 * Builds a Reg/Client document with Type, Pem and Uuid, then adds one Value entry per device
	 * currently in memory. Each Uuid is written as "STR," plus its byte length, "|" and the text,
	 * so the text "abc" becomes "STR,3|abc".
	 */
	public Document regDevsToPushServ(){
		HashMap<String,String> editMapLabel = new HashMap<>();
		editMapLabel.clear();
		editMapLabel.put("Type","STR,7|android");
		editMapLabel.put("Pem","STR,72|1");

		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String strToken = uuidFactory.getDeviceUuid();
		editMapLabel.put("Uuid","STR,"+strToken.getBytes().length+"|"+strToken);
		Document doc = XmlDevice.createThreeNodeWithPara("Reg", "Client",editMapLabel, R.array.RegClientServLabel);
		List<HashMap<String,String>> listHm = new ArrayList<>();
		if(m_listP2pDevInfo!=null) {
			LogUtil.d("listIpcInfo.size() = " + m_listP2pDevInfo.size());
			for (StructP2pDevInfo stP2pDevInfo : m_listP2pDevInfo) {
				if (stP2pDevInfo != null) {
					HashMap<String, String> hmTmp = new HashMap<>();
					hmTmp.put("Value", stP2pDevInfo.getDid());
					listHm.add(hmTmp);
				}
			}
		}
		XmlDevice.addXmlNodeWithList(doc, "Client", listHm, -1);
		return doc;
	}

	/**
	 * Same document as regDevsToPushServ, but the DIDs come from the saved device-list file, not
	 * from m_listP2pDevInfo.
	 */
	public Document regDeviceToPushServ(){
		HashMap<String,String> editMapLabel = new HashMap<>();
		editMapLabel.clear();
		editMapLabel.put("Type","STR,7|android");
		editMapLabel.put("Pem","STR,72|1");

		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String strToken = uuidFactory.getDeviceUuid();
		editMapLabel.put("Uuid","STR,"+strToken.getBytes().length+"|"+strToken);
		Document doc = XmlDevice.createThreeNodeWithPara("Reg", "Client",editMapLabel, R.array.RegClientServLabel);
		List<HashMap<String,String>> listHm = new ArrayList<>();

		Document docFile = XmlDevList.readDevListXmlFile();
		List<StructP2pDevInfo> listP2pDevInfo = XmlDevList.parseDevList(docFile);
		if(listP2pDevInfo!=null) {
			for (StructP2pDevInfo stP2pDevInfo : listP2pDevInfo) {
				if (stP2pDevInfo != null) {
					HashMap<String, String> hmTmp = new HashMap<>();
					hmTmp.put("Value", stP2pDevInfo.getDid());
					listHm.add(hmTmp);
				}
			}
		}
		XmlDevice.addXmlNodeWithList(doc, "Client", listHm, -1);
		return doc;
	}



	/**
	 * Builds a Reg/Push document with only the Uuid field. Its Value entries are the DIDs from the
	 * saved device-list file after filterDevice has removed duplicates.
	 */
	public Document pushDevsToPushServ(){
		HashMap<String,String> editMapLabel = new HashMap<>();
		editMapLabel.clear();
		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String strToken = uuidFactory.getDeviceUuid();
		editMapLabel.put("Uuid","STR,"+strToken.getBytes().length+"|"+strToken);
		Document doc = XmlDevice.createThreeNodeWithPara("Reg", "Push",editMapLabel, R.array.RegPushServLabel);
		List<HashMap<String,String>> listHm = new ArrayList<>();

		Document docFile = XmlDevList.readDevListXmlFile();
		List<StructP2pDevInfo> listP2pDevInfo = XmlDevList.parseDevList(docFile);
		if(listP2pDevInfo!=null) {
			for (StructP2pDevInfo stP2pDevInfo : filterDevice(listP2pDevInfo)) {
				if (stP2pDevInfo != null) {
					HashMap<String, String> hmTmp = new HashMap<>();
					hmTmp.put("Value", stP2pDevInfo.getDid());
					listHm.add(hmTmp);
				}
			}
		}



		XmlDevice.addXmlNodeWithList(doc, "Push", listHm, -1);

		return doc;
	}

	/**
	 * Keeps the first entry for each DID and drops null entries and null DIDs; for example, DIDs
	 * [A, B, A, null] become [A, B], in the original order.
	 */
	private List<StructP2pDevInfo> filterDevice(List<StructP2pDevInfo> listP2pDevInfo){
		List<StructP2pDevInfo> listTmp = new ArrayList<>();
		HashMap<String, Integer> hmTmp = new HashMap<>();
		StructP2pDevInfo stP2pDevInfo;
		if(listP2pDevInfo!=null) {
			for(int i = 0;i<listP2pDevInfo.size();i++) {
				stP2pDevInfo = listP2pDevInfo.get(i);
				if(stP2pDevInfo!=null&&stP2pDevInfo.getDid()!=null) {
					if (!hmTmp.containsKey(stP2pDevInfo.getDid())) {
						listTmp.add(stP2pDevInfo);
						hmTmp.put(stP2pDevInfo.getDid(),i);
					}
				}
			}
		}
		return listTmp;
	}

	/**
	 * Returns the index of the first entry whose DID equals strDid, or -1 for a null list, a null
	 * DID or no match.
	 */
	private int findDevice(List<StructP2pDevInfo> listP2pDevInfo,String strDid){
		StructP2pDevInfo stP2pDevInfo;
		if(listP2pDevInfo != null&&strDid!=null){
			for(int i = 0 ; i<listP2pDevInfo.size();i++){
				stP2pDevInfo = listP2pDevInfo.get(i);
				if(stP2pDevInfo!=null&&stP2pDevInfo.getDid()!=null&&strDid.equals(stP2pDevInfo.getDid())){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Like reqDeviceXml but addressed to the server, not to a device; bytesXml must not be null.
	 */
	public void reqServerXml(Handler handler,byte[] bytesXml){
		m_handler = handler;
		if (m_s64NetManageBase!=0) {
			NetCore.NAReqServerXml(m_s64NetManageBase, bytesXml, bytesXml.length);
		}
	}

	/**
	 * Serialises a StructNetInfo with only the DID set and registers it natively. Returns the
	 * native result, or -1 when no handle is open or serialisation fails.
	 */
	public int addDev(String strUserId){
		LogUtil.d("addDevice strUserId:"+strUserId);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(strUserId);
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if(m_s64NetManageBase!=0){
				return NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  -1;
	}

	/**
	 * Adds a device only when its DID is non-null and not yet known, so a repeat call with the
	 * same DID changes nothing. It stores the device in both collections, registers it natively,
	 * then starts the login whose reply processDevLogin handles.
	 */
	public void addDevInfo(StructP2pDevInfo stP2pDevInfo) {
		if(stP2pDevInfo.getDid()!=null&&!m_hmP2pDevInfo.containsKey(stP2pDevInfo.getDid())) {
			m_hmP2pDevInfo.put(stP2pDevInfo.getDid(),stP2pDevInfo);
			m_listP2pDevInfo.add(stP2pDevInfo);
			addDev(stP2pDevInfo.getDid());
			reqLogin(stP2pDevInfo.getDid(), stP2pDevInfo.getUserId(), stP2pDevInfo.getPsw());
		}
	}

	/**
	 * The list entry is removed by the object taken from the map, so both collections drop the
	 * same device before the native side is told.
	 */
	public void delDevInfo(String strDid) {
		if(strDid!=null&&m_hmP2pDevInfo.containsKey(strDid)) {
			m_listP2pDevInfo.remove(getSingleton().getP2pDevInfo(strDid));
			m_hmP2pDevInfo.remove(strDid);
			delDev(strDid);
		}
	}

	/**
	 * Sends the login on a new thread. The handle is read when the thread runs, so nothing is sent
	 * if the handle was closed before then. The reply arrives through NACallBack as a Login label.
	 */
	public void reqLogin(final String strDid, final String strUserId, final String strPsw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> mapLabel = new HashMap<>();
				mapLabel.put("UserId", XmlDevice.setStrXmlValue(strUserId));
				mapLabel.put("UserPsw", XmlDevice.setPwdXmlValue(strPsw));
				LogUtil.d("mapLabel:" + mapLabel.keySet());

				byte[] bytesXml = XmlDevice.setSimplePara("Client", "Login", mapLabel, R.array.LoginLabel);
				if (m_s64NetManageBase != 0) {
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, bytesXml, bytesXml.length);
				}
			}
		}).start();
	}

	/**
	 * Re-registers the device natively, stores the new password in its entry and logs in again.
	 * The DID must already be registered through addDevInfo, because its stored entry is fetched
	 * and changed.
	 */
	public void editDevInfo(String strDid,String strNewPwd){
		if (m_s64NetManageBase!=0) {
				NetCore.NADelDev(m_s64NetManageBase, strDid);
		}

		addDev(strDid);
		StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(strDid);
		stP2pDevInfo.setPsw(strNewPwd);
		reqLogin(stP2pDevInfo.getDid(), stP2pDevInfo.getUserId(), stP2pDevInfo.getPsw());
	}

}
