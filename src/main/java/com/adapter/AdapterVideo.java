/*
 * Lists video channels numbered from one and gives the selected channel's icon a distinct
 * background.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalia.R;

@SuppressLint("ViewHolder")
public class AdapterVideo extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_Inflater;
	/**
	 * Index of the highlighted channel; it starts at 0, so the first channel is marked.
	 */
	private int m_s32Select = 0;
	private int m_s32Ch;
	
	public AdapterVideo(Context context, int s32Ch) {
		this.m_context = context;
		this.m_Inflater = LayoutInflater.from(this.m_context);
		m_s32Ch = s32Ch;
	}
	
	/**
	 * Does not redraw the list; the new highlight shows only when rows are next built, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelect(int s32Select) {
		this.m_s32Select = s32Select;
	}

	@Override
	public int getCount() {
		// One row per channel, so a count of 0 gives an empty list.
		return m_s32Ch;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		View eachView = m_Inflater.inflate(R.layout.item_video, null);
		TextView text = (TextView) eachView.findViewById(R.id.item_name);
		// Labels are 1-based: position 0 reads CH 1.
		text.setText("CH "+(s32Position+1));
		ImageView icon = (ImageView) eachView.findViewById(R.id.item_icon);
        if (s32Position == m_s32Select) {
        	icon.setBackgroundResource(R.drawable.video_page_sel);
		}else{
			icon.setBackgroundResource(R.xml.video_page_selector);
		}
        return eachView;
	}
}
