/*
 * Widget provider that ties a receiver to the widget's lifecycle and keeps an hourly RTC_WAKEUP
 * alarm broadcasting ACTION_WIDGET_ACTIVATE; onUpdate resets that alarm and fires the broadcast at
 * once, while onDisabled undoes both when the service check allows.
 */
package ellaria.Wifi.Widgethd;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WifiWidget01 extends AppWidgetProvider {

	/**
	 * Derived from the runtime simple class name, so each widget class passes its own value to
	 * RR.enableReceiver.
	 */
	final int wd = RR.WD(getClass().getSimpleName());
	final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
	final long interval = 1000L * 60 * 60;

	@Override
	public void onEnabled(Context cnt) {
		super.onEnabled(cnt);
		RR.enableReceiver(wd, cnt, true);	//Receiverを有効
	}
	@Override
	public void onDisabled(Context cnt) {
		super.onDisabled(cnt);
		RR.enableReceiver(wd, cnt, false);	//Receiver無効化
		if(!Function.isServiceRunning(cnt)) canselAlarm(cnt);	//アラーム解除 (他のデザインのウィジェットが残れば共有のアラームは残す)
		notifCansel(cnt);	//通知バー解除
	}

	//全ウィジェットで共有
	@Override
	public void onUpdate(Context cnt, AppWidgetManager awm, int[] appWidgetIds) {
		// Cancel first so the hourly schedule restarts from this update; the broadcast then
		// delivers the action now rather than an hour later.
		canselAlarm(cnt);
		setAlarm(cnt);
		sendIntent(cnt);
	}
	//Intent送信
	public void sendIntent(Context cnt) {
		Intent in = new Intent();
		in.setAction(ACTION_WIDGET_ACTIVATE);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cnt.sendBroadcast(in);
	}
	//アラーム解除処理
	public void canselAlarm(Context cnt) {
		AlarmManager am = (AlarmManager)cnt.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getAlarmIntent(cnt);
		am.cancel(pi);
	}
	//アラーム登録処理
	private void setAlarm(Context cnt) {
		AlarmManager am = (AlarmManager)cnt.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis() +1;
		// Example: currentTimeMillis 5,000,499 gives now 5,000,500, minus its 500 ms remainder,
		// plus 3,600,000 = 8,600,000.
		long next = now + interval - now % 1000l;
		PendingIntent pi = getAlarmIntent(cnt);
		am.setRepeating(AlarmManager.RTC_WAKEUP, next, interval, pi);
	}
	private PendingIntent getAlarmIntent(Context cnt) {
		Intent in = new Intent();
		in.setAction(ACTION_WIDGET_ACTIVATE);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same action and request code 0 in all four widget classes, so they share one alarm.
		PendingIntent pi = PendingIntent.getBroadcast(cnt, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
		return pi;
	}
	//サービスが動いていない場合　すべての通知を解除
	public static void notifCansel(Context cnt) {
		if(!Function.isServiceRunning(cnt)) {
			NotificationManager nm = (NotificationManager)cnt.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only ids 0 to 2 are cleared; notifications under any other id stay.
			nm.cancel(0);
			nm.cancel(1);
			nm.cancel(2);
		}
	}
}
