/*
 * Lets the user create or edit a scene: pick its icon and name, build a list of device actions
 * with per-action delays, then send the whole scene to the device as an XML request through
 * NetManageAll. onCreate reads the intent extras and builds the views. In edit mode it also asks
 * for the scene's current actions, and m_handler passes that reply to processGetSceneAction, which
 * fills mListAction. mListAction is the same list the action adapter shows, so every change to it
 * is followed by notifyDataSetChanged. mSelectOpPosition is written by the long-press and the
 * adapter callback, and read later by the delete dialog and the edit result. Saving sends
 * AddScenceAct or EditScenceAct; an "00" error code in the reply finishes the screen with
 * RESULT_OK.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterSceneEdit;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MaSceneSetActionActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    private LinearLayout mLayoutEditTimer, mLayoutEditTrigger, mLayoutScenePic;
    private ListView mActionListView, mPopupListView;
    private LinearLayout m_layoutPopup;
    private TextView mAddTips; // 创建情景时提示
    private TextView mTextTimer, mTextHour; // 显示定时任务的星期几,时间点
    /**
     * Time of day as minutes since midnight, after the same prefix the requests use; for example
     * 07:30 gives 7*60+30 = 450, stored as "S32,0,2147483647|450".
     */
    private String mTimerHourMin;
    private Spinner mSpScene, mSpSceneMode;
    private EditText mEditSceneName;
    /**
     * mSceneNameText holds the default scene names indexed by spinner position; the spinner
     * listener copies one into the name field.
     */
    private String[] mSceneModeText, mSceneNameText;
    /**
     * mAddSceneArrayLabel is passed to XmlDevice.createThreeNodeWithPara as the list of parameter
     * keys for the add and edit requests.
     */
    private String[] mAddSceneArrayLabel, mEditScenceTimerLabel; // 参数的标签
    private LoadingDialog m_dialogWait = null;
    private List<StructDevAction> mListAction; // 情景动作列表
    /**
     * Rebuilt from mListAction on every save, one map per action, then appended to the request
     * document.
     */
    private List<HashMap<String, String>> listHmAction;
    /**
     * Reused for every request; each user clears it first so no key from an earlier request leaks
     * into the next.
     */
    private HashMap<String, String> m_editMapLabel; // 发送命令参数
    /**
     * Holds whichever of the timer or delay dialogs was shown last; the OK and Cancel handlers and
     * onStop dismiss it through this field.
     */
    private Dialog m_winDialog;
    /**
     * Replaced by each dialog; the OK handlers read the hour, minute and second from whichever
     * instance the open dialog created.
     */
    private WheelUtil m_wheelUtil;
    private int mSceneNum; // 上一个activity传入的情景编号
    private int mSceneType; // 上一个activity传入的情景类型
    private int mActivityType; // 上一个activity的类型(编辑或者新建)
    private String mSceneName; // 场景名称
    /**
     * Hour and minute start at 0, so the timer text first shows "00:00".
     */
    private int mHour = 0;
    private int mMin = 0;
    /**
     * Icon position sent as the scene Type on save; only the spinner listener updates it, so it
     * stays 0 until that listener runs.
     */
    private int s32SelectPos;
    /**
     * Index into mListAction of the item the user last long-pressed or asked to change the delay
     * for; the delete dialog and the edit result act on this index.
     */
    private int mSelectOpPosition; // 选中的item,长按项
    private PopupView mPopupView;
    private int[] mSceneTypeIcons;
    private AdapterSceneEdit mActionAdapter;
    private String m_strDid;
    private int m_loopValOk; // 确认后的定时周的值
    /**
     * Bit n-1 stands for weekday icon n, from 0x01 for icon 1 to 0x40 for icon 7; icons 1 and 3
     * selected give 0x05.
     */
    private int m_loopVal; // 对话框用到的值
    private View m_viewMask; // 透明遮罩
    private final int DIALOG_DEL_ACTION = 1;
    private Dialog m_dialog = null;
    private View m_ivNum1, m_ivNum2, m_ivNum3, m_ivNum4, m_ivNum5, m_ivNum6, m_ivNum7; // 定时周的图标

    /**
     * These type values also serve as request codes: onActivityResult uses 0 for the add branch
     * and ACTIVITY_EDIT_ACTION for the replace branch.
     */
    public static final int ACTIVITY_NEW_ADD = 0; // 该activity的类型，新建
    public static final int ACTIVITY_EDIT_ACTION = 1; // 编辑行为
    public static final int ACTIVITY_EDIT_TRIGGER = 2; // 编辑触发
    /**
     * Divider under the add button, visible only while mListAction has at least one entry (see
     * showDivider).
     */
    private View divider_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The multi-device build takes the target device id from the intent; other builds use the
        // logged-in device id.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_ma_edit_scene);

        // No weekday selected at start.
        m_loopValOk = 0x00;
        Intent intent = getIntent();
        // Missing extras fall back to new-add mode and scene number 0.
        mActivityType = intent.getIntExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
        mSceneNum = intent.getIntExtra("SCENE_NUM", 0);
        mSceneName = intent.getStringExtra("SCENE_NAME");
        mSceneType = intent.getIntExtra("SCENE_TYPE", 0);

        // initView binds the views the other steps use, and initData creates mListAction and the
        // icon array, so both must run before updateSpinner and before the adapter is built.
        initView();
        initData();
        updateSpinner();
        initPopupOperateView(); // 初始化弹出对话框(长按listitem)

        m_editMapLabel = new HashMap<String, String>();
        listHmAction = new ArrayList<HashMap<String, String>>();

        // The adapter is given the same list instance, so adds, removes and sets on mListAction
        // show up after notifyDataSetChanged.
        mActionAdapter = new AdapterSceneEdit(this, mListAction, m_adapterSmartListener);
        mActionListView.setAdapter(mActionAdapter);
        // A long-press records the row and toggles the edit/delete/cancel popup; returning true
        // keeps the row from also getting a normal click.
        mActionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
                mSelectOpPosition = s32Position; // 获得选中的item
                // 切换菜单的显示和隐藏
                if (mPopupView.isShow()) {
                    mPopupView.dismiss();
                } else {
                    mPopupView.show();
                }

                return true;// 防止触发单击事件
            }
        });
        // The wait dialog is created before the edit-mode request so it can be shown right after
        // sending; m_handler dismisses it when a reply arrives.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(this.getString(R.string.all_please_wait));
        // In edit mode, requests the actions of this scene; for scene 4 the parameter is
        // "S32,0,255|4". The reply comes back labelled GetScenceAct and is parsed by
        // processGetSceneAction.
        if (mActivityType == ACTIVITY_EDIT_ACTION) {
            if (m_editMapLabel != null) {
                m_editMapLabel.clear();
                m_editMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetScenceAct",
                        m_editMapLabel, new String[] {
                            "ScenceNo"
                        });
                m_dialogWait.show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden when the screen comes back to the foreground. A closed
        // child screen unregistered NetManageAll's handler, so this screen takes it back.
        hideEditText();
        super.onResume();
        NetManageAll.getSingleton().registerHandler(m_handler);
    }

    /**
     * Hides the keyboard using the scene-name field's window token; called on resume and after
     * each dialog closes.
     */
    private void hideEditText() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditSceneName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onStop() {
        // Closes any wait dialog or time dialog when the screen stops, so none stays on screen
        // until the network reply or a button press.
        if (m_dialogWait != null && m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        if (m_winDialog != null && m_winDialog.isShowing()) {
            m_winDialog.dismiss();
        }

        super.onStop();
    }

    /**
     * 功 能: 初始化PopupWindow 参 数：
     */
    private void initPopupOperateView() {
        // The mask is visible only while the popup is shown. Its clicks go to m_listener, which
        // closes the popup, so touches behind the popup are swallowed.
        m_viewMask = this.findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout) this.findViewById(R.id.layout_popup);
        // The popup is inflated from popup_listview and placed inside the layout_popup container
        // with full width and wrapped height.
        mPopupView = new PopupView(this, R.layout.popup_listview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupView.setLayoutParams(layoutParams);
        m_layoutPopup.addView(mPopupView);
        // 遮罩拦截事件
        ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

        // Three fixed entries whose positions drive the click switch: 0 edit, 1 delete, 2 cancel.
        mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", this.getString(R.string.all_edit));
        itemList.add(map);
        map = new HashMap<String, Object>();
        map.put("name", this.getString(R.string.all_del));
        itemList.add(map);
        map = new HashMap<String, Object>();
        map.put("name", this.getString(R.string.all_cancel));
        itemList.add(map);

        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[] {
            "name"
        }, new int[] {
                R.id.tv_name
        });
        mPopupListView.setAdapter(adapter);

        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // The popup closes for every entry, which is all the cancel entry does since the
                // switch has no case for position 2.
                mPopupView.dismiss();
                switch (s32Position) {
                case 0: // 编辑
                    Intent intent = new Intent();
                    intent.putExtra("IT_DID", m_strDid);
                    intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT_ACTION);
                    intent.setClass(MaSceneSetActionActivity.this, MaSceneSelectActionActivity.class);
                    // Request code ACTIVITY_EDIT_ACTION makes onActivityResult replace the item at
                    // mSelectOpPosition instead of appending.
                    startActivityForResult(intent, ACTIVITY_EDIT_ACTION);
                    break;
                case 1: // 删除
                    // 显示删除确定hint
                    CreatDialog(DIALOG_DEL_ACTION, mSelectOpPosition);
                    break;
                }
            }
        });
        // Shows the mask with the popup and hides it again on dismiss.
        mPopupView.setOnStatusListener(new PopupView.onStatusListener() {
            @Override
            public void onShow() {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        // ViewUtil.setViewListener attaches m_listener and returns the view, which is cast where
        // the field needs it.
        ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
        mLayoutEditTimer = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_edit_timer, m_listener);
        mLayoutEditTrigger = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_edit_trigger, m_listener);
        divider_add = findViewById(R.id.divider_add);
        // Hidden at start because the action list is empty until items are added or loaded.
        divider_add.setVisibility(View.GONE);

        ViewUtil.setViewListener(this, R.id.btn_add_scene_content, m_listener);

        mAddTips = (TextView) this.findViewById(R.id.add_scene_hint);
        mTextTimer = (TextView) this.findViewById(R.id.tv_timer);
        mTextHour = (TextView) this.findViewById(R.id.tv_hour);

        mSpScene = (Spinner) this.findViewById(R.id.add_scene_spinner);
        mSpSceneMode = (Spinner) this.findViewById(R.id.sp_scene_mode);
        mEditSceneName = (EditText) this.findViewById(R.id.edit_sence_name);
        mActionListView = (ListView) this.findViewById(R.id.scene_listview);
        mLayoutScenePic = (LinearLayout) this.findViewById(R.id.layout_scene_edit);

        // With mHour and mMin both 0 this gives "S32,0,2147483647|0" and "00:00".
        mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60 + mMin);
        mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
    }

    private void initData() {
        // 获取场景图片数组
        TypedArray ar = this.getResources().obtainTypedArray(R.array.SceneIcon);
        mSceneTypeIcons = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            mSceneTypeIcons[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();

        mSceneModeText = this.getResources().getStringArray(R.array.SceneModeText);
        mSceneNameText = this.getResources().getStringArray(R.array.SceneTypeName); // 场景名称默认配置项
        mAddSceneArrayLabel = this.getResources().getStringArray(R.array.AddSceneThreeLabel);
        mEditScenceTimerLabel = this.getResources().getStringArray(R.array.EditScenceTimerLabel);
        // Created here because the action adapter in onCreate wraps this exact list.
        mListAction = new ArrayList<StructDevAction>();
    }

    private void updateSpinner() {
        BaseAdapter adapter = new SpinnerAdapter();
        mSpScene.setAdapter(adapter);

        // In edit mode, selects the scene's own icon only when its type is a valid index into the
        // default-name array, and puts the passed name into the field; new scenes start at icon 0.
        if (mActivityType == ACTIVITY_EDIT_ACTION) {
            // 设置当前被选中场景图标
            if (mSceneType < this.mSceneNameText.length) {
                mSpScene.setSelection(mSceneType);
            }
            mEditSceneName.setText(mSceneName);
        } else {
            mSpScene.setSelection(0);
        }

        mSpScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < mSceneNameText.length) {
                    // A new scene always takes the default name of the picked icon. An edited
                    // scene keeps its own name while its original icon is selected, so the first
                    // selection does not overwrite it. For an edited scene of type 2, choosing 2
                    // keeps the name; choosing 3 writes mSceneNameText[3]. Positions past the
                    // default-name array change neither the name nor s32SelectPos.
                    if ((mActivityType != ACTIVITY_EDIT_ACTION) || (position != mSceneType)) {
                        mEditSceneName.setText(mSceneNameText[position]);
                    }
                    s32SelectPos = position;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shorthand for the three-argument form with no extra text.
     */
    public void CreatDialog(int s32DialogType, int s32Position) {
        CreatDialog(s32DialogType, s32Position, null);
    }

    /**
     * Builds the dialog for the given type and keeps it in m_dialog; for delete, an index past the
     * end of the list returns without showing anything.
     */
    public void CreatDialog(int s32DialogType, int s32Position, String strVal) {

        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(MaSceneSetActionActivity.this);
        LayoutInflater factory = LayoutInflater.from(MaSceneSetActionActivity.this);

        switch (s32DialogType) {
        case DIALOG_DEL_ACTION:
            // s32Position 为选中项对应的数据索引
            if (s32Position < mListAction.size()) {
                dialogDeleteAction(builder, factory, s32Position);
            } else {
                return;
            }
            break;

        default:
            break;
        }
        m_dialog = builder.create();
        m_dialog.show();
    }

    /**
     * Works on mSelectOpPosition; the only caller passes that same value as s32Position. The
     * device name is looked up by the action's device number and left empty if no device matches.
     */
    private void dialogDeleteAction(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
        if (mSelectOpPosition < mListAction.size()) {
            StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(
                    mListAction.get(mSelectOpPosition).getDevNo());
            String actionName = "";
            if (stDevice != null) {
                actionName = stDevice.getName();
            }

            // ------------------- 删除当前智能条目 -----------------------------

            builder.setTitle(R.string.all_tips);
            builder.setMessage(getString(R.string.scene_del_action) + " " + actionName + "?");
            // The positive button only closes the dialog; the removal runs under the negative
            // button, which carries the confirm text.
            builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                    // The index is checked again at click time because the list may have changed
                    // while the dialog was open.
                    if (mSelectOpPosition >= 0 && mSelectOpPosition < mListAction.size()) {
                        mListAction.remove(mSelectOpPosition);
                    }
                    mActionAdapter.notifyDataSetChanged();
                    showDivider();
                }
            });
        }
    }

    /**
     * 功 能: 显示定时周的对话框 参 数：
     */
    private void showTimerDialog() {
        // Inflates a fresh view each time, so the seven weekday icon fields are rebound to the new
        // views before initWeekdayLoop draws them.
        View view = getLayoutInflater().inflate(R.layout.dialog_select_timer, null);
        m_ivNum1 = ViewUtil.setViewListener(view, R.id.iv_num1, m_listener);
        m_ivNum2 = ViewUtil.setViewListener(view, R.id.iv_num2, m_listener);
        m_ivNum3 = ViewUtil.setViewListener(view, R.id.iv_num3, m_listener);
        m_ivNum4 = ViewUtil.setViewListener(view, R.id.iv_num4, m_listener);
        m_ivNum5 = ViewUtil.setViewListener(view, R.id.iv_num5, m_listener);
        m_ivNum6 = ViewUtil.setViewListener(view, R.id.iv_num6, m_listener);
        m_ivNum7 = ViewUtil.setViewListener(view, R.id.iv_num7, m_listener);

        int delaySeconds = 0;
        int i = delaySeconds / (60 * 60);
        int j = delaySeconds / (60);
        // 对话框从已确认的值开始编辑
        m_loopVal = m_loopValOk;
        // Draws the icons from the confirmed value; toggling then changes only m_loopVal, so
        // Cancel throws the toggles away.
        initWeekdayLoop(m_loopValOk);

        // The wheels start at the last confirmed hour and minute.
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.setCurrentHour(mHour);
        m_wheelUtil.setCurrentMinute(mMin);
        m_wheelUtil.initHourMinute();
        m_wheelUtil.setMode(1);
        m_wheelUtil.setVisibleItems(3);
        m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture), getString(R.string.all_second));

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the choice; 08:05 gives 8*60+5 = 485 minutes, shown as "08:05". The
                // weekday value becomes confirmed here and its text comes from
                // StringUtil.getWeekDaysString.
                m_winDialog.dismiss();
                mHour = m_wheelUtil.gethours();
                mMin = m_wheelUtil.getmins();
                mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60 + mMin);
                m_loopValOk = m_loopVal;
                mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
                mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
                hideEditText();
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the hour, minute and confirmed weekdays unchanged.
                m_winDialog.dismiss();
                hideEditText();
            }
        });

        m_winDialog = new Dialog(MaSceneSetActionActivity.this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * 功 能: 显示延时对话框 参 数：
     */
    private void showDelayTimeDialog(String title, int positon) {
        // Opens an hour/minute/second picker for the delay of one action, which is stored in
        // seconds.
        View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        // The seconds wheel is hidden in the layout by default and made visible for delays.
        view.findViewById(R.id.second).setVisibility(View.VISIBLE);
        // positon must be a valid index here; the adapter callback supplies it.
        StructDevAction stAction = mListAction.get(positon);
        int i = stAction.getDelayTime();
        // Splits the stored seconds into wheel values: 3725 gives hour 1, minute (3725-3600)/60 =
        // 2, second 3725-3600-120 = 5.
        int hour = i / (60 * 60);
        int minute = (i - hour * 60 * 60) / (60);
        int second = i - hour * 60 * 60 - minute * 60;

        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.setCurrentHour(hour);
        m_wheelUtil.setCurrentMinute(minute);
        m_wheelUtil.setCurrentSecond(second);
        m_wheelUtil.initHourMinuteSecond();
        m_wheelUtil.setMode(1);
        m_wheelUtil.setVisibleItems(3);
        m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture), getString(R.string.all_second));

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int min = m_wheelUtil.getmins();
                int second = m_wheelUtil.getSeconds();
                // Recombines the wheels into seconds: 1 h 2 min 5 s gives 3725.
                int delayTime = hour * 60 * 60 + min * 60 + second;
                String delayTimeStr = String.format("%02d:%02d", hour, min);
                // The item is updated only if the index is still inside the list when OK is
                // pressed.
                if (positon < mListAction.size()) {
                    StructDevAction stAction = mListAction.get(positon);
                    stAction.setDelayTime(delayTime);
                    mActionAdapter.notifyDataSetChanged();
                }
                hideEditText();
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                hideEditText();
            }
        });

        m_winDialog = new Dialog(MaSceneSetActionActivity.this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * Shows the empty-list hint and hides the scene picture while there are no actions, and the
     * reverse otherwise.
     */
    private void showTips() {
        if (mListAction.size() == 0) {
            mAddTips.setVisibility(View.VISIBLE);
            mLayoutScenePic.setVisibility(View.GONE);
        } else {
            mAddTips.setVisibility(View.GONE);
            mLayoutScenePic.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化定时周的设置 */
    private void initWeekdayLoop(int loopVal) {
        // Gives each of the seven icons its selected drawable when its bit is set; 0x41 selects
        // icons 1 and 7. The icon fields must already be bound, as showTimerDialog does before
        // calling this.
        if ((loopVal & (0x01)) == 0x01) {
            ((ImageView) m_ivNum1).setImageResource(R.drawable.num1_sel);
        } else {
            ((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
        }

        if ((loopVal & (0x02)) == 0x02) {
            ((ImageView) m_ivNum2).setImageResource(R.drawable.num2_sel);
        } else {
            ((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
        }

        if ((loopVal & (0x04)) == 0x04) {
            ((ImageView) m_ivNum3).setImageResource(R.drawable.num3_sel);
        } else {
            ((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
        }

        if ((loopVal & (0x08)) == 0x08) {
            ((ImageView) m_ivNum4).setImageResource(R.drawable.num4_sel);
        } else {
            ((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
        }

        if ((loopVal & (0x10)) == 0x10) {
            ((ImageView) m_ivNum5).setImageResource(R.drawable.num5_sel);
        } else {
            ((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
        }

        if ((loopVal & (0x20)) == 0x20) {
            ((ImageView) m_ivNum6).setImageResource(R.drawable.num6_sel);
        } else {
            ((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
        }

        if ((loopVal & (0x40)) == 0x40) {
            ((ImageView) m_ivNum7).setImageResource(R.drawable.num7_sel);
        } else {
            ((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
        }
    }

    private void saveScene() {
        // Cleared first so a repeated save does not send earlier actions twice.
        listHmAction.clear();
        // 添加情景参数列表对应的标签
        for (int i = 0; i < mListAction.size(); i++) {
            StructDevAction stAction = mListAction.get(i);
            HashMap<String, String> tmpHm = new HashMap<String, String>();
            // Each value is sent with the prefix string written here; device number 3 becomes
            // "S32,0,255|3".
            tmpHm.put("DevNo", "S32,0,255|" + stAction.getDevNo());
            // Fun is included only when set; its prefix holds the byte length from
            // String.getBytes() in the default charset, so "light" becomes "STR,5|light" and
            // multi-byte characters count more than once.
            if (stAction.getActionFun() != null) {
                tmpHm.put("Fun", "STR," + stAction.getActionFun().getBytes().length + "|" + stAction.getActionFun());
            }
            tmpHm.put("DevActionNo", "S32,0,255|" + stAction.getActCmd());
            // Delay in seconds, as set by the delay dialog or loaded from the device.
            tmpHm.put("ActDelay", "S32,0,2147483647|" + stAction.getDelayTime());
            tmpHm.put("SubDevSel", "S32,0,255|" + stAction.getMultiPointSel());

            listHmAction.add(tmpHm);
        }

        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            Document doc;
            // New scenes send AddScenceAct without a number. Every other activity type,
            // edit-trigger included, sends EditScenceAct with ScenceNo added; both carry the icon
            // position and the typed name.
            if (mActivityType == ACTIVITY_NEW_ADD) {
                // 情景类型
                m_editMapLabel.put("Type", "S32,0,255|" + this.s32SelectPos);
                // 情景名称
                m_editMapLabel.put("Name", "STR,16|" + mEditSceneName.getText().toString());
                // Builds the request node from the parameter map in the order of
                // mAddSceneArrayLabel, then appends one child per action using the DevActionLabel
                // keys.
                doc = XmlDevice.createThreeNodeWithPara("Home", "AddScenceAct", m_editMapLabel, mAddSceneArrayLabel);
                XmlDevice.addXmlNodeWithList(doc, "AddScenceAct", listHmAction, R.array.DevActionLabel);
                NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
            } else {
                m_editMapLabel.put("ScenceNo", "S32,0,255|" + this.mSceneNum);
                // 情景类型
                m_editMapLabel.put("Type", "S32,0,255|" + this.s32SelectPos);
                // 情景名称
                m_editMapLabel.put("Name", "STR,16|" + mEditSceneName.getText().toString());
                doc = XmlDevice.createThreeNodeWithPara("Home", "EditScenceAct", m_editMapLabel, mAddSceneArrayLabel);
                XmlDevice.addXmlNodeWithList(doc, "EditScenceAct", listHmAction, R.array.DevActionLabel);
                NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
            }
            // The wait dialog stays up until m_handler gets a labelled reply.
            m_dialogWait.show();
        }
    }

    /**
     * Turns each entry of the GetScenceAct reply into an action and appends it. Keys missing from
     * an entry leave the StructDevAction default. Items already in the list stay in front of the
     * loaded ones.
     */
    private void processGetSceneAction(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "Home", "GetScenceAct");
        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);
                StructDevAction stAction = new StructDevAction();
                if (m_mapLabel.containsKey("DevNo") && m_mapLabel.get("DevNo") != null) {
                    stAction.setDevNo(XmlDevice.getStringIntValue(m_mapLabel.get("DevNo")));
                }

                if (m_mapLabel.containsKey("DevActionNo") && m_mapLabel.get("DevActionNo") != null) {
                    stAction.setActCmd(XmlDevice.getStringIntValue(m_mapLabel.get("DevActionNo")));
                }

                if (m_mapLabel.containsKey("ActDelay") && m_mapLabel.get("ActDelay") != null) {
                    stAction.setDelayTime(XmlDevice.getStringIntValue(m_mapLabel.get("ActDelay")));
                }

                if (m_mapLabel.containsKey("DevType") && m_mapLabel.get("DevType") != null) {
                    stAction.setDevType(XmlDevice.getStringIntValue(m_mapLabel.get("DevType")));
                }

                if (m_mapLabel.containsKey("Fun") && m_mapLabel.get("Fun") != null) {
                    // Fun is read with getStrResult and SubDevSel with getS32Value; the other
                    // fields go through getStringIntValue.
                    stAction.setActionFun(XmlDevice.getStrResult(m_mapLabel.get("Fun")));
                }

                if (m_mapLabel.containsKey("SubDevSel") && m_mapLabel.get("SubDevSel") != null) {
                    stAction.setMultiPointSel(XmlDevice.getS32Value(m_mapLabel.get("SubDevSel")));
                }
                mListAction.add(stAction);
            }
            mActionAdapter.notifyDataSetChanged();
            mActionAdapter.notifyDataSetChanged();
            // Shows the divider once the loaded list is non-empty.
            showDivider();
        }
    }

    /**
     * Keeps the divider in step with the list; it is called after each add, delete or load.
     */
    private void showDivider() {
        if (mListAction != null && mListAction.size() > 0) {
            divider_add.setVisibility(View.VISIBLE);
        } else {
            divider_add.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves the screen buttons, the seven weekday icons inside the timer dialog, and
     * the mask behind the popup.
     */
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent with the device id is built on every click but only the add case starts
            // it.
            Intent intent = new Intent();
            intent.putExtra("IT_DID", m_strDid);
            switch (v.getId()) {
            case R.id.btn_save:
                saveScene();
                break;
            case R.id.layout_edit_timer:
                showTimerDialog();
                break;
            case R.id.btn_add_scene_content:
                intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
                intent.setClass(MaSceneSetActionActivity.this, MaSceneSelectActionActivity.class);
                // Request code 0 equals ACTIVITY_NEW_ADD, so the result is appended to the list.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_back:
                // Unregisters the handler and sets the finished flag so replies that arrive after
                // leaving are dropped at the top of m_handler.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                MaSceneSetActionActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            // Each weekday icon flips its bit in m_loopVal and swaps its drawable; with 0x05,
            // tapping icon 1 clears bit 0x01 and leaves 0x04.
            case R.id.iv_num1:
                if ((m_loopVal & 0x01) == 0x01) {
                    ((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
                    m_loopVal = m_loopVal & (~(0x01));
                } else {
                    ((ImageView) m_ivNum1).setImageResource(R.drawable.num1_sel);
                    m_loopVal = m_loopVal | (0x01);
                }
                break;
            case R.id.iv_num2:
                if ((m_loopVal & 0x02) == 0x02) {
                    ((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
                    m_loopVal = m_loopVal & (~(0x02));
                } else {
                    ((ImageView) m_ivNum2).setImageResource(R.drawable.num2_sel);
                    m_loopVal = m_loopVal | (0x02);
                }
                break;
            case R.id.iv_num3:
                if ((m_loopVal & 0x04) == 0x04) {
                    ((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
                    m_loopVal = m_loopVal & (~(0x04));
                } else {
                    ((ImageView) m_ivNum3).setImageResource(R.drawable.num3_sel);
                    m_loopVal = m_loopVal | (0x04);
                }
                break;
            case R.id.iv_num4:
                if ((m_loopVal & 0x08) == 0x08) {
                    ((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
                    m_loopVal = m_loopVal & (~(0x08));
                } else {
                    ((ImageView) m_ivNum4).setImageResource(R.drawable.num4_sel);
                    m_loopVal = m_loopVal | (0x08);
                }
                break;
            case R.id.iv_num5:
                if ((m_loopVal & 0x10) == 0x10) {
                    ((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
                    m_loopVal = m_loopVal & (~(0x10));
                } else {
                    ((ImageView) m_ivNum5).setImageResource(R.drawable.num5_sel);
                    m_loopVal = m_loopVal | (0x10);
                }
                break;
            case R.id.iv_num6:
                if ((m_loopVal & 0x20) == 0x20) {
                    ((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
                    m_loopVal = m_loopVal & (~(0x20));
                } else {
                    ((ImageView) m_ivNum6).setImageResource(R.drawable.num6_sel);
                    m_loopVal = m_loopVal | (0x20);
                }
                break;
            case R.id.iv_num7:
                if ((m_loopVal & 0x40) == 0x40) {
                    ((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
                    m_loopVal = m_loopVal & (~(0x40));
                } else {
                    ((ImageView) m_ivNum7).setImageResource(R.drawable.num7_sel);
                    m_loopVal = m_loopVal | (0x40);
                }
                break;
            // A tap on the mask only closes the popup.
            case R.id.view_mask:
                mPopupView.dismiss();
                break;
            }
        }
    };

    /**
     * Called by the action adapter with the row index and a command; command 0 opens the delay
     * dialog for that row and records it as the selected row.
     */
    CallBackListener m_adapterSmartListener = new CallBackListener() {
        @Override
        public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {
            mSelectOpPosition = s32Index;
            switch (s32Common) {
            case 0: // 设置延时
                showDelayTimeDialog(getString(R.string.scene_select_delay), s32Index);
                break;
            }
        }
    };

    Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Once the screen is finishing, every message is ignored.
            if (m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
            case 0x1234: // xml文档回复
                // The message object is cast to StructDocument; its label says which request the
                // reply belongs to.
                StructDocument stDocument = (StructDocument) msg.obj;
                HashMap<String, String> mapLabel;
                if (stDocument.getLabel() != null) {
                    // Add and edit replies count as success only when the Err field's result is
                    // "00". Success shows a toast and finishes with RESULT_OK; any other result
                    // leaves the screen open.
                    if (stDocument.getLabel().equals("AddScenceAct") || stDocument.getLabel().equals("EditScenceAct")) {
                        mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null) && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
                            String mSceneNumber = mapLabel.get("ScenceNo");
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            backToPreActivity();
                        }
                    } else if (stDocument.getLabel().equals("EditScenceTimer")) {
                        mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null) && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            backToPreActivity();
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    } else if (stDocument.getLabel().equals("GetScenceAct")) {
                        processGetSceneAction(stDocument);
                    }
                    // The wait dialog closes for any reply that has a label, whatever its result;
                    // replies without a label leave it showing.
                    if (m_dialogWait != null) {
                        m_dialogWait.dismiss();// 对话框消失
                    }
                }
                break;
            }
            return false;
        }
    });

    /**
     * Supplies the scene icons to the icon spinner; each row is built fresh around one ImageView,
     * and item and id are just the position.
     */
    class SpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSceneTypeIcons.length;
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
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(MaSceneSetActionActivity.this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iv = new ImageView(MaSceneSetActionActivity.this);
            iv.setImageResource(mSceneTypeIcons[s32Position]);
            ll.addView(iv);
            return ll;
        }
    }

    /**
     * Builds a text row per entry of the array it is given, with the same position-based item and
     * id as the icon adapter.
     */
    class SpinnerModeAdapter extends BaseAdapter {
        private String[] mModeText;

        SpinnerModeAdapter(String[] TextArray) {
            mModeText = TextArray;
        }

        @Override
        public int getCount() {
            return mModeText.length;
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
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(MaSceneSetActionActivity.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView tv = new TextView(MaSceneSetActionActivity.this);
            tv.setText(mModeText[s32Position]);
            tv.setPadding(30, 30, 0, 30);
            tv.setTextSize(18);
            tv.setTextColor(Color.parseColor("#999999"));
            ll.addView(tv);
            return ll;
        }
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // Only RESULT_OK is handled. Missing device or action numbers read as -1, which the
        // branches reject, and a missing multi-point selection defaults to 1.
        if (nResultCode == RESULT_OK) {
            int s32DevNo = -1;
            int s32ActionCmd = -1;
            int s32MultiPointSel = 1;
            s32DevNo = intent.getIntExtra("DEVIVE_NUM", -1); // 获得智能设备编号
            s32ActionCmd = intent.getIntExtra("ACT_CMD", -1);// 获得动作编号
            s32MultiPointSel = intent.getIntExtra("MULTI_POINT_SEL", 1);
            String strActFun = intent.getStringExtra("ACT_FUN");

            switch (nRequestCode) {
            // A new action is appended at the end of the list.
            case ACTIVITY_NEW_ADD: // 请求添加
                if (s32DevNo != -1 && s32ActionCmd != -1) {
                    StructDevAction stAction = new StructDevAction();
                    stAction.setActCmd(s32ActionCmd);
                    stAction.setDevNo(s32DevNo);
                    stAction.setActionFun(strActFun);
                    stAction.setMultiPointSel(s32MultiPointSel);
                    mListAction.add(stAction);
                    mActionAdapter.notifyDataSetChanged();
                    showDivider();
                }
                break;
            // The edited action replaces the item at mSelectOpPosition with a new StructDevAction,
            // so the old item's delay is not carried over; an index past the end changes nothing.
            case ACTIVITY_EDIT_ACTION: // 请求编辑
                if (s32DevNo != -1 && s32ActionCmd != -1) {
                    StructDevAction stAction = new StructDevAction();
                    stAction.setActCmd(s32ActionCmd);
                    stAction.setDevNo(s32DevNo);
                    stAction.setActionFun(strActFun);
                    stAction.setMultiPointSel(s32MultiPointSel);
                    if (mSelectOpPosition < mListAction.size()) {
                        mListAction.set(mSelectOpPosition, stAction);
                    }
                    mActionAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Sets the finished flag first so later replies are ignored, then returns RESULT_OK with an
     * empty intent and closes the screen.
     */
    private void backToPreActivity() {
        m_bIsActivityFinished = true;
        // 设定用于返回智能配置界面的数据
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        // 结束本Activity
        finish();
    }
}
