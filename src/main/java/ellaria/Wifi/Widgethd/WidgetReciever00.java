/*
 * Toggles the Wi-Fi radio when this receiver's widget is tapped. onReceive reads an enable switch
 * and a tap flag from the shared preferences file. It calls changeState only when the action is
 * this class's wd-suffixed tap action, the code extra equals REQUEST_UPDATE, the switch is on and
 * the flag is 0. changeState sets the flag to 1, flips Wi-Fi, swaps the widget image, plays the
 * optional sound and vibration, waits for the radio, then broadcasts ACTION_WIDGET_ACTIVATE.
 * Nothing in this class sets the flag back to 0.
 */
package ellaria.Wifi.Widgethd;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.RemoteViews;

public class WidgetReciever00 extends BroadcastReceiver {
	/**
	 * Computed once per class from its simple name, then added to the layout, drawable and raw
	 * resource ids below so each receiver class uses its own set.
	 */
	final int wd = RR.WD(this.getClass().getSimpleName());
	final String prefName = "ellaria.Wifi.Widgethd_preferences";
	/**
	 * Only the tap action carries the wd suffix, so each class reacts only to its own widget's
	 * taps; ACTION_WIDGET_ACTIVATE is the same for every class.
	 */
	final String ACTION_WIDGET_TAPPED ="ellaria.Wifi.Widgethd.ACTION_WIDGET_TAPPED_" + RR.strWD(wd);
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	final int REQUEST_UPDATE = 20150310;
	
	@Override
	public void onReceive(Context cnt, Intent in) {
		boolean sw1 =  cnt.getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("Switch1",false); //ウィジェットタップした時の動作ON/OFF
		// The default of 1 means that until 0 has been stored under "tap", every tap is ignored.
		int tap =  cnt.getSharedPreferences(prefName,Context.MODE_PRIVATE).getInt("tap",1);	//ウィジェットタップしたかどうかのフラッグ
		int widgetId = in.getIntExtra("id", -1);

		//ウィジェットをタップするとACTION_WIDGET_TAPPEDを発信
		//if文でそのintentを受け取り、かつタップ動作の設定とフラッグを確認してウィジェット上のwifiマークを変えるメソッド(changeState)を実行
					
		if(in.getAction().equals(ACTION_WIDGET_TAPPED)
		&& in.getIntExtra("code",0) == REQUEST_UPDATE
		&& sw1 && tap == 0){ //ウィジェットタップした時の動作ON/OFF=ON && ウィジェットタップしたかどうかフラッグ=0
			changeState(cnt, widgetId);
		}	

	}
	
	
	/**
	 * Returns the value it was given; the calls in changeState ignore the result.
	 */
	public int saveTapFlag(Context cnt,int tap) {
		SharedPreferences pre = cnt.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putInt("tap", tap);		//save int value
		// commit() writes synchronously, so a tap broadcast arriving while the radio is switching
		// already reads 1 and is dropped.
		ed.commit();
		
		return tap;
	}
	
	
	public void changeState(Context cnt, int appWidgetId){
		// Because updateAppWidget replaces the whole view, anything not set on this new
		// RemoteViews shows its layout default.
		RemoteViews rv = new RemoteViews(cnt.getPackageName(),R.layout.widget00+wd);	  
	    WifiManager wm = (WifiManager)cnt.getSystemService(Context.WIFI_SERVICE);
		
	    // ENABLING and DISABLING match neither test, so a tap during a transition does nothing and
	    // leaves the flag unchanged.
	    if(wm.getWifiState() >= WifiManager.WIFI_STATE_ENABLED) { //WIFIオンなら、WIFIをオフにしてウィジェットの画像を変え、オフ完了後にACTION_WIDGET_ACTIVATEを発信

	        saveTapFlag(cnt,1);  //ウィジェットをタップしたフラッグを立てる（こうすることで、その後、wifiのオンオフが完了するまでウィジェットタップしてもコードが実行されないようにする）

	        wm.disconnect();  //disconnect() the wifi connection with APs
	        wm.setWifiEnabled(false);        
		    // Images come in blocks of six per wd. For wd=1 this is widget01_5, and the enabled
		    // image below is widget01_0.
		    rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_5 + wd*6);	// disable状態のwifiのwidget画像に変える
		    notifAndVibe(cnt);	//音とバイブのメソッド実行
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cnt);
		    // The image is pushed right after the request, so it shows the requested state before
		    // the radio has confirmed it.
		    appWidgetManager.updateAppWidget(appWidgetId, rv);
		    
		    // The broadcast is sent once isWifiEnabled() reports the new state, or after 3 s if the
		    // radio ignores the request.
		    for(int i = 0; wm.isWifiEnabled() && i < 30; i++){
		    	SystemClock.sleep(100);
		    }	// WIFIオンオフ完了まで繰り返し
		    
		    // This is reached even when the wait ran out with the radio unchanged, so receivers
		    // cannot treat the broadcast as proof of success.
		    sendACTintent(cnt); //ACTION_WIDGET_ACTIVATEの発信

		} else if(wm.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {    //WIFIオフなら、WIFIをオンにしてウィジェットの画像を変え、オン完了後にACTION_WIDGET_ACTIVATEを発信

	        saveTapFlag(cnt,1);  //ウィジェットをタップした

	        wm.setWifiEnabled(true);	        
	        rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + wd*6);	// wifiオンオフのwidget画像に変える
		    notifAndVibe(cnt);	//音とバイブのメソッド実行
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cnt);
		    appWidgetManager.updateAppWidget(appWidgetId, rv);
		    
		    // Mirror of the loop above: it keeps waiting while Wi-Fi still reads as off.
		    for(int i = 0; !wm.isWifiEnabled() && i < 30; i++){
		    	SystemClock.sleep(100);
		    }	// WIFIオンオフ完了まで繰り返し
		    
		    sendACTintent(cnt); //ACTION_WIDGET_ACTIVATEの発信

		}
	}

	
	//ACTION_WIDGET_ACTIVATEを発信するメソッド
	public void sendACTintent(Context cnt) {
		// Only the action is set, with no extras, so listeners cannot tell which widget or which
		// direction triggered it.
		Intent in = new Intent();
		in.setAction(ACTION_WIDGET_ACTIVATE);
		cnt.sendBroadcast(in);
	}
	

	/**
	 * Sound and vibration are checked independently; with both switches false this does nothing.
	 */
	public void notifAndVibe(Context cnt){
		boolean sw4 =  cnt.getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("Switch4",false); //通知時に音を鳴らす
		boolean sw6 =  cnt.getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("Switch6",false); //通知時にバイブ
		if(sw4) {soundPlay(cnt);}
		if(sw6){
			Vibrator vibe = (Vibrator) cnt.getSystemService(Context.VIBRATOR_SERVICE);	
			vibe.vibrate(50);
		}
	}	
	
	
	//通知(タスクバーにメッセージを出さない、音)を鳴らすメソッド
	@SuppressWarnings("deprecation")
	public void soundPlay(Context cnt){
		NotificationManager manager = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
		// Icon 0 and an empty ticker leave the sound as the notification's only effect.
		Notification noti = new Notification(0, "", System.currentTimeMillis());
		// Points at the raw resource tap00 plus wd, so each wd plays its own tap sound.
		Uri uri = Uri.parse("android.resource://" + cnt.getPackageName() + "/" + (R.raw.tap00+wd));
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.sound = uri;
		// Every tap reuses id 2, so the earlier notification is removed before the new one is
		// posted and at most one exists.
		manager.cancel(2);
	    manager.notify(2, noti); 
	}	


}
