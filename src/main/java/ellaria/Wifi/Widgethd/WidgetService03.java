/*
 * Updates every widget of this service's provider with an image chosen from the Wi-Fi state and
 * level in the start intent, then keeps a one-second Handler countdown going while the connection
 * is still being set up. The "flag" preference ties the pieces together. onStartCommand writes it
 * to start or cancel the countdown, and the countdown, func, finalMsg and retryMsg read or clear
 * it. Each tick fires five ACTION_WIDGET_ACTIVATE broadcasts 200 ms apart carrying a cycling
 * "party" value. If the last tick finds Wi-Fi enabled at level 0 with Switch9 or Switch10 on,
 * Wi-Fi is disabled, possibly re-enabled, and a message is shown.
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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

public class WidgetService03 extends Service {
    // Stylecolor
    final int wd = RR.WD(getClass().getSimpleName());
    /**
     * One preferences name serves all reads and writes here, so the countdown, func and
     * onStartCommand see each other's "flag" and "tap" values.
     */
    final String prefName = "ellaria.Wifi.Widgethd_preferences";
    /**
     * The action string ends with RR.strWD(wd), making the tap action depend on this class's wd
     * value.
     */
    final String ACTION_WIDGET_TAPPED ="ellaria.Wifi.Widgethd.ACTION_WIDGET_TAPPED_" + RR.strWD(wd);
    final String ACTION_WIDGET_ACTIVATE = "ellaria.Wifi.Widgethd.ACTION_WIDGET_ACTIVATE";
    /**
     * Only attached as the "code" extra of tap intents.
     */
    final int REQUEST_UPDATE = 20150310;
    final int DISABLING = WifiManager.WIFI_STATE_DISABLING;
    final int DISABLED = WifiManager.WIFI_STATE_DISABLED;
    final int ENABLING = WifiManager.WIFI_STATE_ENABLING;
    final int ENABLED = WifiManager.WIFI_STATE_ENABLED;
    final int UNKNOWN = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * Not one of WifiManager's five states; also stored as "flag" while a countdown runs.
     */
    final int PARTYNOW = 9;

    private Handler mHandler;
    private Runnable chkUpdate;

    /**
     * Advanced by func and set back to 0 by sendPartyIntent at the start of each burst.
     */
    public int party;
    /**
     * Set to this right before setTimer, since func sends its broadcasts through it.
     */
    public Context context;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Absent means 1; a 0 is needed for the PARTYNOW image and for func to broadcast.
        final int tap = getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("tap",1);//タップして動作中
        final int state = intent.getIntExtra("state", UNKNOWN);
        // Used unconverted as an offset to a drawable id, so the extra should already be a level;
        // absent means 0.
        final int wifiLevel = intent.getIntExtra("rssi", 0);

        // 有効でも電波レベル0なら接続中として扱う
        int st = state; if (state == ENABLED && wifiLevel == 0) {st = ENABLING;}
		// Widgetのデザイン取得
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget00 + wd);

		// 各ボタン設定
		if (st == DISABLING) {
			// Both disabling states use widget00_5 moved six ids per wd step.
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_5 + wd*6);
		}
		if (st == DISABLED) {
            rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_5+ wd*6);
		}
		if (st == ENABLING) {
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0+ wd*6+0);
		}
		if (st == ENABLED) {
            // Offset rule: widget00_0 + wd*6 + level, so wd 1 with level 4 selects widget00_0 +
            // 10.
            rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0+ wd*6+wifiLevel);
		}
		if (st == UNKNOWN) {
			rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0+ wd*6);
		}
        // Only a state extra of PARTYNOW together with a stored tap of 0 reaches here.
        if (st == PARTYNOW && tap == 0) {
            rv.setImageViewResource(R.id.imageView1, R.drawable.widget00_0 + wd*6+wifiLevel);
        }

		allWidgetUpdate(getBaseContext().getApplicationContext(), rv);
        // Setting tap to 0 here enables func's broadcasts on following ticks.
        saveTapFlag(0);

        // 接続中ならタイマーを開始する
        int flg =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag",0);
        // Only when no countdown is marked running does a connecting state start one; a
        // non-connecting state clears flag, and the next tick then stops.
        if (st == ENABLING || st == PARTYNOW){
            if (flg == 0){
                saveFlag(PARTYNOW);
                context = this;
                setTimer();
            }
        }else {saveFlag(0);}

        // The service ends immediately, while the Runnables posted on the Handler keep running on
        // its looper.
        stopSelf();//サービスを終了する
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    // 各Widget1つ分が押された時処理を行う設定

    public PendingIntent buildBtnIntent(Context context, int widgetId) {
        final Intent intentOnClick = new Intent();
        intentOnClick.putExtra("id", widgetId);
        intentOnClick.putExtra("code", REQUEST_UPDATE);
        intentOnClick.setAction(ACTION_WIDGET_TAPPED);
        // widgetId as request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getBroadcast(context, widgetId, intentOnClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }


	// 全Widgetで発火する設定
	public void allWidgetUpdate(Context context, RemoteViews rv) {
        // 各widgetごとの設定
        ComponentName widgetProvider = new ComponentName(context, RR.WifiWidget(wd));
        // No placed widgets yields an empty array and no updates.
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetProvider);

        for (int widgetId : widgetIds) {
        	// 各ボタン設定
	        // OnClick設定
            rv.setOnClickPendingIntent(R.id.imageView1, buildBtnIntent(context, widgetId));// 反応するボタンのID
            // The shared RemoteViews gets a fresh click intent before each widget is updated.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, rv);
        }
    }

	// ウィジェット更新用のブロードキャスト
    public void sendIntent() {
        final Intent intent = new Intent();
        intent.setAction(ACTION_WIDGET_ACTIVATE);
        sendBroadcast(intent);
    }

    public int saveFlag(int flgNum){
        final SharedPreferences preferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("flag", flgNum);
        // commit finishes the write before returning, so later reads in the same tick see it; the
        // method just returns its argument.
        editor.commit();  // アプリケーションが終了しても値を保持
        return flgNum;
    }
    public int saveTapFlag(int flgNum){
        final SharedPreferences preferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tap", flgNum);
        editor.commit();  // アプリケーションが終了しても値を保持
        return flgNum;
    }

    // タイマーから呼び出すパーティーモードの処理
    private final Runnable func = new Runnable() {
        public void run() {
            // タップされた場合と、現在使用されてない場合に更新停止
            int tap = getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("tap", 1);//タップして動作中判定
            int flg =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag",0);
            // No broadcast unless flag is nonzero and tap is 0.
            if (flg != 0 && tap == 0) {
                party++;
                // After sendPartyIntent's reset, five runs send 1, 2, 3, 4 and 0.
                if (party > 4) {party =0;}
                final Intent intent = new Intent();
                intent.putExtra("party", party);//0→count数がインクリメントされて送られる
                intent.setAction(ACTION_WIDGET_ACTIVATE);
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                context.sendBroadcast(intent);
            }
        }
    };

    public void finalMsg(){
        boolean flg2 =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch2",false);//Notif
        boolean flg7 =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7",false);//toast
        String text = getString(R.string.msg20);
        // The toast takes precedence over the notification; with neither switch on nothing shows,
        // yet flag is cleared.
        if (flg7) {makeToast(text);
        }else if (flg2) {makeNotif(text);}
        saveFlag(0);
    }

    public void retryMsg(){
        boolean flg2 =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch2",false);//Notif
        boolean flg7 =  getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7",false);//toast
        String text = getString(R.string.msg21);
        if (flg7) {makeToast(text);
        }else if (flg2) {makeNotif(text);}
        saveFlag(0);
    }

    // トースト
    public void makeToast(String str){
        int color = getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("ToastColor",0);//文字色
        final CharSequence[] Items = getResources().getStringArray(R.array.code_array);
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG); //第2引数にメッセージを渡す
        //トーストのメッセージ部分のViewを取得
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        // The stored index selects a code_array entry; an out-of-range index or an unparsable
        // colour throws.
        textView.setTextColor(Color.parseColor(Items[color].toString()));
        //Toastの表示位置変更
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    //  Notif
    @SuppressLint("NewApi")
    public void makeNotif(String str) {
        NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_notf3;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){icon = R.drawable.ic_notf4;}
        CharSequence ticker = str;
        long when = System.currentTimeMillis();
        @SuppressWarnings("deprecation")
        Notification n = new Notification(icon,ticker,when);
        // The rebuilt notification keeps icon, ticker and time but has an empty title and text and
        // no content intent.
        n = Notification.Builder.recoverBuilder(this, n).setContentTitle("").setContentText("").setContentIntent(null).build();
        // Id 0 is cleared, posted, then cleared again, leaving no entry behind.
        nm.cancel(0);
        nm.notify(0,n);
        nm.cancel(0);
    }

    public void setTimer() {
        final int party_prm = 1000; // 1秒周期(ms)

        mHandler = new Handler();
        chkUpdate = new Runnable() {

            //設定時間(秒)をセット
            final int sec = getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("sec",0);
            final CharSequence[] Items = getResources().getStringArray(R.array.seconds_array);
            // Read once at construction; an entry starting "30" gives maxtime 30 and count 31, and
            // non-digit first characters throw.
            int maxtime = Integer.parseInt(Items[sec].subSequence(0, 2).toString());
            //定期的に呼び出したい処理
            int count = maxtime+1;
            // Every stop path sets this false so a late run cannot repost.
            boolean myFlg = true;//設定時間分の1秒周期処理をするためのフラグ

            public void run() {
                final boolean flg9 = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch9", false);
                final boolean flg10 = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch10", false);
                int flg = getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("flag", 0);
                //Flgが0=クリック時と判定して終了
                if (flg == 0) {
                    // A zero flag stops the countdown without touching Wi-Fi.
                    myFlg = false;
                    mHandler.removeCallbacks(chkUpdate);//タイマー中止
                    count = 0;//カウント中止
                    //タイマ動作
                } else {
                    final WifiManager wm = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE);//動作環境取得
                    // Five buckets, 0 to 4, from the RSSI at this tick.
                    final int wifiLevel = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);

                    count--;
                // Trace with maxtime 2: count 3 becomes 2, 1 and 0 at 2, 3 and 4 s, and the run at
                // 5 s reaches -1 and stops.
                if(count < 0){//設定時間経過後に中止する処理
                    mHandler.removeCallbacks(chkUpdate);
                    mHandler = null;
                    myFlg = false;
                    count = 0;
                }else{
                    // Wi-Fi is switched off only at count 0, only if it is still on at level 0,
                    // and only with Switch9 or Switch10 set.
                    if (count == 0 && wm.isWifiEnabled() && wifiLevel == 0 && (flg9 || flg10)){
                        wm.setWifiEnabled(false);//無効にする
                        // Waits in 100 ms steps, at most 30 of them, holding the Handler's thread
                        // up to 3 seconds.
                        for (int i = 0; wm.isWifiEnabled() == true && i < 30; i++) {
                            SystemClock.sleep(100);//待機状態 (3秒まで)
                        }
                        sendIntent();//アイコンを更新する
                        mHandler.removeCallbacks(chkUpdate);
                        mHandler = null;
                        myFlg = false;
                        // With Switch10 Wi-Fi is turned back on after retryMsg; otherwise finalMsg
                        // runs and Wi-Fi stays off.
                        if (flg10) {
                            retryMsg();
                            wm.setWifiEnabled(true);//再度有効
                            for (int i = 0; wm.isWifiEnabled() == false && i < 30; i++) {
                                SystemClock.sleep(100);//待機状態 (3秒まで)
                            }
                        } else {finalMsg();}
                    } else {
                        if (myFlg) {
                            // Dropping any queued copy first keeps one pending tick.
                            mHandler.removeCallbacks(chkUpdate);
                            //1秒後に再度この処理を呼び出す
                            mHandler.postDelayed(chkUpdate, party_prm);
                            // Each tick adds a burst of five func runs.
                            sendPartyIntent(context);
                        }
                    }
                }
            }}

        };
        // The first run is delayed by two periods, 2 seconds.
        mHandler.postDelayed(chkUpdate, party_prm*2);//最初は2秒後に実行
    }

    public void sendPartyIntent(Context context){
        party = 0;
        // The five delays, 0 to 800 ms, all fall within one tick; new Handlers use the calling
        // thread's looper.
        new Handler().postDelayed(func, 0);//PARTYモードの時間差（パーティーモードの周期を定義してる）
        new Handler().postDelayed(func, 200);
        new Handler().postDelayed(func, 400);
        new Handler().postDelayed(func, 600);
        new Handler().postDelayed(func, 800);
    }
}
