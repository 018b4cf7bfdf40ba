/*
 * Redraws every home-screen widget of one provider from the Wi-Fi state and signal bucket carried
 * in its start intent, then stops itself. When the state is enabling or party state 9, it stores 9
 * under the preference "flag" and starts a Handler countdown that ticks once a second. Each tick
 * broadcasts a burst of ACTION_WIDGET_ACTIVATE intents with a cycling "party" extra. When the
 * count reaches zero with Wi-Fi on at signal level 0, and Switch9 or Switch10 is set, it turns
 * Wi-Fi off, turns it back on if Switch10 is set, and reports by toast or notification. The
 * preferences "flag" and "tap" carry the state between calls: clearing "flag" stops a running
 * countdown, and "tap" gates the bursts.
 */
package ellaria.Wifi.Widgethd;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

public class WidgetService00 extends Service {

	/**
	 * Index taken from RR.WD for this class's simple name. It offsets the layout ID, selects a
	 * block of six drawables (6 * wd) and names the widget provider, so each numbered service
	 * drives its own widget set.
	 */
	final int wd = RR.WD(this.getClass().getSimpleName());
	final String prefName = "ellaria.Wifi.Widgethd_preferences";
	/**
	 * The RR.strWD(wd) suffix gives each widget set its own tap broadcast, while the activate
	 * action below has no suffix and is shared.
	 */
	final String ACTION_WIDGET_TAPPED = "ellaria.Wifi.Widgethd.ACTION_WIDGET_TAPPED_"+ RR.strWD(wd);
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	final int REQUEST_UPDATE = 20150310;
	final int DISABLING = WifiManager.WIFI_STATE_DISABLING;
	final int DISABLED = WifiManager.WIFI_STATE_DISABLED;
	final int ENABLING = WifiManager.WIFI_STATE_ENABLING;
	final int ENABLED = WifiManager.WIFI_STATE_ENABLED;
	final int UNKNOWN = WifiManager.WIFI_STATE_UNKNOWN;
	/**
	 * Used both as an incoming "state" value and as the value stored under "flag" while the
	 * countdown runs.
	 */
	final int PARTYNOW = 9;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Read before saveTapFlag(0) below, so this is the value left by an earlier run or by
		// other code. It is 1 if the key was never written.
		int flag = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("tap", 1);
		
		//受け取り
		int state = intent.getIntExtra("state", UNKNOWN);
		int rssi = intent.getIntExtra("rssi", 0);

		// An enabled radio in bucket 0 is drawn as enabling and can start the countdown below,
		// just as a real enabling state does.
		if((state == ENABLED) && (rssi == 0)){
			state = ENABLING;
		}

		//ウィジェットの更新 (レイアウトと画像はwdごとに連番のリソースID)
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget00 + wd);

		if(state == DISABLING){
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_5 + (6 * wd));
		}
		if(state == DISABLED){
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_5 + (6 * wd));
		}
		if(state == ENABLING){
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + (6 * wd));
		}
		if(state == ENABLED){
			// The rssi bucket selects an image after the base one. For example, wd 1 with rssi 3
			// gives widget00_0 + 9.
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + (6 * wd) + rssi);
		}
		if(state == UNKNOWN){
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + (6 * wd));
		}

		// For state 9 an image is set only while "tap" was already 0; otherwise the layout's own
		// image is shown.
		if((state == PARTYNOW) && (flag == 0)){
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + (6 * wd) + rssi);
		}

		allWidgetUpdate(this.getBaseContext().getApplicationContext(), rv);

		// Writing 0 here lets the burst runnable send, since it requires "tap" to be 0.
		saveTapFlag(0);
		
		int flg = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag", 0);

		// "flag" is kept in the same preference file that WidgetService01 uses. A countdown
		// already running in either service (flag 9) keeps a second one from starting, and any
		// other state clears the flag, which ends a running countdown at its next tick.
		if((state == ENABLING) || (state == PARTYNOW)){
			if(flg == 0){
				saveFlag(PARTYNOW);
				// The burst runnable broadcasts through this field, so it must be set before
				// setTimer.
				context = this;
				setTimer();	//タイマーセット
			}
		}else{
			saveFlag(0);
		}
		
		// The service stops here, but runnables already posted to the main-thread Handler still
		// run afterwards.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//to All Widget
	public PendingIntent buildBtnIntent(Context cnt,int widgetId) {
		Intent intent = new Intent();
		intent.putExtra("id", widgetId);
		intent.putExtra("code", REQUEST_UPDATE);
		intent.setAction(ACTION_WIDGET_TAPPED);

		// Using the widget ID as the request code keeps one PendingIntent per widget, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		return PendingIntent.getBroadcast(cnt, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	//to All Widget
	public void allWidgetUpdate(Context cnt, RemoteViews views){
		ComponentName cn = new ComponentName(cnt,RR.WifiWidget(wd));
		int[] widgetIds = AppWidgetManager.getInstance(cnt).getAppWidgetIds(cn);

		// One RemoteViews object is reused, and its click intent is replaced before each update so
		// every widget reports its own ID. With no widgets placed, nothing is updated.
		for (int widgetId : widgetIds) {
			views.setOnClickPendingIntent(R.id.imageView1, buildBtnIntent(cnt,widgetId));
			AppWidgetManager.getInstance(cnt).updateAppWidget(widgetId, views);
		}
	}
	
	//発信
	public void sendIntent(){
		Intent intent = new Intent();
			// Sent without extras once Wi-Fi has been switched off, so receivers get no "party"
			// value.
			intent.setAction(ACTION_WIDGET_ACTIVATE);
			sendBroadcast(intent);
	}
	
	/**
	 * commit writes synchronously. 0 means idle and 9 means a countdown is active.
	 */
	public int saveFlag(int flag){
	    SharedPreferences pre =  this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed = pre.edit();
	    ed.putInt("flag", flag);
	    ed.commit();
	    return flag;
	}
	
	public void finalMsg(){
		boolean flg2 = (this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch2", false));
		boolean flg7 = (this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7", false));
		String msg = getString(R.string.msg20);
		
		// Switch7 (toast) takes precedence over Switch2 (notification). With neither set nothing
		// is shown, but the flag is still cleared.
		if(flg7){
			makeToast(msg);
		}else if(flg2){
			makeNotif(msg);
		}
		
		// Clearing "flag" ends the party bursts and lets the next enabling state start a fresh
		// countdown.
		saveFlag(0);
	}
	
	public void retryMsg(){
		boolean flg2 = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch2", false);
		boolean flg7 = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7", false);
		String msg = getString(R.string.msg21);
		
		if(flg7){
			makeToast(msg);
		}else if(flg2){
			makeNotif(msg);
		}
		
		saveFlag(0);
	}
	
	public void makeToast(String msg){
		//文字色を取得
		int sp = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("ToastColor", 0);
		// "ToastColor" indexes code_array, whose entries must be strings Color.parseColor accepts.
		// An index past the end of the array throws.
		CharSequence[] code_array = getResources().getStringArray(R.array.code_array);
		final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		final TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
		textView.setTextColor(Color.parseColor(code_array[sp].toString()));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@SuppressLint("NewApi")
	public void makeNotif(String msg){

		// NotificationManager のインスタンス取得
		NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Notificationインスタンス生成 (引数:アイコン、表示文字列、時間)
		int iconId = R.drawable.ic_notf3;
		// A different small icon is used on API 21 and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){iconId = R.drawable.ic_notf4;}
	    CharSequence tickerText = msg;
	    long when = System.currentTimeMillis();
	    
		Notification notification = new Notification(iconId, tickerText, when);

		// 表示する値を更新
		String title = ("");
		String text = ("");		
		// recoverBuilder rebuilds a Builder from the legacy Notification. Title and text are
		// empty, so only the icon and ticker carry the message.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title).setContentText(text).setContentIntent(null).build();
		// 通知
		notificationManager.cancel(0);
		// Any earlier notification with ID 0 is cleared, this one is posted, and it is cancelled
		// at once, so it does not remain in the status bar.
		notificationManager.notify(0, notification);
		notificationManager.cancel(0);
	}

	public Context context;
	private Handler mHandler;
	private Runnable chkUpdate;
		
	public void setTimer(){

	    // The Handler binds to the calling thread's looper, which is the main thread when called
	    // from onStartCommand.
	    mHandler = new Handler();

        chkUpdate = new Runnable() {

			// These fields are evaluated once when the Runnable is built, so a later change to
			// "sec" does not affect a running countdown.
			final int sec = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("sec", 0);
			final CharSequence[] Items = getResources().getStringArray(R.array.seconds_array);
			// Every seconds_array entry must begin with two digits. An entry starting "15" gives
			// maxtime 15 and count 16.
			final String strLongTime = Items[sec].subSequence(0, 2).toString();
			int maxtime = Integer.parseInt(strLongTime);
			int count = maxtime + 1;

			boolean myFlg = true;

			@Override
            public void run() {
			    
				boolean flg9 = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch9",false);
				boolean flg10 = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch10", false);

				int flg = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag", 0);
				if(flg == 0){
					myFlg = false;
					mHandler.removeCallbacks(chkUpdate);
					count = 0;
				}else{

				    WifiManager wm = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wi = wm.getConnectionInfo();
					int wifiRssi = wi.getRssi();
					// The level falls in buckets 0 to 4, and only level 0 triggers the switch-off
					// below.
					int wifiLevel = WifiManager.calculateSignalLevel(wifiRssi,5);

					// With count 16, tick k (at 1 + k seconds) leaves 16 - k, so zero is reached
					// about 17 s after setTimer. If the low-signal test then fails, one more tick
					// drives count to -1 and ends the timer.
					count--; 

					if(count < 0){
						mHandler.removeCallbacks(chkUpdate);
						mHandler = null;
						myFlg = false;
						count = 0;
					}else if((count == 0) && (wm.isWifiEnabled()) && (wifiLevel == 0) && (flg9 || flg10)){
						wm.setWifiEnabled(false);
						// Waits at most 30 × 100 ms = 3 s for the radio to report off, sleeping on
						// the Handler's thread.
						for(int i = 0; wm.isWifiEnabled() && i < 30; i++){
							SystemClock.sleep(100);
						}
						sendIntent();
						mHandler.removeCallbacks(chkUpdate);
						mHandler = null;
						myFlg = false;
						
						// With Switch10 set, Wi-Fi is turned back on after the retry message;
						// otherwise finalMsg only reports. Both paths clear "flag".
						if(flg10){
							retryMsg();
							wm.setWifiEnabled(true);
							for(int i = 0; !wm.isWifiEnabled() && i < 30; i++){
								SystemClock.sleep(100);
							}
						}else{
							finalMsg();
						}
					}else if(myFlg == true){
						// Removing first keeps at most one pending tick before the next one is
						// posted.
						mHandler.removeCallbacks(chkUpdate);
						mHandler.postDelayed(chkUpdate, 1000);
						sendPartyIntent(context);
					}
				}
            }
        };
        // The first tick is delayed 2 s.
        mHandler.postDelayed(chkUpdate, 2000);
	}//setTimer

	public void sendPartyIntent(Context cnt){
		// Resetting party and posting five runs 200 ms apart yields the extras 1, 2, 3, 4 and then
		// 0, because 5 exceeds 4 and wraps, as long as "flag" and "tap" allow each run.
		party = 0;
		new Handler().postDelayed(func, 0);
		new Handler().postDelayed(func, 200);
		new Handler().postDelayed(func, 400);
		new Handler().postDelayed(func, 600);
		new Handler().postDelayed(func, 800);
	}
	public int party;
	private final Runnable func = new Runnable() {
		public void run() {

			// Each run rereads both preferences, so clearing "flag" or setting "tap" to nonzero
			// silences the rest of a burst that is already posted.
			int flag = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("tap", 1);
			int prty = WidgetService00.this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag", 0);
			if((prty != 0)&&(flag == 0)){
				WidgetService00.this.party++;
				if(party>4){party = 0;}
				//発信
				Intent intent = new Intent();
				intent.putExtra("party", WidgetService00.this.party);
				intent.setAction(ACTION_WIDGET_ACTIVATE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.sendBroadcast(intent);
			}
		}
	};

	/**
	 * onStartCommand writes 0 here on every start.
	 */
	public int saveTapFlag(int flag){
	    SharedPreferences pre = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed = pre.edit();
	    ed.putInt("tap", flag);
	    ed.commit();
	    return flag;
	}
}
