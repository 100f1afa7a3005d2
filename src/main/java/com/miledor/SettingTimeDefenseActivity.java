/*
 * Shows a device's list of timed Def/Undef entries and lets the user edit or clear them. Entries
 * are fetched page by page with "GetDefense" requests through NetManageAll, and every reply comes
 * back through m_handler. Tapping a row opens the time picker twice, first for the Def time and
 * then for the Undef time, and sends one "SetDefense" request for that position. Clearing all
 * entries sends one zeroing request per position, and each reply triggers the next. All requests
 * reuse m_editMapLabel; m_isSaving and m_delPosition carry the in-flight state between the
 * handler, onTimeSet and the dialog.
 */
package com.miledor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnTimeSetListener so that each time confirmed in m_timePickerDialog arrives in
 * onTimeSet.
 */
public class SettingTimeDefenseActivity extends MaBaseFragmentActivity implements TimePickerDialog.OnTimeSetListener {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	public static final String TIMEPICKER_TAG = "timepicker";

	private Context m_context;

	private ListView m_lvSettingTimeDefense;

	private Button m_btnSave;

	private ImageView m_ivLoadingView;

	private AnimationDrawable m_animLoad;

	/**
	 * The second-level label shared by every request; the third-level labels below select the
	 * operation and are also matched against the label of each reply.
	 */
	private static String m_strSecondLabel = "Client";

	private static String m_strThirdLabelSet = "SetDefense";

	private static String m_strThirdLabelGet = "GetDefense";

	/**
	 * Parameter map reused for every request and cleared before each one; each value carries its
	 * data after the '|', e.g. "S32,0,65535|3" for position 3.
	 */
	private HashMap<String, String> m_editMapLabel;

	/**
	 * Collects the raw rows from all fetched pages, together with the last page's total and
	 * offset.
	 */
	private StructMuxList mMutlHashMapList;

	private TimePickerDialog m_timePickerDialog;

	private AdapterXmlParam m_simpleTextAdapter;

	private List<StructXmlParam> m_listStructXmlParam;

	/**
	 * 1 means the next picked time is the Def time, and 2 means it is the Undef time.
	 */
	private int mSelectTimeStep = 0;

	/**
	 * True while a set request is outstanding; onTimeSet sends nothing new while it is true.
	 */
	private boolean m_isSaving = false;
	private boolean m_bIsDestroy = false;
	private int mSelectPosition;
	/**
	 * Index of the entry currently being cleared by delete-all, or -1 when no delete-all chain is
	 * running.
	 */
	private int m_delPosition;
	private String mDefTime;
	private String mUndefTime;
	private String m_strDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A time picker still open when the activity is recreated goes on with the same row and step.
		if (savedInstanceState != null) {
			mSelectTimeStep = savedInstanceState.getInt("SELECT_TIME_STEP");
			mSelectPosition = savedInstanceState.getInt("SELECT_POSITION");
			mDefTime = savedInstanceState.getString("DEF_TIME");
		}
		m_editMapLabel = new HashMap<String, String>();
		mMutlHashMapList = new StructMuxList();
		// In the multi-device build the device id comes from the launching intent; otherwise the
		// logged-in device id is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.time_defensing));

		m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);

		m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
		m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				m_timePickerDialog.setHeadTitle(true, getString(R.string.time_defense));
				m_timePickerDialog.setVibrate(false);
				m_timePickerDialog.setCloseOnSingleTapMinute(false);
				m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
				// The step is set after show() so that the first confirmed time is stored as the
				// Def time for this row.
				mSelectTimeStep = 1;
				mSelectPosition = position;

			}

		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unregisters the handler from the shared network manager before finishing.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		// The save button is reused as a delete-all button.
		m_btnSave.setText(getString(R.string.all_del));

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserDialog(1);
			}
		});

		final Calendar calendar = Calendar.getInstance();
		m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

		m_editMapLabel.clear();
		// The first fetch asks for offset 0; processGetDefenseTime requests any later pages.
		m_editMapLabel.put("Offset", "S32,0,65535|0");
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });
		changeState(1);

		m_delPosition = -1;

	}

	/**
	 * 0 stops and hides the loading animation, 1 shows and starts it; any other value does
	 * nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;

		case 1:
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;

		default:
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Once onDestroy has run, late replies are dropped so that views are not touched.
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case 4660:
			{
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (null == stDocument.getLabel()) {
					break;
				}
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				// A reply to the fetch loads its page; a reply to a set either continues the
				// delete-all chain or ends the save.
				if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
					processGetDefenseTime(stDocument);
					m_isSaving = false;
				} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
					// While deleting all, clear the next entry after each confirmed set
					if (m_isSaving && m_delPosition != -1 && m_delPosition < m_listStructXmlParam.size() - 1) {
						// For example, with 3 entries the dialog clears 0, and the replies advance
						// the chain to 1 and then 2; the reply for 2 fails the size check and ends
						// the chain.
						m_delPosition++;
						m_editMapLabel.clear();
						m_editMapLabel.put("Pos", "S32,0,65535|" + m_delPosition);
						m_editMapLabel.put("Def", "TIM,8|00:00:00");
						m_editMapLabel.put("Undef", "TIM,8|00:00:00");
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[] { "Pos", "Def", "Undef" });
						m_listStructXmlParam.get(m_delPosition).setContent("00:00:00");
						m_listStructXmlParam.get(m_delPosition).setContent2("00:00:00");
						m_isSaving = true;
						m_simpleTextAdapter.notifyDataSetChanged();
						break;
					} else {
						m_isSaving = false;
					}					
					// In a delete-all chain the result toast appears only after the final reply,
					// because every earlier reply breaks out above.
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
				break;
			case 12287:
				// A timeout stops any delete-all chain and clears the saving flag, so new edits
				// can be sent again.
				changeState(0);
				m_isSaving = false;
				m_delPosition = -1;
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		if (mSelectTimeStep == 1) {
			// For example, 9 and 5 become "09:05:00"; seconds are always zero.
			mDefTime = String.format("%02d:%02d", hourOfDay, minute) + ":00";
			m_timePickerDialog.setHeadTitle(true, getString(R.string.time_undefense));
			// Reopens the same dialog for the second time of the pair.
			m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			mSelectTimeStep++;
		} else if (mSelectTimeStep == 2) {
			m_timePickerDialog.setHeadTitle(false, null);
			mUndefTime = String.format("%02d:%02d", hourOfDay, minute) + ":00";
			// If an earlier set is still waiting for its reply, the picked pair is dropped without
			// being sent.
			if (!m_isSaving) {
				m_editMapLabel.clear();
				m_editMapLabel.put("Pos", "S32,0,65535|" + mSelectPosition);
				m_editMapLabel.put("Def", "TIM,8|" + mDefTime);
				m_editMapLabel.put("Undef", "TIM,8|" + mUndefTime);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[] { "Pos", "Def", "Undef" });
				changeState(1);
				m_isSaving = true;
				// The row is updated locally right after the request is sent, before the device
				// replies.
				m_listStructXmlParam.get(mSelectPosition).setContent(mDefTime);
				m_listStructXmlParam.get(mSelectPosition).setContent2(mUndefTime);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}

	}

	public void showUserDialog(int type) {
		final CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);

		m_dialogBuilder.setTitle(R.string.all_tips);

		if (type == 1) {
			m_dialogBuilder.setMessage(getString(R.string.time_defense_delete_all));

			// The negative button, labelled as the confirm choice, starts the deletion, and the
			// positive button only cancels.
			m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// With no entries nothing is sent, and m_delPosition stays at its previous
					// value.
					if (m_listStructXmlParam.isEmpty()) {
						return;
					}
					// Only position 0 is sent here; the handler sends each following position when
					// the previous reply arrives.
					m_delPosition = 0;
					m_editMapLabel.clear();
					m_editMapLabel.put("Pos", "S32,0,65535|" + m_delPosition);
					m_editMapLabel.put("Def", "TIM,8|00:00:00");
					m_editMapLabel.put("Undef", "TIM,8|00:00:00");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[] { "Pos", "Def", "Undef" });
					m_isSaving = true;
					m_listStructXmlParam.get(m_delPosition).setContent("00:00:00");
					m_listStructXmlParam.get(m_delPosition).setContent2("00:00:00");
					m_simpleTextAdapter.notifyDataSetChanged();
				}
			});

			m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}

			});
		}
		m_dialogBuilder.create().show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the picker step, the row and the Def time so that a pick in progress survives
		// recreation; the Undef time is used as soon as it is picked.
		outState.putInt("SELECT_TIME_STEP", mSelectTimeStep);
		outState.putInt("SELECT_POSITION", mSelectPosition);
		outState.putString("DEF_TIME", mDefTime);
	}

	@Override
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}

	private void processGetDefenseTime(StructDocument stDocument) {
		// A null result means the reply could not be parsed as a list, so the page is ignored.
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		if (null == stMutilList) {
			return;
		}

		// Offset 0 marks a fresh first page, so the rows gathered so far are discarded.
		if ((0 == stMutilList.getOffset())) {
			m_listStructXmlParam.clear();
			mMutlHashMapList.getLabelData().clear();
		}

		for (int i = 0; i < stMutilList.getList().size(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);

			StructXmlParam structEditItem = new StructXmlParam();
			structEditItem.setType(20);

			structEditItem.setTitle(getString(R.string.time_defense));
			// When both keys are present the XML label ends as "Undef", because that check runs
			// second.
			if (m_mapLabel.containsKey("Def") && m_mapLabel.get("Def") != null) {
				structEditItem.setContent(m_mapLabel.get("Def"));
				structEditItem.setXmlLabel("Def");
			}

			structEditItem.setTitle2(getString(R.string.time_undefense));
			if (m_mapLabel.containsKey("Undef") && m_mapLabel.get("Undef") != null) {
				structEditItem.setContent2(m_mapLabel.get("Undef"));
				structEditItem.setXmlLabel("Undef");
			}

			m_listStructXmlParam.add(structEditItem);
		}
		mMutlHashMapList.getLabelData().addAll(stMutilList.getList());
		mMutlHashMapList.setTotal(stMutilList.getTotal());
		mMutlHashMapList.setOffset(stMutilList.getOffset());
		// Request the next page until all entries are loaded
		int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
		if (nextOffset < stMutilList.getTotal()) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });
		} else {
			// The adapter receives the list only after the last page, not after each page.
			m_simpleTextAdapter.updateData(m_listStructXmlParam);
		}

	}
}
