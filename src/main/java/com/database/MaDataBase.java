/*
 * Wraps one SQLite database file, opened writable through a shared SQLiteOpenHelper singleton, and
 * offers table-specific helpers for saved devices, local devices, accounts, alarm event settings,
 * recorded files and seen alarm ids. The helper creates no tables itself, so many read and write
 * paths first look the table up in sqlite_master and run their own CREATE TABLE when it is
 * missing. Several generic methods act on whatever table the last select...Table call chose; that
 * call stores the name and its create statement in static fields shared by every instance. Call
 * the matching select method before createTable(), deleteData(), fetchTimerData() or the alarm
 * event methods. Returned cursors stay open until the caller closes them, and
 * largeDataWriteBegin() must be paired with largeDataWriteEnd() on the same thread.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances keep no table state of their own: each shares the helper and, through static fields,
 * the current table selection with every other instance.
 */
public class MaDataBase {
    
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    
    /**
     * Integer primary key column, declared first in every CREATE TABLE statement built here; the
     * delete, fetch and update by row id methods match on it.
     */
    public static String KEY_ID = "_id";
    
    //设备地区表
    public static String TABLE_AREA = "table_area";
    public static String KEY_AREA_NUM = "area_num";
    public static String KEY_AREA_TYPE = "area_type";
    public static String KEY_AREA_NAME = "area_name";
    public static String KEY_AREA_RESERVEDS = "area_reserveds";
    
    //设备表
    public static String TABLE_DEVICE = "table_device";
    
    public static String KEY_DEVICE_ID = "dev_id";
    public static String KEY_DEVICE_ENABLE = "device_enable";
    public static String KEY_DEVICE_TYPE = "device_type";
    public static String KEY_DEVICE_RESERVED = "device_reserved";
    public static String KEY_DEVICE_STATUS = "device_status";
    public static String KEY_DEVICE_NAME = "device_name";
    public static String KEY_DEVICE_AREA_NUM = "device_area_num";
    public static String KEY_DEVICE_RESERVEDS = "device_reserveds";
    public static String KEY_DEVICE_AREA_NAME = "device_area_name";
    public static String KEY_DEVICE_LOCAL_IP = "device_local_ip";
    public static String KEY_DEVICE_LOCAL_PORT = "device_local_port";
    public static String KEY_DEVICE_NUM = "device_num";
    public static String KEY_DEVICE_TIME_HOUR_S = "device_time_hour_s";
    public static String KEY_DEVICE_TIME_MIN_S = "device_time_min_s";
    public static String KEY_DEVICE_TIME_HOUR_E = "device_time_hour_e";
    public static String KEY_DEVICE_TIME_MIN_E = "device_time_min_e";
    public static String KEY_DEVICE_TIME_ENABLE = "device_time_enable";
    
    public static String TABLE_ONLINE = "table_online";                                    //在线设备列表
    
    public static String KEY_DEV_USER_ID = "online_user_id";
    public static String KEY_DEV_PSW = "online_password";
    public static String KEY_DEV_USER_NAME = "online_user_name";
    public static String KEY_DEV_DEV_TYPE = "online_dev_type";
    public static String KEY_DEV_IS_ONLINE = "online_is_online";
    public static String KEY_DEV_DEV_STATUS = "online_dev_status";
    public static String KEY_DEV_AREA_NAME = "online_area_name";
    public static String KEY_DEV_AREA_INDEX = "online_area_index";
    public static String KEY_DEV_SELECT = "online_dev_select";
    
  //用户表
    public static String TABLE_ACCOUNT = "table_account";
    public static String KEY_USER_ACCOUNT = "user_account";
    public static String KEY_USER_ID = "user_id";
    public static String KEY_USER_PASSWORD = "user_password";
    public static String KEY_USER_REMEMBER = "user_remember";
    public static String KEY_USER_TYPE = "user_login";
    public static String KEY_USER_IP = "user_ip";
    public static String KEY_USER_PORT = "user_port";
    public static String KEY_USER_UID = "user_uid";

  //报警事件设置表
    public static String TABLE_ALARM_EVENT_SETTING = "table_alarm_event_setting";
    public static String KEY_ALARM_EVENT_CID = "alarm_event_cid";
    public static String KEY_ALARM_EVENT_ENABLE = "alarm_event_enable";
    public static String KEY_ALARM_EVENT_COUNT_PER_DAY = "alarm_event_count";
    public static String KEY_ALARM_EVENT_START_TIME = "alarm_event_start_time";
    public static String KEY_ALARM_EVENT_END_TIME = "alarm_event_end_time";
    
  //录像文件列表表格
    public static String TABLE_RECORD_FILE = "table_record_file";

    public static String KEY_FILE_PATH = "file_name";
    public static String KEY_LOCKED = "is_locked";
    
  //本地设备列表
    public static String TABLE_MEIA_DEVICE = "table_meia_device"; //国内版本
    /**
     * The local-device methods use TABLE_MEIA_DEVICE when bIsChina is true and this table
     * otherwise; both are created with the same layout as the saved-device table.
     */
    public static String TABLE_FOUS_DEVICE = "table_fous_device"; //国际版本
    public static String TABLE_SAVE_DEVICE = "table_save_device"; //账户保存设备
    
    /**
     * Columns shared by the saved-device table and both local-device tables; each of them is
     * created with exactly these four plus KEY_ID.
     */
    public static String KEY_SAVE_DID = "save_did";
    public static String KEY_SAVE_USER_ID = "save_user_id";
    public static String KEY_SAVE_PSW = "save_psw";
    public static String KEY_SAVE_RUN_FLAG = "save_run_flag";
    
  //报警消息ID记录表
    public static String TABLE_ALARM_ID = "table_alarm_id";
    
    public static String KEY_ALARM_ID = "alarm_id";
    
    /**
     * File name handed to the helper; deleteDatabase() removes this same file.
     */
    private static String DB_NAME = "strSql.db";
    /**
     * Name of the table chosen by the last select...Table call; because it is static, a selection
     * made through one instance changes the target of every instance's generic methods.
     */
    private static String DB_TABLE = "";
    /**
     * CREATE TABLE statement matching DB_TABLE, built by the same select call and run only by
     * createTable().
     */
    private static String DB_CREATE_DRIVE_TABLE = "";
    /**
     * Passed to the helper as the schema version; onUpgrade does nothing, so raising it alters no
     * tables.
     */
    private static int DB_VERSION = 1;

    private Context m_context = null;
    
    private SQLiteDatabase m_sqliteDatabase = null;
    private DatabaseHelper m_databaseHelper = null;

    /**
     * Opens the database during construction, so getWritableDatabase() runs on the calling thread
     * and any open failure surfaces here; every instance ends up with the same helper and
     * therefore the same connection.
     */
    public MaDataBase(Context context)
    {
        m_context = context;
        // getInstance() keeps the helper built for the first Context it receives and ignores later
        // ones.
        m_databaseHelper = DatabaseHelper.getInstance(m_context);
        m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
    }
    
    public int getVersion()
    {
        return m_sqliteDatabase.getVersion();
    }
    
    /**
     * Runs the statement from the last select...Table call; any exception, such as the table
     * already existing, is swallowed, so repeating the call is harmless but a failed create is
     * never reported.
     */
    public void createTable()
    {
        try
        {
            m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Executes the caller's SQL as given; unlike createTable(), failures propagate as
     * SQLException.
     */
    public void createTable(String strTableCreate)
    {
        m_sqliteDatabase.execSQL(strTableCreate);
    }
    
    public boolean deleteDatabase(Context context)
    {
        return m_databaseHelper.deleteDatabase(context);
    }
    
    /**
     * Deletes the row whose KEY_ID equals s64RowId from the selected DB_TABLE; returns true only
     * when at least one row was removed, so an unknown id gives false.
     */
    public boolean deleteData(long s64RowId)
    {
        return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + s64RowId, null) > 0;
    }
    
    /**
     * Plain DROP TABLE, so dropping a table that does not exist throws; deleteDeviceTable() checks
     * existence first for that reason.
     */
    public void deleteTable(String table)
    {
        m_sqliteDatabase.execSQL("DROP TABLE " + table);
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name and returns true for a
     * count above zero. A null name, a thrown exception or an empty result all give false.
     * Example: " table_account " is trimmed and matches table_account once that table has been
     * created.
     */
    public boolean isTableExist(String strTableName)
    {
        boolean bExist = false;
        
        boolean bIsResult = false;
        if (strTableName != null)
        {
            try
            {
                String strSql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                
                Cursor cursor = m_sqliteDatabase.rawQuery(strSql, new String[] { strTableName.trim() });
                if (cursor.moveToNext())
                {
                    int s32Count = cursor.getInt(0);
                    if (s32Count > 0)
                    {
                        bIsResult = true;
                    }
                }
                cursor.close();
            }
            catch (Exception e)
            {
            }
            
            bExist = bIsResult;
        }
        
        return bExist;
    }

    /**
     * Same lookup as the overload above, but against the currently selected DB_TABLE.
     */
    public boolean isTableExist()
    {
        boolean bExist = false;
        
        boolean bIsResult = false;
        if (DB_TABLE != null)
        {
            try
            {
                String strSql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                Cursor cursor = m_sqliteDatabase.rawQuery(strSql, new String[] { DB_TABLE.trim() });
                
                if (cursor.moveToNext())
                {
                    int s32Count = cursor.getInt(0);
                    if (s32Count > 0)
                    {
                        bIsResult = true;
                    }
                }
                cursor.close();
            }
            catch (Exception e)
            {
            }
            
            bExist = bIsResult;
        }
        
        return bExist;
    }
    
    /**
     * Returns the number of tables sqlite_master lists, or 0 when the query throws.
     */
    public int getTableCount()
    {
        int s32Count = 0;
        try
        {
            String strSql = "select count(*) as c from sqlite_master where type ='table';";
            Cursor cursor = m_sqliteDatabase.rawQuery(strSql, null);
            if (cursor.moveToNext())
            {
                s32Count = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }
        
        return s32Count;
    }
    
    /**
     * Only stores the table name and its create statement; nothing touches the database until
     * createTable() runs. The device schema adds a local address and port, a number, and a start
     * and end hour/minute window with its own enable flag.
     */
    public void selectDeviceTable(String strTableName)
    {
        DB_TABLE = strTableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" 
                + KEY_ID                   + " INTEGER PRIMARY KEY,"
                + KEY_DEVICE_ID            + " TEXT,"
                + KEY_DEVICE_ENABLE        + " INTERGER,"
                + KEY_DEVICE_TYPE          + " INTERGER,"
                + KEY_DEVICE_RESERVED      + " INTERGER,"
                + KEY_DEVICE_STATUS        + " INTERGER,"
                + KEY_DEVICE_NAME          + " TEXT,"
                + KEY_DEVICE_AREA_NUM      + " INTERGER,"
                + KEY_DEVICE_RESERVEDS     + " TEXT,"
                + KEY_DEVICE_AREA_NAME     + " TEXT,"
                + KEY_DEVICE_LOCAL_IP      + " TEXT,"
                + KEY_DEVICE_LOCAL_PORT    + " INTERGER,"
                + KEY_DEVICE_NUM           + " INTERGER,"
                + KEY_DEVICE_TIME_HOUR_S   + " INTERGER,"
                + KEY_DEVICE_TIME_MIN_S    + " INTERGER,"
                + KEY_DEVICE_TIME_HOUR_E   + " INTERGER,"
                + KEY_DEVICE_TIME_MIN_E    + " INTERGER,"
                + KEY_DEVICE_TIME_ENABLE   + " INTERGER)";
    }
    
    /**
     * Builds the same account schema that checkAccountTable() uses, but under a caller-chosen
     * name.
     */
    public void selectAccountTable(String strTableName)
    {
        DB_TABLE = strTableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID                   + " INTEGER PRIMARY KEY," 
                + KEY_USER_ACCOUNT         + " TEXT," 
                + KEY_USER_ID              + " TEXT," 
                + KEY_USER_PASSWORD        + " TEXT," 
                + KEY_USER_REMEMBER        + " INTERGER,"
                + KEY_USER_TYPE            + " INTERGER,"
                + KEY_USER_IP              + " TEXT,"
                + KEY_USER_PORT            + " INTERGER,"
                + KEY_USER_UID             + " TEXT)";
    }

    /**
     * Creates the saved-device table without checking for it first, so this throws when the table
     * already exists; the insert paths use isTableExist() instead.
     */
    public void createDevicTable()
    {
        String strTableCreate = "CREATE TABLE " + TABLE_SAVE_DEVICE + " ("
                + KEY_ID                   + " INTEGER PRIMARY KEY," 
                + KEY_SAVE_DID             + " TEXT," 
                + KEY_SAVE_USER_ID         + " TEXT," 
                + KEY_SAVE_PSW             + " TEXT," 
                + KEY_SAVE_RUN_FLAG        + " INTERGER)";
        createDeviceTable(strTableCreate);
    }
    
    /**
     * Thin execSQL wrapper used by the on-demand creates in this class; errors propagate to the
     * caller.
     */
    private void createDeviceTable(String strTableCreate)
    {
        m_sqliteDatabase.execSQL(strTableCreate);
    }
    
    public void deleteDeviceTable()
    {
        if(isTableExist(TABLE_SAVE_DEVICE))
        {
            deleteTable(TABLE_SAVE_DEVICE);
        }
    }
    
    /**
     * Creates the saved-device table if needed, then inserts one row per map inside a single
     * transaction so the batch commits at once. Maps are read by the keys Did, UserId and UserPsw,
     * whose values must be Strings for the casts to succeed; a missing key leaves that column
     * NULL, and the run flag is always stored as 0. Example: two maps, the second without UserPsw,
     * add two rows, the second with a NULL password. Rows are appended rather than merged, so a
     * repeated Did produces a second row.
     */
    public void insertDeviceListData(List<HashMap<String, Object>> listMapMainDevic)
    {
        if(!isTableExist(TABLE_SAVE_DEVICE))
        {
            String strTableCreate = "CREATE TABLE " + TABLE_SAVE_DEVICE + " ("
                    + KEY_ID                   + " INTEGER PRIMARY KEY," 
                    + KEY_SAVE_DID             + " TEXT," 
                    + KEY_SAVE_USER_ID         + " TEXT," 
                    + KEY_SAVE_PSW             + " TEXT," 
                    + KEY_SAVE_RUN_FLAG        + " INTERGER)";
            createDeviceTable(strTableCreate);
        }
        
        largeDataWriteBegin();
        
        for(int i = 0; i < listMapMainDevic.size(); i++)
        {
            HashMap<String, Object> hmData = listMapMainDevic.get(i);
            
            ContentValues contentValues = new ContentValues();
            
            if(hmData.containsKey("Did"))
            {
                contentValues.put(KEY_SAVE_DID, (String) hmData.get("Did"));
            }
            
            if(hmData.containsKey("UserId"))
            {
                contentValues.put(KEY_SAVE_USER_ID, (String) hmData.get("UserId"));
            }
            
            if(hmData.containsKey("UserPsw"))
            {
                contentValues.put(KEY_SAVE_PSW, (String) hmData.get("UserPsw"));
            }
            
            contentValues.put(KEY_SAVE_RUN_FLAG, 0);
            
            // insert() returns -1 on failure; the result is ignored, so one failed row does not
            // stop the loop.
            m_sqliteDatabase.insert(TABLE_SAVE_DEVICE, KEY_ID, contentValues);
        }
        
        // Commits the batch; this line is reached only when every iteration finished without
        // throwing.
        largeDataWriteEnd();
    }
    
    /**
     * Appends one row built from the device struct, creating the table first if it is missing; no
     * check is made for an existing row with the same did.
     */
    public void insertDeviceOneData(StructP2pDevInfo stP2pDevInfo)
    {
        if(!isTableExist(TABLE_SAVE_DEVICE))
        {
            String strTableCreate = "CREATE TABLE " + TABLE_SAVE_DEVICE + " ("
                    + KEY_ID                   + " INTEGER PRIMARY KEY," 
                    + KEY_SAVE_DID             + " TEXT," 
                    + KEY_SAVE_USER_ID         + " TEXT," 
                    + KEY_SAVE_PSW             + " TEXT," 
                    + KEY_SAVE_RUN_FLAG        + " INTERGER)";
            createDeviceTable(strTableCreate);
        }
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(KEY_SAVE_DID, stP2pDevInfo.getDid());
        contentValues.put(KEY_SAVE_USER_ID, stP2pDevInfo.getUserId());
        contentValues.put(KEY_SAVE_PSW, stP2pDevInfo.getPsw());
        contentValues.put(KEY_SAVE_RUN_FLAG, stP2pDevInfo.getRunFlag());
            
        m_sqliteDatabase.insert(TABLE_SAVE_DEVICE, KEY_ID, contentValues);
    }
    
    /**
     * Same as insertDeviceOneData(), but writes into the domestic or international local table
     * that bIsChina selects.
     */
    public void insertLocalDeviceOneData(StructP2pDevInfo stP2pDevInfo, boolean bIsChina)
    {
        String strTable = "";
        if(bIsChina)
        {
            strTable = TABLE_MEIA_DEVICE;
        }
        else
        {
            strTable = TABLE_FOUS_DEVICE;
        }
        
        if(!isTableExist(strTable))
        {
            String strTableCreate = "CREATE TABLE " + strTable + " ("
                    + KEY_ID                   + " INTEGER PRIMARY KEY," 
                    + KEY_SAVE_DID             + " TEXT," 
                    + KEY_SAVE_USER_ID         + " TEXT," 
                    + KEY_SAVE_PSW             + " TEXT," 
                    + KEY_SAVE_RUN_FLAG        + " INTERGER)";
            createDeviceTable(strTableCreate);
        }
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(KEY_SAVE_DID, stP2pDevInfo.getDid());
        contentValues.put(KEY_SAVE_USER_ID, stP2pDevInfo.getUserId());
        contentValues.put(KEY_SAVE_PSW, stP2pDevInfo.getPsw());
        contentValues.put(KEY_SAVE_RUN_FLAG, stP2pDevInfo.getRunFlag());
            
        m_sqliteDatabase.insert(strTable, KEY_ID, contentValues);
    }
    
    /**
     * Removes every saved row with this did, so duplicates are deleted together; does nothing when
     * the table does not exist.
     */
    public void deleteDeviceOneData(String strDid)
    {
        if(isTableExist(TABLE_SAVE_DEVICE))
        {
            m_sqliteDatabase.delete(TABLE_SAVE_DEVICE, KEY_SAVE_DID + "=?", new String[] { strDid });
        }
    }
    
    /**
     * Chooses the table by the same bIsChina rule as the other local-device methods, and skips the
     * delete when that table is absent.
     */
    public void deleteLocalDeviceOneData(String strDid, boolean bIsChina)
    {
        String strTable = "";
        if(bIsChina)
        {
            strTable = TABLE_MEIA_DEVICE;
        }
        else
        {
            strTable = TABLE_FOUS_DEVICE;
        }
    
        if(isTableExist(strTable))
        {
            m_sqliteDatabase.delete(strTable, KEY_SAVE_DID + "=?", new String[] { strDid });
        }
    }
    
    /**
     * Changes only the password of every row whose did matches and returns true when at least one
     * row changed. No existence check runs first, so the table must already exist.
     */
    public boolean updateDeviceOneData(String strDid, String strPsw)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_SAVE_PSW, strPsw);
        
        return m_sqliteDatabase.update(TABLE_SAVE_DEVICE, contentValues, KEY_SAVE_DID + "=?", new String[] { strDid }) > 0;
    }
    
    /**
     * Same password-only update on the local table chosen by bIsChina; that table must also
     * already exist.
     */
    public boolean updateLocalDeviceOneData(String strDid, String strPsw, boolean bIsChina)
    {
        String strTable = "";
        if(bIsChina)
        {
            strTable = TABLE_MEIA_DEVICE;
        }
        else
        {
            strTable = TABLE_FOUS_DEVICE;
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_SAVE_PSW, strPsw);
        
        return m_sqliteDatabase.update(strTable, contentValues, KEY_SAVE_DID + "=?", new String[] { strDid }) > 0;
    }
    
    /**
     * Reads every saved-device row into one map per row. The maps are keyed by column names such
     * as save_did, not by the Did/UserId/UserPsw keys that insertDeviceListData() reads, so
     * results cannot be passed back to it unchanged. The run flag comes back as an Integer. There
     * is no table check here, so the table must exist; an empty table gives an empty list.
     */
    public List<HashMap<String, Object>> fetchAllDeviceData()
    {
        List<HashMap<String, Object>> listMapDevice = new ArrayList<HashMap<String, Object>>();
        
        Cursor cursor = m_sqliteDatabase.query(TABLE_SAVE_DEVICE,
                                               new String[] { KEY_ID, KEY_SAVE_DID, KEY_SAVE_USER_ID, KEY_SAVE_PSW, KEY_SAVE_RUN_FLAG }, 
                                               null, null, null, null, null);
        
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                HashMap<String, Object> hmData = new HashMap<String, Object>();
                
                // getColumnIndex() resolves each name against the projection above, so any column
                // read here must also be listed in that array.
                hmData.put(KEY_SAVE_DID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_DID)));
                hmData.put(KEY_SAVE_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_USER_ID)));
                hmData.put(KEY_SAVE_PSW, cursor.getString(cursor.getColumnIndex(KEY_SAVE_PSW)));
                hmData.put(KEY_SAVE_RUN_FLAG, cursor.getInt(cursor.getColumnIndex(KEY_SAVE_RUN_FLAG)));
                
                listMapDevice.add(hmData);
            }
        }
        
        cursor.close();
        return listMapDevice;
    }
    
    /**
     * Creates the chosen local table when it is missing, so the first call returns an empty list
     * instead of failing; rows are mapped the same way as in fetchAllDeviceData().
     */
    public List<HashMap<String, Object>> fetchAllLocalDeviceData(boolean bIsChina)
    {
        List<HashMap<String, Object>> listMapDevice = new ArrayList<HashMap<String, Object>>();
        
        String strTable = "";
        if(bIsChina)
        {
            strTable = TABLE_MEIA_DEVICE;
        }
        else
        {
            strTable = TABLE_FOUS_DEVICE;
        }
        
        if(!isTableExist(strTable))
        {
            String strTableCreate = "CREATE TABLE " + strTable + " ("
                    + KEY_ID                   + " INTEGER PRIMARY KEY," 
                    + KEY_SAVE_DID             + " TEXT," 
                    + KEY_SAVE_USER_ID         + " TEXT," 
                    + KEY_SAVE_PSW             + " TEXT," 
                    + KEY_SAVE_RUN_FLAG        + " INTERGER)";
            createDeviceTable(strTableCreate);
        }
        
        Cursor cursor = m_sqliteDatabase.query(strTable,
                                               new String[] { KEY_ID, KEY_SAVE_DID, KEY_SAVE_USER_ID, KEY_SAVE_PSW, KEY_SAVE_RUN_FLAG }, 
                                               null, null, null, null, null);
        
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                HashMap<String, Object> hmData = new HashMap<String, Object>();
                
                hmData.put(KEY_SAVE_DID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_DID)));
                hmData.put(KEY_SAVE_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_USER_ID)));
                hmData.put(KEY_SAVE_PSW, cursor.getString(cursor.getColumnIndex(KEY_SAVE_PSW)));
                hmData.put(KEY_SAVE_RUN_FLAG, cursor.getInt(cursor.getColumnIndex(KEY_SAVE_RUN_FLAG)));
                
                listMapDevice.add(hmData);
            }
        }
        
        cursor.close();
        return listMapDevice;
    }
    
    /**
     * Returns true when at least one row in the local table chosen by bIsChina has this did. A
     * missing table is created first and then yields false.
     */
    public boolean isExistLocalDevice(String strDid, boolean bIsChina)
    {
        String strTable = "";
        if(bIsChina)
        {
            strTable = TABLE_MEIA_DEVICE;
        }
        else
        {
            strTable = TABLE_FOUS_DEVICE;
        }
        
        if(!isTableExist(strTable))
        {
            String strTableCreate = "CREATE TABLE " + strTable + " ("
                    + KEY_ID                   + " INTEGER PRIMARY KEY," 
                    + KEY_SAVE_DID             + " TEXT," 
                    + KEY_SAVE_USER_ID         + " TEXT," 
                    + KEY_SAVE_PSW             + " TEXT," 
                    + KEY_SAVE_RUN_FLAG        + " INTERGER)";
            createDeviceTable(strTableCreate);
        }
        
        Cursor cursor = m_sqliteDatabase.query(strTable, 
                                               new String[] {KEY_SAVE_DID}, 
                                               KEY_SAVE_DID + "=?", 
                                               new String[] { strDid }, 
                                               null, null, null, null);
        
        boolean bExist;
        // The cursor is closed on both branches before the result is returned.
        if (cursor.moveToNext())
        {
            cursor.close();
            bExist = true;
        }
        else
        {
            cursor.close();
            bExist = false;
        }
        
        return bExist;
    }
    
    /**
     * Creates the account table on first use; several account methods call this first so that they
     * work on a fresh database.
     */
    public void checkAccountTable()
    {
        if(!isTableExist(TABLE_ACCOUNT))
        {
            String strTableCreate = "CREATE TABLE " + TABLE_ACCOUNT + " ("
                    + KEY_ID               + " INTEGER PRIMARY KEY," 
                    + KEY_USER_ACCOUNT         + " TEXT," 
                    + KEY_USER_ID               + " TEXT," 
                    + KEY_USER_PASSWORD         + " TEXT," 
                    + KEY_USER_REMEMBER         + " INTERGER,"
                    + KEY_USER_TYPE       + " INTERGER,"
                    + KEY_USER_IP       + " TEXT,"
                    + KEY_USER_PORT       + " INTERGER,"
                    + KEY_USER_UID       + " TEXT)";
            createDeviceTable(strTableCreate);
        }
    }
    
    /**
     * Returns a DISTINCT query for the account with this KEY_ID, already moved to its first row.
     * When nothing matches, moveToFirst() leaves the cursor empty, so check getCount() before
     * reading. The caller closes the cursor, and the account table must already exist.
     */
    public Cursor fetchAccountData(long s64Id) throws SQLException
    {
        Cursor cursor = m_sqliteDatabase.query(true, TABLE_ACCOUNT, 
                                               new String[] { KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID }, 
                                               KEY_ID + "= " + s64Id, null, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        
        return cursor;
    }
    
    /**
     * Returns a cursor over every account row, positioned before the first row; the caller closes
     * it.
     */
    public Cursor fetchAllAccountData()
    {
        checkAccountTable();

        return m_sqliteDatabase.query(TABLE_ACCOUNT, 
                                      new String[] { KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID }, 
                                      null, null, null, null, null);
    }

    /**
     * Deletes every row with this account string and returns true when any row was removed.
     */
    public boolean deleteAccountData(String strAccount)
    {
        checkAccountTable();

        return m_sqliteDatabase.delete(TABLE_ACCOUNT, KEY_USER_ACCOUNT + "=?", new String[] { strAccount }) > 0;
    }
    
    /**
     * Deletes by row id without the table check, so the account table must already exist.
     */
    public boolean deleteAccountData(long s64Id)
    {
        return m_sqliteDatabase.delete(TABLE_ACCOUNT, KEY_ID + "=" + s64Id, null) > 0;
    }
    
    /**
     * Appends a row and returns its new row id, or -1 on failure; nothing prevents two rows for
     * the same account, which insertOrUpdateAccountData() avoids.
     */
    public long insertAccountData(StructAccountInfo stAccountInfo)
    {
        checkAccountTable();
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(KEY_USER_ACCOUNT, stAccountInfo.getAccount());
        contentValues.put(KEY_USER_ID, stAccountInfo.getId());
        contentValues.put(KEY_USER_PASSWORD, stAccountInfo.getPsw());
        contentValues.put(KEY_USER_REMEMBER, stAccountInfo.getRemember());
        contentValues.put(KEY_USER_TYPE, stAccountInfo.getType());
        contentValues.put(KEY_USER_IP, stAccountInfo.getIp());
        contentValues.put(KEY_USER_PORT, stAccountInfo.getPort());
        contentValues.put(KEY_USER_UID, stAccountInfo.getUid());
        
        return m_sqliteDatabase.insert(TABLE_ACCOUNT, KEY_ID, contentValues);
    }
    
    /**
     * Matches rows by the account string itself, so an account cannot be renamed this way; the id
     * overload below can do that. Returns true when at least one row matched.
     */
    public boolean updateAccountData(StructAccountInfo stAccountInfo)
    {
        checkAccountTable();

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_USER_ACCOUNT, stAccountInfo.getAccount());
        contentValues.put(KEY_USER_ID, stAccountInfo.getId());
        contentValues.put(KEY_USER_PASSWORD, stAccountInfo.getPsw());
        contentValues.put(KEY_USER_REMEMBER, stAccountInfo.getRemember());
        contentValues.put(KEY_USER_TYPE, stAccountInfo.getType());
        contentValues.put(KEY_USER_IP, stAccountInfo.getIp());
        contentValues.put(KEY_USER_PORT, stAccountInfo.getPort());
        contentValues.put(KEY_USER_UID, stAccountInfo.getUid());

        return m_sqliteDatabase.update(TABLE_ACCOUNT, contentValues, KEY_USER_ACCOUNT + "=?", new String[] { stAccountInfo.getAccount() }) > 0;
    }
    
    /**
     * Matches by KEY_ID, so every column, including the account, can change; the table must
     * already exist.
     */
    public boolean updateAccountData(long s64Id, StructAccountInfo stAccountInfo)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_USER_ACCOUNT, stAccountInfo.getAccount());
        contentValues.put(KEY_USER_ID, stAccountInfo.getId());
        contentValues.put(KEY_USER_PASSWORD, stAccountInfo.getPsw());
        contentValues.put(KEY_USER_REMEMBER, stAccountInfo.getRemember());
        contentValues.put(KEY_USER_TYPE, stAccountInfo.getType());
        contentValues.put(KEY_USER_IP, stAccountInfo.getIp());
        contentValues.put(KEY_USER_PORT, stAccountInfo.getPort());
        contentValues.put(KEY_USER_UID, stAccountInfo.getUid());

        return m_sqliteDatabase.update(TABLE_ACCOUNT, contentValues, KEY_ID + "=" + s64Id, null) > 0;
    }
    
    /**
     * Upsert keyed by account: it updates matching rows and inserts a new row only when none
     * matched. The result is the updated row count when rows existed, the new row id after an
     * insert, -1 if that insert failed, and 0 if either call threw. Example: updating an existing
     * account returns 1, and inserting a new account into a table whose largest id is 4 returns 5.
     */
    public long insertOrUpdateAccountData(StructAccountInfo stAccountInfo)
    {
        checkAccountTable();

        ContentValues args = new ContentValues();

        args.put(KEY_USER_ACCOUNT, stAccountInfo.getAccount());
        args.put(KEY_USER_ID, stAccountInfo.getId());
        args.put(KEY_USER_PASSWORD, stAccountInfo.getPsw());
        args.put(KEY_USER_REMEMBER, stAccountInfo.getRemember());
        args.put(KEY_USER_TYPE, stAccountInfo.getType());
        args.put(KEY_USER_IP, stAccountInfo.getIp());
        args.put(KEY_USER_PORT, stAccountInfo.getPort());
        args.put(KEY_USER_UID, stAccountInfo.getUid());

        long s64Ret = 0;
        try
        {
            s64Ret = m_sqliteDatabase.update(TABLE_ACCOUNT, args, KEY_USER_ACCOUNT + "=?", new String[] { stAccountInfo.getAccount() });
            if (s64Ret <= 0)
            {
                s64Ret = m_sqliteDatabase.insert(TABLE_ACCOUNT, KEY_ID, args);
            }
        }
        catch (Exception e)
        {
        }
        
        return s64Ret;
    }
    
    /**
     * Fetches one row by KEY_ID from the selected DB_TABLE using the device columns, so
     * selectDeviceTable() must have chosen a table with that schema. The cursor comes back moved
     * to its first row, and the caller closes it.
     */
    public Cursor fetchTimerData(long s64Id) throws SQLException
    {
        Cursor cursor = m_sqliteDatabase.query(true, DB_TABLE, 
                                               new String[] {  KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED,
                                                               KEY_DEVICE_NAME, KEY_DEVICE_STATUS, KEY_DEVICE_AREA_NUM, KEY_DEVICE_RESERVEDS,
                                                               KEY_DEVICE_AREA_NAME, KEY_DEVICE_TIME_HOUR_S, KEY_DEVICE_TIME_MIN_S, KEY_DEVICE_TIME_HOUR_E,
                                                               KEY_DEVICE_TIME_MIN_E, KEY_DEVICE_TIME_ENABLE }, 
                                               KEY_ID + "= " + s64Id, null, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        
        return cursor;
    }
    
    /**
     * Stores the alarm event table name and a schema keyed by cid, with an enable flag, a per-day
     * count, and start and end times kept as text.
     */
    public void selectAlarmEventSettingTable(String strTableName)
    {
        DB_TABLE = strTableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID                   + " INTEGER PRIMARY KEY," 
                + KEY_ALARM_EVENT_CID      + " TEXT," 
                + KEY_ALARM_EVENT_ENABLE   + " INTERGER," 
                + KEY_ALARM_EVENT_COUNT_PER_DAY + " INTERGER,"
                + KEY_ALARM_EVENT_START_TIME + " TEXT,"
                + KEY_ALARM_EVENT_END_TIME   + " TEXT)";
    }
    
    /**
     * Inserts into the selected DB_TABLE without checking for an existing cid; returns the new row
     * id, or -1 on failure.
     */
    public long insertAlarmEventSettingData(String cid, int enable, int count, String startTime, String endTime)
    {
        ContentValues initialValues = new ContentValues();
        
        /*
         * 1. cid alarm_event_cid TEXT (string)
         * 2. enable alarm_event_enable INTERGER (int)
         * 3. alarm count alarm_event_count INTERGER (int)
         * 4. start time alarm_event_start_time TEXT (string)
         * 5. end time alarm_event_end_time TEXT (string)
         */
        
        initialValues.put(KEY_ALARM_EVENT_CID, cid);
        initialValues.put(KEY_ALARM_EVENT_ENABLE, enable);
        initialValues.put(KEY_ALARM_EVENT_COUNT_PER_DAY, count);
        initialValues.put(KEY_ALARM_EVENT_START_TIME, startTime);
        initialValues.put(KEY_ALARM_EVENT_END_TIME, endTime);
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
    }
    
    /**
     * Returns a cursor over every row of DB_TABLE, positioned before the first row, or null when
     * the query throws, for example because the table does not exist. Callers must check for null
     * before using or closing it.
     */
    public Cursor fetchAllAlarmEventSettingData()
    {
        Cursor cursor = null;
        
        try
        {
            cursor = m_sqliteDatabase.query(DB_TABLE, 
                                            new String[] { KEY_ID, KEY_ALARM_EVENT_CID, KEY_ALARM_EVENT_ENABLE, KEY_ALARM_EVENT_COUNT_PER_DAY, KEY_ALARM_EVENT_START_TIME, KEY_ALARM_EVENT_END_TIME }, 
                                            null, null, null, null, null);
        }
        catch (Exception e)
        {
        }
        
        return cursor;
    }
    
    /**
     * Returns null for a null or empty cid, or when the query throws. The projection leaves out
     * the cid column, and the cursor starts before its first row.
     */
    public Cursor fetchAlarmEventSettingByCid(String strCid)
    {
        Cursor cursor = null;
        
        if (strCid != null && !strCid.equals(""))
        {
            try
            {
                cursor = m_sqliteDatabase.query(false, DB_TABLE, 
                                                new String[] { KEY_ID, KEY_ALARM_EVENT_ENABLE, KEY_ALARM_EVENT_COUNT_PER_DAY, KEY_ALARM_EVENT_START_TIME, KEY_ALARM_EVENT_END_TIME }, 
                                                KEY_ALARM_EVENT_CID + "=?",
                                                new String[] {strCid}, null, null, null, null);
            }
            catch (Exception e)
            {
            }
        }
        
        return cursor;
    }
    
    /**
     * Updates the settings of every row with this cid in DB_TABLE without rewriting the cid.
     * Returns true when any row matched, so an unknown cid gives false and writes nothing.
     */
    public boolean updateAlarmEventSettingData(int enable, int count, String startTime, String endTime, String cid)
    {
        ContentValues args = new ContentValues();
        
        /*
         * 1. enable alarm_event_enable INTERGER (int)
         * 2. alarm count alarm_event_count INTERGER (int)
         * 3. start time alarm_event_start_time TEXT (string)
         * 4. end time alarm_event_end_time TEXT (string)
         * 5. cid alarm_event_cid TEXT (string)
         */
        
        args.put(KEY_ALARM_EVENT_ENABLE, enable);
        args.put(KEY_ALARM_EVENT_COUNT_PER_DAY, count);
        args.put(KEY_ALARM_EVENT_START_TIME, startTime);
        args.put(KEY_ALARM_EVENT_END_TIME, endTime);
        
        return m_sqliteDatabase.update(DB_TABLE, args, KEY_ALARM_EVENT_CID + "=?", new String[] { cid }) > 0;
    }
    
    /**
     * Sets DB_TABLE for createTable(), but the record file methods below always use
     * TABLE_RECORD_FILE, so they reach this table only when strTableName equals that constant.
     */
    public void selectRecordFileTable(String strTableName)
    {
        DB_TABLE = strTableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID                   + " INTEGER PRIMARY KEY," 
                + KEY_FILE_PATH            + " TEXT," 
                + KEY_LOCKED               + " INTERGER)";
    }

    /**
     * Upsert keyed by path: it updates the lock flag of a stored path, or inserts the path when it
     * is new. Returns the updated row count, the new row id, -1 on a failed insert, or 0 if a call
     * threw, such as when the table is missing. Example: storing an existing path with lock 1
     * returns 1 and sets its flag; an unseen path adds a row and returns its id.
     */
    public long insertRecordFileData(String strFilePath, int s32IsLocked)
    {
        ContentValues initialValues = new ContentValues();
        
        /*
         * 1. file path KEY_FILE_PATH TEXT (string)
         * 2. locked KEY_LOCKED INTERGER (int)
         */
        
        initialValues.put(KEY_FILE_PATH, strFilePath);
        initialValues.put(KEY_LOCKED, s32IsLocked);
        
        long s64Ret = 0;
        try
        {
            s64Ret = m_sqliteDatabase.update(TABLE_RECORD_FILE, initialValues, KEY_FILE_PATH + "=?", new String[] { strFilePath });
            if (s64Ret <= 0)
            {
                s64Ret = m_sqliteDatabase.insert(TABLE_RECORD_FILE, KEY_ID, initialValues);
            }
        }
        catch (Exception e)
        {
        }
        
        return s64Ret;
    }
    
    /**
     * Unlike the insert, this query is not guarded, so a missing table throws; the caller closes
     * the returned cursor.
     */
    public Cursor fetchRecordFiles()
    {
        return m_sqliteDatabase.query(TABLE_RECORD_FILE, new String[] {KEY_ID, KEY_FILE_PATH, KEY_LOCKED}, null, null, null, null, null);
    }
    
    /**
     * Returns how many rows with this path were deleted, or 0 when none matched.
     */
    public int deleteRecordFile(String strFileName)
    {
        return m_sqliteDatabase.delete(TABLE_RECORD_FILE, KEY_FILE_PATH + "=?", new String[] { strFileName });
    }
    
    /**
     * Records an alarm id the first time it is seen. Returns true when the id was new and has now
     * been stored, and false when it was already present. Example: the first call with A1 returns
     * true and a second call with A1 returns false. The table is created on demand through
     * createTable(String), so a create error propagates to the caller.
     */
    public boolean isInsertAlarmId(String strAlarmId)
    {   
        if(!isTableExist(TABLE_ALARM_ID))
        {
            String strTableCreate = "CREATE TABLE " + TABLE_ALARM_ID + " ("
                    + KEY_ID               + " INTEGER PRIMARY KEY," 
                    + KEY_ALARM_ID         + " TEXT)";
            createTable(strTableCreate);
        }

        Cursor cursor = m_sqliteDatabase.query(TABLE_ALARM_ID, 
                                               new String[] {KEY_ALARM_ID}, 
                                               KEY_ALARM_ID + "=?", 
                                               new String[] { strAlarmId }, 
                                               null, null, null, null);
        boolean bExist;
        if (cursor.moveToNext())
        {
            cursor.close();
            bExist = false;
        }
        else
        {
            cursor.close();
            
            ContentValues initialValues = new ContentValues();
            
            initialValues.put(KEY_ALARM_ID, strAlarmId);
            
            m_sqliteDatabase.insert(TABLE_ALARM_ID, KEY_ID, initialValues);
            bExist = true;
        }
        
        return bExist;
    }
    
    /**
     * Starts an exclusive transaction on the shared connection; every write until
     * largeDataWriteEnd() commits together, and that end call must come from the same thread.
     */
    public void largeDataWriteBegin()
    {
        m_sqliteDatabase.beginTransaction();
    }
    
    /**
     * Always marks the transaction successful before ending it, so everything written since the
     * begin is committed; calling this with no open transaction throws IllegalStateException.
     */
    public void largeDataWriteEnd()
    {
        m_sqliteDatabase.setTransactionSuccessful();
        m_sqliteDatabase.endTransaction();
    }
    
    /**
     * Opens strSql.db at DB_VERSION; onCreate and onUpgrade are empty, so the file starts with no
     * app tables and each table comes from the outer class's on-demand CREATE statements.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static DatabaseHelper m_instance = null;
        
        DatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            
        }
        
        /**
         * Returns what Context.deleteDatabase reports for DB_NAME: true when the file was removed.
         */
        public boolean deleteDatabase(Context context)
        {
            return context.deleteDatabase(DB_NAME);
        }
        
        /**
         * Synchronized so that concurrent first calls build only one helper; later calls return
         * that helper whatever Context they pass.
         */
        static synchronized DatabaseHelper getInstance(Context context)
        {
            if (m_instance == null)
            {
                m_instance = new DatabaseHelper(context);
            }
            
            return m_instance;
        }
    }
}
