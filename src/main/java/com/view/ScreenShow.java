/*
 * Shows video from a native NetCore player handle on an OpenGL ES 2 surface and turns touch
 * gestures into numbered player commands. The handle is opened in a field initializer, which runs
 * before the constructor body. The constructor then registers the view with the handle, sets up a
 * translucent surface that draws only on request, and starts playback. The synchronized renderer
 * callbacks pass each frame and surface event to the handle. onTouchEvent and ScaleListener
 * classify touches into drag, zoom and tap and send commands for each. finalClose sets the handle
 * to 0 and closes it on a worker thread that locks the view, so the close never overlaps a
 * renderer callback.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.tech.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One object serves as the surface view, its own renderer and its own gesture listener, so every
 * path reads and writes the same m_s64VideoPlayer field.
 */
public class ScreenShow extends GLSurfaceView implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener {
    public static final int PROGRESS_BAR_GONE			= 1;//handler标志：进度条消失
    public static final int PROGRESS_BAR_VISIBLE		= 2;//handler标志：进度条显示
    public static final int BUTTON_PLAY_GONE			= 3;//handler标志：播放按钮消失
    public static final int BUTTON_PLAY_VISIBLE			= 4;//handler标志：播放按钮显示
    public static final int IMAGE_BOX_GONE				= 5;//handler标志：下载框消失
    public static final int IMAGE_BOX_VISIBLE			= 6;//handler标志：下载框显示
    public static final int INIT_SURFACE				= 7;//handler标志：初始化view
    public static final int DOWNLOAD_MODE				= 8;//handler标志：下载模式
    public static final int PLAYFILE_MODE				= 9;//handler标志；进入回放模式
    public static final int TEXT_SHOW_SPEED			    = 10;//handler标志；速度显示
    public static final int TEXT_SHOW_CH			    = 11;//handler标志；通道显示
    public static final int TEXT_SHOW_FINISH			= 12;//handler标志；完成百分进度
    public static final int TEXT_SHOW_CLEAR				= 13;//handler标志；清除文字
    public static final int TEXT_SHOW_DOWNLOAD			= 14;//handler标志；下载显示
    public static final int TEXT_SHOW_TIME_START		= 15;//handler标志；开始时间显示
    public static final int TEXT_SHOW_TIME_END		    = 16;//handler标志；结束时间显示
    public static final int SEEKBAR_SHOW_TIME_NOW		= 17;//handler标志；进度条显示当前时间
    public static final int REMOTE_VIDEO_FINISH			= 18;//handler标志；远程录像回放结束
    public static final int IMAGE_GONE					= 19;//handler标志；图像消失
    public static final int IMAGE_ALL_GONE				= 20;//handler标志；图像全部消失
    public static final int IMAGE_LEFT_SHOW				= 21;//handler标志；左箭头出现
    public static final int IMAGE_RIGHT_SHOW			= 22;//handler标志；右箭头出现
    public static final int IMAGE_TOP_SHOW				= 23;//handler标志；上箭头出现
    public static final int IMAGE_BOTTOM_SHOW			= 24;//handler标志；下箭头出现
    public static final int VIDEO_PLAYED				= 25;//handler标志；视频开始播放
    public static final int VIDEO_NO_SOURCE				= 26;//handler标志；视频没有预览权限
    public static final int TIME_SEC_NOW				= 27;//handler标志；显示时间
    public static final int MAX_PTZ_STEP				= 5000;//最大PTZ步长

    //处理模式
    private static final int MODE_NULL				= 0;//模式：null
    private static final int MODE_DRAG				= 1;//模式：拖动
    private static final int MODE_ZOOM				= 2;//模式：缩放
    private static final int MODE_UNUSE				= 3;//模式：不可用
    private boolean m_bIsPrePlayed = false;					//是否提前播放
    /**
     * Moves from NULL on first touch to ZOOM when a second finger lands more than 10 px away, or
     * to DRAG on any whole-pixel move. It becomes UNUSE when a finger lifts, and goes back to NULL
     * on ACTION_UP.
     */
    private int     m_s32Mode      = MODE_NULL;			//记录处理模式
    /**
     * Set by a downward drag on a circle view; it makes ACTION_UP send command 4 instead of the
     * drag or tap command.
     */
    private boolean m_bIsRecover   = false;					//是否需要恢复
    /**
     * Zero means closed; every method checks for a non-zero handle before calling into NetCore, so
     * calls after finalClose do nothing.
     */
    private long    m_s64VideoPlayer   = NetCore.SSOpenHandle();//播放句柄
    private float m_fTouchDownX;//手指按下位置X
    private float m_fTouchDownY;//手指按下位置y
    private float m_fDy;//手指移动距离
    private float m_fDx;//手指移动距离
    /**
     * Holds the horizontal step from the move before the latest one; ACTION_UP sends it scaled as
     * the final drag command.
     */
    private float m_fDxLastEx;//手指移动上一次移动距离
    private float m_fDxLast;//手指移动上一次移动距离

    private float m_fDistance;				//两指距离
    private float m_fPreDistance;			//前一次两个手指距离
    private PointF m_pointMid;				//两个手指中心点
    private VideoBaseView.ICallBack m_iCallBack;				//回调接口


    private ScaleGestureDetector m_scaleDetector;	//缩放识别器

    private GestureDetector m_detector;
    //构造
    public ScreenShow(Context a_pContext) {
        super(a_pContext);
        NetCore.SSSetCallBack(m_s64VideoPlayer, this);
        setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha plus a 16-bit depth buffer and no stencil;
        // the alpha channel matches the translucent holder format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // Frames are drawn only when requestRender is called, from refresh or VPCallBack, not
        // continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        NetCore.SSStartPlay(m_s64VideoPlayer);    //开始播放
        m_scaleDetector  = new ScaleGestureDetector(a_pContext, new ScaleListener());
        m_detector = new GestureDetector(a_pContext, this);//手势识别器
    }

    /**
     * Sends three commands, 10, 11 and 12, carrying x, y and the angle in the float parameter with
     * the integer parameter left at 0.
     */
    public void initPositionAndRotate(float a_fPotition_x, float a_fPotition_y, float a_fAngle) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSProcessCmd(m_s64VideoPlayer, 10, 0, a_fPotition_x);
            NetCore.SSProcessCmd(m_s64VideoPlayer, 11, 0, a_fPotition_y);
            NetCore.SSProcessCmd(m_s64VideoPlayer, 12, 0, a_fAngle);
        }
    }

    /**
     * The mode goes in the integer parameter of command 13 and the float parameter is 0.
     */
    public void initMode(int a_nMode) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSProcessCmd(m_s64VideoPlayer, 13, a_nMode, 0);
        }
    }

    public long getHandle() {
        return m_s64VideoPlayer;
    }

    public void setICallBack(VideoBaseView.ICallBack a_iCallBack) {
        m_iCallBack = a_iCallBack;
    }

    public void refresh() {
        requestRender();
    }

    /**
     * Types 1 and 14 both ask for a redraw; type 1 also sets m_bIsPrePlayed the first time.
     * a_s32status is not read, and other types are ignored.
     */
    public void VPCallBack(int a_s32type, int a_s32status) {
        switch (a_s32type) {
            case 1:
            {
                requestRender();
                if (!m_bIsPrePlayed) {
                    m_bIsPrePlayed = true;
                }
            }
            break;
            case 14:
            {
                requestRender();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The field is zeroed before the worker starts, so renderer and touch code that runs
     * afterwards skips the native calls instead of using a handle being closed.
     */
    public void finalClose() {
        if (m_s64VideoPlayer != 0) {
            long handler = m_s64VideoPlayer;
            m_s64VideoPlayer = 0;
            new ThreadDestroy(handler).start();

        }
        m_s64VideoPlayer = 0;
    }

    class ThreadDestroy extends Thread {
        long m_s64Handle = 0;

        public ThreadDestroy(long a_s64Handle) {
            m_s64Handle = a_s64Handle;
        }

        public void run() {
            if (m_s64Handle != 0) {
                // Locks the same monitor as the synchronized renderer methods, so SSCloseHandle
                // waits for an in-progress draw or surface callback to finish.
                synchronized (ScreenShow.this) {
                    NetCore.SSCloseHandle(m_s64Handle);
                }
            }
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 arg0) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSOnNdkDrawFrame(m_s64VideoPlayer);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSOnNdkSurfaceChanged(m_s64VideoPlayer, arg1, arg2);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSOnNdkSurfaceCreatedFishEye(m_s64VideoPlayer);
        }
    }

    /*执行命令*/
    public void processCmd(int a_s32type, int a_s32Param1, float a_f32Param2) {
        if (m_s64VideoPlayer != 0) {
            NetCore.SSProcessCmd(m_s64VideoPlayer, a_s32type, a_s32Param1, a_f32Param2);
        }
    }

    public boolean isCircle() {
        return m_s64VideoPlayer != 0 ? NetCore.SSIsCircle(m_s64VideoPlayer) : false;
    }

    public boolean isFirstExpand() {
        return m_s64VideoPlayer != 0 ? NetCore.SSIsFirstExpand(m_s64VideoPlayer) : false;
    }

    //缩放监听器
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * For a circle view, only spreading fingers (factor above 1) send command 1. Otherwise, if
         * the view is first-expanded, pinching sends command 2 and spreading sends 8 with the
         * factor; if not, command 8 always gets the factor. Returning true makes the detector
         * measure each factor from the previous event, not from the start of the gesture.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            if (m_s64VideoPlayer != 0) {
                if (NetCore.SSIsCircle(m_s64VideoPlayer)) {
                    if (detector.getScaleFactor() > 1) {
                        NetCore.SSProcessCmd(m_s64VideoPlayer, 1, 0, 0);
                    }
                } else {
                    if (NetCore.SSIsFirstExpand(m_s64VideoPlayer)) {
                        if (detector.getScaleFactor() < 1) {
                            NetCore.SSProcessCmd(m_s64VideoPlayer, 2, 0, 0);
                        } else if (detector.getScaleFactor() > 1) {
                            NetCore.SSProcessCmd(m_s64VideoPlayer, 8, 0, detector.getScaleFactor());
                        }
                    } else {
                        NetCore.SSProcessCmd(m_s64VideoPlayer, 8, 0, detector.getScaleFactor());
                    }
                }
            }
            return true;
        }
    }

    //手势识别监听器
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    //计算两点之间距离
    private float getDistance(MotionEvent a_event) {
        // Reads pointer indices 0 and 1, so it needs at least two pointers; for (0,0) and (30,40)
        // it returns 50.
        float x = a_event.getX(1) - a_event.getX(0);
        float y = a_event.getY(1) - a_event.getY(0);
        return (float) Math.sqrt(x * x + y * y);

    }

    //计算两点之间的中点
    public static PointF getMid(MotionEvent a_event) {
        // For pointers at (10,20) and (30,60) the midpoint is (20,40).
        float x = a_event.getX(1) + a_event.getX(0);
        float y = a_event.getY(1) + a_event.getY(0);
        return new PointF(x / 2, y / 2);
    }

    //触摸事件监听
    @Override
    public boolean onTouchEvent(MotionEvent a_event) {
        // The scale detector sees every event first, including those the switch returns early on,
        // so pinch scaling works in ZOOM mode.
        m_scaleDetector.onTouchEvent(a_event);
        float fCurTouchX = a_event.getX();
        float fCurTouchY = a_event.getY();
        // Masking removes the pointer-index bits, so a second finger going down or up matches the
        // POINTER cases whichever index it has.
        switch (a_event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                m_fDxLastEx  = 0;
                m_fDxLast  = 0;
                m_bIsRecover = false;
                m_s32Mode = MODE_NULL;
                m_fTouchDownX     = fCurTouchX;
                m_fTouchDownY     = fCurTouchY;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                m_fPreDistance = getDistance(a_event);
                // Fingers 10 px apart or closer do not enter zoom, and the mode stays as it was.
                if (m_fPreDistance > 10f) {
                    m_s32Mode = MODE_ZOOM;//模式缩放
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // In zoom mode the move only refreshes the finger distance and midpoint; the
                // scaling itself comes from ScaleListener. The early return keeps these moves from
                // the gesture detector.
                if (m_s32Mode == MODE_ZOOM)//模式为缩放
                {
                    m_fDistance = getDistance(a_event);
                    if (m_fDistance > 10f)//双指距离足够远才记录中点
                    {
                        m_pointMid = getMid(a_event);//两个手指中心点
                    }
                    return true;
                } else if (m_s32Mode != MODE_UNUSE) {
                    // The offsets are made absolute and cut to whole pixels, so jitter under 1 px
                    // on both axes keeps the mode NULL and the touch can still end as a tap. Once
                    // the mode is DRAG, a zero offset does not reset it.
                    int s32Y = (int)(m_fTouchDownY - fCurTouchY);
                    if (s32Y < 0) {
                        s32Y = -s32Y;
                    }

                    int s32X = (int)(m_fTouchDownX - fCurTouchX);
                    if (s32X < 0) {
                        s32X = -s32X;
                    }

                    if (s32Y != 0 || s32X != 0) {
                        m_s32Mode = MODE_DRAG;//模式为拖动
                    }

                    if (m_s32Mode == MODE_DRAG)//操作为拖动模式
                    {
                        m_fDx = fCurTouchX - m_fTouchDownX;
                        m_fDy = fCurTouchY - m_fTouchDownY;
                        // Moving the reference point means each later move gives the step since
                        // the previous event, not the total from the first touch.
                        m_fTouchDownX = fCurTouchX;
                        m_fTouchDownY = fCurTouchY;

                        //上下左右方向判断
                        if (s32X > s32Y)//X方向
                        {
                            // Steps beyond ±10 are halved before being kept for the release
                            // command; command 5 itself always gets a fixed ±2.0 by sign, and a
                            // zero step counts as negative.
                            if (m_fDx > 10 || m_fDx < -10) {
                                m_fDx = m_fDx / 2;
                            }
                            if (m_s64VideoPlayer != 0) {
                                if (m_fDx > 0) {
                                    NetCore.SSProcessCmd(m_s64VideoPlayer, 5, 0, 2.0f);
                                } else {
                                    NetCore.SSProcessCmd(m_s64VideoPlayer, 5, 0, -2.0f);
                                }
                            }
                            m_fDxLastEx = m_fDxLast;
                            m_fDxLast = m_fDx;
                        } else {
                            //Y方向向上
                            if (m_fDy < 0) {
                                if (m_s64VideoPlayer != 0) {
                                    if (NetCore.SSIsCircle(m_s64VideoPlayer)) {
                                        if (m_fDy <= -20) {
                                            NetCore.SSProcessCmd(m_s64VideoPlayer, 1, 0, 0);//圆面模式展开
                                        }
                                    } else {
                                        NetCore.SSProcessCmd(m_s64VideoPlayer, 7, 0, m_fDy);//展开后向上移动
                                    }
                                }
                            }
                            //Y方向向下
                            else if (m_fDy > 0) {
                                // Downward, a circle view gets command 3 and the recover flag,
                                // which is settled on ACTION_UP; other views get command 7 with
                                // the step.
                                if (m_s64VideoPlayer != 0) {
                                    if (NetCore.SSIsCircle(m_s64VideoPlayer)) {
                                        NetCore.SSProcessCmd(m_s64VideoPlayer, 3, 0, 0);
                                        m_bIsRecover = true;
                                    } else {
                                        NetCore.SSProcessCmd(m_s64VideoPlayer, 7, 0, m_fDy);//展开后向下移动
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Sends command 9 and sets UNUSE so the remaining finger is not read as a drag;
                // the early return skips the gesture detector.
                LogUtil.d("ACTION_POINTER_UP");
                if (m_s64VideoPlayer != 0) {
                    NetCore.SSProcessCmd(m_s64VideoPlayer, 9, 0, 0);
                }
                m_s32Mode = MODE_UNUSE;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // The recover flag takes precedence over drag and tap; command 4 is sent only if
                // the view is still a circle at release.
                if (m_bIsRecover) //是否结束手动恢复全景
                {
                    if (m_s64VideoPlayer != 0) {
                        if (NetCore.SSIsCircle(m_s64VideoPlayer)) {
                            NetCore.SSProcessCmd(m_s64VideoPlayer, 4, 0, 0);//设置恢复为全景
                        }
                    }
                } else {
                    // A drag ends with command 6 carrying 0.6 times the step before the last one.
                    // For steps 8, 12 (halved to 6) and 4, it sends 3.6. A touch that never moved
                    // sends command 0, and a release from ZOOM or UNUSE sends nothing.
                    if (m_s32Mode == MODE_DRAG) {
                        LogUtil.d("MODE_DRAG");
                        if (m_s64VideoPlayer != 0) {
                            NetCore.SSProcessCmd(m_s64VideoPlayer, 6, 0, m_fDxLastEx * 0.6f);
                        }
                        m_fDx = 0;//清除移动距离
                    } else if (m_s32Mode == MODE_NULL) {
                        LogUtil.d("MODE_NULL");
                        if (m_s64VideoPlayer != 0) {
                            NetCore.SSProcessCmd(m_s64VideoPlayer, 0, 0, 0);
                        }
                        m_fDx = 0;//清除移动距离
                    }
                }

                m_s32Mode = MODE_NULL;//重置手势操作模式
            }
            break;
        }
        // The gesture detector's answer becomes the result for every event not returned earlier;
        // for ACTION_DOWN that is true from onDown.
        boolean bIsRun = m_detector.onTouchEvent(a_event);
        return bIsRun;
    }

}
