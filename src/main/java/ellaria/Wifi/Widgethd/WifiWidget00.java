/*
 * Widget provider for this design. It calls RR.enableReceiver with true when the first widget
 * appears. Each update replaces an hourly RTC_WAKEUP alarm and broadcasts ACTION_WIDGET_ACTIVATE
 * at once. When the last widget is removed it calls RR.enableReceiver with false, and unless
 * Function.isServiceRunning reports true it cancels the alarm and notifications 0 to 2.
 */
package ellaria.Wifi.Widgethd;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WifiWidget00 extends AppWidgetProvider {
	
	final int wd = RR.WD(this.getClass().getSimpleName());
	// AlarmManager のアクション
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	// アラームの間隔 (1時間
	final long interval = 1000 * 60 * 60;
	
	@Override
	public void onEnabled(Context cnt) {
		/*
		* Widget が１つ以上インストールされた時に呼ばれる
		*/
		super.onEnabled(cnt);
		RR.enableReceiver(wd,cnt,true);
	}
	
	@Override
	public void onDisabled(Context cnt) {
		/*
		* Widget が１つも無くなった時に呼ばれる
		*/
		super.onDisabled(cnt);
		RR.enableReceiver(wd,cnt,false);
		// The alarm is shared with the other designs, so it stays while any of their widgets do.
		if (Function.isServiceRunning(cnt) == false) canselAlarm(cnt);
		WifiWidget00.notifCansel(cnt);
	}
	
	@Override
	public void onUpdate(Context cnt, AppWidgetManager awm, int[] appWidgetIds)
	{
		/*
		* Widget 更新時に呼ばれる
		*/
		canselAlarm(cnt);
		// Cancelling first keeps a single repeating alarm across updates.
		setAlarm(cnt);
		// AndroidManifest レシーバーで受け取る ACTION
		sendIntent(cnt);
	}
	
	public void sendIntent (Context cnt) {
		Intent in = new Intent();
		in.setAction(ACTION_WIDGET_ACTIVATE);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cnt.sendBroadcast(in);
	}
	
	public void canselAlarm(Context cnt) {
		// アラームオフ
		AlarmManager am = (AlarmManager) cnt.getSystemService(cnt.ALARM_SERVICE);
		PendingIntent pi = getAlarmIntent(cnt);
		am.cancel(pi);
	}
	
	private void setAlarm(Context cnt) {
		AlarmManager am = (AlarmManager) cnt.getSystemService(cnt.ALARM_SERVICE);
		long now = System.currentTimeMillis() + 1;
		// Rounds down to the whole second, then adds an hour. For example, 10,000,499 ms becomes
		// now 10,000,500 and next 13,600,000.
		long next = now + interval - (now % 1000);
		// アラーム発行
		PendingIntent pi = getAlarmIntent(cnt);
		am.setRepeating(AlarmManager.RTC_WAKEUP, next, interval, pi);
	}
	
	private PendingIntent getAlarmIntent(Context cnt) {
		// PendingIntent
		Intent in = new Intent();
		in.setAction(ACTION_WIDGET_ACTIVATE);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with the same action matches the alarm's PendingIntent, so canselAlarm
		// can find it.
		PendingIntent pi = PendingIntent.getBroadcast(
		cnt,
		0, // request code
		in,
		PendingIntent.FLAG_CANCEL_CURRENT
		);
		return pi;
	}
	
	/**
	 * Static, so it can be called without a provider instance.
	 */
	public static void notifCansel (Context cnt) { 
		if (Function.isServiceRunning(cnt) == false) {
	    NotificationManager nm = (NotificationManager) cnt.getSystemService(cnt.NOTIFICATION_SERVICE);
	    nm.cancel(0);
					nm.cancel(1);
					nm.cancel(2);
		}
	}
	
}
