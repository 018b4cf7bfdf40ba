/*
 * Lets the user pick one of 20 icons, stores the choice under SelectIcon and previews it through
 * notifications. onCreate shows the saved icon in the header and fills the list from consecutive
 * icon and string resources. It then schedules func to mark the saved row once the rows exist, and
 * a row tap updates the header, the preference and the marks. The button runs testNotification,
 * which reads switches, icon and toast color from the same preferences, posts notification id 1
 * and may play a sound through setNotifSound. onPause and onDestroy cancel id 1 again.
 */
package ellaria.Wifi.Widgethd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity class
 */
@SuppressLint("Override")
@SuppressWarnings("deprecation")
public class ListActivity1 extends Activity implements View.OnClickListener {
	/**
	 * Preference file used, in private mode, by every read and write in this class.
	 */
	final String prefName = RR.pkgName+"_preferences";
	/**
	 * Scroll offset recorded at the last back release; it starts at 9999 so the first release
	 * scrolls instead of finishing.
	 */
	public int posY = 9999;
	private Button btn6;
	/**
	 * Index of the marked row; func and the item listener use it directly as a child index of the
	 * ListView.
	 */
	public int posLst = 0;
	/**
	 * Set once func has marked the saved row, so the remaining delayed runs do nothing.
	 */
	public boolean isListShow = false;

	// 戻るキー: 一番下までスクロールし、既に一番下なら終了する (1回の押下につき、キーを離した時に1度だけ)
	  @SuppressLint("ClickableViewAccessibility")
	@Override
	  public boolean dispatchKeyEvent(KeyEvent event)  {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case  KeyEvent.KEYCODE_BACK:
			// Only the release acts; the press returns false without calling super, so the default
			// back handling never runs for this key.
			if ( event.getAction() != KeyEvent.ACTION_UP ) return false;
	ScrollView scrollview;
			scrollview = (ScrollView)findViewById( R.id.scrollView1 );
			// A release at the offset recorded last time closes the screen; the scroll below still
			// runs after finish is requested.
			if ( scrollview.getScrollY() == posY ) finish();
			scrollview.fullScroll( View.FOCUS_DOWN );
			// Example: content 1500 px tall in a 1000 px view gives 500, and a view taller than
			// its content gives 0.
			posY = Math.max( 0, scrollview.getChildAt( 0 ).getHeight() - scrollview.getHeight() );	// スクロールの終わる位置
		return false;
		default:
			return super.dispatchKeyEvent( event );
		}
	}
	  //ランチャーに戻った際のイベント
	  @Override
	  public void onUserLeaveHint() {
	  }
		@Override
		public void onStop(){
			super.onStop();
		}
		@Override
		public void onStart(){
			super.onStart();
		}
		@Override
		public void onRestart(){
			super.onRestart();
		}
	@Override
	public void onPause() {
		super.onPause();
		// Removes the ongoing notification id 1 posted by the button, so it stays only while this
		// screen is in front.
		cancelNotification();

	}
		@Override
		public void onDestroy() {
			super.onDestroy();
			cancelNotification();

		}

  public void onCreate(Bundle bn) {
	  
    super.onCreate(bn);
    SharedPreferences preff = getSharedPreferences(prefName, Context.MODE_PRIVATE );
    // A missing preference means icon 0.
    int ic1 = preff.getInt("SelectIcon", 0 );
    posLst = ic1;
    setContentView(R.layout.config01);

    btn6 = (Button)findViewById(R.id.button6);
    btn6.setOnClickListener(this);
    ImageView iconImage;
    TextView inameText;
    iconImage = (ImageView)findViewById(R.id.c_icon);
    inameText = (TextView)findViewById(R.id.c_iname);
    // Icon and name are found by adding the index to ic_icon00 and iname00, which assumes
    // consecutive resource IDs for all 20 entries.
    iconImage.setImageResource(R.drawable.ic_icon00+ic1);
    inameText.setText(R.string.iname00+ic1);
    // Writes the value just read back, so SelectIcon exists even on the first launch.
    savePreferences(ic1);	  
    String iflag[] ={"","","","","","","","","","","","","","","","","","","","",""};
    String iname[]= {"","","","","","","","","","","","","","","","","","","","",""};
    int icon[] =new int[20];
    for (int i=0; i< 20; i++ ){
    	// Each name string holds a three-character flag followed by the display name: a
    	// 10-character string gives a 3-character flag and a 7-character name, and one shorter
    	// than 3 characters throws.
    	iflag[i] = getString(R.string.iname00+i).substring(0,3);
    	icon[i] = R.drawable.ic_icon00+i;
    	iname[i] = getString(R.string.iname00+i).substring(3,getString(R.string.iname00+i).length());
    }

    // リスト項目、リストへのキーと Viewオブジェクトのリソース ID を設定します。
    List<HashMap<String, String>> arList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = null;
    for (int i=0; i< 20; i++ ){
    	map     = new HashMap<String, String>();
    	map.put("iflag", iflag[i]);
    	map.put("iname", iname[i]);
    	// SimpleAdapter binds this numeric string to the ImageView as a resource ID.
    	map.put("icon", Integer.toString(icon[i]));
    	arList.add(map);
    }
    String[] from = {"iflag","icon","iname"};
    int[] to = {R.id.iflag,R.id.icon,R.id.iname};
    SimpleAdapter adapter = 
                   new SimpleAdapter(this, arList, R.layout.iconlist, from, to);
    
    ListView listview = (ListView)findViewById(R.id.listview1);
    listview.setAdapter(adapter);
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(
AdapterView<?> parent, View container, int position, long id) {
    ImageView iconImage;
    TextView inameText;
    iconImage = (ImageView)findViewById(R.id.c_icon);
    inameText = (TextView)findViewById(R.id.c_iname);
    iconImage.setImageResource(R.drawable.ic_icon00+position);
    inameText.setText(R.string.iname00+position);
    savePreferences(position);
    
    //  position選択した行の位置、id 選択した行のID、parentリストビュー
    View ListView_obj;
    // Child index equals list position only while every row is on screen, which func also
    // requires; the old row's mark is cleared before the tapped row gets it.
    ListView_obj = parent.getChildAt(posLst);
    ListView_obj.requestFocus();
    ImageView btnCircle = (ImageView)ListView_obj.findViewById(R.id.imageBtn1);
    btnCircle.setImageResource(R.drawable.ic_btn0);
    
    ImageView btnCircle2 = (ImageView)container.findViewById(R.id.imageBtn1);
    btnCircle2.setImageResource(R.drawable.ic_btn1);
    
    posLst= position;
    }
  };
    listview.setOnItemClickListener(itemClickListener);
    //リストの行はすぐには表示されないので、数回に分けて試す
    Handler handler = new Handler();
    // Four tries at 10, 50, 100 and 150 ms; the first that finds all rows sets isListShow and the
    // later ones return at once.
    handler.postDelayed(func,10);
    new Handler().postDelayed(func,50);
    new Handler().postDelayed(func,100);
    new Handler().postDelayed(func,150);
  }

  //選択中の行にフォーカスとマークを付ける
  private final Runnable func = new Runnable() {
  	public void run(){
  		if ( isListShow == false ){
 	        ListView  listview = (ListView)findViewById(R.id.listview1);
			// Acts only when all 20 rows are laid out as children; if no try sees that, the saved
			// row stays unmarked.
			if ( listview.getChildCount() == 20 ) 
			{
		        View ListView_obj;
		        ListView_obj = listview.getChildAt(posLst);
		        ListView_obj.requestFocus();
		        ImageView btnCircle = (ImageView)ListView_obj.findViewById(R.id.imageBtn1);
		        btnCircle.setImageResource(R.drawable.ic_btn1);
	        	isListShow = true;
		        
			}
    		}
  	}
  	};

  
  // Preferenceに保存(File and protected)
  public void savePreferences(int ic1){
		SharedPreferences pre=getSharedPreferences( prefName, MODE_PRIVATE );
		SharedPreferences.Editor ed = pre.edit();
		ed.putInt("SelectIcon",ic1);
		// commit writes synchronously, so testNotification reads the new icon right after a tap.
		ed.commit();
  }
  
  //***************************************
  //btn6 main button
  //***************************************
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.button6:
	String str = getString(R.string.notif_text3);
	// Always passes true, so the cancel branch of testNotification is never reached from here.
	testNotification(this,str,true);
    }
  }

  @SuppressLint("NewApi")
public void testNotification(Context cnt,String text,boolean wf){
    int icon1=0;
    int icon2=0;
  	CharSequence tickerText = text;
		NotificationManager notyf;
		int NOTYFCATION_UNIQUE1= 1 ;
		boolean sw5 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch5",false);
		boolean sw7 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("Switch7",false);
		int ic1 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("SelectIcon",0);
		int color = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("ToastColor",0);
        String[] codes = cnt.getResources().getStringArray(R.array.code_array);
  		CharSequence contentText = tickerText;
 		CharSequence contentTitle = cnt.getString(R.string.app_name);
		// With Switch7 off, a ticker notification id 1 is posted first and then replaced below by
		// the ongoing one under the same ID.
		if (sw7 == false && wf){
	        notyf = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
	        	icon1 = R.string.notif_icon1;
	        }else{
	        	icon1 = R.string.notif_icon2; 
	        }
	        Notification notification = new Notification(icon1, tickerText, System.currentTimeMillis());
	          	notification = Notification.Builder.recoverBuilder(cnt, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(null).build();
	            	// Cancelling before notify makes the ticker show again even when id 1 is
	            	// already posted.
	            	notyf.cancel(NOTYFCATION_UNIQUE1);
	          	notyf.notify(NOTYFCATION_UNIQUE1, notification);
		if (sw5){
			setNotifSound(cnt);
		}
		}
	    if (wf == true ){
	        notyf = (NotificationManager) cnt.getSystemService 
	                 					(Context.NOTIFICATION_SERVICE);
	        // Same consecutive-ID rule as onCreate: icon 5 is ic_icon00 plus 5.
	        icon2 = R.drawable.ic_icon00+ic1;
	        Notification notification = new Notification( icon2	, null, System.currentTimeMillis());
	          	notification = Notification.Builder.recoverBuilder(cnt, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(null).build();
	          	// The ongoing flag keeps it from being swiped away; cancelNotification removes it.
	          	notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        notyf.notify(NOTYFCATION_UNIQUE1, notification);
	    }
		if (wf == false){
	        notyf = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
	        notyf.cancel(0);
		}
		

      if ( sw7==true && wf == true ){
	      Toast toast1 = Toast.makeText(cnt, text,Toast.LENGTH_SHORT);
	      TextView tv = (TextView)toast1.getView().findViewById(android.R.id.message);
	      // ToastColor, default 0, indexes code_array, whose entries must be strings that
	      // Color.parseColor accepts.
	      tv.setTextColor(Color.parseColor(codes[color].toString()));

	      toast1.setGravity( Gravity.CENTER, 0, 0);
          toast1.show();
		if (sw5){
			setNotifSound(cnt);
		}
      }				
	
  }
  public void setNotifSound(Context cnt){ 
		int sn1 = cnt.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("SoundNotif1",0);
		
			    Uri notificationSound;
			 NotificationManager notyf;
			notyf = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(0, "", System.currentTimeMillis());
	        notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		    if ( sn1 >= 1 ){
			    String uriOfNotificationSound = "android.resource://"+ cnt.getPackageName() +"/";
			    notificationSound = Uri.parse(uriOfNotificationSound + (R.raw.mp300+sn1-1));
		    }
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.sound = notificationSound;
            	// Cancelling first makes the sound play again when id 2 is still posted.
            	notyf.cancel(2);
			notyf.notify(2, notification);
}

	  public void cancelNotification(){
	    @SuppressWarnings("static-access")
		NotificationManager mNotificationManager =
	    	  (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
	      mNotificationManager.cancel(1);
	  }

  
}
