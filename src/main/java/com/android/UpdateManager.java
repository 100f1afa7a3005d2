/*
 * Checks for a newer app version and installs it. isUpdate fetches a version XML from a URL kept
 * in shared preferences and compares its dotted version with the installed one, and checkUpdate
 * shows a prompt or a toast. Accepting opens a progress dialog and starts a thread that streams
 * the APK to external storage. The thread posts progress and completion to a Handler, which
 * updates the bar and launches the installer. m_hashMap from isUpdate names the file,
 * m_strSavePath is set by the thread and read by installApk, and the cancel flag is set by the
 * dialog button and polled by the thread.
 */
package com.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.xml.XmlDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.w3c.dom.Document;

public class UpdateManager 
{  
    private static final int DOWNLOAD = 1;  
    private static final int DOWNLOAD_FINISH = 2;  

    /* 下载保存路径 */  
    private String m_strSavePath; 
    private int m_progressValue;  
    private boolean m_bIsCancelUpdate = false;  

    private Context m_context;  
    private Dialog m_dialogDownload;  
    private ProgressBar m_progress;  
    /**
     * Fields from the first element of the version XML; the code reads the version and name keys,
     * and the map survives from an earlier successful check on the same instance.
     */
    HashMap<String, String> m_hashMap;  

    public UpdateManager(Context context) 
    {  
        this.m_context = context;  
    }  

    public void checkUpdate()
    { 
        if (isUpdate()) { 
            showNoticeDialog();  
        } else {  
            Toast.makeText(m_context, R.string.soft_update_no,Toast.LENGTH_LONG).show();
        }  
    }  

    public boolean isUpdate() 
    {  

        int versionCode = getVersionCode(m_context);  
        try 
        {    
            // The version document's URL comes from shared preferences under SP_UPDATE_URL,
            // falling back to a built-in default.
            String strPath = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).getString("SP_UPDATE_URL", "http://downloads.example/download/mobil/smartmonitor_version.xml");
            URL url = new URL(strPath);    
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
            conn.setReadTimeout(5 * 1000);    
            conn.setRequestMethod("GET");    
            InputStream inStream = conn.getInputStream(); 
            Document document = XmlDevice.parseInStreamToDoc(inStream);
            if(document != null)
            {
            	m_hashMap = XmlDevice.parseFirst(document);
            }
          }  	
          catch (Exception e) 
          {    
              // Any failure in connecting, reading or parsing is only logged, leaving m_hashMap as
              // it was, so the check reports no update when nothing was ever fetched.
              e.printStackTrace();    
          }  
          if (null != m_hashMap)
          {   
        	  Log.d("UpdateManager", "The Service Version = " + m_hashMap.get("version"));
        	  String [] rs = m_hashMap.get("version").split("\\.");
        	  // Requires at least three numeric dot-separated parts and folds them as major*100 +
        	  // minor*10 + patch, e.g. 1.2.3 becomes 123, the same way getVersionCode folds the
        	  // installed version.
        	  int serviceCode = Integer.valueOf(rs[0]) * 100 + Integer.valueOf(rs[1]) * 10 + Integer.valueOf(rs[2]);  
        	  if (serviceCode > versionCode) 
        	  {  
        		  return true;  
        	  }  
          }
          return false;  
    }  

    private int getVersionCode(Context context) 
    {  
        int versionCode = 0;  
        try {    
            // Looks up the package named by MaApplication.getPreferencesName() and folds its
            // versionName like the server version.
            String [] rs = context.getPackageManager().getPackageInfo(MaApplication.getPreferencesName(), 0).versionName.split("\\.");
            versionCode =  Integer.parseInt(rs[0]) * 100 + Integer.parseInt(rs[1]) * 10 + Integer.parseInt(rs[2]);
        } catch (PackageManager.NameNotFoundException e) {    

        	e.printStackTrace();    
        }  
        // Stays 0 when the package is not found, so any server version above 0.0.0 counts as
        // newer.
        return versionCode;  
    }    

    public void showNoticeDialog() 
    {  
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);  
        builder.setTitle(R.string.soft_update_title);  
        builder.setMessage(R.string.soft_update_info);  
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() 
        {  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
                dialog.dismiss();  
                showDownloadDialog();  
            }  
        });  
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() 
        {  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
                dialog.dismiss();  
            }  
        });  
        Dialog noticeDialog = builder.create();  
        noticeDialog.show();  
    }  

    private void showDownloadDialog() 
    {  
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);  
        builder.setTitle(R.string.soft_updating);  
        final LayoutInflater inflater = LayoutInflater.from(m_context);  
        View v = inflater.inflate(R.layout.dialog_ma_update, null);  
        m_progress = (ProgressBar) v.findViewById(R.id.pb_update);  
        builder.setView(v); 
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() 
        {  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
                dialog.dismiss();  
                m_bIsCancelUpdate = true;  
            }  
        });  
        m_dialogDownload = builder.create();  
        m_dialogDownload.show();  
        // The download starts as soon as the dialog is shown; the cancel button only sets a flag
        // the download thread checks.
        downloadApk();  
    } 

    private void downloadApk() 
    {  
        new downloadApkThread().start(); 
    }  

    private class downloadApkThread extends Thread 
    {  
        public void run() 
        {
            try 
            {  
                // Without mounted external storage nothing is downloaded and only the dialog is
                // closed.
                if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) 
                {  
                    String strSdpath = Environment.getExternalStorageDirectory() + "/";  
                    m_strSavePath = strSdpath + "download";  
                    
                    URL url = new URL(m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).getString("SP_UPDATE_APK_URL", "http://downloads.example/download/mobil/SmartMonitor.apk"));  
          
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
                    conn.connect();  
                    int length = conn.getContentLength();  
                    InputStream is = conn.getInputStream();  

                    File file = new File(m_strSavePath);  
                    if (!file.exists()) 
                    {  
                        file.mkdir();  
                    }  
                    // The file name comes from the name field of the version XML, so isUpdate must
                    // have filled m_hashMap first; installApk rebuilds the same path.
                    File fileApk = new File(m_strSavePath, m_hashMap.get("name") + ".apk");  
                    
                    FileOutputStream fos = new FileOutputStream(fileApk);  
                    int count = 0;  
                    byte[] buf = new byte[1024];  
                    
                    // Each pass reads up to 1024 bytes and posts progress before checking for the
                    // end; a read of 0 or less posts DOWNLOAD_FINISH and stops, while a cancel
                    // stops after the next write without posting it, so no install follows.
                    do
                    {  
                    	int numRead = is.read(buf);  
                    	count += numRead;  
                    	// Percentage of the reported content length: 512 of 2048 bytes gives 25.
                    	m_progressValue = (int) (((float) count / length) * 100);  
                    	m_handler.sendEmptyMessage(DOWNLOAD); 
                    	if (numRead <= 0) 
                    	{  
                            m_handler.sendEmptyMessage(DOWNLOAD_FINISH);  
                            break;  
                    	}  
                    	fos.write(buf, 0, numRead);  
                    }while (!m_bIsCancelUpdate);
                    	fos.close();  
                    	is.close();  
                }  
            } catch (MalformedURLException e) 
            {  
            	e.printStackTrace();  
            } catch (IOException e) 
            {  
            	e.printStackTrace();  
            }  
            m_dialogDownload.dismiss();  
        }  
    } 

    /**
     * Created with the no-argument constructor, the handler runs on the looper of the thread that
     * constructs UpdateManager, so the progress bar and installer are touched there rather than on
     * the download thread.
     */
    @SuppressLint("HandlerLeak") private Handler m_handler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
            switch (msg.what) 
            {  
            case DOWNLOAD:  
                m_progress.setProgress(m_progressValue);  
                break;  
            case DOWNLOAD_FINISH:  
                installApk();  
                break;  
            default:  
                break;  
            }  
        }  
    };  

    private void installApk() 
    {  
        File apkfile = new File(m_strSavePath,m_hashMap.get("name") + ".apk"); 
        // Does nothing if the APK file is missing.
        if (!apkfile.exists()) 
        {  
            return;  
        }  
        Intent i = new Intent(Intent.ACTION_VIEW);  
        // A file URI with the package-archive MIME type asks the system to open the installer for
        // the APK.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
        m_context.startActivity(i);   
    }  
}
