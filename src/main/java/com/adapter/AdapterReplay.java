/*
 * Shows recorded files as rows with a name and one status icon, and keeps per-file selection and
 * lock flags inside the StructFile items of a list shared with the caller. Taps go through
 * changeSelection, which flips the flag and redraws only that row. selectAll, deleteSelectedItem
 * and markLockSelectedItem change many items and then refresh the whole list. getSelectedFilePath
 * gathers the paths that the other actions take as input.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructFile;

import java.util.ArrayList;

public class AdapterReplay extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
    private ArrayList<StructFile> m_listFile = new ArrayList<StructFile>();

	public AdapterReplay(Context context, ArrayList<StructFile> listFile) {
        m_context = context;
		m_inflater = LayoutInflater.from(m_context);
        m_listFile = listFile;
	}

    @Override
    public int getCount() {
        return m_listFile.size();
    }

    @Override
    public Object getItem(int s32Position) {
        return s32Position;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }
	public void selectAll(AdapterView<?> parent, boolean bIsSelection){
		for (int i=0;i<m_listFile.size();i++){
			m_listFile.get(i).setSeleted(bIsSelection);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * The view must be a row built by getView, since its tag is read as a ViewHolder. Deselecting
	 * falls back to the lock icon for locked files and hides the icon otherwise, matching getView.
	 */
	public void changeSelection(View view, int s32Position) {
		if (m_listFile.get(s32Position).isSeleted()) {
			m_listFile.get(s32Position).setSeleted(false);
            ((ViewHolder) view.getTag()).imageViewSelected.setImageResource(m_listFile.get(s32Position).isLocked() ? R.drawable.lock_icon : R.drawable.btn_checkbox_sel);
			((ViewHolder) view.getTag()).imageViewSelected.setVisibility(m_listFile.get(s32Position).isLocked() ? View.VISIBLE : View.GONE);
		} else {
            m_listFile.get(s32Position).setSeleted(true);
            ((ViewHolder) view.getTag()).imageViewSelected.setImageResource(R.drawable.btn_checkbox_sel);
			((ViewHolder) view.getTag()).imageViewSelected.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 删除路径中包含给定字符串的文件项
	 */
	public void deleteSelectedItem(ArrayList<String> listString) {
        int s32Index = -1;
		for (int i=0;i<listString.size();i++){
            for(int j=0;j<m_listFile.size();j++){
                // Matching is by substring, so a given string matches every file whose path
                // contains it; for example "a.mp4" also matches "/rec/ba.mp4".
                s32Index = m_listFile.get(j).getFilePath().indexOf(listString.get(i));
                if( s32Index != -1 ){
                    // Stepping j back after a removal re-checks the index the next item slid into;
                    // for two matching items at 0 and 1, both are removed instead of the second
                    // being skipped.
                    m_listFile.remove(j--);
                }
            }
		}
		this.notifyDataSetChanged();
	}

    /**
     * 设置或取消锁定
     * @param listString
     * @param bIsFlag
     */
    public void markLockSelectedItem(ArrayList<String> listString,boolean bIsFlag) {
        int s32Index = -1;
        for (int i=0;i<listString.size();i++){
            for(int j=0;j<m_listFile.size();j++){
                // Uses the same substring match as deleteSelectedItem, setting the lock flag on
                // every match.
                s32Index = m_listFile.get(j).getFilePath().indexOf(listString.get(i));
                if( s32Index != -1 ){
                    m_listFile.get(j).setIsLocked(bIsFlag);
                }
            }
        }
        this.notifyDataSetChanged();
    }

	/**
	 * 获取已选中文件的路径
	 */
	public ArrayList<String> getSelectedFilePath() {
		ArrayList<String> listString = new ArrayList<String>();
		for (int i = 0; i < m_listFile.size(); i++) {
            if (m_listFile.get(i).isSeleted()) {
                listString.add(m_listFile.get(i).getFilePath());
            }
		}
		return listString;
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated with its holder only when no recycled view is given; otherwise the
		// holder is taken from the tag.
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_replay, parent, false);
			holder = new ViewHolder();
            assert view != null;
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.imageViewSelected = (ImageView) view
                   .findViewById(R.id.iv_selected);
            holder.layout_replay = (LinearLayout) view.findViewById(R.id.layout_replay);
            view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

        // Selection outranks lock: a selected locked file shows the checkbox, an unselected locked
        // file shows the lock, and any other file hides the icon.
        if (m_listFile.get(s32Position).isSeleted()) {
            holder.imageViewSelected.setImageResource(R.drawable.btn_checkbox_sel);
            holder.imageViewSelected.setVisibility(View.VISIBLE);
        }
        else if( m_listFile.get(s32Position).isLocked() ){
            holder.imageViewSelected.setImageResource(R.drawable.lock_icon);
            holder.imageViewSelected.setVisibility(View.VISIBLE);
        }
		else{
            holder.imageViewSelected.setImageResource(R.drawable.btn_checkbox_sel);
            holder.imageViewSelected.setVisibility(View.GONE);
        }
        holder.tvName.setText(m_listFile.get(s32Position).getFileName());

		return view;
	}

	/**
	 * Child views cached in each row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvName;
		ImageView imageViewSelected;
        LinearLayout layout_replay;
	}
}
