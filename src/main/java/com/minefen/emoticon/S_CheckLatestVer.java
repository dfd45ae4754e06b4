/*
 * Service that checks a web page for a newer version code and, if one is found, offers to open the
 * app's store page in a system-level dialog. onStartCommand sets both version fields to the
 * installed code. A worker thread then checks connectivity, downloads and parses the page, and in
 * a finally block either posts both codes to a main-thread Handler or stops the service. The
 * dialog's buttons stop the service once the user chooses.
 */
package com.minefen.emoticon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.minefen.DataInformation.DataInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class S_CheckLatestVer extends Service {
	private int nowVersion,latestVersion;
	private DataInfo info;
	
	// fetching info
	private String UPDATE_URL = "https://updates.example/adsversion";
	private String TAG_ID = "sites-canvas-main-content";
    
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		info = new DataInfo(this);
		nowVersion = info.getCurrentVersionCode();
		// Setting latestVersion to the installed code means any failure below leaves the two codes
		// equal, which leads to stopSelf.
		latestVersion = info.getCurrentVersionCode();

		doCheck();
		return super.onStartCommand(intent, flags, startId);
	}	
	
	private void doCheck() {
		new Thread() {
			@Override
			public void run() {	
				try {	
					String readStr,htmlContent;
					// Returning here still runs the finally block, which stops the service.
					if(!hasNetConnection()) {
						return;
					}
					htmlContent = getHtmlString(UPDATE_URL);
					Document doc = Jsoup.parse(htmlContent);
			        // getAllElements lists the container itself first, and its text includes all
			        // of its descendants. So the container matches whenever any text inside it
			        // contains "version", and the number then comes from the end of that whole
			        // text. A missing element gives null, and the resulting exception is caught
			        // below.
			        Elements bodys = doc.getElementById(TAG_ID).getAllElements();
			        for(Element link : bodys){
			        	readStr = link.text();
			        	if(readStr.indexOf("version") != -1) {
			        		// The code is taken from the last four characters, so text ending in
			        		// "version 1024" yields 1024. A non-numeric tail throws and is caught.
			        		latestVersion = Integer.parseInt(readStr.substring(readStr.length()-4, readStr.length()));
			        		break;
			        	}
			        }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// inform option
					if(nowVersion < latestVersion) {
						Message msg = new Message();
						msg.arg1 = latestVersion;
						msg.arg2 = nowVersion;
						handler.sendMessage(msg);
					}
					else
						stopSelf();
				}
			}
		}.start();
	}	
	
	/**
	 * This Handler is created together with the service instance on the main thread, so the dialog
	 * is built and shown there rather than on the worker.
	 */
	private Handler handler = new Handler() {  	        
        @Override
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);  	            
            popNotiNewVersion(msg.arg1, msg.arg2);
        }  
    };	
	
	private boolean hasNetConnection() {
		// check connection state
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int wifiIp = wifiInfo.getIpAddress();
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = connManager.getActiveNetworkInfo(); 
		
		// The value 2 means no connection. It survives only when there is no active network,
		// because getType on a null NetworkInfo throws and the exception is swallowed.
		byte netType = 2;
		try {
			netType = (byte) netInfo.getType(); // network type
		}
		catch (NullPointerException e) {
		}
		
		// A mobile network becomes 0 without a Wi-Fi address and 1 with one. Any other type keeps
		// its own value, and any result other than 2 counts as connected.
		if (netType == ConnectivityManager.TYPE_MOBILE && wifiIp == 0) {
			netType = 0;
		} 
		else if (netType == ConnectivityManager.TYPE_MOBILE && wifiIp > 0) {
			netType = 1;
		} 
		return netType != 2;
	}
	
	/**
	 * Reads the whole response byte by byte into a growing buffer and decodes it as UTF-8. Any
	 * failure returns an empty string, and the element lookup on that string then fails.
	 */
	private String getHtmlString(String urlString) {
	    try {
	        URL url = new URL(urlString);
	        URLConnection ucon = url.openConnection();
	        try (InputStream instr = ucon.getInputStream()) {
	            BufferedInputStream bis = new BufferedInputStream(instr);
	            ByteArrayBuffer baf = new ByteArrayBuffer(3000);
	            int current = 0;
	            while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	            }
	            return EncodingUtils.getString(baf.toByteArray(), "utf-8");
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	        return "";
	    }
	}
	
    private void popNotiNewVersion(final int latestVer, final int nowVer) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);	

    	DialogInterface.OnClickListener okClick; 
	    okClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        Uri uri = Uri.parse( getString(R.string.CONSTANT_APP_URI));         
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        // Starting an activity from a service needs the new-task flag.
		        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(it);		
		        stopSelf();
			}
		};
		
	    DialogInterface.OnClickListener stopClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopSelf();
			}
		};

		builder.setNegativeButton(getString(R.string.universal_ok), okClick);
		builder.setNeutralButton(getString(R.string.universal_cancel), stopClick);
		AlertDialog _alert = builder.create();
		_alert.setTitle(R.string.latest_noti_title);
		_alert.setMessage(getString(R.string.latest_noti_msg,nowVer,latestVer));
		// A service has no activity window, so the dialog uses the system-alert window type in
		// order to be shown.
		_alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        _alert.show();	
	}
}
