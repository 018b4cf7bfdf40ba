/*
 * Answers two presence checks from a Context. isServiceRunning returns true as soon as any of
 * widget slots 0 to 3 named by RR.WifiWidgetName has a placed instance. isSoundRunning scans the
 * running services for a class name starting with the package name plus ".mp3".
 */
package ellaria.Wifi.Widgethd;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class Function {
	static final String projectName = "ellaria.Wifi.Widgethd";

	public Function(){

	}

	
	static boolean isServiceRunning(Context cnt) {
	// 常駐サービスの状態取得
	AppWidgetManager awm;
	awm = AppWidgetManager.getInstance(cnt);
	ComponentName chkWidget;
		for ( int i=0; i < 4 ; i++ ) {
			chkWidget = RR.WifiWidgetName(cnt,i);
			if ( awm.getAppWidgetIds( chkWidget ).length > 0){
				return true;
			}
		}
		return false;
	}
	static boolean isSoundRunning(Context cnt) {
		List<ActivityManager.RunningServiceInfo> service;
		ActivityManager activityManager;
		activityManager = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
		service = activityManager.getRunningServices(Integer.MAX_VALUE);
		for(ActivityManager.RunningServiceInfo i : service) {
		// Padding with spaces keeps the substring below from throwing on class names shorter than
		// the compared prefix.
		String name = i.service.getClassName()+"                       ";
		
			if (name.substring(0,projectName.length()+4).equals(projectName+".mp3")){
				return true;
			}
		}
		return false;
	}
	

}
