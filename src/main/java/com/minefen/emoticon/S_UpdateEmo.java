/*
 * Checks for new emoticons each time it is started, working on a background thread. That thread
 * downloads an HTML page, parses it with Jsoup, and takes the text of the elements under TAG_ID,
 * skipping the first six. It groups the text into blocks that close at a line containing "emoend"
 * and inserts each block into the database under the category number read from that line.
 * Insertions are counted in total and per category in updateContentArray, which onCreate sizes
 * from class_titles. On success or failure the thread posts message 0 to the handler, which shows
 * a result dialog or a toast, then broadcasts STOP_UPDATE_PROGESS and stops the service.
 */
package com.minefen.emoticon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.minefen.DataInformation.DBManager;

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

/**
 * Service for update emoticons
 * By Jsoup
 */

@SuppressLint("HandlerLeak")
public class S_UpdateEmo extends Service {
	
	// Download emoticons html file 
	private String UPDATE_URL = "https://updates.example/content008";
	/**
	 * Id of the element whose descendants hold the emoticon text.
	 */
	private String TAG_ID = "sites-canvas-main-content";
	private Handler handler;
	/**
	 * Set by the worker thread before it posts message 0; the handler reads it to choose success
	 * or failure output.
	 */
	private Boolean checkOk;
	private int updateCnt;
	private int[] updateContentArray;
	// network check : 2 for no network, otherwise the active network type (0 mobile, 1 when a wifi address is present)
	private int netType;

	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId){
		doUpdateThread();
		return super.onStartCommand(intent, flags, startId);
	}  

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public S_UpdateEmo() {	
		super();
		// A Handler built without a Looper binds to the constructing thread, which for a service
		// is the main thread, so handleMessage can show UI.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:
					if( checkOk ) {
						if( updateCnt > 0 ) {
							showUpdateContent();
						} else {
							Toast toast = Toast.makeText( S_UpdateEmo.this, R.string.service_update_now_is_new, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						StringBuffer result = new StringBuffer();
						// The network is checked only on failure, to tell "no network" from a
						// failed update.
						checkInternetType();
						if( netType == 2 )
							result.append( getResources().getString( R.string.service_update_no_net ));
						else
							result.append( getResources().getString( R.string.service_update_fail ));
						
						Toast toast = Toast.makeText(S_UpdateEmo.this, result.toString(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
				}
			}
		};
	}
	
	private void showUpdateContent() {
		
		// create result string
		StringBuffer result = new StringBuffer();
		// Titles and counters both come from class_titles, so index i names the category counted
		// in slot i.
		String titleName[]  = getResources().getStringArray(R.array.class_titles);
		for( int i = 0 ; i < updateContentArray.length ; i++  ) {
			if( updateContentArray[i] > 0 ) {
				// Only categories with at least one insertion are listed, one "title : count" line
				// each.
				result.append( titleName[i] ).append( " : ").append( updateContentArray[i]).append( "\n");
			}
		}
		
		// Show out update information
		final AlertDialog.Builder builder = new AlertDialog.Builder(S_UpdateEmo.this);
		final AlertDialog _alert = builder.create();
		LayoutInflater inflater = (LayoutInflater)S_UpdateEmo.this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.service_update_result, null);
		TextView cnt = (TextView)v.findViewById(R.id.service_update_content_cnt);
		cnt.setText(getResources().getString( R.string.service_update_cnt ) + " " + String.valueOf( updateCnt ));
		TextView content = (TextView) v.findViewById( R.id.service_update_content );
		content.setText( result.toString() );
		Button quit = (Button) v.findViewById( R.id.service_update_quit );
		quit.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick(View v) {
				_alert.dismiss();
			}
		});
		
		// A service has no activity window, so the dialog needs TYPE_SYSTEM_ALERT before show().
		_alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		_alert.setView(v);
		_alert.show();
		
	}
	
	@Override 
	public void onCreate() { 
		super.onCreate();
		// init update count
		updateCnt = 0;
		// init update checker array
		String str[] = getResources().getStringArray(R.array.class_titles);
		// One counter per category title; category n is counted in slot n-1.
		updateContentArray = new int[str.length];
		for( int i = 0 ; i < updateContentArray.length ; i++ )
			updateContentArray[i] = 0; 

	}
	
	public void doUpdateThread() {
		new Thread() {
			public void run() {
				try {
					
					DBManager dbHelper = new DBManager( S_UpdateEmo.this );
					String htmlContent = getHtmlString(UPDATE_URL);					
					Document doc = Jsoup.parse(htmlContent);
					Element divs = doc.getElementById( TAG_ID );
					Elements bodys = divs.getAllElements();
					StringBuffer tmp = new StringBuffer(); 
					int staHand = 0;
					for( Element link : bodys ) {
						// skip the leading header elements
						if( staHand < 6 ) {
							staHand++;
						} else {
							String readStr = link.text();
							if( readStr.indexOf("emoend") != -1 ) {
								
								// Characters 7 to 10 of the marker line must parse as a number; a
								// NumberFormatException aborts the whole run with checkOk false.
								int categroyNumber = Integer.parseInt( readStr.substring(7,11) );
								Boolean sucessToAdd = dbHelper.insertNewContent( categroyNumber , tmp.toString() );
								if( sucessToAdd ) {
									// Category numbers start at 1, so category 3 increments slot
									// 2; a number above the title count throws and fails the run.
									updateContentArray[categroyNumber-1]++;
									updateCnt++;
								}
								// The buffer is reset so the next block starts empty.
								tmp = new StringBuffer();
							} else {
								tmp.append(readStr).append("\n");
							}
						}
					}
					// Reached only if every element was processed without an exception.
					checkOk = true;
					dbHelper.GC();
				} catch( Exception e ) {
					e.printStackTrace(); 
					checkOk = false;
				} finally {
					// Send message to handler
					handler.sendEmptyMessage(0);
					Intent stopActivityUpdateProgess = new Intent("STOP_UPDATE_PROGESS");
					sendBroadcast(stopActivityUpdateProgess);
					stopSelf();
				}	
			}
		}.start();
	}
	
	// get html content 
	private String getHtmlString(String urlString) {
	    try {
	    	URL url = new URL(urlString);
	        URLConnection ucon = url.openConnection();
	        // try-with-resources closes the stream even when reading fails.
	        try (InputStream instr = ucon.getInputStream()) {
	            BufferedInputStream bis = new BufferedInputStream(instr);
	            ByteArrayBuffer baf = new ByteArrayBuffer(3000);
	            int current = 0;
	            // Bytes are read one at a time through the buffered stream into a buffer that
	            // starts at 3000 bytes and grows.
	            while( ( current = bis.read() ) != -1 ) {
	            	baf.append((byte) current);
	            }
	            // The page is always decoded as UTF-8, whatever the server declares.
	            return EncodingUtils.getString(baf.toByteArray(),"utf-8");
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	* Check internet type and store it in netType.
	* 2 : no network .
	* 0 : mobile network without a wifi address .
	* 1 : mobile network with a wifi address .
	* Otherwise the active network type .
	* */
	private void checkInternetType() {
		// check wifi
		WifiManager wifiManager = (WifiManager) this.getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int wifiIp = wifiInfo.getIpAddress();
		// check GPRS
		ConnectivityManager connManager = ( ConnectivityManager ) this.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		try {
			// getActiveNetworkInfo returns null when no network is active, and the resulting
			// NullPointerException is caught to record 2.
			netType = netInfo.getType();
		} catch ( NullPointerException e ) {
			netType = 2;
		}
		// Type 0 is a mobile connection; a non-zero wifi address turns it into 1.
		if( (netType==0) && (wifiIp==0) )
			netType=0;
		else if( (netType==0) && (wifiIp>0) )
			netType=1;
	}	
	
}
