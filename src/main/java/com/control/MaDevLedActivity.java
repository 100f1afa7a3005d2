/*
 * Controls a single smart LED device from an HSV colour wheel, a brightness seek bar and on/off
 * buttons. On creation it reads the gateway id and device number, then requests the device's
 * action list and status through the shared NetManageAll singleton, and replies come back to
 * m_handler. The action-list reply fills in the command codes used when building CtrlDev XML
 * requests, and until it arrives those codes stay 0. Colour and brightness changes go through
 * ctrlLedValue, which limits sends with a 500 ms timer and a single pending slot, while on/off
 * presses are sent at once through ctrlSwitch.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.HSVColorWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaDevLedActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName(); 
    private Context m_context;
    private SeekBar mSbLight;
    // 色相0-360,  饱和度0-1
    float[]                 mHsv = new float[3];  
    /**
     * Control types passed to ctrlLedValue and stored in mCtrlNext; they must match the numbering
     * noted on mCtrlNext, so changing one value means changing both.
     */
    private static int CTRL_COLOR = 0;
    private static int CTRL_BRIGHT = 1;
    private static final int CONTROL_SPACING_DP = 20; // dp
    
    /**
     * Parameter map reused by every request builder in this class; each builder clears it before
     * filling it, so it holds only the fields of the most recent request.
     */
    private HashMap<String, String>     m_editMapLabel     = new HashMap<String, String>();
    private String                      m_strDid;
    
    private String[] mGetDevActLabel, mCtrlSendLabel;
    private int mDevNo;
    /**
     * Command codes filled in by action name from the GetDevActList reply; each stays 0 until that
     * reply arrives, so an early press or drag sends Ctrl 0.
     */
    private int mCmdOpen = 0;
    private int mCmdColorS = 0;
    private int mCmdColorH = 0;
    private int mCmdColorV = 0;
    private int mCmdClose = 0;
    private int mCmdHSV = 0;
    private int mCmdBright = 0;
    private boolean mCanOperateNow = false;
    private int mBrightPercent;
    /**
     * Daemon timer that ends the current 500 ms window; it is replaced on every immediate send and
     * cancelled in onDestroy.
     */
    private Timer mTimerSendCtrl;
    private List<HashMap<String, String>> listHmParam = new ArrayList<HashMap<String, String>>();
    /**
     * True while a window is open; read and written only under the activity's monitor, together
     * with mCtrlNext.
     */
    private boolean mIsSetting = false;
    /**
     * Only one pending type is kept, so if colour and brightness both change inside one window,
     * only the later type is sent when the window ends.
     */
    private int mCtrlNext = -1; // endSet：-1; 设置颜色：0; 设置亮度：1 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        m_context = this;
        // Multi-device builds take the gateway id from the launching intent; otherwise the id of
        // the logged-in gateway is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
        {
            m_strDid = getIntent().getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_dev_led);
        mSbLight = (SeekBar) findViewById(R.id.sb_light);
        // Progress is set to 0 before the listener is attached, so this does not trigger a
        // brightness send.
        mSbLight.setProgress(0);
        mSbLight.setOnSeekBarChangeListener(seekListener);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_layout);
        try
        {
            // The wheel is built in code inside a try block, so a failure here only logs and
            // leaves the screen without a wheel.
            HSVColorWheel coworImage = new HSVColorWheel(this);
            coworImage.setColor(0xFF4488CC);
            coworImage.setListener( new HSVColorWheel.OnColorSelectedListener() {
                
                @Override
                public void colorSelected(Integer color) {
                }

                @Override
                public void colorSelectedHSV(float[] colors) {
                    // Both the ongoing and the final selection store the reported array and pass
                    // through the throttle, so the final colour may be sent as the trailing
                    // request of the current window rather than at once.
                    mHsv = colors;
                    ctrlLedValue(CTRL_COLOR);
                }

                @Override
                public void colorSelectedEndHSV(float[] colors) {
                    mHsv = colors;
                    ctrlLedValue(CTRL_COLOR);
                }

            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Converts the spacing from dp to pixels using the display density: at density 2.0 the
            // margin is 40 px.
            lp.bottomMargin = (int) (dm.density * CONTROL_SPACING_DP);
            layout.addView(coworImage, lp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_listener);
        
        Intent intent = getIntent();
        // A missing device number finishes the activity before any request is sent, although the
        // wheel and button listeners above are already set up.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        if (mDevNo == -1)
        {
            finish();
        }
        else
        {
            String title = intent.getStringExtra("TITLE");
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);
            
            mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
            mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
            
            // Both requests reuse m_editMapLabel; m_handler dismisses the wait dialog on the first
            // labelled reply to either of them.
            getActions();
            getStatus();
            
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
            m_dialogWait.show();
        }
        
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling drops any pending trailing send, so no request fires after the screen is
        // gone.
        if (mTimerSendCtrl != null)
        {
            mTimerSendCtrl.cancel();
        }
        super.onDestroy();
    }

    private void getActions()
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel, mGetDevActLabel);
        }
    }
    
    private void getStatus()
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, mGetDevActLabel);
        }
    }
    
    View.OnClickListener m_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int nId = v.getId();

            switch (nId)
            {
                case R.id.btn_back:
                    // The shared network handler is cleared before finishing, so replies stop
                    // reaching this activity.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_open:
                    ctrlSwitch(mCmdOpen);
                    break;
                case R.id.btn_close:
                    ctrlSwitch(mCmdClose);
                    break;
                default:
                    break;
            }
        }
    };
    

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // ctrlLedBright treats the progress as a percentage; every change, whether made by the
            // user or not, goes through the throttle.
            mBrightPercent = progress;
            ctrlLedValue(CTRL_BRIGHT);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    
    /**
     * Throttles control sends. The first change after a quiet period is sent at once and opens a
     * 500 ms window. Later changes in that window only record their type in mCtrlNext, and when
     * the window ends the timer task sends one request using the latest mHsv or mBrightPercent.
     * Example: drags at 0, 100 and 300 ms send at 0 ms and once more at 500 ms, and a change at
     * 600 ms is then sent at once.
     */
    private synchronized void ctrlLedValue(final int controlType)
    {
        if (!mIsSetting)
        {
            if (mTimerSendCtrl != null)
            {
                mTimerSendCtrl.cancel();
            }
            mTimerSendCtrl = new Timer(true);
            mTimerSendCtrl.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The task runs on the timer thread, so it takes the activity's monitor before
                    // touching the state ctrlLedValue guards; the trailing request is therefore
                    // built and sent from that thread.
                    synchronized (MaDevLedActivity.this)
                    {
                        mIsSetting = false;
                        if (mCtrlNext != -1)
                        {
                            if (mCtrlNext == CTRL_COLOR)
                            {
                                ctrlLedHVA();
                            }
                            else if (mCtrlNext == CTRL_BRIGHT)
                            {
                                ctrlLedBright();
                            }
                            mCtrlNext = -1;
                        }
                    }
                }
            }, 500);

            // The caller still holds the monitor, so the scheduled task cannot check the flag
            // before it is set here.
            mIsSetting = true;
            if (controlType == CTRL_COLOR)
            {
                ctrlLedHVA();
            }
            else if (controlType == CTRL_BRIGHT)
            {
                ctrlLedBright();
            }
            // Clearing here discards any stale pending type, because the immediate send already
            // uses the latest values.
            mCtrlNext = -1;
        }
        else
        {
            mCtrlNext = controlType;
        }
    }
    /**
     * Sends hue and saturation as two Fun entries scaled to 0-255 under the moveToHueAndSaturation
     * command code. Example: hue 180 gives 255*180/360 = 127.5, truncated to 127; saturation 0.5
     * gives 255000*0.5/1000 = 127.5, also 127.
     */
    private void ctrlLedHVA()
    {
        // listHmParam is shared with the other builders and can be reached from the timer thread,
        // so it is rebuilt from empty on every call.
        listHmParam.clear();
        
        int hh = (int) (255 * mHsv[0] / 360);
        int ss = (int) (255000 * mHsv[1] / 1000);
        HashMap<String, String> tmpHm = new HashMap<String, String>();
        tmpHm.put("Fun", "STR,16|Hue");
        tmpHm.put("StatusInt", "S32,0,255|" + hh);
        listHmParam.add(tmpHm);
        
        HashMap<String, String> tmpHm1 = new HashMap<String, String>();
        tmpHm1.put("Fun", "STR,16|Saturation");
        tmpHm1.put("StatusInt", "S32,0,255|" + ss);
        listHmParam.add(tmpHm1);
        
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|0");
        m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdHSV);
        // Builds the Home/CtrlDev document from the map using the SmartDeviceCtrlLabel strings,
        // then adds the list entries using the CtrlDevValueLabel strings.
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
    }
    
    /**
     * Sends one moveToLevel entry with the percentage scaled to 0-255 in integer arithmetic: 50
     * gives 255*50/100 = 127, and 100 gives 255.
     */
    private void ctrlLedBright()
    {
        listHmParam.clear();
        
        HashMap<String, String> tmpHm1 = new HashMap<String, String>();
        tmpHm1.put("Fun", "STR,11|moveToLevel");
        tmpHm1.put("StatusInt", "S32,0,255|" + (255 * mBrightPercent / 100));
        listHmParam.add(tmpHm1);
        
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|0");
        m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdBright);
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
    }
    
    /**
     * On/off requests carry no value entries, and clearing listHmParam stops an earlier colour or
     * brightness entry from being sent with them; they also bypass the throttle.
     */
    private void ctrlSwitch(int switchCmd)
    {
        listHmParam.clear();
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|0");
        m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + switchCmd);
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
    }
    

    /**
     * Handles NetManageAll replies on the thread that created the activity. Only messages with
     * what 4660 carrying a StructDocument are handled, and each is routed by the document's label.
     */
    Handler m_handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            msg.getData();

            switch (msg.what)
            {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;

                    if (stDocument.getLabel() != null)
                    {
                        // Any labelled reply closes the wait dialog, CtrlDev replies included; the
                        // null check covers an activity that finished early without creating the
                        // dialog.
                        if (m_dialogWait != null && m_dialogWait.isShowing())
                        {
                            m_dialogWait.dismiss();
                        }
                        
                        if (stDocument.getLabel().equals("GetDevActList"))
                        {
                            StructDeviceAction stDevAction = null;
                            stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
                            // Only the error number "00" counts as success; any other value, a
                            // null result or a null error number shows a refresh-failure toast.
                            if (stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00"))
                            {
                                List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
                                // Each action is matched by name to its command slot; unknown
                                // names are ignored, and a repeated name overwrites the earlier
                                // code.
                                for (int i = 0; i < actionList.size(); i ++)
                                {
                                    StructDeviceAction.DeviceAction devAction = actionList.get(i);
                                    if (devAction.getActionName() != null && devAction.getActionName().equals("on"))
                                    {
                                        mCmdOpen = devAction.getActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("off"))
                                    {
                                        mCmdClose = devAction.getActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToLevel"))
                                    {
                                        mCmdBright = devAction.getActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToHue"))
                                    {
                                        mCmdColorH = devAction.getActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToSaturation"))
                                    {
                                        mCmdColorS = devAction.getActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToHueAndSaturation"))
                                    {
                                        mCmdHSV = devAction.getActionCmd();
                                    }
                                }
                                mCanOperateNow = true;
                            }
                            else
                            {
                                UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            }
                        }
                        else if (stDocument.getLabel().equals("GetDevStatus"))
                        {
                            StructDeviceAction stDevAction = null;
                            stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
                            if (stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00"))
                            {
                                stDevAction.getActionList();
                            }
                            else
                            {
                                UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            }
                        }
                        else if (stDocument.getLabel().equals("CtrlDev"))
                        {
                            // Control replies are parsed, but the result does not change the
                            // screen.
                            XmlDevice.parseThird(stDocument.getDocument());
                        }
                    }
                break;
                default:
                break;
           }
        }
    };

    int m_nIsEnable;
    int m_nType;
    int m_nReserved;
    int m_nStatus;
    String m_strSwitchId;
    /**
     * Created only when a device number is present.
     */
    private LoadingDialog       m_dialogWait;
}
