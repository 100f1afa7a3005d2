/*
 * Shows emergency contacts from a StructContact list, one freshly inflated row each, with a
 * contact label, a call area and an edit area. Taps on either area report the row position through
 * ContactAdapterCallBack, with command 0 for the call area and 1 for edit. Taps do nothing until
 * setCallBackListener has been called.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructContact;

import java.util.List;

public class AdapterContact extends BaseAdapter{
	/**
	 * Receives the command, a name that this adapter always passes as null, and the row index.
	 */
	public interface ContactAdapterCallBack{
		public void onCallBack(int s32Cmd, String strName, int s32Index);
	}
	
	private ContactAdapterCallBack m_contactAdapterCallBack;
	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructContact> m_listContact;
	
	public AdapterContact(Context context, List<StructContact> listContact) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listContact = listContact;
	}
	
	@Override
	public int getCount() {
		return m_listContact.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		View viewRow = m_inflater.inflate(R.layout.item_emergency_call, null); // 这个方法是我根据Item的布局转换成Item对象。
		TextView tvContact = (TextView)viewRow.findViewById(R.id.tv_contact);
		LinearLayout layoutEdit = (LinearLayout)viewRow.findViewById(R.id.layout_edit);
		LinearLayout layoutTel = (LinearLayout)viewRow.findViewById(R.id.layout_tel);
		// The label is filled only when the phone number or the name is non-empty; otherwise it
		// keeps the layout's default text.
		if( (m_listContact.get(s32Position).getTel() != null && !m_listContact.get(s32Position).getTel().equals(""))
			|| (m_listContact.get(s32Position).getName() != null && !m_listContact.get(s32Position).getName().equals(""))){
			tvContact.setText(m_listContact.get(s32Position).getName() + "(" + m_listContact.get(s32Position).getTel() + ")");
		}
		// Contacts of type 1 keep the edit area's space but hide it; since rows are never reused,
		// other rows need no reset.
		if(m_listContact.get(s32Position).getType() == 1){
			layoutEdit.setVisibility(View.INVISIBLE);
		}
		// Positions go in the tags so each handler reports its own row.
		layoutTel.setTag(s32Position);
		layoutTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int s32Position = (Integer)v.getTag();
				if(m_contactAdapterCallBack != null){
					m_contactAdapterCallBack.onCallBack(0, null, s32Position);
				}
			}
		});
		layoutEdit.setTag(s32Position);
		layoutEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int s32Position = (Integer)v.getTag();
				if(m_contactAdapterCallBack != null){
					m_contactAdapterCallBack.onCallBack(1, null, s32Position);
				}
			}
		});
		return viewRow;
	}
	
	public void setCallBackListener(ContactAdapterCallBack callBack){
		m_contactAdapterCallBack = callBack;
	}
}
