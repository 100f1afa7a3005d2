/*
 * Process-wide store of the current user id, the area list, the device list and a single device
 * map, with lookups over them. The lists are supplied by callers and kept by reference. Lookups
 * treat a null list as empty and return null or an empty list, while addArea and addDev need their
 * list to be set first. Two grouping routines turn a flat device list into rows of a type header
 * followed by that type's devices. Apart from creating the instance, nothing here is synchronized.
 */
package com.seldeto.manage;

import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SmartDeviceManage {

	private static SmartDeviceManage	m_singleton = null;
	private String						m_strUserId;
    private List<StructArea> 			m_listArea;
    private List<StructDevice> 			m_listDevice;
    
    /***************************设备属性表****************************/
    private HashMap<String, Object> 	m_hmDev;
    
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private SmartDeviceManage(){
		
	}
	
    /**
     * The lock is taken only while the instance is null, and the second check stops two threads
     * that both saw null from each creating one.
     */
    public static SmartDeviceManage getSingleton() {
    	if (m_singleton == null) {
			synchronized (SmartDeviceManage.class) {
				if (m_singleton == null) {
					m_singleton = new SmartDeviceManage();
				}
			}
		}
    	
		return m_singleton;
	}
    
    public String getUserId() {
    	return m_strUserId;
	}
    
    public void setUserId(String strUserId) {
		m_strUserId = strUserId;
	}
    
    /**
	 * 函数名称：getAreaList
	 * 函数功能：获得区域列表
	 * 入口参数：无
	 * 出口参数：无
	 * 返 回 值：m_listArea
	 */	
    public List<StructArea> getAreaList() {
		return m_listArea;
	}
    
    /**
	 * 函数名称：getAreaByNo
	 * 函数功能：通过区域ID获取区域属性
	 * 入口参数：devNo
	 * 出口参数：无
	 * 返 回 值：区域属性
	 */	
    public StructArea getAreaByNo(int devNo) {
		
		// Linear scan that returns the first area with a matching number; if there is no match or
		// no list, it returns null.
		if (m_listArea != null) {
			Iterator<StructArea> iterator = m_listArea.iterator();
			while (iterator.hasNext()) {
				StructArea stArea = iterator.next();
				if (stArea.getAreaNo() == devNo) {
					return stArea;
				}
			}
		}
		
		return null;
	}
    
    /**
	 * 函数名称：setAreaList
	 * 函数功能：保存区域列表
	 * 入口参数：listArea
	 * 出口参数：无
	 * 返 回 值：无
	 */	
    public void setAreaList(List<StructArea> listArea) {
		
        // The old list is emptied before it is replaced, so passing in the list already held here
        // leaves it empty.
        if (m_listArea != null) {
            m_listArea.clear();
        }
        
        m_listArea = listArea;
    }
    
    /**
	 * 函数名称：getDeviceList
	 * 函数功能：获得节点列表
	 * 入口参数：无
	 * 出口参数：无
	 * 返 回 值：m_listDevice
	 */	
    public List<StructDevice> getDeviceList() {
		return m_listDevice;
	}
    
    /**
	 * 函数名称：getDeviceList
	 * 函数功能：获得指定区域的节点列表
	 * 入口参数：s32AreaNo
	 * 出口参数：无
	 * 返 回 值：该区域的设备列表
	 */	
    public List<StructDevice> getDeviceList(int s32AreaNo) {
    	
    	// Always returns a new list; it is empty when nothing matches or no device list is set.
    	List<StructDevice> listDevice = new ArrayList<StructDevice>();//用于存放查找到的该区域设备
    	
		if (m_listDevice != null) {
			for (StructDevice stDevice : m_listDevice) {
				if (stDevice.getAreaNo() == s32AreaNo) {
					listDevice.add(stDevice);
				}
			}
		} 
		
		return listDevice;
	}
    
	/**
	 * 函数名称：setDeviceList
	 * 函数功能：保存设备列表
	 * 入口参数：listDevice
	 * 出口参数：无
	 * 返 回 值：无
	 */	
	public void setDeviceList(List<StructDevice> listDevice){
		// The caller's list itself is kept, so later changes made through either reference are
		// seen by both.
		m_listDevice = listDevice;
	}
	
    /**
	 * 函数名称：getRemoteDeviceList
	 * 函数功能：获得远程节点列表
	 * 入口参数：无
	 * 出口参数：无
	 * 返 回 值：远程设备列表
	 */	
    public List<StructDevice> getRemoteDeviceList() {
    	// Selects devices whose getType() is 23 into a new list.
    	List<StructDevice> listDevice = new ArrayList<StructDevice>();//用于存放查找到的远程设备
    
		if (m_listDevice != null) {
			for (StructDevice stDevice : m_listDevice) {
				if (stDevice.getType() == 23) {
					listDevice.add(stDevice);
				}
			}
		}
		
		return listDevice;
	}
     
    /**
	 * 函数名称：classifyDeviceByType
	 * 函数功能：根据设备的类型进行分类
	 * 入口参数：listDevice
	 * 出口参数：无
	 * 返 回 值：listTypeDevice
	 */	
    public List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice) { 
    	
        // listDevice must not be null. Each device is matched against the first non-header row of
        // its type; a new type appends a header row plus an item row, and a known type inserts its
        // item at that first row's position. Example with types 1, 2, 1 for devices A, B, C: after
        // A the rows are [H1, A]; after B they are [H1, A, H2, B]; after C they are [H1, C, A, H2,
        // B]. Later devices therefore come first within their group.
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
            for(int numDev = 0;numDev < listDevice.size();numDev++){

            	StructDevice stDev = listDevice.get(numDev); 
                int i = 0;

                for(i = 0;i < listTypeDevice.size();i++){
                	
                	StructDeviceClassify stDevCla = listTypeDevice.get(i); 
                    if((!stDevCla.isHeadName()) && (stDevCla.getDeviceInfo().getType() == stDev.getType())){
                        break;
                    }
                }
                if(i != listTypeDevice.size()){
                	
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(false);
                	stDevCla.setDeviceInfo(stDev);
                	// Item rows also carry the device's index in the input list, while header rows
                	// do not.
                	stDevCla.setDeviceInfo(numDev);
                    listTypeDevice.add(i, stDevCla);
                }
                else if(listTypeDevice.size() == 0){
                    
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(true);
                	stDevCla.setDeviceInfo(stDev);
                    listTypeDevice.add(stDevCla);
                    
                    StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                    stDevCla1.setIsHeadName(false);
                    stDevCla1.setDeviceInfo(stDev);
                    stDevCla1.setDeviceInfo(numDev);
                    listTypeDevice.add(stDevCla1);
                }else{
                	
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(true);
                	stDevCla.setDeviceInfo(stDev);
                    listTypeDevice.add(stDevCla);
                    
                    StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                    stDevCla1.setIsHeadName(false);
                    stDevCla1.setDeviceInfo(stDev);
                    stDevCla1.setDeviceInfo(numDev);
                    listTypeDevice.add(stDevCla1);
                }
                
            } 
        
        return listTypeDevice;
 
    }

	/**
	 * 函数名称：classifyDeviceByTypeEx
	 * 函数功能：根据设备的类型进行分类(对函数classifyDeviceByType的扩展)
	 * 入口参数：listDevice
	 * 出口参数：无
	 * 返 回 值：listTypeDevice
	 */	
    public List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String,Object>> listDevice) { 
    	
        // Same grouping as classifyDeviceByType, but each device is a map whose "DevType" string
        // is parsed to an int, and headers hold the map of the first device of each type.
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
            for(int s32NumDev = 0;s32NumDev < listDevice.size();s32NumDev++){
            
            	HashMap<String, Object> hmDevNo = listDevice.get(s32NumDev);          	
                int s32DevType =  XmlDevice.getS32Value((String)hmDevNo.get("DevType"));
                int i = 0;

                for(i = 0;i < listTypeDevice.size();i++){
                	
                	StructDeviceClassify stDevCla = listTypeDevice.get(i); 
                	// Every row's "DevType" is parsed before the header check, so header maps need
                	// that key too; each header holds a device map, so it has one.
                	int s32DevTypeCla =  XmlDevice.getS32Value((String)stDevCla.getDevMap().get("DevType"));
                    if((!stDevCla.isHeadName()) && (s32DevTypeCla == s32DevType)){
                        break;
                    }
                }
                if(i != listTypeDevice.size()){
                	
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(false);
                	stDevCla.setDevMap(hmDevNo);
                	stDevCla.setDeviceInfo(s32NumDev);
                    listTypeDevice.add(i, stDevCla);
                }
                else if(listTypeDevice.size() == 0){
                    
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(true);
                	stDevCla.setDevMap(hmDevNo);
                    listTypeDevice.add(stDevCla);
                    
                    StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                    stDevCla1.setIsHeadName(false);
                    stDevCla1.setDevMap(hmDevNo);
                    stDevCla1.setDeviceInfo(s32NumDev);
                    listTypeDevice.add(stDevCla1);
                }else{
                	
                	StructDeviceClassify stDevCla = new StructDeviceClassify();
                	stDevCla.setIsHeadName(true);
                	stDevCla.setDevMap(hmDevNo);
                    listTypeDevice.add(stDevCla);
                    
                    StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                    stDevCla1.setIsHeadName(false);
                    stDevCla1.setDevMap(hmDevNo);
                    stDevCla1.setDeviceInfo(s32NumDev);
                    listTypeDevice.add(stDevCla1);
                }
                
            } 
        
        return listTypeDevice;
 
    }
    
    /**
	 * 函数名称：getDeviceByNo
	 * 函数功能：通过设备ID获取设备属性
	 * 入口参数：devNo
	 * 出口参数：无
	 * 返 回 值：设备属性
	 */	
    public StructDevice getDeviceByNo(int devNo) {
		
		// Returns the first device with a matching number, or null if there is none or no list is
		// set.
		if (m_listDevice != null) {
			Iterator<StructDevice> iterator = m_listDevice.iterator();
			while (iterator.hasNext()) {
				StructDevice stDevice = iterator.next();
				if (stDevice.getDevNo() == devNo) {
					return stDevice;
				}
			}
		}
		
		return null;
	}
    
    
    /**
	 * 函数名称：addArea
	 * 函数功能：添加区域
	 * 入口参数：stArea
	 * 出口参数：无
	 * 返 回 值：无
	 */	
	public void addArea(StructArea stArea){
		// Needs a non-null list from setAreaList first, and does not check for duplicates.
		m_listArea.add(stArea);		
	}
	
    /**
	 * 函数名称：addDev
	 * 函数功能：添加节点(如果listDevice中没有这个设备则将其添加进listDevice)
	 * 入口参数：stDeviceToAdd	
	 * 出口参数：无
	 * 返 回 值：无
	 */	
	public void addDev(StructDevice stDeviceToAdd){
		
		// Devices are unique by device number: a duplicate is ignored and the stored one is left
		// unchanged. m_listDevice must already be set.
		boolean isAdd = true;

		for(int i = 0; i < m_listDevice.size(); i++){
			StructDevice stDevice = m_listDevice.get(i);
			if(stDevice.getDevNo() == stDeviceToAdd.getDevNo()){
				isAdd = false;
				break;
			}
		}
		
		if(isAdd){
			stDeviceToAdd.setIsOnline(1);//设置设备默认为在线
			m_listDevice.add(stDeviceToAdd);
		}
	}
	
	/**
	 * Held by reference and used by nothing else in this class.
	 */
	public void setDevMap(HashMap<String, Object> hmDev){
		m_hmDev = hmDev;
	}
	
	public HashMap<String, Object> getDevMap(){
		return m_hmDev;
	}
}
