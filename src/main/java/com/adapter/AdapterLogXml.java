/*
 * Renders log entries from a list of StructSingleLog as rows of number, formatted time, event text
 * and zone, reusing row views through a ViewCache tag. The log type given at construction chooses
 * the display. Alarm entries map their cid through AlarmDefined.ALARM and show a zone. Operation
 * entries map their op code through OPER_EVENT and show the operator. System entries map their
 * event through SYS_EVENT. TYPE_ALL chooses per entry by whether a cid or operator is set. Failed
 * lookups fall back to fixed strings. New data comes in through updateData, and the row count
 * follows only after notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.ixlalia.R;
import com.tech.struct.StructLogEvent;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * config中的log.xml文件中日志信息的自定义适配器
 */
public class AdapterLogXml extends BaseAdapter
{
    /**
     *logtag
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    
    /** 报警日志 */
    public static final int TYPE_ALARM = 0;
    /** 操作日志 */
    public static final int TYPE_OP = 1;
    /** 系统日志 */
    public static final int TYPE_SYS = 2;
    /** 全部日志 */
    public static final int TYPE_ALL = 3;
    /** 上文对象 */
    private Context m_context;
    /** xml文件中日志信息构成的集合 */
    private List<StructLogEvent.StructSingleLog> m_listStructXmlParam;
    /** listView的条目数量 */
    private int m_s32Size;
    /** 日志的类型：报警日志、操作日志、系统日志、全部日志 */
    private int m_s32LogType;
    
    /** 是否显示防区，告警log会有防区 */
    private boolean m_bIsDisplayZone;
    
    private LayoutInflater m_inflater;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param listStructSingleLog log.xml中的日志信息构成的list集合
     * @param s32LogType 日志类型
     */
    public AdapterLogXml(Context context, List<StructLogEvent.StructSingleLog> listStructSingleLog, int s32LogType)
    {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        
        // A null list becomes an empty one, so the count starts at 0 and no rows are requested.
        if (null != listStructSingleLog)
        {
            this.m_listStructXmlParam = listStructSingleLog;
        }
        else
        {
            m_listStructXmlParam = new ArrayList<StructLogEvent.StructSingleLog>();
        }
        // The count is cached here; updateData alone does not change it.
        this.m_s32Size = m_listStructXmlParam.size();
        this.m_s32LogType = s32LogType;
        m_bIsDisplayZone = false;
    }
    
    
    /**
     * @param bIsDisplayZone the isDisplayZone to set
     */
    public void setIsDisplayZone(boolean bIsDisplayZone)
    {
        this.m_bIsDisplayZone = bIsDisplayZone;
    }
    
    /**
     * 取得listView的条目总数
     *
     * @return listView的条目总数
     */
    @Override
    public int getCount()
    {
        return m_s32Size;
    }
    
    /**
     * 取得条目
     *
     * @param s32Position 条目的位置
     * @return 条目的位置
     */
    @Override
    public Object getItem(int s32Position)
    {
        return s32Position;
    }
    
    /**
     * 取得条目的Id
     *
     * @param s32Position 条目的位置
     * @return 条目的Id
     */
    @Override
    public long getItemId(int s32Position)
    {
        return s32Position;
    }
    
    /**
     * 刷新数据
     *
     * @param listStructXmlParam 数据集合
     */
    public void updateData(List<StructLogEvent.StructSingleLog> listStructXmlParam)
    {
        // Only swaps the list reference. notifyDataSetChanged must follow so the cached count
        // matches the new list; until then, the list view still asks for the old number of
        // positions.
        this.m_listStructXmlParam = listStructXmlParam;
    }
    
    
    /**
     * 设置可观察的数据发生变化后数据的刷新与页面展示
     */
    @Override
    public void notifyDataSetChanged()
    {
        // The size is recomputed from the current list before observers are told, so the list view
        // reads the updated count.
        this.m_s32Size = m_listStructXmlParam.size();
        super.notifyDataSetChanged();
    }
    
    /**
     * 获取View
     *
     * @param s32Position item的位置
     * @param convertView 展示的view
     * @param parent      view的父控件
     * @return view
     */
    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent)
    {
        // Reuses convertView when one is given; its ViewCache tag holds the row's TextViews.
        View view = convertView;
        ViewCache viewCache;
        // 缓存view的id，提高内存的使用率
        if (view == null)
        {
            view = m_inflater.inflate(R.layout.item_log, null);
            viewCache = new ViewCache(view);
            view.setTag(viewCache);
        }
        else
        {
            viewCache = (ViewCache)view.getTag();
        }
        
        // 序号
        TextView tvLogId = viewCache.getLogIdView();
        // Row numbers start at 1: position 0 shows "1".
        tvLogId.setText(String.valueOf(s32Position + 1));
        
        // 事件发生的时间
        TextView tvLogTime = viewCache.getLogTimeView();
        String strTime = StringUtil.formatDateTime(m_listStructXmlParam.get(s32Position).getM_logTime());
        tvLogTime.setText(strTime);
        
        TextView tvLogEvent = viewCache.getLogEventView();
        TextView tvLogZone = viewCache.getLogZoneView();
        
        // With an alarm-type adapter, an entry without a cid skips every later branch and reaches
        // the final else, which blanks the event and zone text.
        if (m_s32LogType == TYPE_ALARM && m_listStructXmlParam.get(s32Position).getM_logCid() != null)
        {
            // 报警信息时
            displayCid(tvLogEvent, tvLogZone, s32Position);
        }
        else if (m_s32LogType == TYPE_OP)
        {
            tvLogZone.setVisibility(View.GONE);
            displayOpLog(tvLogEvent, s32Position);
        }
        else if (m_s32LogType == TYPE_SYS)
        {
            tvLogZone.setVisibility(View.GONE);
            displaySysLog(tvLogEvent, s32Position);
        }
        else if (m_s32LogType == TYPE_ALL)
        {
            //防区
            if (m_listStructXmlParam.get(s32Position).getM_logCid() != null)
            {
                // The zone is made visible again here because a recycled row may have had it
                // hidden by an operation or system entry.
                tvLogZone.setVisibility(View.VISIBLE);
                displayCid(tvLogEvent, tvLogZone, s32Position);
            }
            else
            {
                // 操作日志不显示防区
                if (m_listStructXmlParam.get(s32Position).getM_operator() != null)
                {
                    tvLogZone.setVisibility(View.GONE);
                    displayOpLog(tvLogEvent, s32Position);
                }
                else
                {
                    tvLogZone.setVisibility(View.GONE);
                    displaySysLog(tvLogEvent, s32Position);
                }
            }
        }
        else
        {
            // Unknown log types leave the event and zone empty, and the zone keeps whatever
            // visibility the recycled row had.
            tvLogEvent.setText("");
            tvLogZone.setText("");
        }
        return view;
    }
    
    /**
     * 初始化报警日志的显示方式
     *
     * @param tvLogEvent 输入事件
     * @param tvLogZone  报警-- 防区
     * @param s32Position position
     */
    private void displayCid(TextView tvLogEvent, TextView tvLogZone,  int s32Position)
    {
        int s32AlarmInformation = 0;
        // Any exception from the lookup, or from converting its result to int, falls back to
        // alarm_wrong and logs the cid.
        try
        {
            s32AlarmInformation = AlarmDefined.ALARM.get(m_listStructXmlParam.get(s32Position).getM_logCid());
        }
        catch (Exception e)
        {
            s32AlarmInformation = R.string.alarm_wrong;
            LogUtil.d("ALARM cid:" + m_listStructXmlParam.get(s32Position).getM_logCid());
        }
        // The event text is the alarm_status prefix followed by the mapped string. The zone text
        // is the alarm_zone prefix followed by the entry's number.
        tvLogEvent.setText(m_context.getString(R.string.alarm_status) + m_context.getString(s32AlarmInformation));
        tvLogZone.setText(m_context.getString(R.string.alarm_zone) + String.valueOf(m_listStructXmlParam.get(s32Position).getM_logNum()));
    }
    
    /**
     * 操作日志的显示方式
     *
     * @param tvLogEvent 输入事件
     * @param s32Position Position
     */
    private void displayOpLog(TextView tvLogEvent, int s32Position)
    {
        int s32OperCode = 0;
        // Same fallback pattern: a failed lookup prints the stack trace, uses open_event_wrong and
        // logs the code.
        try
        {
            s32OperCode = AlarmDefined.OPER_EVENT.get(m_listStructXmlParam.get(s32Position).getM_optCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            s32OperCode = R.string.open_event_wrong;
            LogUtil.d("OPER_EVENT:" + m_listStructXmlParam.get(s32Position).getM_optCode());
        }
        // Operator name, then two spaces, then the operation text.
        tvLogEvent.setText(
            m_listStructXmlParam.get(s32Position).getM_operator() + "  " + m_context.getString(s32OperCode));
    }
    
    /**
     * 系统日志的显示方式
     *
     * @param tvLogEvent 输入事件
     * @param s32Position Position
     */
    private void displaySysLog(TextView tvLogEvent, int s32Position)
    {
        int s32SystemCode = 0;
        // A failed lookup shows all_unknown and logs the event value.
        try
        {
            s32SystemCode = AlarmDefined.SYS_EVENT.get(m_listStructXmlParam.get(s32Position).getM_logEvent());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            s32SystemCode = R.string.all_unknown;
            LogUtil.d("SYS_EVENT:" + m_listStructXmlParam.get(s32Position).getM_logEvent());
        }
        tvLogEvent.setText(m_context.getString(s32SystemCode));
    }
    
    /**
     * 条目控件缓存
     *
     */
    public class ViewCache
    {
        // 设备的防区
        private TextView tvLogZone;
        // 设备监控信息的ID
        private TextView tvLogId;
        // 事件发生的时间
        private TextView tvLogTime;
        // 设备事件的状态信息
        private TextView tvLogEvent;
        // View对象
        private View viewBase;
        
        /**
        * 构造函数
        *
        * @param viewBase View对象
        */
        public ViewCache(View viewBase)
        {
            // Only the row view is stored here. Each getter looks up its TextView on first use and
            // keeps it, so findViewById runs at most once per field for each row view.
            this.viewBase = viewBase;
        }
        
        /**
         * 获取防区View
         *
         * @return TextView防区View
         */
        public TextView getLogZoneView()
        {
            if (tvLogZone == null)
            {
                tvLogZone = (TextView)(viewBase.findViewById(R.id.tv_zone));
            }
            return tvLogZone;
        }
        
        /**
        * 获取设备监控信息ID的View
        *
        * @return TextView 监控信息ID的View
        */
        public TextView getLogIdView()
        {
            if (tvLogId == null)
            {
                tvLogId = (TextView)(viewBase.findViewById(R.id.tv_num));
            }
            return tvLogId;
        }
        
        /**
         * 获取事件发生的时间的View
         *
         * @return TextView 事件发生的时间
         */
        public TextView getLogTimeView()
        {
            if (tvLogTime == null)
            {
                tvLogTime = (TextView)(viewBase.findViewById(R.id.tv_time));
            }
            return tvLogTime;
        }
        
        /**
         * 获取事件发生的状态信息View
         *
         * @return TextView 事件发生的状态信息
         */
        public TextView getLogEventView()
        {
            if (tvLogEvent == null)
            {
                tvLogEvent = (TextView)(viewBase.findViewById(R.id.tv_content));
            }
            return tvLogEvent;
        }
    }
}
