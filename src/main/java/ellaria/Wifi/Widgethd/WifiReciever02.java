/*
 * Reacts to Wi-Fi broadcasts and to the widget's own ACTION_WIDGET_ACTIVATE broadcast. It reads
 * the current Wi-Fi state, signal level and SSID, then starts the service intent returned by
 * RR.WidgetServiceIntent with those values as extras. Network state changes also go through
 * stateChange, which compares the SSID with the one stored under "ssid" in the shared preferences.
 * On a new network or a disconnect it calls sendNotification and rewrites that stored value.
 * sendNotification reads the Switch and style preferences to choose among a plain notification, an
 * ongoing one, a toast, a sound and a vibration.
 */
package ellaria.Wifi.Widgethd;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class WifiReciever02 extends BroadcastReceiver {
	/**
	 * The simple class name "WifiReciever02" goes to RR.WD, and the result picks the service
	 * intent in setIntentDefault.
	 */
	final int wd = RR.WD(this.getClass().getSimpleName());
	final String prefName = "ellaria.Wifi.Widgethd_preferences";
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	final String NETWORK_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
	final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	final String RSSI_CHANGED_ACTION = "android.net.wifi.RSSI_CHANGED";
	final int DISABLING = WifiManager.WIFI_STATE_DISABLING;
	final int DISABLED = WifiManager.WIFI_STATE_DISABLED;
	final int ENABLING = WifiManager.WIFI_STATE_ENABLING;
	final int ENABLED = WifiManager.WIFI_STATE_ENABLED;
	/**
	 * WifiManager's WIFI_STATE_* values run from 0 to 4, so 9 cannot be confused with a real Wi-Fi
	 * state.
	 */
	final int PARTYNOW = 9;
	
	public void onReceive(Context cnt, Intent in) {
		WifiManager wm = (WifiManager) cnt.getSystemService(cnt.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Strips one pair of surrounding quotes, then every space, so "My Home" in quotes becomes
		// MyHome. The SSID stored by ssidWrite is in this form too.
		String ssid = wi.getSSID().replaceAll("^\"(.*)\"$","$1").replaceAll(" ","");
		int state = wm.getWifiState();
		// Maps the RSSI onto five buckets, 0 to 4, where 0 is the weakest.
		int wifiLevel = wm.calculateSignalLevel(wi.getRssi(),5);
		boolean isConect = wm.isWifiEnabled();
		String getStr = in.getAction();
		
		// Sent by the widget on each update and by its hourly alarm. It only refreshes the display
		// and never touches the stored SSID.
		if (getStr.equals(ACTION_WIDGET_ACTIVATE)) {
			int party = in.getIntExtra("party", 0);
			// A positive "party" count replaces the state with PARTYNOW and travels in the "rssi"
			// extra. For example, party 3 sends state 9 and rssi 3.
			if (party > 0) {
				setIntentDefault(cnt,PARTYNOW,party,ssid);
			} else {
			setIntentDefault(cnt,state,wifiLevel,ssid);
		}
		} else if (getStr.equals(WIFI_STATE_CHANGED)) {
			// Wifi on but no SSID or signal yet: report as enabling
			if (isConect && (ssid.equals("0x") || wifiLevel==0)) {
				setIntentDefault(cnt,ENABLING,wifiLevel,ssid);
			} else {
				setIntentDefault(cnt,state,wifiLevel,ssid);
			}
		} else if (getStr.equals(RSSI_CHANGED_ACTION)) {
			// Signal changes while Wi-Fi is not fully enabled are dropped.
			if (state == ENABLED) setIntentDefault(cnt,state,wifiLevel,ssid);
		} else if (getStr.equals(NETWORK_STATE_CHANGED_ACTION) && isConect && (ssid.equals("0x") || wifiLevel==0)) {
			// Enabled but without a usable SSID or signal counts as a disconnect (flag 0) and is
			// shown as ENABLING. This test runs before the ENABLED branch, so level 0 never
			// reaches flag 1.
			stateChange(cnt,ssid,0);
			setIntentDefault(cnt,ENABLING,wifiLevel,ssid);
		} else if (getStr.equals(NETWORK_STATE_CHANGED_ACTION) && (state == DISABLING || state == DISABLED)) {
			stateChange(cnt,ssid,0);
			setIntentDefault(cnt,state,wifiLevel,ssid);
		} else if (getStr.equals(NETWORK_STATE_CHANGED_ACTION) && state == ENABLED) {
			// Only a fully enabled radio with a non-zero level and a real SSID can announce a
			// connection.
			stateChange(cnt,ssid,1);
			setIntentDefault(cnt,state,wifiLevel,ssid);
		}
	}
	
	public void stateChange(Context cnt, String ssid, int flg) {
		String pssid = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getString("ssid","");
		
		// A disconnect while an SSID is stored removes the notices (wf false) and forgets the
		// SSID, so the next connection counts as new. A disconnect with nothing stored does
		// nothing.
		if (!pssid.equals("") && flg == 0) {
			sendNotification(cnt,"",false);
			ssidWrite(cnt,"");
		} else if (ssid.equals("<unknownssid>") || ssid.equals("0x")) {
		// Do Nothing
		} else {
			// First connection since the stored SSID was cleared.
			if (pssid.equals("") && flg ==1) {
				sendNotification(cnt,ssid,true);
				ssidWrite(cnt,ssid);
			} else if (!pssid.equals("") && flg ==1 && pssid.equals(ssid) == false) {
				// Moving to a different network announces again. The same SSID falls through
				// silently, so repeated STATE_CHANGE broadcasts do not re-notify.
				sendNotification(cnt,ssid,true);
				ssidWrite(cnt,ssid);
			}
		}
	}
	
	/**
	 * The "rssi" extra holds either the 0 to 4 level or the party count, depending on the caller.
	 */
	public void setIntentDefault(Context cnt, int state, int wifiLevel, String ssid) {
		Intent in = RR.WidgetServiceIntent(wd,cnt);
		in.putExtra("state",state);
		in.putExtra("rssi",wifiLevel);
		in.putExtra("ssid",ssid);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cnt.startService(in);
	}
	
	public void ssidWrite(Context cnt,String ssid) {
		SharedPreferences pre = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putString("ssid",ssid);
		// commit writes synchronously, so the next broadcast already reads the new SSID.
		ed.commit();
	}
	
	@SuppressLint("NewApi")
	public void sendNotification(Context cnt,String ssid,boolean wf) {
		
		boolean sw2 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch2",false);
		boolean sw3 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch3",false);
		boolean sw5 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch5",false);
		boolean sw6 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch6",false);
		boolean sw7 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch7",false);
		boolean sw8 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getBoolean("Switch8",false);
		
		int ic1 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getInt("SelectIcon",0);
		int nt1 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getInt("NotifText1",0);
		int color = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getInt("ToastColor",0);
		CharSequence[] codes = cnt.getResources().getStringArray(R.array.code_array);
		
		// NotifText1 is an offset from the notif_text1 resource id, so 0 uses notif_text1 itself
		// and 1 uses the next id.
		String text1 = cnt.getString(R.string.notif_text1 + nt1);
		// Every "0" character in notif_text2 is replaced by the SSID. text3 is the same text with
		// "WiFi " in front, used by the toast.
		String text2 = cnt.getString(R.string.notif_text2).replace("0",ssid);
		String text3 = "WiFi " + cnt.getString(R.string.notif_text2).replace("0",ssid);
		if (sw8 == false) {
			text1 = cnt.getString(R.string.app_name);
		}
		
		// The plain notice needs Switch2 with the toast (Switch7) off, and only on a connection.
		if (sw2 && sw7 == false && wf == true) {
			/*
			* Notification form
			*/
			NotificationManager nm = (NotificationManager) cnt.getSystemService(cnt.NOTIFICATION_SERVICE);
			CharSequence ctext = text1;
			CharSequence ctitle = text2;
			int icon = R.string.notif_icon1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
				icon = R.string.notif_icon2;
			} 
			CharSequence ticker = text2;
			long when = System.currentTimeMillis();
			Notification ntf = new Notification(icon,ticker,when);
			ntf = Notification.Builder.recoverBuilder(cnt, ntf).setContentTitle(ctitle).setContentText(ctext).setContentIntent(null).build();
			// Id 0 is shared with the ongoing notice, so cancelling first replaces whichever one
			// was showing.
			nm.cancel(0);
			nm.notify(0,ntf);
			if (sw5 ==true) setNotifSound(cnt);
			if (sw6 == true) setVibe(cnt);
		}
		
		// When Switch2 and Switch3 are both on, this one is posted second under the same id 0 and
		// replaces the plain notice.
		if (sw3 && wf == true) {
			/*
			* Notification form
			*/
			NotificationManager nm = (NotificationManager) cnt.getSystemService(cnt.NOTIFICATION_SERVICE);
			CharSequence ctext = text1;
			CharSequence ctitle = text2;
			// SelectIcon is an offset from ic_icon00; 0 uses ic_icon00.
			int icon = R.drawable.ic_icon00 + ic1;
			long when = System.currentTimeMillis();
			// インテントの内容
			Intent in = setIntent(sw8,nt1);
			// The tap target is whatever setIntent built.
			PendingIntent pi = PendingIntent.getActivity(cnt.getApplicationContext(),0,in, 0);
			Notification ntf = new Notification(icon,null,when);
			ntf = Notification.Builder.recoverBuilder(cnt, ntf).setContentTitle(ctitle).setContentText(ctext).setContentIntent(pi).build();
			ntf.flags |= Notification.FLAG_ONGOING_EVENT;
			ntf.flags |= Notification.FLAG_HIGH_PRIORITY;
			nm.notify(0,ntf);
		}
		
		// Clears the persistent notice, except when the plain one was just posted under the same id.
		if ( wf == false || sw3 == false && (sw2 == false || sw7 == true) ) {
			NotificationManager nm = (NotificationManager) cnt.getSystemService(cnt.NOTIFICATION_SERVICE);
			nm.cancel(0);
		}
		
		if (sw7 && wf == true) {
			Toast toast = Toast.makeText(cnt,text3,Toast.LENGTH_SHORT);
			TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
			// ToastColor indexes code_array, so 0 picks its first colour string.
			tv.setTextColor(Color.parseColor(codes[color].toString()));
			toast.setGravity(Gravity.CENTER, 0,0);
			toast.show();
			if (sw5 ==true) setNotifSound(cnt);
			if (sw6 == true) setVibe(cnt);
		}
	}
	
	/**
	 * Without Switch8 the intent stays empty. With it, NotifText1 0 opens Configuration and any
	 * other value opens the system network picker.
	 */
	public Intent setIntent(boolean sw8,int nt1) {
		Intent in = new Intent();
		if (sw8) {
			if (nt1 == 0) {
				in.setClassName("ellaria.Wifi.Widgethd", "ellaria.Wifi.Widgethd.Configuration");
			} else {
				in.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
			}
		}
		return in;
	}
	
	/**
	 * SoundNotif1 0 keeps the default notification sound. A value n of 1 or more uses the raw id
	 * mp300 + n - 1, so 3 gives mp300 + 2.
	 */
	public void setNotifSound(Context cnt) {
		int sn1 = cnt.getSharedPreferences(prefName, cnt.MODE_PRIVATE).getInt("SoundNotif1",0);
		final int RAW = R.raw.mp300;
		
		NotificationManager nm = (NotificationManager) cnt.getSystemService(cnt.NOTIFICATION_SERVICE);
		Notification ntf = new Notification(0,"",System.currentTimeMillis());
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (sn1 >= 1) {
			uri = Uri.parse("android.resource://" + cnt.getPackageName() + "/" + (RAW + sn1 - 1));
		}
		
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;
		ntf.sound = uri;
		// Id 2 is kept apart from 0, so the sound never replaces the text notice.
		nm.cancel(2);
		nm.notify(2,ntf);
	}
	
	public void setVibe(Context cnt) {
		// Starts at once, vibrates 100 ms, pauses 50 ms, then vibrates 100 ms. The -1 means the
		// pattern does not repeat.
		long[] pattern = {0,100,50,100};
		Vibrator vib = (Vibrator)cnt.getSystemService(cnt.VIBRATOR_SERVICE);
		vib.vibrate(pattern,-1);
	}
	
}
