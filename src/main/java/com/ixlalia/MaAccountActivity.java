/*
 * Lists stored accounts from the local database and sends every create or edit action to
 * MaCreateActivity through two extras: ACCOUNT_EDIT carries the row id, with 0 for a new account,
 * and ACCOUNT_TYPE carries the account kind. onCreate makes sure the account table exists and
 * builds a popup menu of types. onResume rebuilds the list adapter from a fresh cursor each time
 * the screen returns, so changes made in MaCreateActivity appear. One item-click listener serves
 * the account list, the popup menu and the dialog menu, and it tells them apart by the parent
 * view's id. A long press on an account opens a confirmation that deletes the row and swaps in a
 * new cursor.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.adapter.AdapterAccount;
import com.adapter.AdapterAccountMenu;
import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.database.MaDataBase;
import com.tech.util.LogUtil;

public class MaAccountActivity extends Activity{
	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
	private ListView m_lvAccount;
	private ListView m_lvMenu;
	private Button m_btnCreate;
	private MaDataBase m_DataBase;
	AdapterAccount m_adapterAccount;
	MaCustomDialog m_Dialog;
	private PopupWindow m_popup;
	/**
	 * These select the branch in CreatDialog(int, Cursor): DIALOG_DEL builds the delete
	 * confirmation, and DIALOG_MENU builds a list of account types.
	 */
	private final int DIALOG_DEL = 0;
	private final int DIALOG_MENU = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_account);
		LogUtil.d("onCreate()");
		// The account table is selected first and created only when missing, so the
		// fetchAllAccountData calls in onResume have a table to read.
		m_DataBase = new MaDataBase(this);
		m_DataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		if(!m_DataBase.isTableExist(MaDataBase.TABLE_ACCOUNT)){
			m_DataBase.createTable();
		}
		
		m_lvAccount = (ListView) findViewById(R.id.lv_account);
		m_lvAccount.setOnItemClickListener(m_itemListener);
		m_lvAccount.setOnItemLongClickListener(m_itemLongListener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		m_btnCreate = ButtonUtil.setButtonListener(this, R.id.btn_create, m_clickListener);
		InitPopupSaveWindow();
	}
	
	/**
	 * The popup is built once from popup_area_menu. Measuring its content with unspecified specs
	 * (0, 0) gives layout_menu a measured width, which becomes the popup width, while the height
	 * wraps the content. A non-null background drawable is set so that touches outside the popup
	 * can dismiss it.
	 */
	private void InitPopupSaveWindow() {  
		View view = getLayoutInflater().inflate(R.layout.popup_area_menu,  
                null);
		m_lvMenu = (ListView) view.findViewById(R.id.lv_menu);
		AdapterAccountMenu adapter = new AdapterAccountMenu(this); 
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(m_itemListener);
		m_popup = new PopupWindow(view);
		m_popup.setFocusable(true);
		m_popup.getContentView().measure(0, 0);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.layout_menu);
		m_popup.setWidth(layout.getMeasuredWidth());
		m_popup.setHeight(LayoutParams.WRAP_CONTENT);
		m_popup.setOutsideTouchable(true);
		m_popup.setBackgroundDrawable(new BitmapDrawable());
	} 

	/**
	 * btn_create always opens MaCreateActivity with ACCOUNT_EDIT 0 and a fixed ACCOUNT_TYPE of 4.
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent;
			switch(id){
			case R.id.btn_back:
				finish();
				// The transition is overridden right after finish or startActivity so the slide
				// animation replaces the default one.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_create:
				intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position,
				long id) {
			// For a menu row, its position becomes the account type. For example, tapping the
			// third row sends ACCOUNT_TYPE 2 with ACCOUNT_EDIT 0, which creates a new account.
			if (parent.getId() == R.id.lv_menu) {
				m_popup.dismiss();
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", s32Position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}else if(parent.getId() == R.id.lv_list){
				m_Dialog.dismiss();
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", s32Position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}else {
				// Any other parent is the account list, whose items are cursor rows. The row's id
				// and user type are sent so MaCreateActivity edits that account.
				ListView listView = (ListView)parent;  
				Cursor cursor = (Cursor)listView.getItemAtPosition(s32Position);
				int nId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				int nType = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE));
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", nId);
				intent.putExtra("ACCOUNT_TYPE", nType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
			
		}
	};
	
	AdapterView.OnItemLongClickListener m_itemLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			// Returning true consumes the long press, so the item-click listener does not also
			// fire for it.
			ListView listView = (ListView)parent;  
			final Cursor cursor = (Cursor)listView.getItemAtPosition(s32Position);  
			CreatDialog(DIALOG_DEL,cursor);
			return true;
		}
	};
	
	@Override
    protected void onResume() {
          super.onResume();
          // Every resume builds a new adapter, and the old adapter is first set to no cursor.
          Cursor cur = m_DataBase.fetchAllAccountData();
          if( cur != null && cur.getCount() >= 0) {
                  // from and to pair by index: the user type feeds iv_icon and the account name
                  // feeds tv_name.
                  int[] to = { R.id.iv_icon, R.id.tv_name};
                  String[] from = { MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
                  int layout = R.layout.item_common_h;
                  if (m_adapterAccount != null) {
                          m_adapterAccount.changeCursor(null);
                  }
                  m_adapterAccount = new AdapterAccount(this, 
                          layout, cur, from, to);
                  m_lvAccount.setAdapter(m_adapterAccount);
          }
    }
	
	/**
	 * This is a plain AlertDialog version of the delete confirmation. Its message is the delete
	 * prompt followed by the account name on the cursor's current row.
	 */
	public void CreatDialog(final Cursor cursor) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_del)
				+ cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		// The id is read when the dialog opens, while the cursor is still on the pressed row.
		final int nId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						// The row is deleted, then the table is queried again and the cursor
						// swapped, so the row leaves the list at once without waiting for
						// onResume.
						m_DataBase.deleteAccountData(nId);
						Cursor cur = m_DataBase.fetchAllAccountData();
						m_adapterAccount.changeCursor(cur);
						m_adapterAccount.notifyDataSetChanged();
						dialog.dismiss();
					}
					
				});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Builds a MaCustomDialog for the given type, shows it, then widens its window to 80% of the
	 * display width. For example, a 1080 px wide display gives a dialog 864 px wide.
	 */
	@SuppressWarnings("deprecation")
	public void CreatDialog(int type, final Cursor cursor) {

		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		switch (type) {
		case DIALOG_DEL:
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del)
					+ cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			// The id is copied into a final local because the OK callback runs later, and nothing
			// keeps the cursor on this row until then.
			final int nId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
			builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int s32WhichButton) {
							m_DataBase.deleteAccountData(nId);
							Cursor cur = m_DataBase.fetchAllAccountData();
							m_adapterAccount.changeCursor(cur);
							m_adapterAccount.notifyDataSetChanged();
							dialog.dismiss();
						}
						
					});
			
			builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int s32WhichButton) {
							dialog.dismiss();
						}
					});
			break;
		// The list in this dialog has the id lv_list, which m_itemListener recognises; it answers
		// by dismissing m_Dialog.
		case DIALOG_MENU:
			builder.setTitle(R.string.all_tips);
			View view = factory.inflate(R.layout.dialog_list, null);
			builder.setView(view);
			ListView lvMenu = (ListView) view.findViewById(R.id.lv_list);
			AdapterAccountMenu adapter = new AdapterAccountMenu(this); 
			lvMenu.setAdapter(adapter);
			lvMenu.setOnItemClickListener(m_itemListener);
			break;
		}
		// The dialog is stored in m_Dialog so that the lv_list click branch can dismiss it.
		m_Dialog = builder.create();
		m_Dialog.show();
		WindowManager.LayoutParams params = m_Dialog.getWindow().getAttributes();
		final WindowManager m = getWindowManager();
		final Display d = m.getDefaultDisplay();
		params.width = (int) (d.getWidth() * 0.8);
		m_Dialog.getWindow().setAttributes(params);
	}
	
}
