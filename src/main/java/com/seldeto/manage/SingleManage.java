/*
 * Fetches a single video frame from one device through a native player handle, for use as a still
 * image. The constructor opens the handle, registers this object for callbacks, binds the current
 * network manager handle, and loads a background image that serves until a frame arrives.
 * setNetInfo sends the device id, and play starts real-time playback once until refresh is called.
 * VSCallBack receives the width, the height and then the pixels. It builds the bitmap, stops
 * playback and posts message 514 to the activity's handler.
 */
package com.seldeto.manage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.api.NetCore;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 用于取流解码与显示
 */
public class SingleManage {
		
	private CallBackListener m_onViewCallbackListener = null;
	
	Handler                 m_handlerActivity;	
	private Bitmap 			m_bmpImage = null;
	Drawable m_drawable = null;	
	
	/**
	 * Makes play start the player only once until refresh() sets this back to true.
	 */
	private boolean m_isFirst = true;
	
	private StructNetInfo	m_stNetInfo;
	
	/**
	 * Filled by callback commands 8 and 9, and read when command 1 delivers pixels.
	 */
	private int	m_s32Width = 0;
	private int	m_s32Height = 0;

	/**
	 * Field initializers run before the constructor body, so the handle already exists when the
	 * constructor registers callbacks on it.
	 */
	private long			m_s64VideoPlayer = NetCore.VPOpenHandle(5);

	private final String TAG = "Manage_" + this.getClass().getSimpleName();
		
	public SingleManage()
	{
		NetCore.VPSetCallBack(m_s64VideoPlayer, this);
		NetCore.VPSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
		// This decoded image is what getBitmap and getDrawable return until a frame replaces it.
		InputStream is = MaApplication.getContext().getResources().openRawResource(R.drawable.all_video_bg);
		m_bmpImage = BitmapFactory.decodeStream(is); 
		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		m_drawable = new BitmapDrawable(m_bmpImage);
		m_stNetInfo = new StructNetInfo();
	}
	
	public void setHandle(Handler handler) {
		m_handlerActivity = handler;		
	}
	
	public void setOnViewCallbackListener(CallBackListener onViewCallbackListener) {
		m_onViewCallbackListener = onViewCallbackListener;
	}
	
	/**
	 * Only the DID is taken from the device info; type is fixed at 3 and channel at 0.
	 */
	public void setNetInfo(StructP2pDevInfo stIpcInfo) {
		m_stNetInfo.setDid(stIpcInfo.getDid());
		m_stNetInfo.setType(3);
		m_stNetInfo.setCh(0);
	
		try {
			ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
			NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	
	public StructNetInfo getNetInfo() {
		return m_stNetInfo;		
	}
	
    public Bitmap getBitmap(){       	
        return m_bmpImage;
    }
	
	public Drawable getDrawable(){       	
        return m_drawable;
    }
	
    /**
     * The flag is cleared even when the handle is 0, so a later play does nothing until refresh().
     */
    public void play() {
		if(m_isFirst == true){
			m_isFirst = false;	
			if(m_s64VideoPlayer != 0){		
				NetCore.VPStartPlayReal(m_s64VideoPlayer);
			}else{
				Log.i(TAG, "m_s64VideoPlayer == 0");
			}
		}
	}
    
    public void refresh() {
    	m_isFirst = true;
	}
    
    
	/**************************************************************************************
	 * 函 数 名：VSCallBack				
	 * 功能描述：Dll回调视频流信息
	 * 返 回 值：无
	 **************************************************************************************/	
	public void VSCallBack(int s32Cmd, byte[] data){
		
		if(s32Cmd == 8)
		{
			// Little-endian 16-bit value, where & 0xFF stops sign extension: data {0x80, 0x02}
			// gives 2*256 + 128 = 640.
			m_s32Width = (data[1] & 0xFF) * 256 + (data[0] & 0xFF);
		}
		else if(s32Cmd == 9)
		{
			m_s32Height = (data[1] & 0xFF) * 256 + (data[0] & 0xFF); 
		}
		else if(s32Cmd == 1)
		{
			// createBitmap rejects a zero width or height, so commands 8 and 9 must arrive first.
			// ARGB_8888 also needs data to hold at least width*height*4 bytes for
			// copyPixelsFromBuffer.
			m_bmpImage = Bitmap.createBitmap(
					m_s32Width, 
					m_s32Height, 
					Bitmap.Config.ARGB_8888);
		    ByteBuffer buffer = ByteBuffer.wrap(data);
		    m_bmpImage.copyPixelsFromBuffer(buffer);
		    m_drawable = new BitmapDrawable(m_bmpImage);
		    
		    // Playback stops after the first frame, so each play yields one image.
		    NetCore.VPStopPlayReal(m_s64VideoPlayer);
		    
		    Message message = new Message();
			message.what = 514;
			// setHandle must have been called before a frame arrives, or this throws on a null
			// handler.
			m_handlerActivity.sendMessage(message);
			Log.d(TAG, "VSCallBack finish");
		}
	}
    	
	public void destroy(){
		Log.d(TAG, "destroy");
		NetCore.VPStopPlayReal(m_s64VideoPlayer);
		NetCore.VPCloseHandle(m_s64VideoPlayer);
		// Zeroing the handle makes any later play log instead of calling into the closed player.
		m_s64VideoPlayer = 0;
		Log.d(TAG, "destroy finish");
	}
}
