/*
 * Lists a device's recorded files for one date, channel and record type, and plays the chosen file
 * in a RealView. A search starts from one of two places. One is the wheel dialog of showDialog.
 * The other, for device type 0 under VERSION_KOREA, is a chain of type dialog, date picker and
 * time picker. Each path fills the shared m_editMapLabel and sends GetPlaybackList through
 * NetManageAll with offset 0. Replies arrive on m_handler, which appends rows, may send one
 * follow-up page and updates the pullable list; a pull at the bottom calls onLoad for more pages.
 * Paging state lives in m_s32ReqOffset, m_s32ListTotal, m_s32ReqCnt and m_isLoading, which every
 * search resets.
 */
package com.ixlalia;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.AdapterPlaybackFile;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.datetimepicker.date.DatePickerDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructPlaybackFile;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the load listener of the file list and as the listener of both picker dialogs, so
 * onLoad, onDateSet and onTimeSet are all called back on this activity.
 */
public class MaReplayActivity extends MaBaseFragmentActivity implements
		PullableLoadMoreListView.OnLoadListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	/**
	 * Device id used by every request and by the RealView; onCreate takes it from the IT_DID extra
	 * or from the login, depending on the version type.
	 */
	private String m_strDid;
	private RelativeLayout m_layoutHeader;
	private LinearLayout m_layoutCtrl;
	private HorizontalScrollView m_layoutChannel;
	private LinearLayout m_layoutVideo;
	private PullableLoadMoreListView m_listStructXmlParam;
	/**
	 * Rows of the current search in reply order. The adapter is given this list, so each change is
	 * followed by notifyDataSetChanged, and m_s32ListNum indexes into it.
	 */
	private List<StructPlaybackFile> m_listPlaybackFile;
	private AdapterPlaybackFile m_adapterPlaybackFile;
	private RealView m_realView;
	private Button m_btnPlay;
	private Button m_btnAudio;
	private Button m_btnSpeed;
	private com.util.WheelUtil m_wheelUtil;
	private Dialog m_winDialog;
	private HorizontalNumPicker m_pickerCh;
	private HorizontalNumPicker m_pickerType;
	private SlipButton m_sbCloud;
	/**
	 * Search date. Its year is stored through setYear with the full calendar year, and getYear
	 * hands back that same number for the request text: setYear(2024) then getYear() gives 2024.
	 */
	private Date m_date;
	private Context m_context;
	private String m_startTime;
	/**
	 * Replies handled since the last search or pull. At 0 the reply handler may send one follow-up
	 * page; at 1 or more it finishes loading.
	 */
	private int m_s32ReqCnt;
	/**
	 * Offset for the next page request, equal to the number of rows held after each reply.
	 */
	private int m_s32ReqOffset;
	/**
	 * Index of the file that the play button and a tap on the video start. It is -1 until a row is
	 * tapped, and again after a channel change.
	 */
	private int m_s32ListNum = -1;
	/**
	 * Total count from the latest reply. Each search sets it to 0, which keeps onLoad from asking
	 * for more until a reply sets it again.
	 */
	private int m_s32ListTotal;
	/**
	 * Channel index starting at 0, used both in the request and for the grid highlight; saved and
	 * restored across recreation.
	 */
	private int m_s32Ch = 0;
	private int m_s32Type = 0;
	/**
	 * True from the moment a request is sent until a reply finishes loading; onLoad sends nothing
	 * while it is set.
	 */
	private boolean m_isLoading;
	/**
	 * Label of the request; the reply handler keeps only documents that carry this same text.
	 */
	private static final String m_strThirdLabelGet = "GetPlaybackList";
	private Button m_btnSearch;
	/**
	 * One map reused for every request; each sender clears it first so no key from an earlier
	 * request stays in it.
	 */
	private HashMap<String, String> m_editMapLabel;

	private GridView m_selChGridView;
	private List<StructEditItem> m_selChlist;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private Dialog m_selectLogTypeDialog;
	private List<StructEditItem> m_selLogTypelist;
	private MaSimpleEditAdapter m_simpleTextLogTypeAdapter;
	private TextView m_selLogTypeTitle;
	private ListView m_selLogTypeListView;
	private Button m_selLogTypeBtnOk;
	/**
	 * Position chosen in the record type dialog; saved and restored, and copied into m_s32Type
	 * when the time is set.
	 */
	private int m_selLogTypePos = 0;

	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	/**
	 * Fragment tags under which the picker dialogs are shown.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	private LoadingDialog m_dialogWait = null;
	
	/**
	 * Handles the search, play, audio, speed and back buttons that onCreate wires up.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search:
				// Device type 0 under VERSION_KOREA searches through the type, date and time
				// dialogs; all others use the wheel dialog of showDialog.
				int s32DevType = NetManageAll.getSingleton().getDevType();
				if (s32DevType == 0
						&& MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
					if (m_selectLogTypeDialog != null
							&& (!m_selectLogTypeDialog.isShowing())) {
						m_selectLogTypeDialog.show();
					}
				} else {
					showDialog();
				}
				break;
			case R.id.btn_play:
				if (m_realView.isPlay()) {
					m_realView.stopPlayback();
					m_btnPlay.setBackgroundResource(R.drawable.replay_play);
				} else {
					// The size check matters because a new search from showDialog or the time
					// picker clears the list without resetting the index. With 5 rows left and
					// index 7, play only logs.
					if (m_s32ListNum == -1
							|| m_s32ListNum >= m_listPlaybackFile.size()) {
						Log.e(TAG, "please search");
					} else {
						m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
						m_realView.startPlayback(
								m_listPlaybackFile.get(m_s32ListNum)
										.getFileName(), 0);
					}
				}
				break;
			case R.id.btn_audio:
				if (m_realView.isPlay()) {
					if (m_realView.isAudio()) {
						m_btnAudio
								.setBackgroundResource(R.drawable.replay_open_audio);
						m_realView.closeAudio();
					} else {
						m_btnAudio
								.setBackgroundResource(R.drawable.replay_close_audio);
						m_realView.openAudio();
					}
				} else {
					// Without playback, the audio icon is reset and nothing else changes.
					m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
					Log.e(TAG, "please play");
				}
				break;
			case R.id.btn_speed:
				if (m_realView.isPlay()) {
					if (m_realView.isFast()) {
						m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
						m_realView.setNormal();
					} else {
						m_btnSpeed
								.setBackgroundResource(R.drawable.replay_normal);
						m_realView.setFast();
					}
				} else {
					m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
					Log.e(TAG, "please play");
				}
				break;
			case R.id.btn_back:
				LogUtil.d("btn_back click");
            	NetManageAll.getSingleton().registerHandler(null);
            	m_bIsActivityFinished = true;
            	finishActivity();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Receives the messages NetManageAll sends to this handler. It is created in a field while the
	 * activity is built, so its messages run on that thread's looper one at a time, never in the
	 * middle of a click handler.
	 */
	@SuppressWarnings("unchecked")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "handleMessage");
			switch (msg.what) {
			// These two codes only close the wait dialog.
			case 4380:
			case 39168:
				m_dialogWait.dismiss();
				break;
			case 4660:
				// Other replies share this handler, so a document whose label is not
				// GetPlaybackList is skipped without touching paging state.
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null
						|| !stDocument.getLabel().equals("GetPlaybackList"))
				{
					break;
				}
				m_dialogWait.dismiss();
				StructList stList = XmlDevice.paraPlaybackList(stDocument
						.getDocument());
				// A reply with no list calls finishAllLoading and clears m_isLoading, so a new
				// search or pull can start.
				if (stList == null || stList.getList() == null)
				{
					m_listStructXmlParam.finishAllLoading();
					m_isLoading = false;
					break;
				}
				// Rows are appended, never replaced; only a new search empties the list.
				for (int i = 0; i < stList.getList().size(); i++) {
					StructPlaybackFile stPlayBackFile = (StructPlaybackFile) stList
							.getList().get(i);
					m_listPlaybackFile.add(stPlayBackFile);
				}
				// The next page starts after the rows already held: with 20 rows, the next request
				// asks from offset 20.
				m_s32ReqOffset = m_listPlaybackFile.size();
				m_s32ListTotal = stList.getTotal();
				// A zero count marks the first reply after a new search or a pull. If that reply
				// leaves the list short of the total, its rows are shown and one follow-up request
				// is sent below. Example: total 45 and a first reply of 20 rows sends one more
				// request, and the count becomes 1.
				if (m_s32ReqCnt < 1)
				{
					if (m_listPlaybackFile.size() >= m_s32ListTotal)
					{
						m_adapterPlaybackFile.notifyDataSetChanged();
						m_listStructXmlParam.finishLoading();
						m_isLoading = false;
						if (m_s32ListTotal <= m_listPlaybackFile.size())
						{
							m_listStructXmlParam.finishAllLoading();
						}
						break;
					}
				} else {
					// At a count of 1 or more, the reply always ends this round even when rows are
					// still short; the rest comes from a pull through onLoad. Example: total 100
					// and two replies of 20 leave 40 rows and stop here.
					m_adapterPlaybackFile.notifyDataSetChanged();
					m_listStructXmlParam.finishLoading();
					m_isLoading = false;
					if (m_s32ListTotal <= m_listPlaybackFile.size())
					{
						m_listStructXmlParam.finishAllLoading();
					}
					break;
				}
				// Reached only on the first reply with rows still short, so the rows so far are
				// shown before the next page is asked for.
				m_adapterPlaybackFile.notifyDataSetChanged();
				// First page did not hold everything: request the next one once
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("Date",
							"DAT,10|"
									+ String.format("%04d.%02d.%02d",
											m_date.getYear(),
											m_date.getMonth() + 1, m_date
													.getDate()));
					m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
					m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
					// Same request as the search, except that the offset is now the number of rows
					// already held.
					m_editMapLabel.put("Offset", "S32,0,65535|" + m_s32ReqOffset);

					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Client", m_strThirdLabelGet,
							m_editMapLabel, R.array.GetPlaybackTimeLabel);
				}
				// Raising the count sends the next reply down the finishing branch, so a search or
				// pull sends at most two requests.
				m_s32ReqCnt++;
				m_isLoading = true;
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * Builds the views, restores state, registers m_handler and opens the first search. Restored
	 * state is read in two steps. Channel and type position come before the pickers are built, so
	 * the highlights use them. The date comes after initDateTimeSelect, which would otherwise
	 * overwrite it with today.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.d("onCreate()");
		
		m_editMapLabel = new HashMap<String, String>();
		m_context = this;

		// VERSION_MULTI_DEV opens the device named in the intent; other version types use the
		// logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_ma_replay);

		m_btnSearch = ButtonUtil.setButtonListener(this, R.id.btn_search,
				m_onClickListener);
		m_btnPlay = ButtonUtil.setButtonListener(this, R.id.btn_play,
				m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio,
				m_onClickListener);
		m_btnSpeed = ButtonUtil.setButtonListener(this, R.id.btn_speed,
				m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);

		m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutChannel = (HorizontalScrollView) findViewById(R.id.layout_ch);

		// Landscape hides the header, controls and channel strip, leaving the video layout;
		// onConfigurationChanged repeats this on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutHeader.setVisibility(View.GONE);
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutChannel.setVisibility(View.GONE);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutHeader.setVisibility(View.VISIBLE);
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutChannel.setVisibility(View.VISIBLE);
		}

		m_realView = new RealView(this);
		m_realView.setShowBorder(false);
		// The RealView is bound to channel 0 of the device; each file to play is then named in
		// startPlayback.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(m_strDid);
		stNetInfo.setCh(0);
		m_realView.setNetInfo(stNetInfo);
		// A tap on the video toggles playback exactly as the play button does, with the same index
		// check.
		m_realView.setOnClick(new RealView.ICallBack() {

			@Override
			public void onClickView(int nWhat, int nNum) {
				if (m_realView.isPlay()) {
					m_realView.stopPlayback();
					m_btnPlay.setBackgroundResource(R.drawable.replay_play);
				} else {
					if (m_s32ListNum == -1
							|| m_s32ListNum >= m_listPlaybackFile.size()) {
						Log.e(TAG, "please search");
					} else {
						m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
						m_realView.startPlayback(
								m_listPlaybackFile.get(m_s32ListNum)
										.getFileName(), 0);
					}
				}
			}

		}, 0);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		m_listStructXmlParam = (PullableLoadMoreListView) findViewById(R.id.lv_onlineFile);
		m_listStructXmlParam.setOnLoadListener(this);
		// Tapping a row stops any playback, starts that file and stores its index for the play
		// button.
		m_listStructXmlParam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "onItemClick");
				m_realView.stopPlayback();
				m_realView.startPlayback(m_listPlaybackFile.get(position)
						.getFileName(), 0);
				m_s32ListNum = position;
				m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
			}

		});
		// The adapter is given this list, and every later change to it is followed by
		// notifyDataSetChanged.
		m_listPlaybackFile = new ArrayList<StructPlaybackFile>();
		m_adapterPlaybackFile = new AdapterPlaybackFile(this,
				m_listPlaybackFile);
		m_listStructXmlParam.setAdapter(m_adapterPlaybackFile);

		// A date or time picker still open when the activity is recreated searches the channel,
		// type and date picked before.
		if (savedInstanceState != null) {
			m_s32Ch = savedInstanceState.getInt("CH");
			m_selLogTypePos = savedInstanceState.getInt("LOG_TYPE");
		}
		initChannelSelect();
		initLogTypeSelect();
		initDateTimeSelect();
		if (savedInstanceState != null) {
			m_date = (Date) savedInstanceState.getSerializable("DATE");
		}
		// Paging starts idle with no total, and finishAllLoading is called until a search calls
		// InitFooterView.
		m_s32ReqOffset = 0;
		m_s32ListTotal = 0;
		m_isLoading = false;
		m_listStructXmlParam.finishAllLoading();
		
		// The wait dialog is only created here; codes 4380 and 39168 and a GetPlaybackList reply
		// dismiss it.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	
        // Replies reach m_handler only after this registration; finishActivity registers null in
        // its place.
        NetManageAll.getSingleton().registerHandler(m_handler);
		int s32DevType = NetManageAll.getSingleton().getDevType();
		// Opens the first search at once: the date picker for device type 0 under VERSION_KOREA,
		// otherwise the wheel dialog. The channel strip is shown only in the first case.
		if (s32DevType == 0
				&& MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
			m_layoutChannel.setVisibility(View.VISIBLE);
			showDateTimePickerDialog();
		} else {
			m_layoutChannel.setVisibility(View.GONE);
			showDialog();
		}
	}

	/**
	 * Version type 1 plays the IT_DID device, whose channels are in its device info; the others
	 * the logged-in device, whose channels the login stored.
	 */
	private int getChs() {
		StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV && stDev != null) {
			return stDev.getVideoCh();
		}
		return NetManageAll.getSingleton().getCh();
	}

	/**
	 * Builds the channel strip: one cell per channel in a single row, with the row's width set
	 * explicitly so the horizontal scroll can move it.
	 */
	private void initChannelSelect() {
		int s32Ch = getChs();
		m_selChGridView = (GridView) findViewById(R.id.gv_list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Screen width in dp, rounded, with a quarter of it per cell. Example: 1080 px at density
		// 3 gives 360 dp and 90 dp per cell, so each cell is 91 dp or 273 px. Eight channels make
		// a 2184 px row, of which just under four cells fit on screen.
		int screenWidth = (int) (dm.widthPixels / density + 0.5f);
		int nPerCHWidth = screenWidth / 4;

		int nGvWidth = (int) ((nPerCHWidth + 1) * s32Ch * density);
		int itemWidth = (int) ((nPerCHWidth + 1) * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				nGvWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		m_selChGridView.setLayoutParams(params);
		m_selChGridView.setColumnWidth(itemWidth);
		m_selChGridView.setStretchMode(GridView.NO_STRETCH);
		// Columns equal the channel count, so every cell sits in one row.
		m_selChGridView.setNumColumns(s32Ch);

		m_selChlist = new ArrayList<StructEditItem>();
		for (int i = 0; i < s32Ch; i++) {
			StructEditItem selItem = new StructEditItem("CH" + String.valueOf(i + 1), "", 16);
			selItem.setTextColorId(R.color.white);
			m_selChlist.add(selItem);
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_selChlist);
		m_selChGridView.setAdapter(m_simpleTextAdapter);
		m_selChGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_selChGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The old highlight is cleared before it moves, then the new channel is searched.
				// The index reset makes the play button wait for a new row.
				m_selChlist.get(m_s32Ch).setBackgroundColor(
						Color.TRANSPARENT);
				m_selChlist.get(position).setBackgroundColor(
						R.color.replay_channel_selected);
				m_s32Ch = position;
				m_simpleTextAdapter.notifyDataSetChanged();
				searchByChannel();
				m_s32ListNum = -1;
			}

		});
		// The highlight follows m_s32Ch, which onCreate may already have restored.
		m_selChlist.get(m_s32Ch).setBackgroundColor(
				R.color.replay_channel_selected);
	}

	/**
	 * Builds the record type dialog from PlayBackSearchType. Its OK button opens the date picker,
	 * so a search from here runs type, then date, then time.
	 */
	private void initLogTypeSelect() {
		View viewtemp = getLayoutInflater().inflate(
				R.layout.dialog_replay_channel, null);
		m_selLogTypeTitle = (TextView) viewtemp.findViewById(R.id.tv_title);
		m_selLogTypeTitle.setText(getString(R.string.dialog_replay_select_log_type));
		m_selLogTypeListView = (ListView) viewtemp.findViewById(R.id.lv_list);
		m_selLogTypeBtnOk = (Button) viewtemp.findViewById(R.id.btn_done);
		m_selectLogTypeDialog = new Dialog(this, R.style.myDialogTheme);
		m_selectLogTypeDialog.setContentView(viewtemp);

		m_selLogTypelist = new ArrayList<StructEditItem>();
		String[] strLogTypeArray = getResources().getStringArray(
				R.array.PlayBackSearchType);
		for (int i = 0; i < strLogTypeArray.length; i++) {
			StructEditItem selItem = new StructEditItem(strLogTypeArray[i], "", 8);
			m_selLogTypelist.add(selItem);
		}

		// Guard for an empty array; m_selLogTypePos may be a restored position.
		if (m_selLogTypelist.size() > 0) {
			m_selLogTypelist.get(m_selLogTypePos).setSelected(true);
		}

		m_simpleTextLogTypeAdapter = new MaSimpleEditAdapter(this,
				m_selLogTypelist);
		m_selLogTypeListView.setAdapter(m_simpleTextLogTypeAdapter);
		m_selLogTypeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only one row stays selected: the previous one is cleared before the
						// tapped one is marked.
						m_selLogTypelist.get(m_selLogTypePos).setSelected(
								false);
						m_selLogTypelist.get(position).setSelected(true);
						m_selLogTypePos = position;
						m_simpleTextLogTypeAdapter.notifyDataSetChanged();
					}

				});

		m_selLogTypeBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_selectLogTypeDialog.dismiss();

				m_datePickerDialog.setVibrate(false);
				// Date picker years are limited to 2000 through 2099.
				m_datePickerDialog.setYearRange(2000, 2099);
				m_datePickerDialog.setCloseOnSingleTapDay(false);
				m_datePickerDialog.show(getSupportFragmentManager(),
						DATEPICKER_TAG);
			}

		});
	}

	/**
	 * Both pickers start at the date and time when they are created, not when they are shown.
	 */
	private void initDateTimeSelect() {
		final Calendar calendar = Calendar.getInstance();
		m_datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), isVibrate());
		m_timePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);

		// m_date starts at the current date, its year set the same way the pickers set it. The
		// pickers overwrite year, month and day when confirmed.
		m_date = new Date(System.currentTimeMillis());
		m_date.setYear(calendar.get(Calendar.YEAR));
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutHeader.setVisibility(View.GONE);
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutChannel.setVisibility(View.GONE);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutHeader.setVisibility(View.VISIBLE);
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutChannel.setVisibility((NetManageAll.getSingleton().getDevType() == 0
					&& MaApplication.getVersionType() == MaApplication.VERSION_KOREA) ? View.VISIBLE : View.GONE);
		}
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		if (m_realView != null) {
			if (m_realView.isPlay()) {
				m_realView.stopPlayback();
			}
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("CH", m_s32Ch);
		outState.putInt("LOG_TYPE", m_selLogTypePos);
		outState.putSerializable("DATE", m_date);
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		if (m_realView.isPlay()) {
			m_realView.stopPlayback();
		}
		m_realView.destroy();
		super.onDestroy();
	}

	/**
	 * Vibration flag for the date picker; always false.
	 */
	private boolean isVibrate() {
		return false;
	}

	/**
	 * Opens the wheel search dialog with a channel picker, a type picker and date wheels; each
	 * call builds a new view and Dialog.
	 */
	void showDialog() {
		View viewFind = getLayoutInflater().inflate(R.layout.dialog_replay,
				null);
		RelativeLayout rlyt = (RelativeLayout) viewFind
				.findViewById(R.id.layout_cloud);
		m_sbCloud = (SlipButton) viewFind.findViewById(R.id.sb_cloud);
		rlyt.setVisibility(View.GONE);
		m_pickerCh = (HorizontalNumPicker) viewFind
				.findViewById(R.id.hnp_channel);
		int s32Ch = getChs();
		m_pickerCh.setChannel(s32Ch);
		m_pickerType = (HorizontalNumPicker) viewFind
				.findViewById(R.id.hnp_type);
		String[] strLogTypeArray = getResources().getStringArray(
				R.array.PlayBackSearchType);
		m_pickerType.setText(strLogTypeArray);
		m_wheelUtil = new WheelUtil(viewFind);
		m_wheelUtil.initDateTimePicker();

		Button btn = (Button) viewFind.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The year is set first, and the day is set to 1 before the month, because Date
				// rolls over: with the 31st held, setting February would move into March. The last
				// setDate puts the chosen day back, and the 1-based wheel month is turned 0-based.
				m_date.setYear(m_wheelUtil.getYear());
				m_date.setDate(1);
				m_date.setMonth(m_wheelUtil.getMonth() - 1);
				m_date.setDate(m_wheelUtil.getDay());
				// Only year, month and day are read from the wheels; channel and type come from
				// the pickers' numbers.
				m_s32Ch = m_pickerCh.getNum();
				m_s32Type = m_pickerType.getNum();
				m_winDialog.dismiss();
				m_startTime = "00.00.00";
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("Date",
							"DAT,10|"
									+ String.format("%04d.%02d.%02d",
											m_date.getYear(),
											m_date.getMonth() + 1, m_date
													.getDate()));
					m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
					m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
					// A new search always asks from offset 0.
					m_editMapLabel.put("Offset", "S32,0,65535|" + 0);

					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Client", m_strThirdLabelGet,
							m_editMapLabel, R.array.GetPlaybackTimeLabel);
				}
				// Resetting after the send still comes first, because the reply is handled on
				// m_handler's looper only after this click returns.
				m_listPlaybackFile.clear();
				m_adapterPlaybackFile.notifyDataSetChanged();
				m_isLoading = true;
				m_listStructXmlParam.InitFooterView();
				// A count of 0 lets the first reply send one follow-up page.
				m_s32ReqCnt = 0;
				m_s32ReqOffset = 0;
				m_s32ListTotal = 0;
			}

		});
		btn = (Button) viewFind.findViewById(R.id.btn_no);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends nothing and calls finishAllLoading on the list.
				m_winDialog.dismiss();
				m_listStructXmlParam.finishAllLoading();
			}

		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(viewFind);
		m_winDialog.show();
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// More is asked for only when idle and short of the total. Example: 40 of 100 rows
				// held sends offset 40.
				if (m_isLoading == false
						&& m_listPlaybackFile.size() < m_s32ListTotal) {
					if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						m_editMapLabel
								.put("Date",
										"DAT,10|"
												+ String.format("%04d.%02d.%02d",
														m_date.getYear(),
														m_date.getMonth() + 1, m_date
																.getDate()));
						m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
						m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
						m_editMapLabel.put("Offset",
								"S32,0,65535|" + m_s32ReqOffset);

						NetManageAll.getSingleton().ReqSimpleSet(m_handler,
								m_strDid, "Client", m_strThirdLabelGet,
								m_editMapLabel, R.array.GetPlaybackTimeLabel);
					}
					m_isLoading = true;
					// A count of 0 again lets this page's reply send one more request, so a pull
					// can add two pages.
					m_s32ReqCnt = 0;
				} else {
					// Otherwise either a request is still out and the list gets state 1, or every
					// row is held and loading ends.
					if (m_isLoading)
					{
						m_listStructXmlParam.changeState(1);
					} else {
						m_listStructXmlParam.finishLoading();
						m_isLoading = false;
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishActivity();
		}
		return false;
	}

	/**
	 * Used by the back button and the back key: unregisters the handler, stops and releases the
	 * RealView, then finishes with a slide transition.
	 */
	public void finishActivity() {
		NetManageAll.getSingleton().registerHandler(null);
		if (m_realView.isPlay()) {
			m_realView.stopPlayback();
		}
		m_realView.destroy();
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * Opens the date picker directly, skipping the type choice; the type dialog is dismissed first
	 * in case it is showing.
	 */
	void showDateTimePickerDialog() {
		m_selectLogTypeDialog.dismiss();

		m_datePickerDialog.setVibrate(false);
		m_datePickerDialog.setYearRange(2000, 2099);
		m_datePickerDialog.setCloseOnSingleTapDay(false);
		m_datePickerDialog.show(getSupportFragmentManager(),
				DATEPICKER_TAG);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		m_startTime = String.format("%02d.%02d.00", hourOfDay, minute);
		m_s32Type = m_selLogTypePos;

		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put(
					"Date",
					"DAT,10|"
							+ String.format("%04d.%02d.%02d", m_date.getYear(),
									m_date.getMonth() + 1, m_date.getDate()));
			m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
			m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
			m_editMapLabel.put("Offset", "S32,0,65535|" + 0);

			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					"Client", m_strThirdLabelGet, m_editMapLabel,
					R.array.GetPlaybackTimeLabel);
		}
		m_listPlaybackFile.clear();
		m_adapterPlaybackFile.notifyDataSetChanged();
		m_isLoading = true;
		m_listStructXmlParam.InitFooterView();
		m_s32ReqCnt = 0;
		m_s32ReqOffset = 0;
		m_s32ListTotal = 0;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		m_date.setYear(year);
		m_date.setDate(1);
		m_date.setMonth(monthOfYear);
		m_date.setDate(dayOfMonth);

		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(),
				TIMEPICKER_TAG);
	}

	/**
	 * Search started from the channel grid: the same request and reset as the dialogs, keeping the
	 * current date and type.
	 */
	private void searchByChannel() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Date",
					"DAT,10|"
							+ String.format("%04d.%02d.%02d", m_date.getYear(),
									m_date.getMonth() + 1, m_date.getDate()));
			m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
			m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
			m_editMapLabel.put("Offset", "S32,0,65535|" + 0);

			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					"Client", m_strThirdLabelGet, m_editMapLabel,
					R.array.GetPlaybackTimeLabel);
		}
		m_listPlaybackFile.clear();
		m_adapterPlaybackFile.notifyDataSetChanged();
		m_isLoading = true;
		m_listStructXmlParam.InitFooterView();
		m_s32ReqCnt = 0;
		m_s32ReqOffset = 0;
		m_s32ListTotal = 0;
	}
	
	/**
	 * True when a running process named after this app's package has foreground importance; a null
	 * process list gives false.
	 */
	public boolean isAppOnForeground() {      
		ActivityManager mActivityManager  = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	     
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager .getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;

	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
	            return true;
	        }
	    }
	    return false;
	}  

	/**
	 * Reports whether the keyguard is in restricted input mode.
	 */
	public  boolean isScreenLocked() {
        KeyguardManager mKeyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
		
	}
	
}
