/*
 * Uses Robolectric to check two things in MaDataBase: saving the same account twice keeps one row
 * holding the latest password, and a device list written after the device table is cleared reads
 * back with its DID, user and password under the class's KEY_SAVE_* constants.
 */
package com.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.tech.struct.StructAccountInfo;

@RunWith(RobolectricTestRunner.class)
public class MaDataBaseTest {

	@Test
	public void keepsAccountAndDeviceList() {
		MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
		StructAccountInfo account = new StructAccountInfo();
		account.setAccount("user@example.com");
		account.setPsw("pw1");
		// The same object is saved twice with only the password changed. The count of 1 asserted
		// below expects an update in place, not a second row.
		db.insertOrUpdateAccountData(account);
		account.setPsw("pw2");
		db.insertOrUpdateAccountData(account);

		Cursor cursor = db.fetchAllAccountData();
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertEquals("pw2", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
		cursor.close();

		List<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> dev = new HashMap<String, Object>();
		dev.put("Did", "ABCD-000001-XYZW");
		dev.put("UserId", "admin");
		dev.put("UserPsw", "123456");
		devices.add(dev);
		// The table is cleared first, so the size of 1 asserted below depends only on the single
		// entry written here.
		db.deleteDeviceTable();
		db.insertDeviceListData(devices);

		List<HashMap<String, Object>> read = db.fetchAllDeviceData();
		assertEquals(1, read.size());
		// The map was written under "Did", "UserId" and "UserPsw". The test expects those values
		// to come back under the KEY_SAVE_* constants.
		assertEquals("ABCD-000001-XYZW", read.get(0).get(MaDataBase.KEY_SAVE_DID));
		assertEquals("admin", read.get(0).get(MaDataBase.KEY_SAVE_USER_ID));
		assertEquals("123456", read.get(0).get(MaDataBase.KEY_SAVE_PSW));
	}
}
