/*
 * Holds what the app keeps for one device: status, device type, version, video channel and video
 * status, name, tel, user id, did, password, model, share and defense flags, user count and a
 * notice counter. Apart from updateNotice, which bumps the counter, every method is a plain getter
 * or setter. Fields have package access, so other classes in com.tech.struct can read or change
 * them without going through the setters.
 */
package com.tech.struct;

public class StructP2pDevInfo
{
	/** 在线 */
	public static final int STA_ONLINE = 0;
	/** 离线 */
	public static final int STA_OFFLINE = 1;
	/** 登录成功 */
	public static final int STA_LOGIN_OK = 2;
	/** 登陆失败 */
	public static final int STA_LOGIN_FAIL = 3;
	
	/**
	 * Starts at the int default 0, which equals STA_ONLINE, so a fresh object reports online until
	 * setDevStatus says otherwise.
	 */
	int s32DevStatus;		///<设备在线状态。STA_ONLINE=在线; STA_OFFLINE=离线
	int s32DevType;
	int s32Version;
	int s32Ch;
	int s32VideoStatus;		///<设备的视频丢失状态
	int devNum;		///< 共享设备总数 
	/**
	 * Defaults to 1. name defaults to null and strModel to the empty string, so callers of getName
	 * must handle null.
	 */
	int runFlag = 1;
	boolean isDefense = false;
	boolean isShare = false;

	
	String name = null;
	String tel;
	String userId;
	String did;
	String psw;
	String strModel = "";
	int type;

	int userNum;	/*该设备用户数量*/
	
	int wlType;
	
	int noticeCnt;
	public int getDevNum() {
		return devNum;
	}
	/**
	 * Stores its argument in devNum; s32DevStatus is left as it was.
	 */
	public void setDevNum(int s32DevStatus) {
		this.devNum = s32DevStatus;
	}
	public int getDevStatus() {
		return s32DevStatus;
	}
	public void setDevStatus(int s32DevStatus) {
		this.s32DevStatus = s32DevStatus;
	}
	public int getDevType() {
		return s32DevType;
	}
	
	public void setDevType(int s32DevType) {
		this.s32DevType = s32DevType;
	}
	public int getVersion() {
		return s32Version;
	}
	public void setVersion(int m_s32Version) {
		this.s32Version = m_s32Version;
	}
	public int getVideoCh() {
		return s32Ch;
	}
	public void setVideoCh(int s32Ch) {
		this.s32Ch = s32Ch;
	}
	
	public int getVideoStatus() {
		return s32VideoStatus;
	}
	public void setVideoStatus(int s32VideoStatus) {
		this.s32VideoStatus = s32VideoStatus;
	}
	public String getName() {
		return name;
	}
	public void setName(String val) {
		this.name = val;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String tel) {
		this.userId = tel;
	}
	
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	
	public int getRunFlag() {
		return runFlag;
	}
	public void setRunFlag(int runFlag) {
		this.runFlag = runFlag;
	}
	public boolean isDefense() {
		return isDefense;
	}
	public void setDefense(boolean isDefense) {
		this.isDefense = isDefense;
	}
	
	public boolean isShare() {
		return isShare;
	}
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getUserNum() {
		return userNum;
	}
	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}
	
	/**
	 * Adds one per call with no upper bound; past Integer.MAX_VALUE the count wraps to a negative
	 * number.
	 */
	public void updateNotice(){
		this.noticeCnt++;
	}
	public int getNoticeCnt() {
		return noticeCnt;
	}
	public void setNoticeCnt(int noticeCnt) {
		this.noticeCnt = noticeCnt;
	}
	public int getWlType() {
		return wlType;
	}
	public void setWlType(int wlType) {
		this.wlType = wlType;
	}
	public String getModel() {
		return strModel;
	}
	public void setModel(String model) {
		this.strModel = model;
	}



	

}
