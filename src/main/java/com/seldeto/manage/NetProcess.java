/*
 * Starts and tears down the shared network manager (the NetManageAll singleton) and loads it with
 * the devices to connect to. setup acts only while the screen is unlocked and getManageAll()
 * returns 0. In that case it configures the manager with the registration server and P2P address,
 * starts it, and then adds devices from one of three sources. destroy, which acts only when the
 * app is not in the foreground, and exit, which always acts, clear the device list, take the
 * current handle, reset it, and pass the handle to a background thread that stops and closes it.
 * All three methods are synchronized static, so their calls never interleave.
 */
package com.seldeto.manage;

import android.content.Context;

import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.ixlalia.MaApplication;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class NetProcess {
	
	/**
	 * Calling this again while a manager already exists does nothing beyond logging, because a
	 * live handle makes getManageAll() non-zero.
	 */
	public synchronized static void setup(Context context){
		LogUtil.d("setup()");
		if(MaApplication.isScreenLocked() == false){
			LogUtil.i("!MaApplication.isScreenLocked()");

			if(NetManageAll.getSingleton().getManageAll() == 0){
				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDomain(MaApplication.getRegServerIp());
				stNetInfo.setPort(MaApplication.getRegServerPort());
				
				// The manager is configured before startRun, and devices are only added after it
				// is running.
				NetManageAll.getSingleton().init();
				NetManageAll.getSingleton().setNetInfo(stNetInfo);
				NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
				NetManageAll.getSingleton().startRun();
				
				List<HashMap<String, Object>> listDevice;
				// The single-device login (version types other than 1) keeps its one device in the
				// account it logged in with. The admin account registers devices from the local
				// table, filtered by isChina; any other account uses the full device table. Every
				// device is added with run flag 1.
				StructAccountInfo stAccountInfo = MaApplication.getStAccountInfo();
				// A null account info sends even a single-device build into the admin or
				// full-table branches below.
				if(MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV && stAccountInfo != null){
					StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
					stP2pDevInfo.setDid(stAccountInfo.getUid());
					stP2pDevInfo.setUserId(stAccountInfo.getId());
					stP2pDevInfo.setPsw(stAccountInfo.getPsw());
					stP2pDevInfo.setRunFlag(1);
					NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
				}else if(MaApplication.getLoginAccount().equals("admin")){
					MaDataBase dataBase = new MaDataBase(context);
					// Each map is read by the KEY_SAVE_* keys and its values are cast to String;
					// an empty result adds no devices.
					listDevice = dataBase.fetchAllLocalDeviceData(MaApplication.isChina());					
					for(int i = 0; i < listDevice.size(); i++){
						String strDid = (String)listDevice.get(i).get(MaDataBase.KEY_SAVE_DID);
						String strUserId = (String)listDevice.get(i).get(MaDataBase.KEY_SAVE_USER_ID);
						String strUserPsw = (String)listDevice.get(i).get(MaDataBase.KEY_SAVE_PSW);
							
						StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
						stP2pDevInfo.setDid(strDid);
						stP2pDevInfo.setUserId(strUserId);
						stP2pDevInfo.setPsw(strUserPsw);
						stP2pDevInfo.setRunFlag(1);
						NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
					}
				}else{
					MaDataBase dataBase = new MaDataBase(context);
					// Unlike the admin branch, this reads the whole device table without the
					// isChina filter.
					listDevice = dataBase.fetchAllDeviceData();
					for(int i = 0; i < listDevice.size(); i++){
						HashMap<String, Object> hmData = listDevice.get(i);
						String strDid = (String)hmData.get(MaDataBase.KEY_SAVE_DID);
						String strUserId = (String)hmData.get(MaDataBase.KEY_SAVE_USER_ID);
						String strUserPsw = (String)hmData.get(MaDataBase.KEY_SAVE_PSW);
							
						StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
						stP2pDevInfo.setDid(strDid);
						stP2pDevInfo.setUserId(strUserId);
						stP2pDevInfo.setPsw(strUserPsw);
						stP2pDevInfo.setRunFlag(1);
						NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
					}
				}
			}else{
				LogUtil.i("NetManageAll.getSingleton().getManageAll() != 0");
			}
		}else{
			LogUtil.i("MaApplication.isScreenLocked()");
		}
		LogUtil.d("setup() finish");
	}
	
	/**
	 * In the foreground this only logs, leaving the manager and its devices running.
	 */
	public synchronized static void destroy(Context context){
		LogUtil.d("destroy()");
		if(MaApplication.isAppOnForeground() == false){
			LogUtil.i("App gone to background!");
			NetManageAll.getSingleton().resetList();
			// The handle is read before the reset so it can still be closed, while setup only
			// rebuilds once getManageAll() returns 0 again.
			long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
			NetManageAll.getSingleton().resetManageAll();		
			// Stopping and closing run on a new thread, so this method returns without waiting for
			// the native calls.
			new ThreadDestroy(s64NetManageAll).start();
		}
		LogUtil.d("destroy() finish");
	}
	
	/**
	 * Performs the same teardown as destroy, but with no foreground check.
	 */
	public synchronized static void exit(Context context){
		LogUtil.d("exit()");
		NetManageAll.getSingleton().resetList();
		long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
		NetManageAll.getSingleton().resetManageAll();		
		new ThreadDestroy(s64NetManageAll).start();
	}
	
	static class ThreadDestroy extends Thread
	{
		long m_s64NetManageAll = 0;
		
		public ThreadDestroy(long s64NetManageAll)
		{
			m_s64NetManageAll = s64NetManageAll;
		}
		
		@Override
		public void run(){
			// The handle is stopped before it is closed, and the thread holds its own copy of it,
			// made before the reset.
			NetCore.NAStopRun(m_s64NetManageAll);
			NetCore.NACloseHandle(m_s64NetManageAll);
		}	
	}
}
