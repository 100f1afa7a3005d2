/*
 * Draws a draggable 24-hour replay timeline with a fixed red cursor at the view's centre, and
 * drives playback from it. The ruler and recorded segments are drawn once into a cached bitmap
 * that is wider than the view. After that, onDraw only draws that bitmap at the offset m_fPosNow,
 * so the time under the cursor is -m_fPosNow converted at SIZE_SETP pixels per hour. Touch drags
 * move the offset. On release while playing, or on play(), the cursor snaps into a recorded
 * segment and the player is asked to replay from that second. Player callbacks come through
 * m_handler and move the offset while no drag is active.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;
import com.tech.struct.StructReplayTimeLine;
import com.util.UiUtil;

import java.util.List;

/**
 * 回看时间条
 * 
 */
public class TimeBarView extends View
{

    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    private Context    m_context;                        // 上下文
    private Paint      m_paint    = null;                // 画笔
    /**
     * Cache holding the ruler and segment bars, created on the first onDraw after construction or
     * after reset().
     */
    private Bitmap     m_bitmap   = null;
    private Canvas     m_canvas   = null;

    private int        SIZE_TIME_POINT;                  // 标记点大小
    private int        SIZE_PAN;                         // 时间条大小
    /**
     * Pixels per hour: 180 until the first onDraw replaces it with width/12, so twelve hours span
     * the view width.
     */
    private int        SIZE_SETP;                        // 时间条步长
    private int        SIZE_TEXT;                        // 指针文字大小;

    /**
     * No code in this class assigns it, so replay requests always pass channel 0.
     */
    private int        m_s32Ch    = 0;                   // 当前窗口通道

    /**
     * Offset, in pixels, at which the cached bitmap is drawn; touch handling clamps it to
     * [-24*SIZE_SETP, 0], and 0 puts 00:00 under the cursor.
     */
    private float      m_fPosNow  = 0;                   // 当前偏移位置
    private float      m_fYPos    = 0;                   // 当前X手指按下的位置
    /**
     * Offset committed at the end of the last gesture or snap; each drag move is measured from it.
     */
    private float      m_fPosOld  = 0;                   // 上次一偏移位置

    private boolean    m_bIsPlay  = false;               // 是否在播放

    /**
     * True from touch-down to touch-up; while set, player callbacks are dropped and the shown time
     * follows the finger.
     */
    private boolean    m_bIsMoving = false;
    /**
     * Seconds within the day, reported by the player or chosen by a snap; shown instead of the
     * offset-derived time while playing and not dragging.
     */
    private int        m_s32TimeNow = 0;                   // 当前播放位置

    private RealView m_videoView;

    private List<StructReplayTimeLine.StructTime> m_listTime; // 回看时间
    private short            m_year;                     // 录像回看年
    private byte             m_mon;                      // 录像回看月
    private byte             m_day;                      // 录像回看日

    public TimeBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TimeBarView(Context context)
    {
        super(context);
        init(context);
    }

    public void init(Context context)
    {
        this.m_context = context;
        SIZE_TIME_POINT = 10;
        SIZE_PAN = 3;
        SIZE_SETP = SIZE_PAN * 60;
        SIZE_TEXT = 48;
        m_paint = new Paint();
        m_paint.setTextSize(SIZE_TEXT);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The cache is built only once; reset() clears m_canvas to force a rebuild at the current
        // size.
        if (null == m_canvas)
        {
            // The bitmap is the view width plus 24 hours, and the ruler starts at width/2, so hour
            // 0 sits under the centre cursor at offset 0; width 1200 gives 100 px per hour and a
            // 3600 px bitmap.
            SIZE_SETP = getWidth() / 12;
            m_bitmap = Bitmap.createBitmap(getWidth() + SIZE_SETP * 24, getHeight(), Bitmap.Config.ARGB_8888);
            m_canvas = new Canvas();
            m_paint.setAntiAlias(true);
            m_paint.setStrokeWidth(SIZE_PAN);
            m_paint.setTextSize(30);
            m_paint.setColor(Color.BLACK);
            m_canvas.setBitmap(m_bitmap);
            // Every y is shifted down by SIZE_TEXT, leaving room above for the time text.
            m_canvas.drawLine(getWidth() / 2, getHeight() / 2 - SIZE_PAN / 2 + SIZE_TEXT, getWidth() / 2 + SIZE_SETP * 24, getHeight() / 2 - SIZE_PAN / 2 + SIZE_TEXT, m_paint);
            // 25 ticks label both ends of the day, 0 to 24; the -12 roughly centres each label on
            // its tick.
            for (int i = 0; i < 25; i++)
            {
                m_canvas.drawText("" + i, getWidth() / 2 + SIZE_SETP * i - 12, getHeight() / 2 - 32 + SIZE_TEXT, m_paint);
                m_canvas.drawLine(getWidth() / 2 + SIZE_SETP * i, getHeight() / 2 - SIZE_TIME_POINT + SIZE_TEXT, getWidth() / 2 + SIZE_SETP * i, getHeight() / 2 + SIZE_TEXT, m_paint);
            }
            // Bars are drawn after the ruler so they sit on top; this does nothing until a segment
            // list is set.
            drawTimeSegments();
        }
        canvas.drawBitmap(m_bitmap, m_fPosNow, 0, m_paint);
        // Size and colour are set every frame because the cache build and drawTimeSegments change
        // the shared paint.
        m_paint.setTextSize(SIZE_TEXT);
        m_paint.setColor(Color.RED);
        canvas.drawLine(getWidth() / 2, getHeight() / 2 - SIZE_TIME_POINT * 2 + SIZE_TEXT, getWidth() / 2, getHeight() / 2 + SIZE_TIME_POINT * 2 + SIZE_TEXT, m_paint);

        // Offset -250 at 100 px per hour gives 9000 s, shown as 02:30:00.
        int s32TimeSec = (int) ((-m_fPosNow * 3600 / SIZE_SETP));

        if (m_bIsPlay && !m_bIsMoving)
        {
            s32TimeSec = m_s32TimeNow;
        }

        int s32Hour = s32TimeSec / 3600;
        int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
        int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;

        String strTime = String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec);
        // Puts the text min(height/5, 64) pixels above the centre.
        if (getHeight() / 5 < 64)
        {
            canvas.drawText(strTime, getWidth() / 2 - SIZE_TEXT * 2, getHeight() / 2 - getHeight() / 5, m_paint);
        }
        else
        {
            canvas.drawText(strTime, getWidth() / 2 - SIZE_TEXT * 2, getHeight() / 2 - 64, m_paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            m_fYPos = event.getX();
            m_bIsMoving = true;
            if (m_videoView != null)
            {
                // Pausing keeps the player from reporting progress that would fight the drag.
                m_videoView.pausePlayback();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            m_bIsMoving = true;
            // Each move starts again from the committed offset instead of adding up deltas, so the
            // offset is the total displacement since touch-down.
            m_fPosNow = m_fPosOld;
            m_fPosNow += event.getX() - m_fYPos;
            // The clamp keeps the cursor between 00:00 and 24:00.
            if (m_fPosNow < SIZE_SETP * -24)
            {
                m_fPosNow = SIZE_SETP * -24;
            }
            if (m_fPosNow > 0)
            {
                m_fPosNow = 0;
            }
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            Log.d(TAG, "DOWN");
            // Only a release while playing seeks; otherwise the dragged offset is just committed.
            if (m_bIsPlay)
            {
                Log.d(TAG, "PLAY");

                // Walks segments in list order, relying on them being ascending; m_fTempStart
                // holds the previous segment's end. A cursor in the gap before a segment jumps to
                // that segment's start, and a cursor inside a segment stays put. At 100 px per
                // hour, with segments 1:00–2:00 and 3:00–4:00, a cursor at 250 px snaps to 300 px,
                // which is 10800 s.
                float m_fTemp = -m_fPosNow;
                float m_fTempStart = 0;

                int s32TimeSec = 0;

                if (m_listTime != null)
                {
                    int s32Flag = 0;
                    for (StructReplayTimeLine.StructTime time : m_listTime)
                    {
                        float fXPointS = (time.getsTime() * SIZE_SETP / 3600);
                        float fXPointE = (time.geteTime() * SIZE_SETP / 3600);
                        if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS)
                        {
                            s32Flag = 2;
                            m_fTemp = fXPointS;
                            m_fPosNow = -m_fTemp;
                            m_fPosOld = -m_fTemp;
                            s32TimeSec = time.getsTime();
                            m_s32TimeNow = s32TimeSec;
                            invalidate();
                            break;
                        }
                        else if (m_fTemp >= fXPointS && m_fTemp < fXPointE)
                        {
                            s32Flag = 1;
                            m_fPosOld = -m_fTemp;
                            s32TimeSec = (int) ((m_fTemp * 3600 / SIZE_SETP));
                            m_s32TimeNow = s32TimeSec;
                            Log.d(TAG, "s32TimeSec = " + s32TimeSec);
                            break;
                        }
                        m_fTempStart = fXPointE;
                        // Reached only when this segment did not match, so the flag ends at 0 only
                        // when no segment contains or follows the cursor.
                        s32Flag = 0;
                    }
                    // The cursor is past the last segment, or the list is empty: play mode ends
                    // and a no-replay toast shows.
                    if (s32Flag == 0)
                    {
                        m_bIsPlay = false;
                        m_fPosOld = m_fPosNow;
                        UiUtil.showToastTips(R.string.all_no_replay);
                    }
                    else
                    {
                        m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec, m_s32Ch);
                    }
                }
                else
                {
                    // With no segment list, the time is recorded but no replay is requested.
                    s32TimeSec = (int) ((m_fTemp * 3600 / SIZE_SETP));
                    m_s32TimeNow = s32TimeSec;
                    m_fPosOld = m_fPosNow;
                }

            }
            else
            {
                m_fPosOld = m_fPosNow;
            }
            m_bIsMoving = false;
        }

        return true;
    }

    /**
     * 设置录像回放时间
     * 
     * @param stReplayTimeLine
     */
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine)
    {
        // Bars are drawn into the cache now if it exists, otherwise during the first onDraw build.
        m_listTime = stReplayTimeLine.getListTime();
        m_year = stReplayTimeLine.getYear();
        m_mon = stReplayTimeLine.getMon();
        m_day = stReplayTimeLine.getDay();

        drawTimeSegments();

        invalidate();
    }

    private void drawTimeSegments()
    {
        if (null == m_canvas || null == m_listTime)
        {
            return;
        }
        // Segment bars go into the cached bitmap; onDraw draws them again when it rebuilds the
        // bitmap that reset() discarded. The integer math truncates: 5400 s at 100 px/hour gives
        // x = 150.
        for (StructReplayTimeLine.StructTime time : m_listTime)
        {

            m_paint.setColor(Color.BLUE);
            int xPoint1 = time.getsTime() * SIZE_SETP / 3600;
            int xPoint2 = time.geteTime() * SIZE_SETP / 3600;
            m_canvas.drawRect(getWidth() / 2 + xPoint1, getHeight() / 2 - SIZE_TIME_POINT * 3 / 2 + SIZE_TEXT, getWidth() / 2 + xPoint2, getHeight() / 2 + SIZE_TEXT, m_paint);
        }
    }

    /**
     * 设置视频播放
     * 
     * @param videoView
     */
    public void setVideoView(RealView videoView)
    {
        this.m_videoView = videoView;
        // Progress is forwarded through m_handler, so field writes and invalidate() run on the
        // handler's thread; callbacks during a drag are dropped so they do not pull the timeline
        // from under the finger.
        this.m_videoView.setVideoListener(new VideoListener() {

            @Override
            public void onVideoCallBack(int s32What, int s32Num)
            {
                if (m_bIsMoving == false)
                {
                    Message msg = m_handler.obtainMessage();
                    msg.what = s32What;
                    msg.arg1 = s32Num;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Bound to the Looper of the thread that constructs the view. arg1 is taken as seconds of the
     * day: 5400 at 100 px per hour sets the offset to -150, with integer division truncating.
     */
    Handler m_handler = new Handler()
                      {
                          @Override
                          public void handleMessage(Message msg)
                          {
                              super.handleMessage(msg);
                              m_s32TimeNow = msg.arg1;
                              m_fPosNow = -msg.arg1 * SIZE_SETP / 3600;
                              invalidate();
                          }
                      };

    /**
     * 开始播放
     */
    public void play()
    {
        Log.d(TAG, "play()");
        // Set first so onDraw shows m_s32TimeNow; it is cleared again if no segment is at or after
        // the cursor.
        m_bIsPlay = true;
        // Same snapping walk as a touch release while playing.
        float m_fTemp = -m_fPosNow;
        float m_fTempStart = 0;
        int s32TimeSec = 0;
        if (m_listTime != null)
        {
            boolean flag = false;
            for (StructReplayTimeLine.StructTime time : m_listTime)
            {
                float fXPointS = (time.getsTime() * SIZE_SETP / 3600);
                float fXPointE = (time.geteTime() * SIZE_SETP / 3600);
                Log.d(TAG, " m_fTemp = " + m_fTemp);
                Log.d(TAG, " xPoint = " + fXPointS + ":" + fXPointE + "--->" + time.toString());
                if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS)
                {
                    flag = true;
                    m_fTemp = fXPointS;
                    m_fPosNow = -m_fTemp;
                    m_fPosOld = -m_fTemp;
                    s32TimeSec = time.getsTime();
                    m_s32TimeNow = s32TimeSec;
                    invalidate();
                    break;
                }
                else if (m_fTemp >= fXPointS && m_fTemp < fXPointE)
                {
                    flag = true;
                    m_fPosOld = -m_fTemp;
                    Log.d(TAG, "-------->m_fTemp = " + m_fTemp);
                    s32TimeSec = (int) ((m_fTemp * 3600 / SIZE_SETP));
                    m_s32TimeNow = s32TimeSec;
                    Log.d(TAG, "s32TimeSec = " + s32TimeSec);
                    break;
                }
                m_fTempStart = fXPointE;
            }
            if (flag == false)
            {
                m_bIsPlay = false;
                m_fPosOld = m_fPosNow;
                UiUtil.showToastTips(R.string.all_no_replay);
                return;
            }
            m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec, m_s32Ch);
        }
        else
        {
            // Without segments there is nothing to request, so only the toast is shown.
            UiUtil.showToastTips(R.string.all_no_replay);
            return;
        }
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        // Clearing the flag makes onDraw go back to the offset-derived time.
        m_bIsPlay = false;
        if (m_videoView != null)
        {
            m_videoView.stopReplay();
        }
    }

    public void reset()
    {
        // Drops the cache and segments but keeps the offset; the next onDraw rebuilds a bare ruler
        // until setVideoTime supplies segments again.
        m_canvas = null;
        m_listTime = null;
        invalidate();
    }
}
