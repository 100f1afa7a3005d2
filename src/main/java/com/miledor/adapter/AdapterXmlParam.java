/*
 * Turns a list of StructXmlParam records into Android list rows. Each row's layout is chosen from
 * the record's "tag|value" string, or from its numeric type when that string is null, and user
 * actions are reported through a CallBackListener. getView sends records with a null value to
 * displayXmlValueEmptyType. Other values are split at '|' and handed to displayTwoParaTwoRow when
 * the display type is 101, or to displayTwoParaOneRow otherwise; both choose a branch by the tag
 * before the first comma. Many branches also write a type code back into the record through
 * setType, so the list is mutable state shared with the adapter's owner. Flags set through
 * setContentEditMode, setIsNumberPage and setTextDisplayFull take effect on the next getView, and
 * list changes reach getCount only after notifyDataSetChanged.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miledor.struct.StructXmlParam;
import com.android.SlipButton;
import com.database.AlarmDefined;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is built from m_listStructXmlParam at the position the list view asks for. That
 * position, not a list element, is what getItem and getItemId return and what button tags and
 * callbacks carry.
 */
public class AdapterXmlParam extends BaseAdapter
{
	/**
	 * Used both to build the inflater and to resolve string resources such as the yes/no and alarm
	 * texts.
	 */
	private Context m_context;
	/**
	 * May stay null; every call site checks it before use, so events are dropped until
	 * setCallBackListener is called.
	 */
	private CallBackListener m_callBackListener;
	
	/**
	 * Command codes passed as the first argument of onVideoCallBack. CMD_SLBUTTON is sent for any
	 * slip-button toggle, CMD_LAYOUT_BUTTON_CLICK for type 16 rows, CMD_CLICK_ADD for type 23,
	 * CMD_CLICK_INFO for type 26, and CMD_CLICK_NEXT for the down arrow on STR type 31 rows.
	 */
	public static final int CMD_SLBUTTON 			= 0;
	public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
	public static final int CMD_CLICK_ADD			= 2;
	public static final int CMD_CLICK_INFO			= 3;
	public static final int CMD_CLICK_NEXT			= 4;
	/**
	 * When false, most edit rows hide their iv_next arrow. It defaults to true, so arrows show
	 * until setContentEditMode(false) is called.
	 */
	private boolean m_bIsEditMode = true; 
	/**
	 * Affects only STR values in the one-row layout. When true, they use the full-text layout, and
	 * that branch is tested before the type 25 and 31 STR branches, so it wins over both.
	 */
	private boolean m_bIsDisplayFull = false;
	/**
	 * When true, S32 values render like NUM. When false, S32 falls through to the generic branch
	 * of whichever layout is used.
	 */
	private boolean m_bIsNumberPage = false;
	/**
	 * Cached row count returned by getCount. It is refreshed only in the constructor and in
	 * notifyDataSetChanged, so edits made directly to the list stay invisible to the list view
	 * until notifyDataSetChanged runs.
	 */
	private int m_s32Size;
	/**
	 * Held by reference. getView reads it and also calls setType, setSelPosition and setBtnEnable
	 * on its elements, so the owner sees those changes.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private LayoutInflater m_inflater;
	public AdapterXmlParam(Context context, List<StructXmlParam> listData)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listStructXmlParam = listData;
		// A null list gives a count of zero, so getView is not reached while the list stays null.
		if (m_listStructXmlParam != null) {
			m_s32Size = m_listStructXmlParam.size();
		} else {
			m_s32Size = 0;
		}
		m_bIsDisplayFull = false;
		m_bIsNumberPage = false;
	}

	@Override
	public void notifyDataSetChanged() 
	{
		// The size is re-read before the base class notifies observers, so the list view sees the
		// new count when it queries getCount. The list must be non-null here.
		m_s32Size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}
	
	public void updateData(List<StructXmlParam> listStructXmlParam)
	{
		// Replaces the backing list by reference and refreshes the count. The new list must not be
		// null, because notifyDataSetChanged reads its size.
		this.m_listStructXmlParam = listStructXmlParam;
		notifyDataSetChanged();
	}
	
	public void setIsNumberPage(boolean bIsNumberPage)
	{
		// Read only while rows are built, so the change shows after the next redraw, for example
		// after notifyDataSetChanged.
		this.m_bIsNumberPage = bIsNumberPage;
	}
	
	public void setContentEditMode(boolean bIsEditMode) {
		m_bIsEditMode = bIsEditMode;
	}
	
	@Override
	public int getCount() 
	{
		return m_s32Size;
	}

	@Override
	public Object getItem(int s32Position) 
	{
		// Returns the boxed position rather than the StructXmlParam; callers that need the record
		// must index the list themselves.
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) 
	{
		return s32Position;
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}
	
	public void setTextDisplayFull(boolean bIsDisplayFull) 
	{
		this.m_bIsDisplayFull = bIsDisplayFull;
	}
	/**
	 * Shared listener for the iv_next arrow of STR type 31 rows. The position comes from the
	 * view's tag as set at bind time, so it follows the last binding of that view.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View view) 
		{
			int s32ViewId = view.getId();
			// Unboxing cast: each view given this listener has its Integer position tag set just
			// before, so the cast holds.
			int s32Pos = (Integer) view.getTag();
			switch(s32ViewId) 
			{
			// Other view ids are ignored. A click here reports CMD_CLICK_NEXT with an empty string
			// rather than null.
			case R.id.iv_next:
				
				if (m_callBackListener != null)
				{
					m_callBackListener.onVideoCallBack(CMD_CLICK_NEXT, s32Pos, "");
				}
				break;
			}
		}
	};
	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) 
	{
		// The type is read before any branch runs, because the display methods overwrite it
		// through setType; branch choices in this pass use the value stored from the previous
		// render or from the owner.
		int s32Type = m_listStructXmlParam.get(s32Position).getType();
		if (m_listStructXmlParam.get(s32Position).getXmlVal() == null) // 按钮类型等特殊情况
		{
			// Null values are routed by type number alone; these rows never parse a '|' value.
			return displayXmlValueEmptyType(s32Type, convertView, s32Position);
		}
		
		// Splits on a literal '|', escaped because split takes a regex. Trailing empty fields are
		// dropped: "BOL,1|T" gives 2 parts, "BOL,1|" gives 1, "a|b|c" gives 3 and "|" gives 0.
		String[] arrayPara = m_listStructXmlParam.get(s32Position).getXmlVal().split("\\|");
		// Zero parts, or three or more, cannot be read as tag and value, so the row falls back to
		// a title-only edit row with type 1 and no value text.
		if (arrayPara.length != 2 && arrayPara.length != 1) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
		} else 
		{
			// Display type 101 selects the two-row layout; any other value uses the one-row
			// layout.
			int s32DisplayType = m_listStructXmlParam.get(s32Position).getDisplayType();
			if (arrayPara.length == 2) 
			{
				try 
				{
					String strGBK = new String(arrayPara[1].getBytes("GBK"));
					String strUTF_8 = new String(arrayPara[1].getBytes("utf8"));
					
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}

			if (s32DisplayType == 101) 
			{
				return displayTwoParaTwoRow(arrayPara, s32Type, s32Position, convertView);
			} else 
			{
				return displayTwoParaOneRow(arrayPara, s32Type, s32Position, convertView);
			}
		}

		// Reached only from the fallback branch above, returning the freshly inflated title-only
		// row.
		return convertView;
	}

	/**
	 * Formats a "tag|value" string for display. Null stays null, anything that does not split into
	 * exactly two parts is returned unchanged, and otherwise the value part is returned,
	 * reformatted for HMA and MAC tags. For example, "HMA|08.30" becomes "08:30" and
	 * "MAC,6|00.1a.2b.3c.4d.5e" becomes "00-1a-2b-3c-4d-5e". An HMA value without exactly one dot,
	 * or a MAC value without six dot-separated fields, comes back as the raw value part.
	 */
	private String DataFormatConvert(String strInput)
	{
		if (strInput == null)
		{
			strInput = null;
		} else
		{
			String[] arrayPara = strInput.split("\\|");
			if (arrayPara.length == 2) 
			{
				strInput = arrayPara[1];
				// The tag is the text before the first comma, so "MAC,6" matches MAC.
				String[] arrayType = arrayPara[0].split(",");
				String strType = arrayType[0];
				if (strType.equals("HMA")) 
				{
					if (arrayPara.length == 2) 
					{
						// The dot is escaped because an unescaped '.' regex matches every
						// character and the split would return nothing.
						String[] arrayHm = arrayPara[1].split("\\.");
						if (arrayHm.length == 2) 
						{
							strInput = arrayHm[0] + ":" + arrayHm[1];
						}
						
					}
				} else if (strType.equals("MAC"))
				{
					String[] arrayMac = arrayPara[1].split("\\.");
					if (arrayMac.length == 6)
					{
						strInput = arrayMac[0] + "-" + arrayMac[1] + "-" + arrayMac[2] + "-" + arrayMac[3] + "-"
								 + arrayMac[4] + "-" + arrayMac[5];
					}
				}
				
			}
		}
		return strInput;
	}

	/**
	 * 两个部分显示在同一行,一般 元素头部为16进制类型
	 * 
	 * @param arrayPara
	 * @param s32Type 根据不同的type显示不同类型的界面
	 * @param convertView 
	 * @param s32Position 
	 * @return View
	 */
	private View displayTwoParaOneRow(String[] arrayPara, int s32Type, int s32Position,
			View convertView) 
	{
		// arrayPara has one or two elements here, so index 0 exists. Every branch inflates a fresh
		// view and ignores the recycled convertView. When only the tag is present, most branches
		// leave the value text as inflated.
		String strType = arrayPara[0].split(",")[0];
		if (strType.equals("MAC")) 
		{
			// MAC rows store type 1, the same code used by generic text rows.
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				// Passes the whole stored value, not arrayPara[1], so DataFormatConvert sees the
				// MAC tag and rewrites dots as dashes.
				tvLabelValue.setText(DataFormatConvert(m_listStructXmlParam.get(s32Position).getXmlVal()));
			}
		} else if (strType.equals("BOL")) 
		{
			// BOL rows store type 2 and show a slip switch instead of value text.
			m_listStructXmlParam.get(s32Position).setType(2);
			convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			tvTitle.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			final SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
			if (arrayPara.length == 2) 
			{
				// Only the exact value "T" checks the switch; "t", "1" or any other text leaves it
				// unchecked. With no value part, setCheck is not called.
				slipBtn.setCheck(arrayPara[1].equals("T"));
			}
			// The position is stored on the button so the listener, created anew on each bind, can
			// read it back when the switch is toggled.
			slipBtn.setTag(s32Position);
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() 
			{
				public void OnChanged(View view, boolean isChecked) 
				{
					// Reports the new state in the same tag|value form the stored value uses. The
					// record itself is not updated here, unlike with the type 28 and 14/12
					// switches.
					int pos = (Integer) view.getTag();
	            	if(isChecked)
					{
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
						}
					}
					else
					{
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");
						}
					}
				}
			});
		} else if (strType.equals("NEA")) 
		{
			// NEA rows store type 7 and always hide the arrow, whatever the edit mode.
			m_listStructXmlParam.get(s32Position).setType(7);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
			convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
		} else if (strType.equals("PWD")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}

			// Requests password-style display for the value shown in this row.
			tvLabelValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (strType.equals("TYP")) 
		{
			// TYP rows store type 3; the shown text comes from the record's selector names rather
			// than the raw value.
			m_listStructXmlParam.get(s32Position).setType(3);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			// Defaults to 0, so a missing or non-numeric value selects the first selector name, if
			// there is one.
			int s32Index = 0;
			try 
			{
				if (arrayPara.length == 2) 
				{
					s32Index = Integer.parseInt(arrayPara[1]);
				}
			} catch (NumberFormatException e) 
			{
	
			}
			// A negative index, or one at or past the end of the selector names, leaves the value
			// blank and SelPosition unchanged.
			if (m_listStructXmlParam.get(s32Position).getSelectorNames() != null && s32Index >= 0 &&
				s32Index < m_listStructXmlParam.get(s32Position).getSelectorNames().length) 
			{
				tvLabelValue.setText(m_listStructXmlParam.get(s32Position).getSelectorNames()[s32Index]);
				m_listStructXmlParam.get(s32Position).setSelPosition(s32Index);
			}
		} else if (strType.equals("ENU")) 
		{
			// ENU rows store type 30 and read the whole stored value through XmlDevice rather than
			// arrayPara, so they can show text even when the split gave only a tag.
			m_listStructXmlParam.get(s32Position).setType(30);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			String strXmlVal = m_listStructXmlParam.get(s32Position).getXmlVal();
			String[] arrayContent = XmlDevice.getEnumResultArray(strXmlVal);			
			int s32SelectedPos = XmlDevice.getEnumSelectPos(strXmlVal);
			// Both bounds are checked, so a negative or too-large selected position leaves the
			// value blank.
			if (arrayContent != null && s32SelectedPos < arrayContent.length && s32SelectedPos >= 0) {
				
				tvLabelValue.setText(arrayContent[s32SelectedPos]);
			}
		} else if (strType.equals("DTA")) 
		{
			// DTA and DAT render the same way: type 15, the full-display layout, and the value
			// passed through StringUtil.formatDateTime.
			m_listStructXmlParam.get(s32Position).setType(15);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strTime = StringUtil.formatDateTime(arrayPara[1]);
				tvLabelValue.setText(strTime);
			}
		} else if (strType.equals("DAT")) 
		{
			m_listStructXmlParam.get(s32Position).setType(15);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strTime = StringUtil.formatDateTime(arrayPara[1]);
				tvLabelValue.setText(strTime);
			}
		} else if ((strType.equals("S32") && m_bIsNumberPage) || strType.equals("NUM")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				// A scaled number is shown as a fixed-point decimal: the integer is divided by
				// getNumScale, and the remainder is zero-padded to as many digits as scale minus
				// one has.
				if(m_listStructXmlParam.get(s32Position).isNumScale())
				{
					int scale = m_listStructXmlParam.get(s32Position).getNumScale();
					// A non-integer value throws NumberFormatException out of getView here, and a
					// scale of zero throws ArithmeticException at the modulo below.
					int numberInput = Integer.parseInt(arrayPara[1]);
					StringBuilder sb = new StringBuilder();
					// With scale 100, the value -1234 gives absInput 1234, fraction "34", whole
					// part 12 and text "-12.34", while 5 gives fraction "05" and text "0.05". With
					// scale 10 the pad width is 1, so 7 becomes "0.7".
					int absInput = Math.abs(numberInput);
					String strFrac = String.valueOf(absInput % scale);
					while (strFrac.length() < String.valueOf(scale - 1).length()) {
						strFrac = "0" + strFrac;
					}
					// The sign is added separately because integer division of absInput cannot
					// carry it, and for values between -scale and 0 the whole part is 0: -5 with
					// scale 100 must print as "-0.05".
					String strTemp = sb.append(numberInput < 0 ? "-" : "").append(String.valueOf(absInput / scale)).append(".").append(strFrac).toString();
					tvLabelValue.setText(strTemp);
				}
				else
				{
					tvLabelValue.setText(arrayPara[1]);
				}
				
			}
		} else if(strType.equals("HMA")) 
		{
			// HMA rows store type 18, always hide the arrow, and show the raw value with its dots,
			// not the colon form DataFormatConvert produces.
			m_listStructXmlParam.get(s32Position).setType(18);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			ivNext.setVisibility(View.INVISIBLE);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		} else if (strType.equals("STR") && m_bIsDisplayFull) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			if (arrayPara.length == 2) 
			{
				tvContent.setText(arrayPara[1]);
				Log.e("arrayPara[1]", arrayPara[1] +"");
			}
		} else if (strType.equals("STR") && s32Type == 25) 
		{ 
			// 显示简单的字符
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			// Type 25 is not rewritten, so the row keeps this form on later renders. The title is
			// hidden and only the value shows.
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setVisibility(View.GONE);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			if (arrayPara.length == 2) 
			{
				tvContent.setText(arrayPara[1]);
			}
		} else if (strType.equals("STR") && s32Type == 31) 
		{
			// Type 31 rows turn the arrow into a down-arrow button that reports CMD_CLICK_NEXT
			// through m_onClickListener. The arrow stays visible even outside edit mode.
			m_listStructXmlParam.get(s32Position).setType(31);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			ivNext.setImageResource(R.drawable.all_down);
			// The tag must be set before the click can arrive, because the shared listener unboxes
			// it.
			ivNext.setTag(s32Position);
			ivNext.setOnClickListener(m_onClickListener);
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		} else if (strType.equals("BIT")) 
		{
			// BIT rows store type 21 and show no value text at all.
			m_listStructXmlParam.get(s32Position).setType(21);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			tvLabelValue.setVisibility(View.GONE); // 不显示内容,根据所选来显示
			tvLabelValue.setText("");
		} else if (strType.equals("UTF")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				// The value goes through StringUtil.HexStringToFormatCode with the UTF-8 charset.
				// GBA below uses GBK instead.
				String strDecode = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
				tvLabelValue.setText(strDecode);
			}
		} else if (strType.equals("GBA")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strDecode = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
				tvLabelValue.setText(strDecode);
			}
		} else 
		{ // 其它类型元素显示内容
			// Any other tag lands here as type 1 with the raw value part, including S32 off number
			// pages and STR when neither display-full nor type 25 or 31 applies.
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		}
		return convertView;
	}

	/**
	 * 两行显示两个部分
	 * 
	 * @param arrayPara
	 * @param s32Type 根据不同的type显示不同类型的界面
	 * @param convertView 
	 * @param s32Position 
	 * 
	 * @return View
	 */
	private View displayTwoParaTwoRow(String[] arrayPara, int s32Type, int s32Position,
			View convertView) 
	{
		// The two-row layout is inflated up front and filled according to the tag. The UTF and GBA
		// branches replace it with the one-row edit layout, and the recycled convertView is not
		// reused.
		String strType = arrayPara[0].split(",")[0];
		convertView = m_inflater.inflate(R.layout.item_two_row_text, null);
		TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
		if (strType.equals("MAC")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(DataFormatConvert(m_listStructXmlParam.get(s32Position).getXmlVal()));
			}
		} else if (strType.equals("BOL")) 
		{
			// BOL shows a localized yes/no text instead of a switch and, unlike the one-row
			// version, leaves the stored type unchanged.
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1].equals("T") ? m_context.getString(R.string.all_yes) : m_context
						.getString(R.string.all_no));
			}
		} else if (strType.equals("NEA")) 
		{
			m_listStructXmlParam.get(s32Position).setType(7);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		} else if (strType.equals("PWD")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}

			tvLabelValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (strType.equals("TYP")) 
		{
			m_listStructXmlParam.get(s32Position).setType(3);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			int s32Index = 0;
			try 
			{
				if (arrayPara.length == 2) 
				{
					s32Index = Integer.parseInt(arrayPara[1]);
				}
			} catch (NumberFormatException e) 
			{
	
			}
			
			if (m_listStructXmlParam.get(s32Position).getSelectorNames() != null && s32Index >= 0 &&
				s32Index < m_listStructXmlParam.get(s32Position).getSelectorNames().length) 
			{
				tvLabelValue.setText(m_listStructXmlParam.get(s32Position).getSelectorNames()[s32Index]);
				m_listStructXmlParam.get(s32Position).setSelPosition(s32Index);
			}

		} else if (strType.equals("DTA")) 
		{
			m_listStructXmlParam.get(s32Position).setType(15);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strTime = StringUtil.formatDateTime(arrayPara[1]);
				tvLabelValue.setText(strTime);
			}
		} else if (strType.equals("DAT")) 
		{
			m_listStructXmlParam.get(s32Position).setType(15);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strTime = StringUtil.formatDateTime(arrayPara[1]);
				tvLabelValue.setText(strTime);
			}
		} else if ((strType.equals("S32") && m_bIsNumberPage) || strType.equals("NUM")) 
		{
			// In two-row mode NUM and S32 values are shown raw; isNumScale is not consulted.
			m_listStructXmlParam.get(s32Position).setType(1);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		} else if(strType.equals("HMA")) 
		{
			// The HMA value is shown with its dots as stored.
			m_listStructXmlParam.get(s32Position).setType(18);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				tvLabelValue.setText(arrayPara[1]);
			}
		} else if (strType.equals("BIT")) 
		{
			m_listStructXmlParam.get(s32Position).setType(21);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			
			tvLabelValue.setVisibility(View.GONE); 
			tvLabelValue.setText("");
		} else if (strType.equals("UTF")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			// This replaces the two-row view inflated above, so the labels are looked up again in
			// the new layout. UTF rows therefore look the same in both display modes, and GBA does
			// the same.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strDecode = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
				tvLabelValue.setText(strDecode);
			}
		} else if (strType.equals("GBA")) 
		{
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			tvLabelValue = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				String strDecode = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
				tvLabelValue.setText(strDecode);
			}
		} else 
		{
			// Unlisted tags, and S32 off number pages, store type 1 and show the raw value.
			m_listStructXmlParam.get(s32Position).setType(1);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) 
			{
				Log.e("arrayPara[1]", arrayPara[1] +"");
				tvLabelValue.setText(arrayPara[1]);
			}
		}
		return convertView;
	}

	/**
	 * Chooses a layout from the stored type for records without a value string, filling it from
	 * titles, contents or getMapLabel entries. Only types 14 and 19 can reuse a matching recycled
	 * view through a cached holder; every other type inflates a new one.
	 */
	private View displayXmlValueEmptyType(int s32Type, View convertView, int s32Position) 
	{
		// Types 4 and 27 are static layouts with no data bound.
		if (s32Type == 4) 
		{
			convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
		}
		else if (s32Type == 27) 
		{ 
			convertView = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);
		}else if (s32Type == 29) 
		{ 
			// 设备注册
			convertView = m_inflater.inflate(R.layout.item_ma_device, null);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			// Type 29 shows getTitle and getContent rather than the option name.
			tvName.setText(m_listStructXmlParam.get(s32Position).getTitle());
			tvCode.setText(m_listStructXmlParam.get(s32Position).getContent());		
		} else if(s32Type == 32) { // WIFI列表
			convertView = m_inflater.inflate(R.layout.item_ma_wifi_ssid, null);
			ImageView ivStrength = (ImageView) convertView.findViewById(R.id.iv_strength);
			ImageView iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_ssid);
	
			// getMapLabel must return a non-null map for the map-based types 32, 28, 26, 19 and
			// 22. Each key is checked before use, so absent fields leave the inflated defaults.
			HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapLabel();
			if (hmData.containsKey("Ssid")) 
			{
				String Ssid = XmlDevice.getStrResult(hmData.get("Ssid"));
				tv_name.setText(Ssid);
			}
			// Starts at 100, so a missing s32Signal shows full strength. The bands are 20 wide: 55
			// is below 60 but not below 40 and shows wifi_signal_2, 80 or more shows
			// wifi_signal_4, and negative values show wifi_signal_0.
			int s32Signal = 100;
			if (hmData.containsKey("s32Signal")) 
			{
				s32Signal = XmlDevice.getS32Value(hmData.get("s32Signal"));
			}
			if (s32Signal < 20) 
			{
				ivStrength.setImageResource(R.drawable.wifi_signal_0);
			} else if (s32Signal < 40) 
			{
				ivStrength.setImageResource(R.drawable.wifi_signal_1);
			} else if (s32Signal < 60) 
			{
				ivStrength.setImageResource(R.drawable.wifi_signal_2);
			} else if (s32Signal < 80) 
			{
				ivStrength.setImageResource(R.drawable.wifi_signal_3);
			} else 
			{
				ivStrength.setImageResource(R.drawable.wifi_signal_4);
			}
			if (hmData.containsKey("AuthMode")) 
			{
				String strAuthMode = XmlDevice.getStrResult(hmData.get("AuthMode"));
				// Only an AuthMode of exactly "NONE" hides the lock; a missing key or any other
				// mode leaves it visible.
				if (strAuthMode != null && strAuthMode.equals("NONE")) 
				{
					iv_lock.setVisibility(View.INVISIBLE);
				}
			}
		} else if ( (s32Type == 28) ) // 用户信息
		{ 
			convertView = m_inflater.inflate(R.layout.item_ma_dev_user, null);
			TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			final SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_status);
			HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapLabel();
			if (hmData.containsKey("UserNo")) 
			{
				String UerNo = XmlDevice.getStrResult(hmData.get("UserNo"));
				tvNum.setText(UerNo);
			}
			
			if (hmData.containsKey("UserId")) 
			{
				String strUerName = XmlDevice.getStrResult(hmData.get("UserId"));
				tvName.setText(strUerName);
				// The "admin" user's switch is hidden, so that user cannot be toggled from this
				// row.
				if (strUerName != null && strUerName.equals("admin")) 
				{
					slipBtn.setVisibility(View.INVISIBLE);
				}
			}
			
			slipBtn.setTag(s32Position);
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() 
			{
	            
	            public void OnChanged(View view, boolean bIsChecked) 
	            {
	            	int pos = (Integer) view.getTag();
	            	// The toggle is stored in the record before it is reported, so the record
	            	// follows the switch even when no listener is set.
	            	m_listStructXmlParam.get(pos).setBtnEnable(bIsChecked);
	            	if(bIsChecked)
					{
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
						}
					}
					else
					{
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");
						}
					}
	            }
	        });
			
			if (hmData.containsKey("UserStatus")) 
			{
				int s32UerStatus = XmlDevice.getS32Value(hmData.get("UserStatus"));
				// Only status 1 checks the switch; 0 and every other value leave it unchecked.
				// With no UserStatus key, setCheck is not called.
				if (s32UerStatus == 0) 
				{ // 关闭
					slipBtn.setCheck(false);
				} else if (s32UerStatus == 1) 
				{ // 打开
					slipBtn.setCheck(true);
				} else 
				{
					slipBtn.setCheck(false);
				}
			}
		} else if ( (s32Type == 26) ) // 手机同网络下设备列表
		{
			convertView = m_inflater.inflate(R.layout.item_ma_search_dev, null);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			TextView tvDid = (TextView) convertView.findViewById(R.id.tv_did);
			HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapLabel();
			if (hmData.containsKey("Did")) 
			{
				String strDid = XmlDevice.getStrResult(hmData.get("Did"));
				tvDid.setText(strDid);
			}
			if (hmData.containsKey("Ip")) 
			{
				String strIp = XmlDevice.getStrResult(hmData.get("Ip"));
				tvIp.setText(strIp);
			}
			
			// The info button and the info layout both report CMD_CLICK_INFO with a null string
			// for the same position.
			Button btnInfo = (Button) convertView.findViewById(R.id.btn_info);
			btnInfo.setTag(s32Position);
			btnInfo.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int pos = (Integer) v.getTag();
					if (m_callBackListener != null)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
					}
				}
			});
			LinearLayout layoutInfo = (LinearLayout) convertView.findViewById(R.id.layout_info);
			layoutInfo.setTag(s32Position);
			layoutInfo.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					int s32Pos = (Integer) view.getTag();
					if (m_callBackListener != null)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, s32Pos, null);
					}
				}
			});
		} else if (s32Type == 23) 
		{
			convertView = m_inflater.inflate(R.layout.item_ma_string_with_add, null);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			tvIp.setText(m_listStructXmlParam.get(s32Position).getContent());
	
			// The add button reports CMD_CLICK_ADD with this row's position and a null string.
			Button btnAdd = (Button) convertView.findViewById(R.id.btn_add);
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int pos = (Integer) v.getTag();
					if (m_callBackListener != null)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_ADD, pos, null);
					}
				}
			});
		} else if (s32Type == 24) 
		{
			// Type 24 fills three columns from getTitle, getContent and getContent2.
			convertView = m_inflater.inflate(R.layout.item_content_three_column, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv1);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv2);
			TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv3);
			tvTitle.setText(m_listStructXmlParam.get(s32Position).getTitle());
			tvContent.setText(m_listStructXmlParam.get(s32Position).getContent());
			tvContent2.setText(m_listStructXmlParam.get(s32Position).getContent2());
		} else if ( s32Type == 16 ) 
		{
			convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
	
			LinearLayout layoutBt = (LinearLayout) convertView.findViewById(R.id.layout_button);
			// The layout click always reports position 0, whatever row was tapped.
			layoutBt.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (m_callBackListener != null)
					{
						m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
					}
				}
			});
		} else if ( s32Type == 16 ) 
		{
			convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			LinearLayout layoutBt = (LinearLayout) convertView.findViewById(R.id.layout_button);
			layoutBt.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (m_callBackListener != null)
					{
						m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
					}
				}
			});
		} else if ( (s32Type == 17) ) 
		{ // 标题
			// Type 17 is a header row showing only the option name.
			convertView = m_inflater.inflate(R.layout.item_simple_tips_head, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_name);
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
		} else if ( (s32Type == 14)
				|| (s32Type == 12) ) 
		{
			SwitchViewCache viewCache;
			// Only type 14 reuses a recycled view; type 12 always inflates a new one. Reuse
			// happens only when the recycled view carries a SwitchViewCache tag.
			if(convertView == null || s32Type == 12 || !(convertView.getTag() instanceof SwitchViewCache))
			{
				convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				viewCache = new SwitchViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache= (SwitchViewCache) convertView.getTag();
			}
			
			// The holder caches each child lookup once per inflated row, so a reused type 14 view
			// skips findViewById.
			TextView tvTitle = viewCache.getTitleView();
			tvTitle.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
			if (s32Type == 12) 
			{
				// Because type 12 always inflates a fresh view, a title hidden here never reaches
				// a recycled type 14 row.
				tvTitle.setVisibility(View.GONE);
			}
			String statusLabel = m_listStructXmlParam.get(s32Position).getSwitchStatusXmlVal();
			// Stays 0 (off) when the switch status label is missing or is not an integer, since
			// the exception is swallowed.
			int s32Status = 0;
			try 
			{
				s32Status = Integer.parseInt(XmlDevice.getLabelResult(statusLabel));
			} catch (Exception e) 
			{

			}
			
			ImageView ivStatus = viewCache.getStatusView();
			// Status 3 and unknown values reuse the off icon; only status 2 has its own icon.
			switch (s32Status) 
			{
			case 0: // off;
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			case 1: // on;
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
			case 2: // device is not online
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
			case 3: // device unreg
				ivStatus.setImageResource(R.drawable.device_colorlight_off); 
				break;
			default:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			}

			final SlipButton slipBtn = viewCache.getButtonView();
			slipBtn.setCheck(s32Status == 1 ? true : false);	
			// The tag and listener are replaced on every bind, so a recycled view reports its
			// current position, not the one it was first bound to.
			slipBtn.setTag(s32Position);
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() 
			{
	            public void OnChanged(View view, boolean bIsChecked) 
	            {
	            	int pos = (Integer) view.getTag();
	            	m_listStructXmlParam.get(pos).setBtnEnable(bIsChecked);
	            	if(bIsChecked)
					{
						if(m_callBackListener != null)
						{
							// This row type reports a bare "T" or "F", without the "BOL|" prefix
							// the other switches use.
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "T");
						}
					}
					else
					{
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "F");
						}
					}
	            }
	        });

			TextView tvStatus = viewCache.getStatusTextView();
			// Both visibility states are set explicitly because a reused view may still carry the
			// other state from an earlier row.
			if (s32Status == 3) 
			{
				tvStatus.setText(m_context.getString(R.string.all_unregister));
				tvStatus.setVisibility(View.VISIBLE);
				slipBtn.setVisibility(View.GONE);
			} else 
			{
				tvStatus.setVisibility(View.GONE);
				slipBtn.setVisibility(View.VISIBLE);
			}
		} else if ( (s32Type == 19) ) // 系统日志
		{
			ViewCacheLog viewCache;
			// The recycled view is reused only when its tag is a ViewCacheLog, meaning it was
			// inflated by this branch.
			if (convertView == null || !(convertView.getTag() instanceof ViewCacheLog)) 
			{
				convertView = m_inflater.inflate(R.layout.item_system_logs, null);
				viewCache = new ViewCacheLog(convertView);
				convertView.setTag(viewCache);
			} else 
			{
				viewCache = (ViewCacheLog) convertView.getTag();
			}
			
			HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapLabel();
			TextView tvLogId = viewCache.getLogIdView();
			// Log numbers are 1-based row positions, not ids from the data.
			tvLogId.setText(String.valueOf(s32Position + 1));
			TextView tvLogTime = viewCache.getLogTimeView();
			if (hmData.containsKey("Time")) 
			{
				String strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(hmData.get("Time")));
				tvLogTime.setText(strTime);
			}
			TextView tvLogEvent = viewCache.getLogEventView();
			try 
			{
				if (hmData.containsKey("Event")) 
				{
					String strCid = XmlDevice.getLabelResult(hmData.get("Event"));
					// The event code is looked up in AlarmDefined.ALARM to get a string resource
					// id. An unknown code, or any exception while resolving it, shows alarm_wrong
					// instead.
					if(strCid != null && AlarmDefined.ALARM.get(strCid) != null) {
						int s32AlarmInformation = AlarmDefined.ALARM.get(strCid).intValue();
						tvLogEvent.setText(m_context.getString(s32AlarmInformation));
					} else {
						tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
					}
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
			}
	
			TextView tvLogZone = viewCache.getLogZoneView();
			if (hmData.containsKey("Area")) 
			{
				String zone = XmlDevice.getLabelResult(hmData.get("Area"));
				tvLogZone.setText(zone);
			}
		} else if( (s32Type == 22)) // 通道选择
		{
			convertView = m_inflater.inflate(R.layout.item_video_ch, null);
			TextView tvCh = (TextView) convertView.findViewById(R.id.tv_ch);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			LinearLayout layout_ip = (LinearLayout) convertView.findViewById(R.id.layout_ip);
			HashMap<String, String> m_mapLabel = m_listStructXmlParam.get(s32Position).getMapLabel();
			// Mode 1 with an Ip shows the address and the arrow, and any other mode hides the IP
			// block and the arrow. Mode 1 without an Ip leaves both as inflated.
			if (m_mapLabel.containsKey("Ch") && m_mapLabel.get("Ch") != null) 
			{
				tvCh.setText(XmlDevice.getStrResult(m_mapLabel.get("Ch")));
			}
			if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null) 
			{
				tvName.setText(XmlDevice.getStrResult(m_mapLabel.get("Name")));
			}
			if (m_mapLabel.containsKey("Mode") && m_mapLabel.get("Mode") != null) 
			{
				int s32ChType = XmlDevice.getS32Value(m_mapLabel.get("Mode"));
				if (s32ChType == 1) 
				{
					if (m_mapLabel.containsKey("Ip") && m_mapLabel.get("Ip") != null) 
					{
						ivNext.setVisibility(View.VISIBLE);
						tvIp.setText(XmlDevice.getStrResult(m_mapLabel.get("Ip")));
					}
				} else 
				{
					layout_ip.setVisibility(View.INVISIBLE);
					ivNext.setVisibility(View.INVISIBLE);
				}
			
			}
		} else if ((s32Type == 20)) 
		{ // 两个输入框
			convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
			TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
			// Pair rows number themselves by 1-based position and pass both contents through
			// DataFormatConvert. "MAC|..." and "HMA|..." values are reformatted, "x|y" shows y,
			// and strings without '|' pass through unchanged.
			tvNum.setText(String.valueOf(s32Position + 1));
			String strA = m_listStructXmlParam.get(s32Position).getContent();
			String strB = m_listStructXmlParam.get(s32Position).getContent2();
			tvTitle.setText(m_listStructXmlParam.get(s32Position).getTitle());
			tvContent.setText(DataFormatConvert(strA));
			tvTitle2.setText(m_listStructXmlParam.get(s32Position).getTitle2());
			tvContent2.setText(DataFormatConvert(strB));
		} else 
		{ // 默认情况
			// Any unlisted type is rewritten to 1 and shown as a title-only edit row.
			m_listStructXmlParam.get(s32Position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvLabelName = (TextView) convertView.findViewById(R.id.tv_title);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if ( !m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			
			tvLabelName.setText(m_listStructXmlParam.get(s32Position).getXmlOptionName());
		}
		return convertView;
	}
	
	/**
	 * Holder stored as the tag of an inflated system-log row. Each getter finds its child once and
	 * caches it, so only the first access per view calls findViewById.
	 */
	public class ViewCacheLog 
	{
		/**
		 * Root of the row; every lookup searches beneath it.
		 */
		private View viewBase;
        private TextView tvLogId;
        private TextView tvLogTime;
        private TextView tvLogEvent;
        private TextView tvLogZone;
        
        public ViewCacheLog(View base) 
        {
            this.viewBase = base;
        }
        
        public TextView getLogIdView() 
        {
            if (tvLogId == null) 
            {
            	tvLogId = (TextView) viewBase.findViewById(R.id.tv_log_id);
            }
            return tvLogId;
        }
        
        public TextView getLogTimeView() 
        {
            if (tvLogTime == null) 
            {
            	tvLogTime = (TextView) viewBase.findViewById(R.id.tv_log_time);
            }
            return tvLogTime;
        }
        
        public TextView getLogEventView() 
        {
            if (tvLogEvent == null) 
            {
            	tvLogEvent = (TextView) viewBase.findViewById(R.id.tv_log_event);
            }
            return tvLogEvent;
        }
        
        public TextView getLogZoneView() 
        {
            if (tvLogZone == null) 
            {
            	tvLogZone = (TextView) viewBase.findViewById(R.id.tv_log_zone);
            }
            return tvLogZone;
        }
	}
	
	/**
	 * Holds the children of a type 14 or 12 switch row using the same lazy lookup.
	 * getStatusTextView maps to tv_status and getTitleView to tv_name.
	 */
	public class SwitchViewCache 
	{
		private View viewBase;
        private TextView tvTip;
        private TextView tvName;
        private ImageView ivStatus;
        private SlipButton sbEn;
        
        public SwitchViewCache(View base) 
        {
            this.viewBase = base;
        }
        
        public TextView getStatusTextView() 
        {
            if (tvTip == null) 
            {
            	tvTip = (TextView) viewBase.findViewById(R.id.tv_status);
            }
            return tvTip;
        }
        
        public TextView getTitleView() 
        {
            if (tvName == null) 
            {
            	tvName = (TextView) viewBase.findViewById(R.id.tv_name);
            }
            return tvName;
        }
        
        public ImageView getStatusView() 
        {
            if (ivStatus == null) 
            {
            	ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
            }
            return ivStatus;
        }
        
        /**
         * Returns the slip switch; getView replaces its listener and tag on each bind, so the
         * cached instance is safe to share across rebinds.
         */
        public SlipButton getButtonView() 
        {
            if (sbEn == null) 
            {
            	sbEn = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
            }
            return sbEn;
        }
	}
}
