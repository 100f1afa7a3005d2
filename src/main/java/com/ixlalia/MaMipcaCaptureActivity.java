/*
 * Scans a code from the camera preview and hands the device ID and password in it to the next
 * screen. Once a preview surface exists, initCamera opens the CameraManager driver and creates a
 * CaptureActivityHandler, whose results arrive in handleDecode. handleDecode parses the text as
 * JSON, takes the ID and password from the P2PID or S key set, and shows a confirmation dialog;
 * cancelling a result dialog restarts decoding. Confirming sends the values to
 * MaInputWifiActivity, returns them as the activity result, or opens MaCreateActivity, depending
 * on the launch extras. onResume and onPause pair up over the wake lock and the camera.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;

import java.io.IOException;
import java.util.Vector;

public class MaMipcaCaptureActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * Log tag, also used as the wake lock tag in onResume.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * Values of the FROM_ACTIVITY extra kept in m_s32ActivityFrom: ACTIVITY_ADD_IPC makes the
	 * confirm button return the scanned ID as a result, and any other value opens MaCreateActivity
	 * instead.
	 */
	public static final int ACTIVITY_CREATE_ACCOUNT = 0;
	public static final int ACTIVITY_ADD_IPC = 1;
	
	/**
	 * Created in initCamera once the camera opens and set to null in onPause, so it is null before
	 * the surface exists and while paused; the retry, cancel and wrong-code buttons all call it.
	 */
	private CaptureActivityHandler m_handler;
	private ViewfinderView m_viewfinderView = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean m_bIshasSurface;
	/**
	 * Only ever assigned null in this class, so the decode handler is always built with null
	 * formats and a null character set.
	 */
	private Vector<BarcodeFormat> m_vecDecodeFormats;
	private String m_strCharacterSet;
	private InactivityTimer m_inactivityTimer;
	private MediaPlayer m_mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is silent or vibrate-only, which stops the beep player
	 * from being created or started.
	 */
	private boolean m_bIsplayBeep;
	private boolean m_bIsVibrate;
	private static final float BEEP_VOLUME = 0.10f;
	public static final long VIBRATE_DURATION = 200L; //震动持续时间
	/**
	 * Set at the end of onResume and checked in onPause, so the camera driver is closed only after
	 * a resume has run.
	 */
	private boolean m_bIsOk;
	//亮屏
	private PowerManager.WakeLock m_wakeLock;
	/**
	 * m_s32Type and m_s32Id come from the launch extras and are only forwarded unchanged to
	 * MaCreateActivity as ACCOUNT_TYPE and ACCOUNT_EDIT.
	 */
	private int m_s32Type; //设备分类
	private int m_s32Id; 
	/**
	 * Filled by handleDecode outside addDevice mode; the two-argument showSureDialog reads these
	 * fields for the ID label, starting password and confirm action.
	 */
	private String m_strId;
	private String m_strPsw;
	private String m_strCode;
	
	private LinearLayout m_layoutImage;
	private ImageView m_image;
	private TextView m_tvId;
	private TextView m_tvPsw;
	private RelativeLayout m_layoutCamera;

	/**
	 * Starts empty, so handleDecode takes the non-addDevice path unless the addDevice extra is
	 * given and ends with "addDevice".
	 */
	private String m_strActionString = "";
	private int m_s32ActivityFrom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Missing int extras fall back to 0, and a missing FROM_ACTIVITY counts as
		// ACTIVITY_CREATE_ACCOUNT.
		Intent itTemp = getIntent();
		if(itTemp.hasExtra("addDevice"))
		{
			m_strActionString = itTemp.getStringExtra("addDevice");
		}
		m_s32Type = itTemp.getIntExtra("ACCOUNT_TYPE", 0);
		m_s32Id = itTemp.getIntExtra("ACCOUNT_EDIT", 0);
		m_s32ActivityFrom = itTemp.getIntExtra("FROM_ACTIVITY", ACTIVITY_CREATE_ACCOUNT);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ma_capture);
		m_layoutImage = (LinearLayout) this.findViewById(R.id.layout_image);
		m_image = (ImageView) this.findViewById(R.id.iv_image);
		m_tvId = (TextView) this.findViewById(R.id.tv_id);
		m_tvPsw = (TextView) this.findViewById(R.id.tv_psw);
		m_layoutCamera = (RelativeLayout) this.findViewById(R.id.layout_camera);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_retry, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);
		
		// Both flags start false: no surface exists yet, and onPause must not close a camera that
		// onResume has not reached.
		m_bIshasSurface = false;
		m_bIsOk = false;
		
		//初始化照相机
		CameraManager.init(getApplication());

		m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		m_inactivityTimer = new InactivityTimer(this);
	}
	
	/**
	 * Back finishes with the slide-out animation; retry restarts decoding and hides the
	 * scanned-image panel that handleDecode filled.
	 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			
			switch(v.getId())
			{
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_retry:
				// m_handler exists only after initCamera has opened the camera, so retry depends
				// on that having succeeded.
				m_handler.restartPreviewAndDecode();
				m_layoutImage.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	};
	
	 /**
	  * Back with no repeat count finishes with the same slide-out as the back button; false is
	  * returned for every key, so the event is never reported as handled here.
	  */
	 @Override  
     public boolean onKeyDown(int keyCode, KeyEvent event)   
     {    
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
         {   
        	 finish();
        	 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
         }
      return false;    
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		LogUtil.d("onResume()");
		// A new wake lock is made on every resume and released in onPause; ON_AFTER_RELEASE keeps
		// the screen lit briefly after the release.
		m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		if (m_wakeLock != null && !m_wakeLock.isHeld()) 
		{
			m_wakeLock.acquire();
				
		}
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (m_bIshasSurface)
		{
			//activity在paused时但不会stopped,因此surface仍旧存在;
			//surfaceCreated()不会调用,因此在这里初始化camera;
			initCamera(surfaceHolder);
		} 
		else
		{
			//重置callback,等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		m_vecDecodeFormats = null;
		m_strCharacterSet = null;

		// Example: in silent or vibrate mode the ringer is not RINGER_MODE_NORMAL, so
		// m_bIsplayBeep becomes false and initBeepSound creates no player.
		m_bIsplayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			m_bIsplayBeep = false;
		}
		initBeepSound();
		// Vibration is re-enabled on every resume whatever the ringer mode.
		m_bIsVibrate = true;
		m_bIsOk = true;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The handler is quit and dropped before the camera driver closes, so the next resume
		// builds a fresh one in initCamera.
		if (m_handler != null) 
		{
			m_handler.quitSynchronously();
			m_handler = null;
		}
		//关闭摄像头
		if(m_bIsOk)
		{
			CameraManager.get().closeDriver();
		}
		
		// The isHeld check avoids releasing a lock that is not held, which PowerManager rejects
		// with an exception.
		if (m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Stops the timer made in onCreate and frees the beep player; the camera itself was
		// already closed in onPause.
		m_inactivityTimer.shutdown();
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Parses scanned text with fastjson; any RuntimeException from malformed text becomes null, so
	 * callers handle every bad code through one null check.
	 */
	private static JSONObject parseResult(String strText)
	{
		try
		{
			return JSON.parseObject(strText);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
	
	//处理扫描结果
	public void handleDecode(Result result, Bitmap barcode){
		// Receives each decoded code with its frame. Example outside addDevice mode: text
		// {"S":"A1","P":"88"} parses, P2PID is absent so the S branch sets m_strId to A1 and
		// m_strPsw to 88, and the editable confirmation dialog opens.
		m_inactivityTimer.onActivity();
		//播放提示音并震动
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		Log.i(TAG, "resultString received");
		// The frame goes into m_image inside m_layoutImage, which the retry button hides again.
		m_image.setImageBitmap(barcode);
		JSONObject obj = null;
		// In addDevice mode the values are passed straight to the three-argument dialog and not
		// stored in fields; the username comes from DefUser or U.
		if(m_strActionString.endsWith("addDevice"))
		{
			String strId = "";
			obj = parseResult(resultString);
			if (obj == null)
			{
				showWrongDialog();
				return;
			}
			// fastjson getString gives null for an absent key, which these checks rely on; P2PID
			// is tested first, so a code carrying both key sets uses the P2PID, DefPwd and DefUser
			// values.
			if (obj.getString("P2PID") != null) 
			{
				strId = obj.getString("P2PID");
				String strPsw = obj.getString("DefPwd");
				String strUsername = obj.getString("DefUser");
				showSureDialog(strId, strPsw, strUsername);
			}
			else if(obj.getString("S") != null)
			{
				strId = obj.getString("S");
				String strPsw = obj.getString("P");
				String strUsername = obj.getString("U");
				showSureDialog(strId, strPsw, strUsername);
			}
		}
		else
		{
			// Here the dialog opens only when one of the ID keys is present; otherwise the code
			// is rejected.
			obj = parseResult(resultString);
			if (obj == null)
			{
				showWrongDialog();
				return;
			}
			if (obj.getString("P2PID") != null) 
			{
				m_strId = obj.getString("P2PID");
				m_strPsw = obj.getString("DefPwd");
			}
			else if(obj.getString("S") != null)
			{
				m_strId = obj.getString("S");
				m_strPsw = obj.getString("P");
			}
			else
			{
				showWrongDialog();
				return;
			}
			showSureDialog(m_strId, m_strPsw);
		}
	}
	
	/**
	 * The all_sure button sends the ID, password and username to MaInputWifiActivity as IT_DID,
	 * PSW and USERNAME and finishes this screen; all_cancel restarts decoding for another scan.
	 */
	private void showSureDialog(final String did, final String psw, final String username) 
	{
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_prompt);
		dialogBuilder.setMessage("ID: " + did);
		dialogBuilder.setNegativeButton(R.string.all_sure,
				new DialogInterface.OnClickListener() 
		{
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) 
					{
						dialog.cancel();
						Intent itInputWifi = new Intent(MaMipcaCaptureActivity.this, 
								MaInputWifiActivity.class);
						itInputWifi.putExtra("IT_DID", did);
						itInputWifi.putExtra("PSW", psw);
						itInputWifi.putExtra("USERNAME", username);
						startActivity(itInputWifi);
						finish();
					}
				});
		dialogBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) 
					{
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Opens the camera on the given surface, then builds the decode handler. An IOException
	 * returns quietly and a RuntimeException shows the camera-permission prompt; either way
	 * m_handler stays null until a later resume or surface creation tries again.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) 
	{
		LogUtil.d("initCamera");
		try
		{
			//打开Camera硬件设备
			CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
		}
		catch(IOException ioe)
		{
			return;
		} 
		catch (RuntimeException e) 
		{
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.camera_permissions_prompt);
			builder.setMessage(R.string.all_permissions_prompt_content);
			builder.setNegativeButton(R.string.all_decided, 
					new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.create().show();
			return;
		}

		// Keeps the existing handler when initCamera runs again while one is alive.
		if (m_handler == null) 
		{
			m_handler = new CaptureActivityHandler(this, m_vecDecodeFormats, m_strCharacterSet);
		}
	}

	/**
	 * Size changes need no handling; camera setup happens only in surfaceCreated and onResume.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int s32Format, int s32Width, int s32Height) 
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// The flag prevents a second initCamera if the callback fires while a surface is already
		// recorded.
		if (!m_bIshasSurface) 
		{
			m_bIshasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a surface that is gone.
		m_bIshasSurface = false;
	}
	
	public ViewfinderView getViewfinderView()
	{
		return m_viewfinderView;
	}

	/**
	 * Returns null while the camera is closed or failed to open.
	 */
	public Handler getHandler() 
	{
		return m_handler;
	}

	public void drawViewfinder() 
	{
		// Does nothing when the layout had no viewfinder_view.
		if(m_viewfinderView != null)
		{
			m_viewfinderView.drawViewfinder();
		}
	}
	
	//初始化提示音
	private void initBeepSound()
	{
		// Builds the beep player at most once per activity and only when beeping is allowed; it
		// survives later resumes until onDestroy releases it. Volume is 0.10 on both channels, and
		// if the raw resource cannot be loaded the player is dropped so no sound is attempted.
		if (m_bIsplayBeep && m_mediaPlayer == null)
		{
			// While this screen is shown, the hardware volume keys adjust the music stream the
			// beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try 
			{
				m_mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has its data source.
				file.close();
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			} 
			catch (IOException e)
			{
				m_mediaPlayer = null;
			}
		}
	}
	
	//播放提示音并震动
	private void playBeepSoundAndVibrate() 
	{
		// Both checks are needed, since beeping can be allowed while the player failed to load;
		// vibration lasts VIBRATE_DURATION, 200 ms.
		if (m_bIsplayBeep && m_mediaPlayer != null)
		{
			m_mediaPlayer.start();
		}
		if (m_bIsVibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	/**
	 * 播放完成监听
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() 
	{
		// Rewinds after each beep so the next start plays from the beginning; the parameter
		// shadows the field but is the one player this listener is registered on.
		@Override
		public void onCompletion(MediaPlayer m_mediaPlayer) {
			m_mediaPlayer.seekTo(0);
		}
	};
	
	//手机没有摄像头
	public void showCameraDialog()
	{
		// One-button notice with the capture_scan_tips_dialog text; confirming only closes it and
		// does not restart decoding.
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		LayoutInflater.from(this);
		dialogBuilder.setTitle(R.string.all_prompt);
		dialogBuilder.setMessage(getString(R.string.capture_scan_tips_dialog));
		dialogBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() 
		{
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) 
					{
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * The ID label and starting password come from m_strId and m_strPsw as set by handleDecode;
	 * the password box starts masked. On confirm the edited password, not the scanned one, is
	 * sent: with ACTIVITY_ADD_IPC it goes back with the ID as RESULT_OK, otherwise
	 * MaCreateActivity opens with the ID, password, account type and edit id.
	 */
	public void showSureDialog(final String strId, final String strPsw) 
	{
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setTitle(R.string.capture_scan_sure_add);
		View dialogAdd = LayoutInflater.from(this).inflate(
				R.layout.dialog_scan_result_device, null);
		TextView tvDid = (TextView) dialogAdd
				.findViewById(R.id.tv_deviceId);
		tvDid.setText("ID : " + m_strId);
		final EditText m_etPsw = (EditText) dialogAdd.findViewById(R.id.m_etPsw);
		m_etPsw.setText(m_strPsw);
		m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		CheckBox cb_showPsw = (CheckBox) dialogAdd.findViewById(R.id.cb_showPsw);
		cb_showPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean bIsChecked) 
			{
				// Switches between the visible and masked password variations of plain text; the
				// typed text is kept.
				if(bIsChecked)
				{
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		dialogBuilder.setView(dialogAdd);
		dialogBuilder.setNegativeButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) 
					{
						dialog.cancel();
						if(m_s32ActivityFrom == ACTIVITY_ADD_IPC)
						{
							Intent itAddIpc = new Intent();
							itAddIpc.putExtra("IT_DID", m_strId);
							itAddIpc.putExtra("PSW", m_etPsw.getText().toString());
							setResult(RESULT_OK, itAddIpc);
							
							finish();
						}
						else
						{
							Intent itCreate = new Intent(MaMipcaCaptureActivity.this, 
									MaCreateActivity.class);
							itCreate.putExtra("IT_DID", m_strId);
							itCreate.putExtra("PSW", m_etPsw.getText().toString());
							itCreate.putExtra("ACCOUNT_TYPE", m_s32Type);
							itCreate.putExtra("ACCOUNT_EDIT", m_s32Id);
							startActivity(itCreate);
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}

					}
				});
		dialogBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						// Cancel resumes scanning for another code.
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	//提示不是摄像头二维码对话框
	public void showWrongDialog()
	{
		// Shown for text that parseResult rejects and, outside addDevice mode, for JSON without
		// P2PID or S; confirming restarts decoding so the user can scan again.
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		LayoutInflater.from(this);
		dialogBuilder.setTitle(getString(R.string.capture_scan_wrong));
		dialogBuilder.setMessage(getString(R.string.capture_scan_wrong_tips));
		dialogBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
