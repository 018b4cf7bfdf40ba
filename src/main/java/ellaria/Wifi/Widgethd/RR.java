/*
 * Maps widget slot numbers 0 to 3 to the app's widget, service and receiver classes and converts
 * between slot numbers and class names. Outside 0 to 3 the switch-based helpers leave their result
 * null.
 */
package ellaria.Wifi.Widgethd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class RR {
	static final String pkgName = "ellaria.Wifi.Widgethd";
	  public static int WD (String simpleName){
			int index = simpleName.indexOf("0");
			// Parses everything after the first '0': "WifiWidget03" gives 3, and a name with no
			// '0' parses the whole string, which throws unless it is numeric.
			int intwd = Integer.parseInt(simpleName.substring(index+1));
		return intwd;
	  }
	  public static String strWD (int WD){
		  // Two-digit form: 3 becomes 103 and then "03"; this holds for 0 to 99.
		  return String.valueOf(WD+100).substring(1,3);
	  }

	  public static String  WifiWidget(int WD){
			String str = String.valueOf(WD);
			// No zero padding: 3 gives WifiWidget03, while 12 would give WifiWidget012.
			String className = pkgName + ".WifiWidget0"+str;
			return className;
		  }
	  public static Intent WidgetServiceIntent(int WD,Context cnt){
			Intent intent=null;
			switch(WD){
	    		case 0:
	    		intent = new Intent(cnt, WidgetService00.class); //サービス起動
	    		break;
	    		case 1:
	    		intent = new Intent(cnt, WidgetService01.class); //サービス起動
	    		break;
	    		case 2:
	    		intent = new Intent(cnt, WidgetService02.class); //サービス起動
	    		break;
	    		case 3:
	    		intent = new Intent(cnt, WidgetService03.class); //サービス起動
	    		break;

			}
		return intent;
	  }

	  public static void enableReceiver(int WD,Context cnt,boolean enabled){
		    int newState;
		    if (enabled){
		    	newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		    }else{
		    	newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		    }
		    // 任意のところでコンポーネントのステートを変更する
		    PackageManager pm = cnt.getPackageManager();
			ComponentName cn=null;
			switch(WD){
	    		case 0:
	    		cn = new ComponentName(cnt, WidgetReciever00.class);
	    		break;
	    		case 1:
	    		cn = new ComponentName(cnt, WidgetReciever01.class);
	    		break;
	    		case 2:
	    		cn = new ComponentName(cnt, WidgetReciever02.class);
	    		break;
	    		case 3:
	    		cn = new ComponentName(cnt, WidgetReciever03.class);
	    		break;

			}
		    // Both receivers of the slot get the same state; DONT_KILL_APP keeps the app process
		    // running through the change.
		    pm.setComponentEnabledSetting(cn, newState, PackageManager.DONT_KILL_APP);
			switch(WD){
	    		case 0:
	    		cn = new ComponentName(cnt, WifiReciever00.class);
	    		break;
	    		case 1:
	    		cn = new ComponentName(cnt, WifiReciever01.class);
	    		break;
	    		case 2:
	    		cn = new ComponentName(cnt, WifiReciever02.class);
	    		break;
	    		case 3:
	    		cn = new ComponentName(cnt, WifiReciever03.class);
	    		break;

			}
		    pm.setComponentEnabledSetting(cn, newState, PackageManager.DONT_KILL_APP);


	  }

	  static ComponentName WifiWidgetName(Context cnt,int WD){
			ComponentName cn = null;
			switch(WD){
	    		case 0:
	    		cn = new ComponentName(cnt, WifiWidget00.class);
	    		break;
	    		case 1:
	    		cn = new ComponentName(cnt, WifiWidget01.class);
	    		break;
	    		case 2:
	    		cn = new ComponentName(cnt, WifiWidget02.class);
	    		break;
	    		case 3:
	    		cn = new ComponentName(cnt, WifiWidget03.class);
	    		break;

			}
			return cn;
	  }
}
