/*
 * Static text helpers with no shared state: mapping short codes to display labels, hex encoding
 * and decoding of a string's bytes in a chosen charset, building and parsing "TYPE,param|value"
 * label strings, checking numeric, IP and MAC formats, and formatting dates, daily time windows
 * and weekday masks. getWeekDaysString reads string resources through the application context.
 */
package com.tech.util;

import com.ixlalia.MaApplication;
import com.ixlalia.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class StringUtil {

	/**
	 * Maps each non-empty code to the localArr entry at the index of its match in localShortArr,
	 * or to "unknown"; null and empty codes are skipped. Returns null for a null or empty input
	 * list.
	 */
	public static List<String> matchLocalStr(List<String> inShortList,
			String[] localShortArr, String[] localArr) {
		List<String> listStr = new ArrayList<String>();

		if (inShortList != null && inShortList.size()>0) {
            String getVal;
            
            // i is set only by the inner loop, and i equal to localShortArr.length afterwards
            // means no break happened. Example: codes {"a","b"} and input ["b","x"] give
            // [localArr[1], "unknown"].
            for (int i,j = 0;  j < inShortList.size(); j++) {
            	getVal = inShortList.get(j);
   		    	if (getVal == null || getVal.length() == 0 ) {
				   continue;
		    	}
                for (i = 0;  i < localShortArr.length; i++) {
                	if (getVal.equals(localShortArr[i])) {
                		listStr.add(localArr[i]);
                		break;
                	} 
                }

                if (i == localShortArr.length) {
                	listStr.add("unknown");
                }            
			}
		}else {
			return null;
		}
		return listStr;
	}

	public static boolean isTextEmpty(String strName) {
		if ((strName == null) || strName.equals(""))
			return true;
		return false;
	}

	/**
	 * Returns null for null input. Each byte is written as two hex digits, so 0x05 becomes "05".
	 */
	public static String toGb2312HexStr(String inputStr) {
		StringBuilder outStrBuilder;
		byte[] strBytes;
		if (inputStr != null) {
			outStrBuilder = new StringBuilder();

			try {
				strBytes = inputStr.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			for (int i = 0;  i < strBytes.length; i++) {
				// Masking with 0xff maps negative bytes to 0..255, so byte -1 prints as "ff".
				outStrBuilder.append(String.format("%02x", (int)strBytes[i] & 0xff));
			}
			return outStrBuilder.toString();

		}else {
			return null;
		}
	}
	
	/**
	 * Same as toGb2312HexStr, but uses the charset named by codeFormat; returns null when either
	 * argument is null or the charset is unsupported.
	 */
	public static String toCodeFormatHexStr(String inputStr, String codeFormat) {
		StringBuilder outStrBuilder;
		byte[] strBytes;
		if (inputStr != null && codeFormat != null) {
			outStrBuilder = new StringBuilder();

			try {
				strBytes = inputStr.getBytes(codeFormat);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			for (int i = 0;  i < strBytes.length; i++) {
				outStrBuilder.append(String.format("%02x", (int)strBytes[i] & 0xff));
			}
			return outStrBuilder.toString();

		}else {
			return null;
		}
	}

	/**
	 * Reads two characters per byte, high nibble first: "1aF0" gives {0x1a, 0xf0}. With an odd
	 * length, the last character is ignored.
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}

	// Converts one hex digit to its value
	private static int parse(char c) {
	// Characters are classed only by code range, and & 0x0f keeps every result in 0..15.
	if (c >= 'a')
		return (c - 'a' + 10) & 0x0f;
	if (c >= 'A')
		return (c - 'A' + 10) & 0x0f;
	return (c - '0') & 0x0f;
}

	/**
	 * Returns null for null arguments or an unsupported charset.
	 */
	public static String HexStringToFormatCode(String hexstr, String strFormatCode) {

		String outStr = null;
		if (hexstr == null || strFormatCode == null) {
			return outStr;
		}else {
			byte[] bytes = StringUtil.HexString2Bytes(hexstr);
			try {
				outStr = new String(bytes, strFormatCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return outStr;
	}
	
	public static String HexStringToGb2312(String hexstr) {

		String outStr = null;
		if (hexstr == null) {
			return outStr;
		}else {
			byte[] bytes = StringUtil.HexString2Bytes(hexstr);
			try {
				outStr = new String(bytes, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return outStr;
	}
	
	/**
	 * The pattern accepts only ASCII digits, so signs are rejected. An empty string matches, but
	 * parseInt then throws, so the result is false; values too large for int also end in the
	 * catch. Example: "0042" with range 1..100 gives true.
	 */
	public static boolean isRegNumVal(String inputStr, int min, int max) {
		boolean result = false;
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(inputStr).matches() == true) {
			try{
				int inputNum = Integer.parseInt(inputStr);
				if (inputNum >= min && inputNum <= max) {
					result = true;
				}
			}catch(NumberFormatException ex) {
			    ex.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Checks digit count, not value: "007" passes for min 3 and max 3, and "" passes when min is
	 * 0.
	 */
	public static boolean isRegNumLen(String inputStr, int min, int max) {
		boolean result = false;
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(inputStr).matches() == true) {
			if (inputStr.length() >= min  && inputStr.length() <= max) {
				result = true;
			}
		}
		return result;
	}
	
	// Rewrites "STR..." values as "STR,<length>|<text>"
	public static void preEditLabelContent(HashMap<String, String> hmLabel) {
		Iterator<Map.Entry<String, String>> iter = hmLabel.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			String key = entry.getKey();
			// Values without exactly one '|' are left alone, and the type tag is the text before
			// the first comma. Example: "STR,10|abc" becomes "STR,3|abc".
			String[] m_arrayPara = entry.getValue().split("\\|");
			if (m_arrayPara.length == 2) {
				String[] arrayType = m_arrayPara[0].split(",");
				if (arrayType[0].equals("STR")) {
					// Replacing the value of an existing key does not change the map's structure,
					// so the iterator stays valid.
					hmLabel.put(key, "STR," + m_arrayPara[1].length() + "|"+ m_arrayPara[1]);
				}
			}
		}
	}

	public static String putXmlS32Data(int value) {
		StringBuilder itemsText = new StringBuilder();
		// The range "0,65535" is fixed whatever the value; 7 gives "S32,0,65535|7".
		itemsText.append("S32," + "0,65535" + "|" + value);
		return itemsText.toString();
	}
	
	// Writes the low bits of value, least significant first, as "BIT,<count>|0101..."
	public static String putXmlBitData(int value, int bitcount) {
		StringBuilder itemsText = new StringBuilder();
		// A zero or negative value gives "BIT,0|0" for any bitcount. Example: value 5 with
		// bitcount 4 gives "BIT,4|1010".
		if (bitcount > 0 && value > 0) {
			itemsText.append("BIT," + bitcount + "|");
			int tmp = value;
			for (int i = 0; i < bitcount; i++) {
				if ((tmp & 0x01) == 0x01) {
					itemsText.append("1");
				}else {
					itemsText.append("0");
				}
				tmp >>= 1;
			}
		}else {
			itemsText.append("BIT,0|0");
		}
		return itemsText.toString();
	}
	
	/**
	 * Reverses putXmlBitData: a '1' at position i adds 2^i, so "BIT,4|1010" gives 5. Returns 0
	 * when the digit string's length differs from the declared count or the count is not a number.
	 */
	public static int putXmlToInteger(String strBit) {
		int result = 0;
		String[] strArrayTmp = strBit.split("\\|");
		if (strArrayTmp != null) {
			if (strArrayTmp.length == 2) {
				String val = strArrayTmp[1];
				String[] vals = strArrayTmp[0].split(","); 
				if (vals != null) {
					if (vals.length == 2) {
						try{
							int len = Integer.parseInt(vals[1]);
							if (val.length() == len) {
								for (int i = 0; i < len; i++) {
								    if (val.charAt(i) == '1') {
								    	result += (1 << i);
								    }
							    }	
							}else {
								return 0;
							}
						}catch(Exception ex){
							return 0;
						}					
					}
				}
			}
		}
		return result;
	}
	
	public static boolean isIpV4Addr(String strIpAddress) {
		return InetAddressUtils.isIPv4Address(strIpAddress);
	}

	public static boolean isIp(String strIpAddress) {
		boolean result = false;
		String strIp = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
		Pattern pattern = Pattern.compile(strIp);
		Matcher matcher = pattern.matcher(strIpAddress);
		result = matcher.matches();
		return result;
	}

	public static boolean isMac(String strMacAddress) {
		boolean result = false;
		// Accepts only six dash-separated hex pairs in either case, such as "0A-1b-2C-3d-4E-5f";
		// colons fail.
		String strMac = "^([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}$";
		Pattern pattern = Pattern.compile(strMac);
		Matcher matcher = pattern.matcher(strMacAddress);
		result = matcher.matches();
		return result;
	}
	
	public static String formatDateTime(String strInput) {
		// Input of any length other than 19 characters, or any that does not split into six
		// dot-separated parts, is returned unchanged. Otherwise the date parts are joined with
		// '-', then a space, then the time parts with ':'.
		if (strInput == null || strInput.length() != "yyyy.MM.dd.HH.mm.ss".length()) {
			return strInput;
		}
		String strOut = strInput;
		String strTmp[] = strInput.split("\\.");
		StringBuilder sb = new StringBuilder();
		if (strTmp.length == 6) {
			sb.append(strTmp[0] + "-");
			sb.append(strTmp[1] + "-");
			sb.append(strTmp[2] + " ");
			sb.append(strTmp[3] + ":");
			sb.append(strTmp[4] + ":");
			sb.append(strTmp[5]);
			strOut = sb.toString();
		}
		return strOut;
	}
	
	/**
	 * Both "H:m:s" times are placed on today's date, so a start later than the end matches no
	 * time. Returns false for null, malformed or non-numeric input.
	 */
	public static boolean isAtTimeRange(String strStartTime, String strEndTime) {
		if (strStartTime == null || strEndTime == null) {
			return false;
		}
		boolean inFlag = false;
		
		String timeArray[] = strStartTime.split(":");
		String timeEndArray[] = strEndTime.split(":");
		if (timeArray.length != 3 || timeEndArray.length != 3) {
			return false;
		}
		int hourStart = 0;
		int minStart = 0;
		int secStart = 0;
		int hourEnd = 0;
		int minEnd = 0;
		int secEnd = 0;
		try {
			hourStart = Integer.parseInt(timeArray[0]);
			minStart = Integer.parseInt(timeArray[1]);
			secStart = Integer.parseInt(timeArray[2]);
			hourEnd = Integer.parseInt(timeEndArray[0]);
			minEnd =  Integer.parseInt(timeEndArray[1]);
			secEnd = Integer.parseInt(timeEndArray[2]);
		} catch (NumberFormatException e) {
			return inFlag;
		}
		
		Calendar calendar = Calendar.getInstance();
		int s32Year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and set expects the same zero-based value, so passing it
		// straight through keeps today's month.
		int s32Month = calendar.get(Calendar.MONTH);
		int s32Day = calendar.get(Calendar.DATE);
		
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		calendarStart.set(s32Year, s32Month, s32Day, hourStart, minStart, secStart);
		calendarEnd.set(s32Year, s32Month, s32Day, hourEnd, minEnd, secEnd);
		int result = calendarStart.compareTo(calendar);
		int result2 = calendar.compareTo(calendarEnd);
		if (result <= 0 && result2 <= 0)
		{
			inFlag = true;
		}
		return inFlag;
	}
	
	/**
	 * An empty string counts as numeric because the pattern allows zero digits.
	 */
	public static boolean isNumeric(String str) {	
		Pattern pattern = Pattern.compile("[0-9]*");	
		Matcher isNum = pattern.matcher(str);	
			if( !isNum.matches() ) {	
				return false;	
			}	
			return true;	
	}
	
	
	/**
	 * Bit i selects WeekdayText entry i, starting from bit 0. 0x7F (all seven bits) gives the
	 * every-day text, and zero or negative gives the run-once text. Example: 0x05 gives entries 0
	 * and 2, each followed by a space.
	 */
	public static String getWeekDaysString(int value) {
		String[] mSceneModeText;
		mSceneModeText = MaApplication.getContext().getResources().getStringArray(
				R.array.WeekdayText);	
		StringBuilder itemsText = new StringBuilder();
		if (value > 0) {
			if (value == 0x007F) {
				itemsText.append(MaApplication.getContext().getString(
						R.string.week_everyday));
			}else {
				int tmp = value;
				for (int i = 0; i < 7; i++) {
					// Bits past the end of the array are skipped rather than read out of range.
					if ((tmp & 0x01) == 0x01 && i < mSceneModeText.length) {
						itemsText.append(mSceneModeText[i] + " ");
					}
					tmp >>= 1;
				}
			}
			
		}else {
			itemsText.append(MaApplication.getContext().getString(
					R.string.run_one_time));
		}
		return itemsText.toString();
	}
}
