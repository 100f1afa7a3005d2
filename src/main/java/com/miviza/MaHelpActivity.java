/*
 * Shows a help menu whose rows open the local replay, image grid, version info and alarm-switch
 * screens, plus a quit row that asks for confirmation before logging out. On confirm, the account
 * "admin" and any push mode other than FCM or XINGE log out locally at once. FCM and XINGE modes
 * instead send a Logout XML request through NetManageAll, with m_handler as the reply target, and
 * start a 15-second timer. Whichever comes first, the server reply or EndTask's own Logout
 * message, makes the handler finish the logout. m_task and m_timer are shared by the confirm
 * listener, the handler and EndTask, and each of them clears both before going on.
 */
package com.miviza;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaAlarmSwitchActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaImageGridViewActivity;
import com.ixlalia.MaVersionInfoActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaHelpActivity extends MaBaseActivity{
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;		//动画帧
    private Context m_context;
    private Timer m_timer;
    private EndTask m_task;
    /**
     * Saves the new alarm switch state through MaApplication; a change from any view id other than
     * sbtn_alarmSwitch is ignored.
     */
    SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener(){
		@Override
		public void OnChanged(View v, boolean checkState) {
			switch( v.getId() ) {
				case R.id.sbtn_alarmSwitch:
					MaApplication.saveAlarmSwitch(m_context, checkState);
						break;
			}
		}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and inner classes can start activities with this
		// activity as the context.
		m_context = this;
		setContentView(R.layout.activity_mutil_help);
	    ViewUtil.setViewListenerEx(this, R.id.layout_record_video, m_onClickListener);
	    ViewUtil.setViewListenerEx(this, R.id.layout_shot_pictures, m_onClickListener);
	    ViewUtil.setViewListenerEx(this, R.id.layout_about, m_onClickListener);
	    ViewUtil.setViewListenerEx(this, R.id.layout_quit, m_onClickListener);
	    ViewUtil.setViewListenerEx(this, R.id.layout_push_switch, m_onClickListener);
	    
	    // Container that startLoadingAnim shows and stopLoadingAnim hides around the looping frame
	    // animation.
	    m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);

	    ImageView m_ivFrame;
	    m_ivFrame = (ImageView)findViewById(R.id.iv_frame);
  	    // Two frames of 120 ms each repeat without end, so one cycle lasts 240 ms; the animation
  	    // is only attached here and does not run until a logout request is sent.
  	    m_frameAnim = new AnimationDrawable();
  	    m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
  	    m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
  	    m_frameAnim.setOneShot(false);
  	    m_ivFrame.setBackgroundDrawable(m_frameAnim);
  	    m_ivFrame.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onStop() {
		// Stops the loading animation before the activity stops, which also hides its container
		// again.
		stopLoadingAnim();
		super.onStop();
	}
    protected void startLoadingAnim() {
  	    // The isRunning check turns a second start into a no-op, so the container is shown only
  	    // when the animation really starts.
  	    if( m_frameAnim != null && !m_frameAnim.isRunning() ) {
  	    	m_frameAnim.start();
  	    	m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
  	    }
  	}
    protected void stopLoadingAnim() {
	    // Mirrors startLoadingAnim: the container is hidden only if the animation was actually
	    // running.
	    if( m_frameAnim != null && m_frameAnim.isRunning() ) {
	    	m_frameAnim.stop();
	    	m_llLoadingFrameAnim.setVisibility(View.GONE);
	    }
   }
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    // Returns false for every key without calling the superclass, so Activity's own default
	    // key handling is not run here.
	    return false;
	}
	public final android.view.View.OnClickListener m_onClickListener = new android.view.View.OnClickListener() {
	    public void onClick(View v) {
	        // One Intent serves whichever branch matches; the quit branch never uses it.
	        Intent intent = new Intent();
	        switch (v.getId()) {
	        case R.id.layout_record_video:
        		intent.setClass(m_context, MaLocalReplayActivity.class);
        		startActivity(intent);
        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	            break;

	        case R.id.layout_shot_pictures:
        		intent.setClass(m_context, MaImageGridViewActivity.class);
        		startActivity(intent);
        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	            break;

	        case R.id.layout_about:
	        	intent.setClass(MaHelpActivity.this, MaVersionInfoActivity.class);
	        	startActivity(intent);
        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	            break;

	        case R.id.layout_quit:
	        	showQuitDialog();
	        	break;

	        case R.id.layout_push_switch:
	        	intent.setClass(m_context, MaAlarmSwitchActivity.class);
	        	startActivity(intent);
        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	        	break;
	        }
	    }
	};
    @SuppressWarnings("deprecation")
	public void showQuitDialog() {
    	CustomDialog.Builder builder = new CustomDialog.Builder(MaHelpActivity.this);
    	builder.setTitle(R.string.all_tips);
    	builder.setMessage(getString(R.string.all_quit));
    	// The negative button carries the "sure" label and the quit listener, while the positive
    	// button carries "cancel" and only closes the dialog.
    	builder.setNegativeButton(R.string.all_sure,
    			new SetSureQuitListener());
    	builder.setPositiveButton(R.string.all_cancel,
    			new SetCancelQuitListener());
    	builder.create().show();
	}
    private class SetSureQuitListener implements
	DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
	    	// The account "admin" never contacts the server: it clears the login flag, finishes
	    	// and cancels the two notifications at once.
	    	if (MaApplication.getLoginAccount().equals("admin")) {
	    		MaApplication.saveIsAppLogin(false);
	    		finish();
	    		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	 		    // The same two notification ids are cancelled on every logout path.
	 		    nm.cancel(32768);
	 		    nm.cancel(65296);
	    	} else {
	    		if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_FCM) {
	    	    	MaApplication.getUuid();
	    	        byte[] xmlString = null;
	    	        HashMap<String, String> editMapLabel = new HashMap<String, String>();
	    	        editMapLabel.clear();
	    	        editMapLabel.put("Account", 	XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
	    	        editMapLabel.put("Psw", 		XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
	    	        editMapLabel.put("Type", 		XmlDevice.setStrXmlValue("android"));
	    	        editMapLabel.put("Uuid", 		XmlDevice.setStrXmlValue(MaApplication.getUuid()));
	    	        // Builds a Reg/Logout document from four labelled values; the password goes
	    	        // through setPwdXmlValue and the other three through setStrXmlValue.
	    	        xmlString = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", 
	    	        		"Logout", 
	    	        		editMapLabel, 
	    	        		R.array.LogoutServerLabel));
	    	        // The server's answer comes back to m_handler, which completes the logout.
	    	        NetManageAll.getSingleton().reqServerXml(m_handler, xmlString);
		        	dialog.cancel();
		        	startLoadingAnim();
		        	// Cancels any earlier task and timer first, so confirming twice leaves only
		        	// one pending fallback.
		        	if (m_task != null) {
			    		m_task.cancel();
		        		m_task = null;
		        	}
		        	if (m_timer != null) {
		        		m_timer.cancel();
		        		m_timer = null;
		        	}
		    		m_task = new EndTask();
		        	m_timer = new Timer(true);
		        	// Timer(true) runs on a daemon thread; after 15000 ms, that is 15 s without a
		        	// reply, EndTask completes the logout on its own.
		        	m_timer.schedule(m_task, 15000);
				} else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_XINGE) {
		    		byte[] xmlString = null;
	    	        HashMap<String, String> editMapLabel = new HashMap<String, String>();
	    	        editMapLabel.clear();
	    	        editMapLabel.put("Account", 	XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
	    	        editMapLabel.put("Psw", 		XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
	    	        editMapLabel.put("Type", 		XmlDevice.setStrXmlValue("android"));
	    	        editMapLabel.put("Uuid", 		XmlDevice.setStrXmlValue(MaApplication.getUuid()));
	    	        xmlString = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", 
	    	        		"Logout", 
	    	        		editMapLabel, 
	    	        		R.array.LogoutServerLabel));
	    	        NetManageAll.getSingleton().reqServerXml(m_handler, xmlString);
		        	dialog.cancel();
		        	startLoadingAnim();
		        		   		        	
					if (m_task != null) {
			    		m_task.cancel();
		        		m_task = null;
		        	}
		        	if (m_timer != null) {
		        		m_timer.cancel();
		        		m_timer = null;
		        	}
		    		m_task = new EndTask();
		        	m_timer = new Timer(true);
		        	m_timer.schedule(m_task, 15000);
				} else {
		    		MaApplication.saveIsAppLogin(false);
		    		dialog.cancel();
		    		finish();
		    		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		     		nm.cancel(32768);
		     		nm.cancel(65296);
		     		MaApplication.destroyPushService();
				}
	    	}
		}
	}
    private class SetCancelQuitListener implements
	DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}
	}
    
    Handler m_handler = new android.os.Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		LogUtil.d("Message = " + msg.what);
    		switch (msg.what) {
    		// Only code 4660 is handled, the same code EndTask posts, and only when the document's
    		// label is "Logout"; every other reply is ignored.
    		case 4660:
    			StructDocument stDocument = (StructDocument)msg.obj;
    			if ((stDocument.getLabel() != null) && stDocument.getLabel().equals("Logout")) {
	    			// Cancels the pending fallback so EndTask cannot post a second Logout after
	    			// this one has been handled.
	    			if (m_task != null) {
			    		m_task.cancel();
		        		m_task = null;
		        	}
		        	if (m_timer != null) {
		        		m_timer.cancel();
		        		m_timer = null;
		        	}
		    		// Same final steps as the local logout: clear the login flag, finish, cancel
		    		// both notifications and destroy the push service.
		    		MaApplication.saveIsAppLogin(false);
				    finish();
				    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 		    nm.cancel(32768);
		 		    nm.cancel(65296);
		 		    MaApplication.destroyPushService();
    			}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    // Fallback when the server does not answer the logout request in time
    private class EndTask extends TimerTask{
        /**
         * Runs on the timer thread; it clears the shared task and timer and then passes the rest
         * of the logout to m_handler's thread by posting a message.
         */
        public void run() {
        	 if (m_task != null) {
	    		m_task.cancel();
        		m_task = null;
        	}
        	if (m_timer != null) {
        		m_timer.cancel();
        		m_timer = null;
        	}
        	// The "Logout" label lets this message pass the handler's label check, so a timeout is
        	// completed exactly like a server reply.
        	StructDocument mSt = new StructDocument();
        	mSt.setLabel("Logout");
        	Message msg = new Message();
        	msg.what = 4660;
    		msg.obj = mSt;
    		m_handler.sendMessage(msg);
        }
    }
}
