/*
 * Controls a native talkback session through a NetCore handle and reports its state as toasts.
 * NetCore calls TBCallBack with command codes, which are mapped to TB_STATUS_* values and posted
 * to m_handler. play, playEx and stop post TB_OP_* values the same way, so every toast is shown on
 * the handler's thread. Those three methods consult isPlay first, so starting while playing or
 * stopping while idle returns false without calling the session. Only TB_STATUS_CLOSE reaches the
 * listener.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 对讲
 *
 */
public class TalkBack {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Local codes carried in Message.arg1, distinct from NetCore's command numbers.
	 */
	private static final int TB_OP_OPEN = 1;
	private static final int TB_OP_CLOSE = 2;
	private static final int TB_STATUS_OPEN = 3;
	private static final int TB_STATUS_CLOSE = 4;
	private static final int TB_STATUS_OCCUPIED = 5;
	private long m_s64Handle;
	private Context m_Context;
	private TalkBackListener m_talkBackoListener;
	
	/**
	 * 构造方法
	 * @param context    Context
	 */
	public TalkBack(Context context) {
		m_Context = context;
		m_s64Handle = NetCore.TBOpenHandle(4);
		NetCore.TBSetCallBack(m_s64Handle, this);
		NetCore.TBSetNetManageAll(m_s64Handle, NetManageAll.getSingleton().getManageAll());
	}

	/**
	 * Handler
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			//正在打开对讲
			if(message.arg1 == TB_OP_OPEN) {
				UiUtil.showToastTips(R.string.talkback_open);
			}
			//正在关闭对讲
			else if(message.arg1 == TB_OP_CLOSE) {
				UiUtil.showToastTips(R.string.talkback_close);
			}
			//对讲已经打开
			else if(message.arg1 == TB_STATUS_OPEN) {
				UiUtil.showToastTips(R.string.talkback_open_success);
			}
			//对讲已经关闭
			else if(message.arg1 == TB_STATUS_CLOSE) {
				UiUtil.showToastTips(R.string.talkback_open_fail);
				
				if(m_talkBackoListener != null) {
					// The listener receives 0, 0 here, not the native command and argument.
					m_talkBackoListener.onTalkBackCallBack(0, 0);
				}
			}
			//该设备已被其他手机占用
			else if(message.arg1 == TB_STATUS_OCCUPIED) {
				UiUtil.showToastTips(R.string.talkback_ocuppied);
			}
		}
	};
	
	/**
	 * setTalkBackListener
	 * @param talkBackListener TalkBackListener对象
	 */
	public void setTalkBackListener(TalkBackListener talkBackListener) {
		this.m_talkBackoListener = talkBackListener;
	}
	
	/**
	 * 设置连接信息
	 * @param stNetInfo StructNetInfo对象
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.TBSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * TBCallBack
	 * @param s32Cmd     Operate Code
	 * @param s32Arg     Parameter
	 */
	public void TBCallBack(int s32Cmd, int s32Arg) {
		// Command 10 maps to TB_STATUS_OPEN, 11 to TB_STATUS_CLOSE and 1 to TB_STATUS_OCCUPIED;
		// any other code posts nothing.
		Message message = new Message();
		switch (s32Cmd) {
		case 10:
			Log.d(TAG, "Open success");
			
			message.arg1 = TB_STATUS_OPEN;
			m_handler.sendMessage(message);
			break;
			
		case 11:
			Log.d(TAG, "Open wrong");
			
			message.arg1 = TB_STATUS_CLOSE;
			m_handler.sendMessage(message);
			break;
			
		case 1:
			message.arg1 = TB_STATUS_OCCUPIED;
			m_handler.sendMessage(message);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 设置静音
	 * @param bIsSlient true为设置静音，false为解除静音
	 * @return 设置结果
	 */
	public int setSilent(boolean bIsSlient) {
		// Returns NetCore's result unchanged.
		return NetCore.TBSetSilent(m_s64Handle, bIsSlient);
	}
	
	/**
	 * 判断对讲音频是否在进行
	 * @return true为对讲音频正在进行，false为对讲音频没有进行
	 */
	public boolean isPlay() {
		return NetCore.TBIsPlay(m_s64Handle);
	}
	
	/**
	 * 开始对讲播放
	 * @return 开始对讲结果，true为开始成功，false为开始失败
	 */
	public boolean play() {
		boolean bResult = true;
		if(!isPlay()) {
			Log.d(TAG, "play()");
			NetCore.TBStartPlay(m_s64Handle);
			Message message = new Message();
			message.arg1 = TB_OP_OPEN;
			m_handler.sendMessage(message);
		}
		else {
			Log.d(TAG, "TalkBack is play");
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * 开始拓展对讲播放
	 * @return 开始拓展对讲结果，true为开始成功，false为开始失败
	 */
	public boolean playEx() {
		boolean bResult = true;
		if(!isPlay()) {
			Log.d(TAG, "playEx()");
			// Same as play but starts the session through the Ex call with an extra argument of 2.
			NetCore.TBStartPlayEx(m_s64Handle, 2);
			Message message = new Message();
			message.arg1 = TB_OP_OPEN;
			m_handler.sendMessage(message);
		}
		else {
			Log.d(TAG, "TalkBack is play");
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * 停止对讲播放
	 * @return 停止对讲结果，true为停止成功，false为停止失败
	 */
	public boolean stop() {
		boolean bResult = true;
		if(isPlay()) {
			Log.d(TAG, "stop()");
			NetCore.TBStopPlay(m_s64Handle);
			Message message = new Message();
			message.arg1 = TB_OP_CLOSE;
			m_handler.sendMessage(message);
		}
		else {
			Log.d(TAG, "TalkBack is close");
			bResult = false;
		}
		return bResult;
	}
	
	public void destroy() {
		NetCore.TBCloseHandle(m_s64Handle);
	}
	
	/**
	 * 对讲视频监听
	 *
	 */
	public interface TalkBackListener {
		public void onTalkBackCallBack(int s32Cmd, int s32Arg);
	}
}
