/*
 * Lists the ".264" recordings in the app's local video directory, newest first, and prunes that
 * directory to a file-count and free-space budget. A database table holds the paths of locked
 * recordings. Each read of that table also deletes rows whose path no longer matches a ".264" file
 * on disk. checkRecordMemory drives pruning: it calls reduceFileMax and, when free space is 10 MB
 * or less, reduceFileMemory. Both skip locked paths and walk the newest-first list from its end,
 * so the oldest files go first.
 */
package com.tech.util;

import android.database.Cursor;

import com.database.MaDataBase;
import com.ixlalia.MaApplication;
import com.tech.struct.StructFile;
import com.util.MaSystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecordFileManage {
	/**
	 * Lazily created instance, used here only to build FileComparator objects, which as an inner
	 * class need an enclosing instance.
	 */
	private static RecordFileManage m_singleton = null;
	/**
	 * Number of recordings reduceFileMax keeps; public and not final, so other code can change the
	 * limit.
	 */
	public static int MAX_RECORD_FILE_NUM = 2;
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner one stops two threads that both saw null from each creating one.
	 */
	public static RecordFileManage getSingleton() {
	    if (m_singleton == null) {
	        synchronized (RecordFileManage.class) {  
	        	if (m_singleton == null) {
	        		m_singleton = new RecordFileManage();			
	        	}	  
	        }
	    }
	    return m_singleton;
	}
	
	// Orders files by modification time, newest first
	public class FileComparator implements Comparator<File>{
		@Override
		public int compare(File file1, File file2) {
			long time1 = file1.lastModified();
			long time2 = file2.lastModified();
			// Explicit comparisons are used instead of subtracting the longs; for example, times
			// 200 and 100 give -1, so the newer file sorts first.
			return (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
		}		
	}
	
	
	/**
	 * Returns full paths of ".264" files, newest first, or null when listFiles returns null
	 * because the directory is missing or cannot be read.
	 */
	public static ArrayList<String> getRecordFilePathArray(){
		String strPath = MaApplication.getLocalVideoPath();
		File fileMainPath = new File(strPath);
		File[] files = fileMainPath.listFiles();
		if (files != null) {
			ArrayList<File> fileList = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				fileList.add(file);
			}
			// Sorting happens before filtering, so this list lines up by index with
			// getRecordFileNameArray as long as the directory does not change between the two
			// calls.
			Collections.sort(fileList, RecordFileManage.getSingleton().new FileComparator());
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				if (file.getName().toString() != null && file.getName().toString().endsWith(".264")) {
					list.add(file.getPath().toString());
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Same listing, sort and filter as getRecordFilePathArray, but returns bare names; getStFile
	 * pairs the two lists by index.
	 */
	public static ArrayList<String> getRecordFileNameArray(){
		String strPath = MaApplication.getLocalVideoPath();
		File fileMainPath = new File(strPath);
		File[] files = fileMainPath.listFiles();
		if (files != null) {
			ArrayList<File> fileList = new ArrayList<File>();
		
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				fileList.add(file);
			}
			
			Collections.sort(fileList, RecordFileManage.getSingleton().new FileComparator());
			
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				if (file.getName().toString() != null && file.getName().toString().endsWith(".264")) {
					list.add(file.getName().toString());
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Unordered set of ".264" paths, used for membership tests against the lock table; null when
	 * the directory cannot be listed.
	 */
	public static Set<String> getRecordFilePathSet(){
		String strPath = MaApplication.getLocalVideoPath();
		File fileMainPath = new File(strPath);
		File[] files = fileMainPath.listFiles();
		if (files != null) {
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.getName().toString() != null && file.getName().toString().endsWith(".264")) {
					set.add(file.getPath().toString());
				}
			}
			return set;
		}
		return null;
	}
	
	public void getRcordFileFromDbWithDelete() {
	}
	
	/**
	 * If either listing is null or their sizes differ, for example because a file appeared between
	 * the two scans, the result is an empty list rather than null.
	 */
	public static ArrayList<StructFile> getStFile(){
		ArrayList<StructFile> stFileArray = new ArrayList<StructFile>();
		ArrayList<String> filePathArray = getRecordFilePathArray();
		ArrayList<String> fileNameArray = getRecordFileNameArray();
		if (fileNameArray != null && filePathArray != null && fileNameArray.size() == filePathArray.size()) {
			for (int i = 0; i < filePathArray.size(); i++) {
				StructFile stFile = new StructFile();
				stFile.setFileName(fileNameArray.get(i));
				stFile.setFilePath(filePathArray.get(i));
				stFile.setSeleted(false);
				stFile.setIsLocked(false);			
				stFileArray.add(stFile);
			}	
			return stFileArray;
		}else {
			return stFileArray;
		}
	}
	
	/**
	 * Builds the newest-first StructFile list with lock flags taken from the table, creating the
	 * table first if it does not exist.
	 */
	public static ArrayList<StructFile> getStFileLockMark() {
		MaDataBase recordFileDb = new MaDataBase(MaApplication.getContext());
		recordFileDb.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!recordFileDb.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			recordFileDb.createTable(); 
		}

		Set<String> setFilePath = getRecordFilePathSet();	
		Set<String> setFilePathLock = new HashSet<String>();
		Set<String> setFilePathDelete = new HashSet<String>();
		Cursor cur = recordFileDb.fetchRecordFiles();
		// A zero count still passes this test, so in effect it only rules out a null cursor.
		if (cur != null && cur.getCount() >= 0) {
			// Locked entries whose file no longer exists are removed from the table
			while (cur.moveToNext()) {
				String strFilePath = cur.getString(cur.getColumnIndex(MaDataBase.KEY_FILE_PATH));
				// When the directory cannot be listed, setFilePath is null and every stored path
				// goes into the delete set.
				if (setFilePath != null && setFilePath.contains(strFilePath)) {
					setFilePathLock.add(strFilePath);
				}else {
					setFilePathDelete.add(strFilePath);
				}
			}
			cur.close();
			deleteFilePathSet(setFilePathDelete);
		}
		
		ArrayList<StructFile> stRecordFileArray = getStFile();
		if (setFilePathLock.size() > 0) {
			for (int i = 0; i < stRecordFileArray.size(); i++) {
				StructFile stFile = stRecordFileArray.get(i);
				if (setFilePathLock.contains(stFile.getFilePath())) {
					stFile.setIsLocked(true);
				}else {
					stFile.setIsLocked(false);
				}
			}
			return stRecordFileArray;
		}else {
			return stRecordFileArray;
		}	
	}
	
	/**
	 * Runs the same table scan and stale-row cleanup as getStFileLockMark, but returns only the
	 * locked paths that still exist; the set is empty when the cursor is null.
	 */
	public static Set<String> getLockedFilePathSet() {
		MaDataBase recordFileDb = new MaDataBase(MaApplication.getContext());
		recordFileDb.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!recordFileDb.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			recordFileDb.createTable(); 
		}

		Set<String> setFilePath = getRecordFilePathSet();	
		Set<String> setFilePathLock = new HashSet<String>();
		Set<String> setFilePathDelete = new HashSet<String>();
		Cursor cur = recordFileDb.fetchRecordFiles();
		if (cur == null || cur.getCount() < 0) {
			return setFilePathLock;
		}else {
			while (cur.moveToNext()) {
				String strFilePath = cur.getString(cur.getColumnIndex(MaDataBase.KEY_FILE_PATH));
				if (setFilePath != null && setFilePath.contains(strFilePath)) {
					setFilePathLock.add(strFilePath);
				}else {
					setFilePathDelete.add(strFilePath);
				}
			}
			cur.close();
			deleteFilePathSet(setFilePathDelete);
			return setFilePathLock;
		}	
	}
	
	public static void deleteFilePathSet(Set<String> setFilePath) {
		if (setFilePath != null && setFilePath.size() > 0) {
			MaDataBase recordFileDb = new MaDataBase(MaApplication.getContext());
			recordFileDb.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
			if (!recordFileDb.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
				recordFileDb.createTable(); 
			}
			
			// largeDataWriteEnd runs after the try, so the write block is closed even when a
			// delete throws; such an exception silently skips the remaining deletes.
			recordFileDb.largeDataWriteBegin();
			try{
				Iterator<String> ite = setFilePath.iterator();
				while (ite.hasNext()) {
					recordFileDb.deleteRecordFile(ite.next());
				}
			}catch(Exception ex){
			}
			recordFileDb.largeDataWriteEnd();
		}
	}
	
	/**
	 * Locks a path by inserting it with value 1 and unlocks it by deleting its row, all in one
	 * large-write block; filePathList must not be null.
	 */
	public static void markLockFile(ArrayList<String> filePathList, boolean lockMode) {
		MaDataBase recordFileDb = new MaDataBase(MaApplication.getContext());
		recordFileDb.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!recordFileDb.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			recordFileDb.createTable(); 
		}
		
		recordFileDb.largeDataWriteBegin();
		try{
			for (int i = 0; i < filePathList.size(); i++) {
				if (lockMode) {
					recordFileDb.insertRecordFileData(filePathList.get(i), 1);
				}else {
					recordFileDb.deleteRecordFile(filePathList.get(i));
				}
			}
		}catch(Exception ex){
		}
		recordFileDb.largeDataWriteEnd();
	}
	
	/**
	 * Returns true when free space is above 10 MB (1024*1024*10 = 10,485,760 bytes) after pruning.
	 */
	public static boolean checkRecordMemory() {	  
		// Falls back to internal memory when external storage reports -1
		long availableSize = MaSystemUtil.getAvailableExternalMemorySize();
		boolean isExternMemory = true;
		    if (availableSize == -1) {
		    	availableSize = MaSystemUtil.getAvailableInternalMemorySize();
		    	isExternMemory = false;
		    }
		    
		    // Above 10 MB only the count limit applies; at or below it, the count limit runs first
		    // and then space-based deletion.
		    if (availableSize > 1024*1024*10) {
		    	ArrayList<String> filePathList = getRecordFilePathArray();
		    	if (filePathList != null && filePathList.size() > MAX_RECORD_FILE_NUM) {
		    		reduceFileMax(filePathList);
				}
			}else {
				ArrayList<String> filePathList = getRecordFilePathArray();
				if (filePathList != null && filePathList.size() > MAX_RECORD_FILE_NUM) {
					reduceFileMax(filePathList);
				}
				if (filePathList != null) {
					reduceFileMemory(filePathList, isExternMemory);
				}
			}
		    
		    // Free space is read again because the deletions above may have changed it.
		    availableSize = MaSystemUtil.getAvailableExternalMemorySize();
			if (availableSize == -1) {
				availableSize = MaSystemUtil.getAvailableInternalMemorySize();
			}
			if (availableSize > 1024*1024*10) {				    	
				return true;					
			}else {
				return false;
			}
	}
	
	// Deletes the oldest unlocked files until at most MAX_RECORD_FILE_NUM remain
	public static void reduceFileMax(ArrayList<String> filePathList) {
		Set<String> setLockedFilePath = getLockedFilePathSet();
    	// Example: five files with a limit of 2 give deleteCount 3, and the scan starts at index
    	// 4. Locked paths are skipped, so fewer files are deleted if too few are unlocked.
    	int deleteCount = filePathList.size() - MAX_RECORD_FILE_NUM;
    	for (int i = filePathList.size()-1; i >= 0; i--) {
    		if (deleteCount <= 0) {
				break;
			}
    		if (!setLockedFilePath.contains(filePathList.get(i))) {
    			File file = new File(filePathList.get(i));
    			FileUtil.deleteFile(file);
    			deleteCount--;
    		}
    	}
	}
	
	// Deletes the oldest unlocked files while free space stays at or below 10 MB
	public static void reduceFileMemory(ArrayList<String> filePathList, boolean isExternFlag) {
		// isExternFlag must match the storage checkRecordMemory measured, so the loop re-reads
		// free space on the same volume.
		Set<String> setLockedFilePath = getLockedFilePathSet();
		long availableSize;
		if (isExternFlag) {
			availableSize = MaSystemUtil.getAvailableExternalMemorySize();
		}else {
			availableSize = MaSystemUtil.getAvailableInternalMemorySize();
		}
		
		for (int i = filePathList.size()-1; i >= 0; i--) {
			// Free space is re-read after each visited entry, even when a locked file is kept. The
			// loop stops once space exceeds 10 MB or every entry has been visited.
			if (availableSize <= 1024*1024*10) {
				if (!setLockedFilePath.contains(filePathList.get(i))) {
	    			File file = new File(filePathList.get(i));
	    			FileUtil.deleteFile(file);
	    		}
				if (isExternFlag) {
					availableSize = MaSystemUtil.getAvailableExternalMemorySize();
				}else {
					availableSize = MaSystemUtil.getAvailableInternalMemorySize();
				}
			}else {
				break;
			}
		}
	}
}
