/*
 * Screen for choosing which device triggers a scene, on the hub named by m_strDid. onCreate builds
 * the device list and requests the scene list, and in mode 1 it also requests the scene's stored
 * trigger. Every reply arrives on m_handler as message 4660, and the document's label routes it to
 * filling the scene list, preselecting the stored device, or reporting the save result. mSceneNum
 * and mSelectDev hold the current choice, which the user can change by tapping rows and which
 * saveSceneTrigger sends. m_editMapLabel is shared by all requests and cleared before each one.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.AdapterScene;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceList;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 情景联动编辑页面
 */
public class MaSceneEditTrigger extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    // 控件对象
    private GridView m_gvArea;// 区域
    private ListView lvDevice;
    private ListView lvScene;
    // 适配器
    private AdapterSmartArea m_adapterSmartArea;

    /**
     * One label map is reused by every request, so each request method clears it first; otherwise
     * keys from an earlier request would be sent again.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait = null;
    private Context m_context;
    /**
     * Hub id that every request is addressed to; it comes from the intent extra "IT_DID" in the
     * multi-device version and from the login id otherwise.
     */
    private String m_strDid;

    // 编辑模式
    private int mActivityType;
    // 情景号
    private int mSceneNum;

    // 当前选中的区域
    private int m_s32AreaPos = 0;

    // 情景列表
    private List<StructScene> mListDataScene;

    /**
     * Trigger device that saveSceneTrigger sends; it stays null until a device row is tapped or
     * the stored trigger is matched in setSelectDev, and while it is null the save omits the
     * device keys.
     */
    private StructDevice mSelectDev = null;

    /*
     * 情景适配器
     */
    private AdapterScene mSceneAdapter;
    private AdapterSmartDeviceList m_adapterSmartDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;

        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
            m_strDid = getIntent().getStringExtra("IT_DID");
        else
            m_strDid = MaApplication.getLoginDid();

        setContentView(R.layout.activity_ma_scene_edit_trigger);
        lvScene = (ListView) findViewById(R.id.lv_scene);
        lvDevice = (ListView) findViewById(R.id.lv_dev);

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_save, m_listener);
        // 区域页面GridView
        m_gvArea = (GridView) findViewById(R.id.gv_area);
        // A transparent selector hides the default press highlight, so only the selection the
        // adapters draw shows.
        m_gvArea.setSelector(new ColorDrawable(0));
        m_gvArea.setOnItemClickListener(m_itemListener);

        lvDevice.setOnItemClickListener(m_itemListener);
        UpdataDeviceAdapter();

        m_dialogWait = new LoadingDialog(this);// 正在加载数据...
        m_dialogWait.setText(getString(R.string.all_please_wait));

        Intent itt = getIntent();
        // Mode 1 means an existing scene trigger is being edited; any other value, including the
        // default 0, skips loading the stored trigger.
        mActivityType = itt.getIntExtra("ACTIVITY_TYPE", 0);
        // -1 marks "no scene chosen"; saveSceneTrigger sends nothing until a scene tap or this
        // extra replaces it.
        mSceneNum = itt.getIntExtra("SCENE_NUM", -1);

        /*
         * 获取最新情景列表
         */
        reqSceneList();

        if (mActivityType == 1) {
            /*
             * 获取情景信息
             */
            reqSceneTrigger();
            // The wait dialog is shown only after the request has been sent; any labelled reply in
            // m_handler dismisses it.
            m_dialogWait.show(); // 正在加载数据...
        }

    }

    /*
     * 请求情景信息，进行编辑 请求命令中包含情景编号
     */
    public void reqSceneTrigger() {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            // Each value joins a type and range descriptor to the value with "|"; for scene 3 this
            // sends "S32,0,65535|3".
            m_editMapLabel.put("ScenceNo", "S32,0,65535" + "|"
                    + mSceneNum);
            // The last argument names the labels to send from the map; the reply comes back later
            // on m_handler and is not returned here.
            NetManageAll.getSingleton()
                    .ReqSimpleSet(m_handler, m_strDid, "Home",
                            "GetScenceTrigger", m_editMapLabel,
                            new String[] { "ScenceNo" });
        }
    }

    /*
     * 请求情景列表
     */
    public void reqSceneList() {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Home", "ScenceList", m_editMapLabel,
                    new String[] { "Ln" });
        }
    }

    /*
     * 按键事件监听类
     */
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back: // 返回按键
                    // Detaching the handler and setting the finished flag make any reply that
                    // arrives later be dropped, because handleMessage returns at once when the
                    // flag is set.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                    break;
                case R.id.btn_save: // 完成按键保存已选设备并返回
                    saveSceneTrigger();
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * ListView,GradView 事件监听类
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            switch (parent.getId()) {
                case R.id.gv_area:
                    m_s32AreaPos = position;
                    m_adapterSmartArea.setPos(m_s32AreaPos);
                    m_adapterSmartArea.notifyDataSetChanged();
                    // Rebuilding the device adapter clears the highlighted row, but mSelectDev
                    // keeps the last choice.
                    UpdataDeviceAdapter();
                    break;

                case R.id.lv_dev:
                    if (m_adapterSmartDevice != null) {
                        // The adapter marks the tapped row, and the device at that position
                        // becomes the one the save will send.
                        m_adapterSmartDevice.setSelectedDataChange(position);
                        mSelectDev = m_adapterSmartDevice.getDev(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * Handle事件监听类
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

            // Replies that arrive after the user has left are ignored, so nothing touches views of
            // a closing screen.
            if (m_bIsActivityFinished)
                return false;

            switch (msg.what) {
                // 4660 is the message code for a parsed XML reply; msg.obj is then a
                // StructDocument whose label names the command it answers.
                case 4660: // 解析后的XML文档数据
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (null != stDocument.getLabel()) {

                        if (m_dialogWait != null && m_dialogWait.isShowing())
                            m_dialogWait.dismiss(); // 取消等待

                        Log.d(TAG,
                                "stDocument.getLabel() = "
                                        + stDocument.getLabel());

                        // 获取情景信息
                        if (stDocument.getLabel().equals(
                                "GetScenceTrigger")) {
                            processEditTrigger(stDocument);
                        } else if (stDocument.getLabel().equals(
                                "ScenceList")) {
                            if (m_dialogWait != null && m_dialogWait.isShowing())
                                m_dialogWait.dismiss(); // 取消等待
                            // 列表所有情景
                            mListDataScene = XmlDevice.parseSceneList(stDocument.getDocument());

                            // A null or empty list leaves no rows; if an adapter already exists
                            // its data is cleared instead of building a new one.
                            if (mListDataScene != null && mListDataScene.size() > 0) {
                                setListView(mListDataScene);
                            } else if (mSceneAdapter != null) {
                                mSceneAdapter.clearData();
                            }
                        } else if (stDocument.getLabel().equals(
                                "EditScenceTrigger")) {
                            HashMap<String, String> m_mapScenceTriger = XmlDevice
                                    .parseThird(stDocument.getDocument());

                            // The save counts as done only when the "Err" result equals "00"; any
                            // other value, or a missing one, shows the failure toast and keeps the
                            // screen open.
                            if (XmlDevice.getLabelResult(m_mapScenceTriger
                                    .get("Err")) != null
                                    && XmlDevice.getLabelResult(m_mapScenceTriger
                                    .get("Err")).equals(
                                    "00")) {

                                UiUtil.showToastTips(R.string.all_ctrl_success);

                                // On success the activity closes with RESULT_OK, so the caller can
                                // tell that a save happened.
                                backToPreActivity();
                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /*
     * 返回上一个Activity
     */
    private void backToPreActivity() {
        m_bIsActivityFinished = true;
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /*
     * 更新设备列表
     */
    private void UpdataDeviceAdapter() {

        // The adapter is created again from the device manager's current list, grouped by type
        // with header rows, and put in trigger-edit mode.
        m_adapterSmartDevice = new AdapterSmartDeviceList(this,
                classifyDeviceByType(SmartDeviceManage.getSingleton()
                        .getDeviceList()), null);
        m_adapterSmartDevice.setIsEditTriggerMode(true);

        lvDevice.setAdapter(m_adapterSmartDevice);
    }

    /*
     * 将设备按类型分类
     */
    private List<StructDeviceClassify> classifyDeviceByType(
            List<StructDevice> listDevice) {
        // Result list of header rows and device rows, in which each type's header comes right
        // before that type's devices.
        List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();

        for (int numDev = 0; numDev < listDevice.size(); numDev++) {
            StructDevice stDev = listDevice.get(numDev);

            int i;

            // Finds the first non-header row whose device has the same type; if none matches, i
            // ends equal to the list size.
            for (i = 0; i < mListTypeDevice.size(); i++) {
                StructDeviceClassify stDevCla = mListTypeDevice.get(i);

                if (!stDevCla.isHeadName()
                        && stDevCla.getDeviceInfo().getType() == stDev.getType()) {
                    break;
                }
            }

            // A match means the type already has a header, so the new row goes in at the matched
            // row's index, just after the header and before earlier devices of that type. For
            // device types A, B, A the list becomes [hA, A0], then [hA, A0, hB, B1], then [hA, A2,
            // A0, hB, B1].
            if (i != mListTypeDevice.size()) {
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setIsHeadName(false);
                stDevCla.setDeviceInfo(stDev);
                // The int overload receives the device's index in the source list, recorded on
                // device rows only.
                stDevCla.setDeviceInfo(numDev);

                mListTypeDevice.add(i, stDevCla);
            } else if (mListTypeDevice.size() == 0) {
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setIsHeadName(true);
                stDevCla.setDeviceInfo(stDev);

                mListTypeDevice.add(stDevCla);

                StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                stDevCla1.setIsHeadName(false);
                stDevCla1.setDeviceInfo(stDev);
                stDevCla1.setDeviceInfo(numDev);

                mListTypeDevice.add(stDevCla1);
            } else {
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setIsHeadName(true);
                stDevCla.setDeviceInfo(stDev);

                mListTypeDevice.add(stDevCla);

                StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                stDevCla1.setIsHeadName(false);
                stDevCla1.setDeviceInfo(stDev);
                stDevCla1.setDeviceInfo(numDev);

                mListTypeDevice.add(stDevCla1);

            }
        }

        return mListTypeDevice;
    }

    /*
     * 将场景显示到ListView上
     */
    private void setListView(final List<StructScene> listDataScene) {

        // Each scene list reply builds a new adapter and click listener for the same ListView.
        mSceneAdapter = new AdapterScene(this, listDataScene);
        lvScene.setAdapter(mSceneAdapter);
        lvScene.setSelector(new ColorDrawable(0));
        lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                AdapterScene ad = (AdapterScene) parent.getAdapter();
                ad.setSelectedDataChange(position);

                if (mListDataScene != null && mListDataScene.size() > 0) {
                    // A tapped scene replaces mSceneNum, which both later trigger replies and the
                    // save compare against.
                    mSceneNum = mListDataScene.get(position).getScenceNo();
                }

            }
        });
        // Restores the highlight for the scene passed in the intent, or the last one tapped, after
        // the list is rebuilt.
        setSelectScene(mSceneNum);
    }

    /*
     * 将GetScenceTrigger命令接收到结果进行处理
     */
    private void processEditTrigger(StructDocument stDocument) {
        HashMap<String, String> m_mapScenceTrigerDev = XmlDevice.parseThird(stDocument
                .getDocument());

        // Only a successful reply is used; a failure leaves the list selections unchanged and
        // reports nothing.
        if (XmlDevice.getLabelResult(m_mapScenceTrigerDev.get("Err")) != null
                && XmlDevice.getLabelResult(m_mapScenceTrigerDev.get("Err")).equals(
                "00")) {
            int sceNo = -1;
            int DevNo = -1;

            if (m_mapScenceTrigerDev.containsKey("ScenceNo")
                    && m_mapScenceTrigerDev.get("ScenceNo") != null) {
                sceNo = XmlDevice.getStringIntValue(m_mapScenceTrigerDev
                        .get("ScenceNo"));// 情景编号
                // A reply for a different scene is ignored, since the user may have tapped another
                // scene before the reply arrived.
                if (sceNo != mSceneNum) {
                    return;
                }
            }

            if (m_mapScenceTrigerDev.containsKey("DevNo")
                    && m_mapScenceTrigerDev.get("DevNo") != null) {
                DevNo = XmlDevice.getStringIntValue(m_mapScenceTrigerDev
                        .get("DevNo"));// 设备编号
                // 选择设备
                setSelectDev(DevNo);
            }
        }
    }

    /*
     * 设置选中项
     */
    private void setSelectScene(int sceneNum) {

        if (mListDataScene != null && mListDataScene.size() > 0) {

            for (int i = 0; i < mListDataScene.size(); i++) {
                // Every index whose scene number matches is passed to the adapter, and null
                // entries are skipped.
                if (mListDataScene.get(i) != null
                        && mListDataScene.get(i).getScenceNo() == sceneNum && mSceneAdapter != null) {
                    mSceneAdapter.setSelectedDataChange(i);
                }
            }
        }

    }

    /*
     * 设置选中项
     */
    private void setSelectDev(int DevNo) {

        if (m_adapterSmartDevice != null) {
            // The device number is mapped to its row in the grouped list; -1 means the device is
            // not listed, and then nothing is selected.
            int selPos = m_adapterSmartDevice.getListPosition(DevNo);
            if (selPos != -1) {
                m_adapterSmartDevice.setSelectedDataChange(selPos);
                // The highlighted trigger device is the one saveSceneTrigger sends.
                mSelectDev = m_adapterSmartDevice.getDev(selPos);
            }
        }

    }

    /*
     * 保存情景修改
     */
    private void saveSceneTrigger() {
        // Without a chosen scene (-1) nothing is sent and no dialog appears.
        if (m_editMapLabel != null && mSceneNum != -1) {

            m_editMapLabel.clear();


            if (mSelectDev != null) {

                m_editMapLabel.put("DevNo",
                        "S32,0,255" + "|" + mSelectDev.getDevNo());
                m_editMapLabel.put("DevType",
                        "TYP,DEV" + "|" + mSelectDev.getType());

                // The length written after "STR," is the name's byte count in the platform default
                // charset, not its character count; "Door" gives "STR,4|Door", and a null name
                // gives "STR,0|".
                String strName = mSelectDev.getName();
                if (strName != null) {
                    m_editMapLabel.put(
                            "Name",
                            "STR,"
                                    + strName.getBytes().length
                                    + "|" + strName);
                } else {
                    m_editMapLabel.put("Name", "STR,"
                            + "0" + "|");
                }
            }

            // These fields are sent on every save with fixed values, so the trigger is always
            // enabled with the same mode, comparison and base value whatever device is chosen.
            m_editMapLabel.put("ScenceNo", "S32,0,255" + "|" + mSceneNum);
            m_editMapLabel.put("EnTrigger", "BOL" + "|" + "T");
            m_editMapLabel.put("TriggerMode",
                    "TYP,DETECTOR" + "|" + 1);
            m_editMapLabel.put("CompareMode", "TYP,DEFAULT" + "|" + 3);
            m_editMapLabel.put("BasicValue", "S32,5,0" + "|" + 0);

            // Here the labels to send come from a string array resource rather than from an inline
            // array.
            NetManageAll
                    .getSingleton()
                    .ReqSimpleSet(m_handler, m_strDid, "Home",
                            "EditScenceTrigger", m_editMapLabel,
                            R.array.EditScenceTriggerLabel);

            // The dialog stays up until the "EditScenceTrigger" reply arrives; if no reply comes,
            // nothing in this class dismisses it.
            m_dialogWait.show(); // 正在保存...

        }
    }

}
