/*
 * Receives Wi-Fi broadcasts and widget-activation intents, reads the current Wi-Fi state, a 0–4
 * signal level and a cleaned SSID, and passes them as extras to a service through
 * setIntentDefault. On network state changes, stateChange compares the current SSID with the one
 * stored under "ssid" in shared preferences, sends a connect or disconnect notice and rewrites
 * that value, the only state kept between broadcasts. sendNotification turns preference switches
 * into a regular notification, an ongoing notification or a coloured Toast, with optional sound
 * and vibration.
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

/*
 * 0:WIFI_STATE_CHANGED : on, off, going_off, going_on, unknown.
 * 1:RSSI_CHANGED_ACTION
 * 2:NETWORK_STATE_CHANGED_ACTION
 */
public class WifiReciever01 extends BroadcastReceiver {
	final int wd = RR.WD(getClass().getSimpleName());
	final String prefName = "ellaria.Wifi.Widgethd_preferences";
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	final String NETWORK_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
	final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	final String RSSI_CHANGED_ACTION = "android.net.wifi.RSSI_CHANGED";
	
	final int DISABLING = WifiManager.WIFI_STATE_DISABLING;
	final int DISABLED = WifiManager.WIFI_STATE_DISABLED;
	final int ENABLING = WifiManager.WIFI_STATE_ENABLING;
	final int ENABLED = WifiManager.WIFI_STATE_ENABLED;
	final int PARTYNOW = 9;
	
	@Override
	public void onReceive(Context cnt, Intent in) {
		WifiManager wm = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		
		// One pair of enclosing quotes is stripped and then every space is removed, so "My Net"
		// becomes MyNet and <unknown ssid> becomes <unknownssid>, the form stateChange compares
		// against.
		String ssid = wi.getSSID().replaceAll("^\"(.*)\"$", "$1").replaceAll(" ", ""); //SSIDの先頭/末尾に付く""を削除、スペースを削除
		int state = wm.getWifiState();
		// With 5 levels the result runs from 0 to 4; level 0 is treated below as not yet
		// associated.
		int wifiLevel = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
		boolean isConect = wm.isWifiEnabled();
		
		String getStr = in.getAction();
		// Only the first matching branch runs; the three NETWORK_STATE_CHANGED_ACTION branches
		// differ only by state, so their order reports a missing SSID or level 0 as connecting
		// before the ENABLED case is tried.
		if( getStr.equals(ACTION_WIDGET_ACTIVATE) ) {//Widgetをさわったら
			// A positive party extra goes out in the rssi slot with state PARTYNOW in place of the
			// real level; a missing extra reads as 0 and the live values are sent.
			int party = in.getIntExtra("party", 0);
			if( party>0 )
				this.setIntentDefault(cnt, PARTYNOW, party, ssid);
			else
				this.setIntentDefault(cnt, state, wifiLevel, ssid);
		} else if( getStr.equals(WIFI_STATE_CHANGED) ) {//WiFiのon/offをさわったら
			// Radio on but no SSID ("0x") or level 0 is reported as ENABLING, so the service shows
			// connecting even when getWifiState already says ENABLED.
			if(isConect&&(ssid.equals("0x")||wifiLevel==0))
				this.setIntentDefault(cnt, ENABLING, wifiLevel, ssid);//CONNECTINGスタート
			else
				this.setIntentDefault(cnt, state, wifiLevel, ssid);
		} else if( getStr.equals(RSSI_CHANGED_ACTION) ) {//接続中にAPの通信レベルが変化したら
			if( state==ENABLED )
				this.setIntentDefault(cnt, state, wifiLevel, ssid);
		} else if( getStr.equals(NETWORK_STATE_CHANGED_ACTION)&&isConect&&(ssid.equals("0x")||wifiLevel==0) ) {//CONNECTING
			// With flag 0 a notice is sent only if an SSID is stored, so repeated connecting
			// broadcasts after the first change nothing.
			this.stateChange(cnt, ssid, 0); //切断時の通知
			this.setIntentDefault(cnt, ENABLING, wifiLevel, ssid);
		} else if( getStr.equals(NETWORK_STATE_CHANGED_ACTION)&&(state==DISABLING||state==DISABLED) ) {//強制的にDISCONECT
			this.stateChange(cnt, ssid, 0); //切断時の通知
			this.setIntentDefault(cnt, state, wifiLevel, ssid);
		} else if( getStr.equals(NETWORK_STATE_CHANGED_ACTION)&&state==ENABLED ) {//CONNECTED
			this.stateChange(cnt, ssid, 1); //通信開始時の通知
			this.setIntentDefault(cnt, state, wifiLevel, ssid);
		}
		
	}
	
	/* 切断/接続通知 */
	public void stateChange(Context cnt, String ssid, int flg) {//引数(Context, SSID, 0=disconnect/1=connect)
		// An empty stored value means no connection is recorded; the default also covers a first
		// run.
		String pssid = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString("ssid", "");//SSID読み込み、
		// Example: stored Home with flag 0 sends wf false, which only cancels notification 0, then
		// clears the stored SSID; with nothing stored, flag 0 matches no inner branch below and
		// nothing happens.
		if( !"".equals(pssid) && flg==0 ) {//切断時の処理
			sendNotification(cnt, "", false);//disconectメッセージを送信
			ssidWrite(cnt, "");
		} else if( !ssid.equals("<unknownssid>")&&!ssid.equals("0x") ) {//SSIDが正常の時
			if( "".equals(pssid) && flg==1 ) {//接続時の処理
				sendNotification(cnt, ssid, true);//connectメッセージを送信
				ssidWrite(cnt, ssid);
			} else if( !"".equals(pssid) && flg==1 && !pssid.equals(ssid) ) {//APが切り替わった時の処理
				sendNotification(cnt, ssid, true);//connectメッセージを送信
				ssidWrite(cnt, ssid);
			}
			
		}
	}
	
	/* DefaultIntentを送信する */
	public void setIntentDefault(Context cnt, int state, int wifiLevel, String ssid) {
		// Values travel as extras keyed state, rssi and ssid; rssi holds the 0–4 level or the
		// party count, not a raw dBm value.
		Intent in = RR.WidgetServiceIntent(wd, cnt);
		in.putExtra("state", state);
		in.putExtra("rssi", wifiLevel);
		in.putExtra("ssid", ssid);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cnt.startService(in);
	}
	
	/* プリファレンスSSIDを書き込む */
	public void ssidWrite(Context cnt, String ssid) {
		SharedPreferences pre = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putString("ssid", ssid);
		ed.commit();
	}
	
	
	
	////////////////////////////////////////////////////////////////
	//////---                                            ---//////
	//////---  Toastを出す関数                           ---//////
	//////---  Notificaitonを出す関数                    ---//////
	//////---                                            ---//////
	////////////////////////////////////////////////////////////////
	
	/* Notificationを送信する */
	@SuppressLint("NewApi")
	public void sendNotification(Context cnt, String ssid, boolean wf) {
		//フラグ、アイコン、テキストを読み込み
		boolean sw2 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch2", false);
		// Every switch defaults to false and every index to 0 when its key is unset.
		boolean sw3 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch3", false);
		boolean sw5 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch5", false);
		boolean sw6 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch6", false);
		boolean sw7 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7", false);
		boolean sw8 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch8", false);
		int ic1 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("SelectIcon", 0);
		int nt1 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("NotifText1", 0);
		int color = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("ToastColor", 0);
		//カラーコードの配列
		CharSequence[] codes = cnt.getResources().getStringArray(R.array.code_array);
		// Assumes the strings after notif_text1 have consecutive ids; NotifText1=2 picks the
		// second one after it. ic_icon00+SelectIcon follows the same rule.
		String text1 = cnt.getString(R.string.notif_text1+nt1);
		String text2 = cnt.getString(R.string.notif_text2).replace("0", ssid);
		String text3 = "WiFi "+cnt.getString(R.string.notif_text2).replace("0", ssid);
		
		if( !sw8 )//Switch8がOFFの時(GlobalNotificationはつねにconnecting)
			 text1 = cnt.getString(R.string.app_name);
		
		
		// The regular notice is suppressed when Switch7 selects Toast mode, so it and the Toast
		// never both fire in one call.
		if( sw2 && !sw7 && wf ) { //GlobalNotificationが有効な時
			NotificationManager nm = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence ctext = text1;
			CharSequence ctitle = text2;
			int icon = R.string.notif_icon1;//ICON
			if( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
				icon = R.string.notif_icon2;
			CharSequence ticker = text2;//TICKER
			long when = System.currentTimeMillis();
			Notification ntf = new Notification(icon,ticker,when);
			ntf = Notification.Builder.recoverBuilder(cnt, ntf).setContentTitle(ctitle).setContentText(ctext).setContentIntent(null).build();
			nm.cancel(0);
			nm.notify(0, ntf); //NOTIFY
			if( sw5 )//通知サウンドが有効な時
				setNotifSound(cnt);
			if( sw6 )//バイブが有効な時
				setVibe(cnt);
		}
		
		// Uses the same id 0 as the regular notice, so with Switch2 and Switch3 both on this
		// ongoing one replaces it.
		if( sw3&&wf ) { //PersistNotificationが有効な時
			//REMARK以下接続時のみ
			NotificationManager nm = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence ctext = text1;//TEXT
			CharSequence ctitle = text2;
			// SelectIcon offsets the drawable id the same way NotifText1 offsets the string id.
			int icon = R.drawable.ic_icon00+ic1;//ICON
			long when = System.currentTimeMillis();
			
			Intent in = setIntent(sw8,nt1);
			PendingIntent pi = PendingIntent.getActivity(cnt.getApplicationContext(), 0, in, 0);//INTENT
			
			Notification ntf = new Notification(icon,null,when);
			ntf = Notification.Builder.recoverBuilder(cnt, ntf).setContentTitle(ctitle).setContentText(ctext).setContentIntent(pi).build();
			ntf.flags |= Notification.FLAG_ONGOING_EVENT;//NOTICLEARABLE
			ntf.flags |= Notification.FLAG_HIGH_PRIORITY;
			
			nm.notify(0, ntf); //NOTIFY
		}
		
		//PersistNotificationが無効で、通常の通知も出していない時以下にはいる＝connecting数が0の時
		if( !wf || !sw3 && !(sw2 && !sw7) ) {
			NotificationManager nm = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(0);
		}
		
		if( sw7 && wf ) {//toastが有効な時
			Toast toast = Toast.makeText(cnt,text3,Toast.LENGTH_SHORT);
			TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
			// ToastColor indexes code_array, and the entry must be a format Color.parseColor
			// accepts, such as #RRGGBB.
			tv.setTextColor(Color.parseColor(codes[color].toString()));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			// This and the regular-notice branch are exclusive through Switch7, so sound and
			// vibration each play at most once per call.
			if( sw5 )//通知サウンドが有効な時
				setNotifSound(cnt);
			if( sw6 )//バイブが有効な時
				setVibe(cnt);
		}
		
	}
	
	
	
	/* 通知を表示するAppを指定する */
	public Intent setIntent(boolean sw8, int nt1) {
		Intent in = new Intent();
		// NotifText1 0 opens the Configuration activity; any other value opens the system Wi-Fi
		// picker.
		if( sw8 ) //Switch8がONの時
			if(nt1==0)
				in.setClassName("ellaria.Wifi.Widgethd", "ellaria.Wifi.Widgethd.Configuration");//ACTIVITY
			else
				in.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);//WIFI選択画面を出す
		return in;
	}
	
	
	
	
	
	
	
	////////////////////////////////////////////////////////////////
	//////---                                            ---//////
	//////---  通知サウンドを鳴らす関数                  ---//////
	//////---  Vibratorを作動させる関数                  ---//////
	//////---                                            ---//////
	////////////////////////////////////////////////////////////////
	
	/* 通知音を鳴らす */
	public void setNotifSound(Context cnt) {
		int sn1 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("SoundNotif1", 0);
		NotificationManager nm = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);//通知音の指定
		Notification ntf = new Notification(0, "", System.currentTimeMillis());
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// 0 keeps the default sound; 1 selects mp300, 2 the next id.
		if( sn1>=1 )//SoundNotification0の時<DefaultBeep
			uri = Uri.parse("android.resource://"+cnt.getPackageName()+"/"+(R.raw.mp300+(sn1-1)));
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;
		ntf.sound = uri;
		nm.cancel(2);
		nm.notify(2, ntf);
	}
	
	/* 指定したパターンでバイブを実行する */
	public void setVibe(Context cnt) {
		// Wait 0 ms, vibrate 100 ms, pause 50 ms, vibrate 100 ms; repeat index -1 plays it once.
		long[] pattern = { 0,100,50,100 };
		Vibrator vib = (Vibrator) cnt.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, -1);
	}
	
}
