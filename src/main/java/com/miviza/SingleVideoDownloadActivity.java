/*
 * Lets the user pick a day, channel and record type for one device, shows that day's recordings on
 * a time bar, and downloads a span of them to local storage. Playback-time queries and download
 * commands share the field m_mapLabel and are sent through NetManageAll, and both kinds of reply
 * come back to m_handler. Time-list replies are paged: processGetTimePlay keeps asking for the
 * next offset until the total is reached, and only then draws the time bar. Download reports
 * update the progress text, the start or stop button and m_s32DownloadStatus, which decides what
 * the next press of the start button does.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.TimeBarRangeView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class SingleVideoDownloadActivity extends MaBaseActivity {
    /**
     * Besides serving as a log prefix, this string is the tag given to the wake lock created in
     * onResume.
     */
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context;
    private PowerManager.WakeLock m_wakeLock;

    private String m_strDid;
    private LoadingDialog m_dialogWait;
    /**
     * Year, month and day hold the selected date, with a month from 1 to 12. Channel and type keep
     * Java's default of 0 until the user confirms the menu dialog, so the first query in onCreate
     * uses channel 0 and type 0.
     */
    private int m_s32Year, m_s32Month, m_s32Day, m_s32Type, m_s32Ch;
    private Dialog m_winDialog;

    /**
     * One request map is reused for every query and download command, and each builder clears it
     * before filling it.
     */
    private HashMap<String, String> m_mapLabel = new HashMap<String, String>();
    /**
     * Every page of records from processGetTimePlay is appended here, and the total and offset of
     * the latest page are stored with them.
     */
    private StructMuxList m_stMuxList = new StructMuxList();
    /**
     * Start and end pairs from every page of the playback-time reply are collected here, along
     * with the selected date, and the time bar is drawn from it.
     */
    private StructReplayTimeLine m_stReplayTimeLine = new StructReplayTimeLine();

    /**
     * This label names the outgoing query, and the handler compares reply labels with it to send
     * them to processGetTimePlay.
     */
    private static final String m_strThirdLabelGet = "GetPlaybackTime";

    private TextView m_tvPercent, m_tvPath, m_tvCh;
    private Button m_btnStart;
    /**
     * Only the hour, minute and second of these calendars are ever set or read. The date part of
     * each request comes from m_s32Year, m_s32Month and m_s32Day instead.
     */
    private Calendar m_calendarStart, m_calendarEnd, m_calendarBlock;
    /**
     * This follows the last "Type" from an NmDownload report, a start (0) counting as downloading
     * (1), as the button then says stop. A value of 1 makes the start button
     * stop the download, 3 makes it resume from m_s32BlockOffset, and any other value starts a new
     * span at the time bar position.
     */
    private int m_s32DownloadStatus, m_s32Percent;
    private String m_strFileName;

    private TimeBarRangeView m_timeBarView;

    private WheelUtil m_wheelUtil;
    private HorizontalNumPicker m_pickerType, m_pickerCh;

    private SlipButton m_sbCloud;//云视频
    /**
     * A position within the day in seconds, taken from a type 3 report and used when the download
     * resumes.
     */
    private int m_s32BlockOffset = 0;
    /**
     * The length of each new download span in minutes, counted from the time bar position.
     */
    private int m_s32DownloadMins = 1;//1分钟
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_single_replay_download);
        setBaseTitle(R.string.title_download_video);
        changeBackgroundAndText(R.drawable.replay_search, 0);
        m_strDid = getIntent().getStringExtra("IT_DID");
        m_btnStart = (Button) this.findViewById(R.id.btn_start);
        m_tvCh = (TextView) this.findViewById(R.id.tv_ch);
        m_tvPath = (TextView) this.findViewById(R.id.tv_path);
        m_tvPercent = (TextView) this.findViewById(R.id.tv_per);

        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_start, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.layout_path, m_clickListener);

        m_timeBarView = (TimeBarRangeView) findViewById(R.id.tbv_time);

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        Calendar calendar = Calendar.getInstance();
        m_s32Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store the month from 1 to 12.
        m_s32Month = (calendar.get(Calendar.MONTH) + 1);
        m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);
        if (m_mapLabel != null) {
            m_mapLabel.clear();
            // The value after "|" holds the data and the text before it describes its field. For
            // example, a zero-padded date gives "DAT,10|YYYY.MM.DD".
            m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
            m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
            // The first page is asked for at offset 0. Later pages are requested from
            // processGetTimePlay.
            m_mapLabel.put("Offset", "S32,0,65535|0");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);

            m_stReplayTimeLine.setYear(m_s32Year);
            m_stReplayTimeLine.setMon(m_s32Month);
            m_stReplayTimeLine.setDay(m_s32Day);
            // The time bar is given today's date at once with an empty list, so it shows the right
            // day before any reply arrives.
            m_timeBarView.setVideoTime(m_stReplayTimeLine);
        }
        // Channels are shown counting from 1, so the stored 0 appears as 1.
        m_tvCh.setText(getString(R.string.all_ch) + ": " + (m_s32Ch + 1));

        m_s32DownloadStatus = 0;//未下载

        m_calendarStart = Calendar.getInstance();
        m_calendarEnd = Calendar.getInstance();
        m_calendarBlock = Calendar.getInstance();

    }

    public final View.OnClickListener m_clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The handler registration is cleared with null before the activity finishes.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finishActivity();
                    break;
                case R.id.btn_menu:
                    showDialog();
                    break;
                case R.id.layout_path:
                    // m_strFileName is set only by a type 0 download report. The local player
                    // opens only if that file exists under the local video path.
                    if (m_strFileName != null && isExistFile(m_strFileName)) {
                        Intent intent = new Intent();
                        intent.setClass(m_context, MaLocalReplayActivity.class);
                        intent.putExtra("PATH", m_strFileName);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_start:
                    // Pressing the button while downloading sends a stop for the same span and
                    // block times used to start it.
                    if (m_s32DownloadStatus == 1) {
                        m_s32DownloadStatus = 0;
                        reqStopDownLoad(m_calendarStart,
                                m_calendarEnd, m_calendarBlock);
                    } else if (m_s32DownloadStatus == 3) {
                        // resume from the offset reported by the device
                        int hh = m_s32BlockOffset / 3600;
                        int mm = (m_s32BlockOffset - hh * 3600) / 60;
                        int ss = m_s32BlockOffset - hh * 3600 - mm * 60;

                        m_calendarBlock.set(Calendar.HOUR_OF_DAY, hh);
                        m_calendarBlock.set(Calendar.MINUTE, mm);
                        m_calendarBlock.set(Calendar.SECOND, ss);

                        // Start and end are kept unchanged from the first request, and only the
                        // block offset moves.
                        reqStartDownload(m_calendarStart,
                                m_calendarEnd, m_calendarBlock);
                    } else {

                        // A new span is requested only when play() on the time bar returns 0. Any
                        // other return leaves the press with no effect.
                        if (m_timeBarView.play() == 0) {
                            int s32TimeNow = m_timeBarView.getTimeNow();
                            // A negative time-bar position shows a failure toast, and no request
                            // is sent.
                            if (s32TimeNow >= 0) {
                                int hh = s32TimeNow / 3600;
                                int mm = (s32TimeNow - hh * 3600) / 60;
                                int ss = s32TimeNow - hh * 3600 - mm * 60;

                                m_calendarStart.set(Calendar.HOUR_OF_DAY, hh);
                                m_calendarStart.set(Calendar.MINUTE, mm);
                                m_calendarStart.set(Calendar.SECOND, ss);

                                // A new download starts its block offset at the span start.
                                m_calendarBlock.set(Calendar.HOUR_OF_DAY, hh);
                                m_calendarBlock.set(Calendar.MINUTE, mm);
                                m_calendarBlock.set(Calendar.SECOND, ss);

                                // The span end is the start plus m_s32DownloadMins minutes, kept
                                // within the selected day. For
                                // example, a start of 3600 (01:00:00) gives an end of 3660
                                // (01:01:00).
                                int s32TimeEnd = s32TimeNow + 60 * m_s32DownloadMins;
                                // For example, a start of 86370 (23:59:30) gives 86430, which is
                                // clamped to 86399 (23:59:59) so the end stays within the selected
                                // day.
                                if (s32TimeEnd >= 24 * 3600) {
                                    s32TimeEnd = 24 * 3600 - 1;
                                }

                                hh = s32TimeEnd / 3600;
                                mm = (s32TimeEnd - hh * 3600) / 60;
                                ss = s32TimeEnd - hh * 3600 - mm * 60;

                                m_calendarEnd.set(Calendar.HOUR_OF_DAY, hh);
                                m_calendarEnd.set(Calendar.MINUTE, mm);
                                m_calendarEnd.set(Calendar.SECOND, ss);

                                reqStartDownload(m_calendarStart,
                                        m_calendarEnd, m_calendarBlock);

                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 4660 carry a StructDocument, and all other messages are
            // ignored.
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        if (m_dialogWait != null) {
                            // The wait dialog is dismissed for any reply that has a label, before
                            // the label is checked.
                            m_dialogWait.dismiss();
                        }
                        if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
                            processGetTimePlay(stDocument);
                        } else {
                            if (stDocument.getLabel().equals("NmDownload")) {
                                // This local map shadows the field of the same name and holds only
                                // the parsed fields of the download report.
                                HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                                if (m_mapLabel != null) {
                                    String[] arrayDownloadStatus = getResources().getStringArray(R.array.DownReplayStatus);
                                    // The report's "Type" is used as an index into the four status
                                    // strings. Any type outside 0 to 3, or a status array of
                                    // another length, leaves the screen and state unchanged.
                                    if (arrayDownloadStatus.length == 4 && m_mapLabel.containsKey("Type") && m_mapLabel.get("Type") != null) {
                                        int type = XmlDevice.getS32Value(m_mapLabel.get("Type"));
                                        if (type == 0) {
                                            if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null) {
                                                // A type 0 report may name the output file, which
                                                // then enables opening it from the path row.
                                                m_strFileName = XmlDevice.getStrResult(m_mapLabel.get("Name"));
                                                m_tvPath.setText(getString(R.string.all_name) + ":" + " " + m_strFileName);
                                            }
                                            m_tvPercent.setText(arrayDownloadStatus[0]);
                                            m_btnStart.setText(R.string.all_stop);

                                            m_s32DownloadStatus = 1;
                                        } else if (type == 1) {
                                            m_s32DownloadStatus = 1;
                                            if (m_mapLabel.containsKey("Per") && m_mapLabel.get("Per") != null) {
                                                m_s32Percent = XmlDevice.getS32Value(m_mapLabel.get("Per"));
                                            }
                                            // If "Per" is missing, the last known percentage is
                                            // shown again.
                                            m_tvPercent.setText(arrayDownloadStatus[1] + "  " + m_s32Percent + "%");

                                            m_btnStart.setText(R.string.all_stop);
                                        } else if (type == 2) {
                                            m_tvPercent.setText(arrayDownloadStatus[2]);
                                            m_btnStart.setText(R.string.all_start);
                                            // Status 2 is neither 1 nor 3, so the next press
                                            // starts a new span at the time bar position.
                                            m_s32DownloadStatus = 2;
                                        } else if (type == 3) {
                                            if (m_mapLabel.containsKey("Offset") && m_mapLabel.get("Offset") != null) {
                                                // The offset is kept only when the report carries
                                                // it, so the resume in the click listener otherwise
                                                // uses the previous value.
                                                m_s32BlockOffset = XmlDevice.getS32Value(m_mapLabel.get("Offset"));
                                            }
                                            m_tvPercent.setText(arrayDownloadStatus[3]);
                                            m_btnStart.setText(R.string.all_start);
                                            m_s32DownloadStatus = 3;
                                        }

                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isExistFile(String strFileName) {
        // The name is resolved against the application's local video folder, which
        // reqStartDownload also passes to setDownLoadPath.
        File file = new File(MaApplication.getLocalVideoPath(), strFileName);
        return file.exists();
    }

    public void finishActivity() {
        m_bIsActivityFinished = true;
        finish();
        // The slide animation is applied right after finish so the closing screen uses it.
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

    private void processGetTimePlay(StructDocument stDocument) {
        // The parse expects the reply to the "Client" / "GetPlaybackTime" request. If it yields
        // null, the reply is dropped and no further pages are requested.
        StructMuxData stMuxData = XmlDevice.parseMuxDataFour(
                stDocument.getDocument(), "Client", "GetPlaybackTime");
        if (stMuxData != null) {
            int[] values;
            int total = 0;
            int offset = 0;
            int ln = 0;
            if (stMuxData.getMapLabel() != null) {
                HashMap<String, String> hmData = stMuxData.getMapLabel();
                if (hmData.containsKey("Date") && hmData.get("Date") != null) {
                    // The date is applied only when it parses into exactly three parts, taken as
                    // year, month and day.
                    values = XmlDevice.getStrXmlDate(hmData.get("Date"));
                    if (values != null && values.length == 3) {
                        m_stReplayTimeLine.setYear(values[0]);
                        m_stReplayTimeLine.setMon(values[1]);
                        m_stReplayTimeLine.setDay(values[2]);
                    }
                }

                if (hmData.containsKey("Ch") && hmData.get("Ch") != null) {
                    // The reply's channel is shown counting from 1, the same way onCreate shows
                    // it.
                    m_tvCh.setText(getString(R.string.all_ch) + ": " + (XmlDevice.getS32Value(hmData.get("Ch")) + 1));
                }
                if (hmData.containsKey("Total") && hmData.get("Total") != null) {
                    total = XmlDevice.getS32Value(hmData.get("Total"));
                }
                if (hmData.containsKey("Offset") && hmData.get("Offset") != null) {
                    offset = XmlDevice.getS32Value(hmData.get("Offset"));
                }
                if (hmData.containsKey("Ln") && hmData.get("Ln") != null) {
                    // "Ln" is the number of records in this page. With "Offset" it gives where the
                    // next page begins.
                    ln = XmlDevice.getS32Value(hmData.get("Ln"));
                }
            }

            if (stMuxData.getMuxList() != null) {
                StructMuxList stTmpList = stMuxData.getMuxList();
                for (int i = 0; i < stTmpList.getLabelData().size(); i++) {
                    HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
                    // Records missing either "Ts" or "Te" are skipped, so the time line receives
                    // only complete pairs.
                    if (m_mapLabel != null && m_mapLabel.containsKey("Ts") && m_mapLabel.containsKey("Te") &&
                            m_mapLabel.get("Ts") != null && m_mapLabel.get("Te") != null) {
                        m_stReplayTimeLine.addReplayTimeLine(XmlDevice.getS32Value(m_mapLabel.get("Ts")), XmlDevice.getS32Value(m_mapLabel.get("Te")));
                    }
                }
            }
            if (stMuxData.getMuxList() != null) {
                // Records are appended and m_stMuxList is not cleared here, so each page adds to
                // those before it.
                m_stMuxList.getLabelData().addAll(stMuxData.getMuxList().getLabelData());
            }
            m_stMuxList.setTotal(total);
            m_stMuxList.setOffset(offset);
            // request the next page until all records are fetched
            int list_offset = offset + ln;
            // For example, with total 45 and pages of 20, requests go out at offsets 20 and 40.
            // The last page reports offset 40 and ln 5, which gives 45, so the time bar is drawn.
            if (list_offset < total) {
                // The next page request repeats the current date, channel and type with the new
                // offset, so the query keeps the same selection across pages.
                if (m_mapLabel != null) {
                    m_mapLabel.clear();
                    m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
                    m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                    m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                    m_mapLabel.put("Offset", "S32,0,65535|" + list_offset);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);
                }
            } else {
                // An empty result resets the time bar, and otherwise it is drawn from every
                // collected pair.
                if (m_stReplayTimeLine.getListTime().size() > 0) {
                    m_timeBarView.setVideoTime(m_stReplayTimeLine);
                } else {
                    m_timeBarView.reset();
                }
            }

        }
    }

    void showDialog() {
        View dialog = getLayoutInflater().inflate(R.layout.dialog_replay, null);

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout_cloud);
        m_sbCloud = (SlipButton) dialog.findViewById(R.id.sb_cloud);
        // The cloud row is hidden, although its switch is still looked up and stored in m_sbCloud.
        layout.setVisibility(View.GONE);

        m_pickerCh = (HorizontalNumPicker) dialog.findViewById(R.id.hnp_channel);
        StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
        if (stDev != null) {
            // The channel picker is sized by the device's video channel count, or to 1 when no
            // device info is found for m_strDid.
            m_pickerCh.setChannel(stDev.getVideoCh());
        } else {
            m_pickerCh.setChannel(1);
        }

        m_pickerType = (HorizontalNumPicker) dialog.findViewById(R.id.hnp_type);
        String[] arrayType = getResources().getStringArray(R.array.PlayBackSearchType);
        m_pickerType.setText(arrayType);

        m_wheelUtil = new WheelUtil(dialog);
        // The month is passed with the +1 from onCreate taken off. The value read back from
        // getMonth is stored and formatted without change.
        m_wheelUtil.initDateTimePicker(m_s32Year, m_s32Month - 1, m_s32Day);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Old pairs are cleared before the new query, so the time line holds only the
                // newly selected day.
                m_stReplayTimeLine.getListTime().clear();

                m_s32Year = m_wheelUtil.getYear();
                m_s32Month = m_wheelUtil.getMonth();
                m_s32Day = m_wheelUtil.getDay();
                m_s32Ch = m_pickerCh.getNum();
                m_s32Type = m_pickerType.getNum();
                m_winDialog.dismiss();
                if (m_mapLabel != null) {
                    m_mapLabel.clear();
                    m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
                    m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                    m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                    m_mapLabel.put("Offset", "S32,0,65535|0");
                    // The confirmed selection restarts paging at offset 0.
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);

                    m_stReplayTimeLine.setYear(m_s32Year);
                    m_stReplayTimeLine.setMon(m_s32Month);
                    m_stReplayTimeLine.setDay(m_s32Day);
                    // The bar is redrawn at once with the new date and an empty list until the
                    // reply pages arrive.
                    m_timeBarView.setVideoTime(m_stReplayTimeLine);

                }
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        // The dialog is kept in m_winDialog so the OK and cancel listeners can dismiss it.
        m_winDialog = new Dialog(m_context, R.style.myDialogTheme);
        m_winDialog.setContentView(dialog);
        m_winDialog.show();
    }

    private void reqStartDownload(Calendar startTime, Calendar endTime, Calendar blockTime) {

        // The download path is set before the command is sent.
        NetManageAll.getSingleton().setDownLoadPath(m_handler, m_strDid, MaApplication.getLocalVideoPath());
        if (m_mapLabel != null) {
            m_mapLabel.clear();

            // The three times share the selected date and differ only in time of day, each written
            // as "YYYY.MM.DD.hh.mm.ss" with zero padding.
            m_mapLabel.put("DateTimeS", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND)));

            m_mapLabel.put("DateTimeE", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND)));

            // The "Ctrl" value marks this as a start command. reqStopDownLoad sends the same
            // fields with a stop value.
            m_mapLabel.put("Ctrl", "TYP,Start|0");
            m_mapLabel.put("DateTimeOffset", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    blockTime.get(Calendar.HOUR_OF_DAY), blockTime.get(Calendar.MINUTE), blockTime.get(Calendar.SECOND)));

            m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            // The command goes out under the "Download" name, and its progress comes back to
            // m_handler as "NmDownload" reports.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Download", m_mapLabel, R.array.DownloadPlaybackLabel);
        }
    }

    private void reqStopDownLoad(Calendar startTime, Calendar endTime, Calendar blockTime) {

        if (m_mapLabel != null) {
            m_mapLabel.clear();
            m_mapLabel.put("DateTimeS", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND)));

            m_mapLabel.put("DateTimeE", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND)));

            m_mapLabel.put("DateTimeOffset", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day,
                    blockTime.get(Calendar.HOUR_OF_DAY), blockTime.get(Calendar.MINUTE), blockTime.get(Calendar.SECOND)));

            // Unlike the start command, no download path is set first.
            m_mapLabel.put("Ctrl", "TYP,stop|1");
            m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Download", m_mapLabel, R.array.DownloadPlaybackLabel);
        }
    }

    /**
     * SCREEN_BRIGHT_WAKE_LOCK is deprecated in the PowerManager API, which is why the warning is
     * suppressed here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // 保持屏幕常亮
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired on every resume and released in onStop, so the screen stays
        // bright while the download runs in the foreground.
        if (null == m_wakeLock) {
            // ON_AFTER_RELEASE asks the system to keep the screen on a little longer after the
            // lock is released.
            m_wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        if (null != m_wakeLock) {
            // The isHeld check keeps this lock from being acquired twice across repeated resumes.
            if (!m_wakeLock.isHeld()) {
                m_wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("onStop()");
        // The lock is released only when held, since onStop can run without a matching acquire.
        if ((null != m_wakeLock) && (m_wakeLock.isHeld())) {
            m_wakeLock.release();
        }
    }
}
