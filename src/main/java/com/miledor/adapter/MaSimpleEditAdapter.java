/*
 * Renders a list of StructEditItem rows for a ListView-style adapter, choosing a layout and its
 * bindings from each item's integer type. When the constructor is given a list, the adapter keeps
 * that list object itself, so the caller and the adapter share it. The row count is cached in
 * m_size, and only the constructor, clearData and notifyDataSetChanged refresh it. Most types
 * inflate a fresh view on every call, while types 9, 10 and 14 reuse a recycled view whose tag
 * holds the matching holder class. Switch rows (types 2 and 14) write each toggle back into their
 * item and report it through the optional CallBackListener.
 */
package com.miledor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miledor.struct.StructEditItem;
import com.android.SlipButton;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {

    private LayoutInflater m_inflater;
    private Context m_context;
    /**
     * Never null after construction; updateData can replace it with any list, including the
     * caller's own.
     */
    private List<StructEditItem> m_listStructXmlParam;
    /**
     * Optional; each switch handler checks it for null before calling it.
     */
    private CallBackListener m_callBackListener;

	/**
	 * Returned by getCount and can lag behind the list: after a caller adds items, the ListView
	 * sees them only once notifyDataSetChanged has run.
	 */
	private int m_size = 0;
    /**
     * Only rows of types 1, 3 and 6 read this flag, and it combines with each item's own edit
     * flag.
     */
    private boolean m_isEditMode = true;
	/**
	 * Already-built rows keep their arrow state; the change shows only when rows are bound again,
	 * for example after notifyDataSetChanged.
	 */
	public void setContentEditMode(boolean isEdit) {
		m_isEditMode = isEdit;
	}
	
    @Override
	public int getCount() {
		return m_size;
	}

	@Override
	public StructEditItem getItem(int position) {
		// Reads the list directly, so a position at or beyond its size throws
		// IndexOutOfBoundsException.
		return m_listStructXmlParam.get(position);
	}
	
	@Override
	public void notifyDataSetChanged(){
        // Resyncs the cached count before observers are told: with 3 items and 2 added, getCount
        // returns 5 only after this line.
        m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever items are inserted or removed.
		return position;
	}

    public MaSimpleEditAdapter(Context context, List<StructEditItem> listStructXmlParam) {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        // A null argument becomes an empty ArrayList, so size, get and clear have a list to work
        // on.
        if (listStructXmlParam != null) {
            m_listStructXmlParam = listStructXmlParam;
        }
        else {
            m_listStructXmlParam = new ArrayList<StructEditItem>();
        }
        m_size = m_listStructXmlParam.size();
    }

	public void clearData(){
		// Clears the shared list in place, so the caller's list object is emptied as well.
		if (m_listStructXmlParam != null) {
			m_listStructXmlParam.clear();
		}
		m_size = 0;
		notifyDataSetChanged();
	}
    
    public void updateData(List<StructEditItem> updateList){
    	// Only swaps the reference, leaving m_size and the views as they were; call
    	// notifyDataSetChanged next so the count follows the new list. A null argument is stored
    	// as-is, and the next get or size call on it throws NullPointerException.
    	m_listStructXmlParam = updateList;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        m_callBackListener = callBackListener;
    }
    
    /*更新BUTTON开关状态*/
    public void updateCheckStatus(int position, boolean isChecked) {
		// Only types 2 and 14 have a switch, so the call does nothing for any other type. It
		// changes the model only, and the switch on screen follows after the row is bound again.
		if (m_listStructXmlParam.get(position).getType() == 2
				|| m_listStructXmlParam.get(position).getType() == 14) {
			m_listStructXmlParam.get(position).setBtnEnable(isChecked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Every branch reads the item at position again. An item whose type matches no branch
		 // gets convertView back unchanged, which can be null or a recycled view of another type.
		 if (m_listStructXmlParam.get(position).getType() == 1
				 || m_listStructXmlParam.get(position).getType() == 3
				 || m_listStructXmlParam.get(position).getType() == 6) {
			// Inflated with a null parent and without reusing convertView, so every call for these
			// types builds a new view.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
			
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvContent.setText(m_listStructXmlParam.get(position).getContent());
			// Password content is shown masked
			if ((m_listStructXmlParam.get(position).getTextInputtype() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
				// The test ANDs the item's input type with the password variation bit, so other
				// flags in that value don't block the match. The text class flag is added
				// alongside the variation.
				tvContent.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
			// The arrow stays visible only when both the adapter and the item allow editing.
			if (!m_isEditMode || !m_listStructXmlParam.get(position).isEditMode()) {
				iVNext.setVisibility(View.INVISIBLE);
			}
		}
		 else if (m_listStructXmlParam.get(position).getType() == 2) {
	            convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);	            
	            TextView tv = (TextView) convertView.findViewById(R.id.tv_item_title);
	            tv.setText(m_listStructXmlParam.get(position).getTitle());
	            SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
	            slipBtn.setCheck(m_listStructXmlParam.get(position).isBtnEnable());
	            // The handler reads the position back from this tag to find the item it was bound
	            // to.
	            slipBtn.setTag(position);
	            // Writes the new state into the item first, then, if a listener is set, sends it
	            // 0, the position, and "T" or "F".
	            slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {
	                int position = (Integer) view.getTag();
	                if (CheckState) {
	                    m_listStructXmlParam.get(position).setBtnEnable(true);
	                    if (m_callBackListener != null) {
	                        m_callBackListener.onVideoCallBack(0, position, "T");
	                    }
	                }
	                else {
	                    m_listStructXmlParam.get(position).setBtnEnable(false);
	                    if (m_callBackListener != null) {
	                        m_callBackListener.onVideoCallBack(0, position, "F");
	                    }
	                    
	                }
	            }
	        });
		}
         else if (m_listStructXmlParam.get(position).getType() == 4) {
			// Type 4 rows bind no data at all.
			convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
		} 
		 
		else if (m_listStructXmlParam.get(position).getType() == 8) {
			convertView = m_inflater.inflate(R.layout.item_ma_selector, null);
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
			ImageView ivSelected = (ImageView)convertView.findViewById(R.id.iv_selected);
			// The view is freshly inflated, but both visibilities are still set explicitly.
			if (m_listStructXmlParam.get(position).isSelected()) {
				ivSelected.setVisibility(View.VISIBLE);
			}
			else {
				ivSelected.setVisibility(View.INVISIBLE);
			}
		}
		
		  else if (m_listStructXmlParam.get(position).getType() == 7) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
        }
        else if (m_listStructXmlParam.get(position).getType() == 16) {
        	convertView = m_inflater.inflate(R.layout.item_simple_text, null);
        	TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
            tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
            
            // A value of -1 means no text colour; any other value is resolved as a ColorStateList
            // resource id.
            if (m_listStructXmlParam.get(position).getTextColorId() != -1) {
				Resources resource = m_context.getResources();
				ColorStateList csl = resource.getColorStateList(m_listStructXmlParam.get(position).getTextColorId());
				if (csl != null) {
					tvTitle.setTextColor(csl);
				}
			}
            // Applied as a raw colour int with -1 meaning none. Because -1 is also the int for
            // opaque white (0xFFFFFFFF), that colour cannot be chosen here.
            if (m_listStructXmlParam.get(position).getBackgroundColor() != -1) {
            	convertView.setBackgroundColor(m_listStructXmlParam.get(position).getBackgroundColor());
            }
  
        }
          else if (m_listStructXmlParam.get(position).getType() == 13) {
              // Same layout as type 7, but with the arrow hidden.
              convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
              TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
              tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
              ImageView iv =  (ImageView) convertView.findViewById(R.id.iv_next);
              iv.setVisibility(View.INVISIBLE);
          }
        else if (m_listStructXmlParam.get(position).getType() == 10) {
		    ViewCache viewCache;
	        // A recycled view is reused only when its tag is a ViewCache; any other view,
	        // including one from a switch row, is replaced.
	        if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
	            convertView = m_inflater.inflate(R.layout.item_ma_simple_list, null);
	            // Type 10 hides the arrow, both on a fresh view and on a reused ViewCache view.
	            convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
	            viewCache = new ViewCache(convertView);
	            convertView.setTag(viewCache);
	        }
	        else {
	            viewCache = (ViewCache) convertView.getTag();
	            convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
	        }

	        // The holder finds each child view on first use and returns the cached view after
	        // that.
	        TextView tvTitle = viewCache.getTitleView();
	        tvTitle.setText(m_listStructXmlParam.get(position).getTitle());

	        TextView tvContent = viewCache.getContentView();
	        tvContent.setText(m_listStructXmlParam.get(position).getContent());			
	    }
		else if (m_listStructXmlParam.get(position).getType() == 9) {
	        ViewCache viewCache;
	        if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
	            convertView = m_inflater.inflate(R.layout.item_ma_simple_list, null);
	            viewCache = new ViewCache(convertView);
	            convertView.setTag(viewCache);
	        }
	        else {
	            viewCache = (ViewCache) convertView.getTag();
	            // A recycled view may come from a type 10 row, which hid the arrow, so it is shown
	            // again here. A fresh inflate keeps the layout's own visibility.
	            convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
	        }

	        TextView tvTitle = viewCache.getTitleView();
	        tvTitle.setText(m_listStructXmlParam.get(position).getTitle());

	        TextView tvContent = viewCache.getContentView();
	        tvContent.setText(m_listStructXmlParam.get(position).getContent());
		}
        else if (m_listStructXmlParam.get(position).getType() == 11) {
        	convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
        	TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
            
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // The item's input type is applied before the text and as-is, with no password test as
            // in types 1, 3 and 6.
            tvContent.setInputType(m_listStructXmlParam.get(position).getTextInputtype());
            tvContent.setText(m_listStructXmlParam.get(position).getContent());
  
        }
		else if (m_listStructXmlParam.get(position).getType() == 12) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
			
			TextView textView = (TextView) convertView.findViewById(R.id.tv_status);
			
			int currentStatus = m_listStructXmlParam.get(position).getStatus();
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			// Statuses 0 to 2 pick an icon and hide the text. Status 3 hides the icon and shows a
			// string resource. Any other value keeps the defaults of the freshly inflated layout.
			switch (currentStatus) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				textView.setVisibility(View.GONE);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				textView.setVisibility(View.GONE);
				break;
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown); 
				textView.setVisibility(View.GONE);
				break;
			case 3:
				ivStatus.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(m_context.getString(R.string.all_unregister));
				break;
			default:
				break;
			}
		}	
        else if (m_listStructXmlParam.get(position).getType() == 14) {
            SwitchViewCache viewCache;
	        // Same reuse rule as the ViewCache rows, keyed on SwitchViewCache.
	        if (convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
	            convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
	            viewCache = new SwitchViewCache(convertView);
	            convertView.setTag(viewCache);
	        }
	        else {
	            viewCache = (SwitchViewCache) convertView.getTag();
	        }

	        TextView tvTitle = viewCache.getTitleView();
	        tvTitle.setText(m_listStructXmlParam.get(position).getTitle());

			int currentStatus = m_listStructXmlParam.get(position).getStatus();
			ImageView ivStatus = viewCache.getStatusView();
			// Status 3 reuses the icon of status 0. Because this view can be recycled, a status
			// outside 0 to 3 keeps whatever icon the previous row left.
			switch (currentStatus) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
			case 3:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			default:
				break;
			}
	        
	        SlipButton slipBtn = viewCache.getButtonView();
	        slipBtn.setCheck(m_listStructXmlParam.get(position).isBtnEnable());
	        // Rewritten on every bind, because a reused switch would otherwise report the position
	        // of the row it showed before.
	        slipBtn.setTag(position);
	        // Unlike type 2, the listener is called before the item is updated, so during the
	        // callback the item still holds its old state.
	        slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
	            @Override
	            public void OnChanged(View view, boolean CheckState) {
	                int position = (Integer) view.getTag();
	                if (CheckState) {
	                    if (m_callBackListener != null) {
	                        m_callBackListener.onVideoCallBack(0, position, "T");
	                    }
	                    m_listStructXmlParam.get(position).setBtnEnable(true);
	                }
	                else {
	                    if (m_callBackListener != null) {
	                        m_callBackListener.onVideoCallBack(0, position, "F");
	                    }
	                    m_listStructXmlParam.get(position).setBtnEnable(false);
	                }
	            }
	        });
		}
        else if (m_listStructXmlParam.get(position).getType() == 15) {
        	convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
	        TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
	        
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
            TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
            // Numbering is 1-based, so position 0 shows "1".
            tvNum.setText(String.valueOf(position + 1));
            tvTitle.setText(m_listStructXmlParam.get(position).getTitle());
            tvContent.setText(m_listStructXmlParam.get(position).getContent());
            tvTitle2.setText(m_listStructXmlParam.get(position).getTitleSub());
            tvContent2.setText(m_listStructXmlParam.get(position).getContentSub());
        }
		// For types 9, 10 and 14 this may be the recycled view; for the other handled types it is
		// a newly inflated one.
		return convertView;
	}
	
    /**
     * Holder kept in a type 14 row's tag; each getter looks up its child once and then returns the
     * cached view.
     */
    public class SwitchViewCache {
        private View baseView;
        private TextView nameView;
        private ImageView statusView;
        private SlipButton buttonView;

        public SwitchViewCache(View base) {
            baseView = base;
        }

        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_name);
            }
            return nameView;
        }

        public ImageView getStatusView() {
            if (statusView == null) {
                statusView = (ImageView) baseView.findViewById(R.id.iv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (buttonView == null) {
                buttonView = ((SlipButton) baseView.findViewById(R.id.sbtn_switch));
            }
            return buttonView;
        }
    }
	
	/**
	 * Holder for item_ma_simple_list rows of types 9 and 10, with lazy cached lookups of the title
	 * and content views.
	 */
	public class ViewCache {
        private View baseView;
        private TextView nameView;
        private TextView idView;

        public ViewCache(View base) {
            baseView = base;
        }

        public TextView getTitleView() {
            if (nameView == null) nameView = (TextView) baseView.findViewById(R.id.tv_title);
            return nameView;
        }

        public TextView getContentView() {
            if (idView == null) idView = (TextView) baseView.findViewById(R.id.tv_content);
            return idView;
        }
    }
}
