/*
 * Makes the account table name constant available through this class as well.
 */
package com.database;

public class UserDataBase {
	/** 与MaDataBase.TABLE_ACCOUNT为同一张表 */
	public static final String TABLE_ACCOUNT = MaDataBase.TABLE_ACCOUNT;
}
