/*
 * Lets the user pick one of 13 notification sounds, stores the choice under SoundNotif1 and plays
 * it when picked. onCreate shows the saved sound in the header, fills the list with names from
 * mp3_array and bucket icons from sozaiIcon, and schedules func to mark the saved row. A row tap
 * updates header, preference and marks, then showToast shows a toast and playMp3 posts the sound
 * as notification id 2. Tapping the header icon goes through clickHandler to iconButton_Click,
 * which opens a link chosen by the sound's bucket.
 */
package ellaria.Wifi.Widgethd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
public class ListActivity2 extends Activity {
    private ImageView iconImage;
	final String prefName = RR.pkgName+"_preferences";
	public int posY = 9999;
	public int posLst = 0;
	public boolean isListShow = false;
	  /**
	   * Last toast shown, kept so the next selection can cancel it first.
	   */
	  public Toast toast1 = null;

	// 戻るキー: 一番下までスクロールし、既に一番下なら終了する (1回の押下につき、キーを離した時に1度だけ)
	  @SuppressLint("ClickableViewAccessibility")
	@Override
	  public boolean dispatchKeyEvent(KeyEvent event)  {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case  KeyEvent.KEYCODE_BACK:
			if ( event.getAction() != KeyEvent.ACTION_UP ) return false;
	ScrollView scrollview;
			scrollview = (ScrollView)findViewById( R.id.scrollView2 );
			// Same back-key scheme as ListActivity1: the first release scrolls to the bottom, a
			// second release at the recorded offset finishes.
			if ( scrollview.getScrollY() == posY ) finish();
			scrollview.fullScroll( View.FOCUS_DOWN );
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

		    iconImage = (ImageView)findViewById(R.id.s_icon);
		    // The header icon's listener is attached again on every start.
		    iconImage.setOnClickListener(iconButtonOnClickListener);


		}
		@Override
		public void onRestart(){
			super.onRestart();
		}
	@Override
	public void onPause() {
		super.onPause();

	}
		@Override
		public void onDestroy() {
			super.onDestroy();

		}

  public void onCreate(Bundle bn) {
    super.onCreate(bn);
    SharedPreferences preff = this.getSharedPreferences(prefName, Context.MODE_PRIVATE );
    // A missing preference means sound 1 here.
    int sn1 = preff.getInt("SoundNotif1", 1 );
    posLst = sn1;
    setContentView(R.layout.config02);
	

    ImageView iconImage;
    TextView inameText;
    iconImage = (ImageView)findViewById(R.id.s_icon);
    inameText = (TextView)findViewById(R.id.s_iname);
    
    // mp3_array must hold at least 13 names, indexed by sound number.
    final String[] iname = getResources().getStringArray(R.array.mp3_array);

    // Header uses the ic_nfmn10 series and the list the ic_nfmn00 series, both offset by the
    // sozaiIcon bucket and relying on consecutive IDs.
    iconImage.setImageResource(R.drawable.ic_nfmn10+sozaiIcon(sn1));
    inameText.setText(iname[sn1]);
    savePreferences(sn1);
    String iname2[] = {"","","","","","","","","","","","",""};
    int icon[] =new int[13];
    for (int i=0; i< 13; i++ ){
    	icon[i] = R.drawable.ic_nfmn00+sozaiIcon(i);
    	iname2[i] = iname[i];
    }

    // リスト項目、リストへのキーと Viewオブジェクトのリソース ID を設定します。
    List<HashMap<String, String>> arList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = null;
    for (int i=0; i< 13; i++ ){
    	map     = new HashMap<String, String>();
    	map.put("iname", iname2[i]);
    	map.put("icon", Integer.toString(icon[i]));
    	arList.add(map);
    }
    String[] from = {"icon","iname"};
    int[] to = {R.id.icon,R.id.iname};
    SimpleAdapter adapter = 
                   new SimpleAdapter(this, arList, R.layout.soundlist, from, to);
    
    ListView listview = (ListView)findViewById(R.id.listview2);
    listview.setAdapter(adapter);
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(
AdapterView<?> parent, View container, int position, long id) {
    ImageView iconImage;
    TextView inameText;
    iconImage = (ImageView)findViewById(R.id.s_icon);
    inameText = (TextView)findViewById(R.id.s_iname);
    iconImage.setImageResource(R.drawable.ic_nfmn10+sozaiIcon(position));
    inameText.setText(iname[position]);
    savePreferences(position);
    // The tapped sound plays at once, since showToast ends by calling playMp3.
    showToast(position,inameText.getText().toString());

    //  position選択した行の位置、id 選択した行のID、parentリストビュー
    View ListView_obj;
    // As in ListActivity1, child index matches position only while all rows are on screen; the old
    // mark is cleared before the new one is set.
    ListView_obj = parent.getChildAt(posLst);
    ListView_obj.requestFocus();
    ImageView btnCircle = (ImageView)ListView_obj.findViewById(R.id.imageBtn2);
    btnCircle.setImageResource(R.drawable.ic_btn0);
    
    ImageView btnCircle2 = (ImageView)container.findViewById(R.id.imageBtn2);
    btnCircle2.setImageResource(R.drawable.ic_btn1);
    
    posLst= position;
    }
  };
    listview.setOnItemClickListener(itemClickListener);

    //リストの行はすぐには表示されないので、数回に分けて試す
    Handler handler = new Handler();
    // Four tries at 10, 50, 100 and 150 ms until the rows exist; isListShow stops the rest.
    handler.postDelayed(func,10);
    new Handler().postDelayed(func,50);
    new Handler().postDelayed(func,100);
    new Handler().postDelayed(func,150);
  }

  //選択中の行にフォーカスとマークを付ける
  private final Runnable func = new Runnable() {
  	public void run(){
  		if ( isListShow == false ){
			 ListView listview = (ListView)findViewById(R.id.listview2);
			// Acts only when all 13 rows are laid out as children.
			if ( listview.getChildCount() == 13 ) 
			{
			  
		        View ListView_obj;
		        ListView_obj = listview.getChildAt(posLst);
		        ListView_obj.requestFocus();
		        ImageView btnCircle = (ImageView)ListView_obj.findViewById(R.id.imageBtn2);
		        btnCircle.setImageResource(R.drawable.ic_btn1);
	        	isListShow = true;
		        
			}
    		}
  	}
  	};

  
  // Preferenceに保存(File and protected)
  public void savePreferences(int sn1){
		SharedPreferences pre=getSharedPreferences( prefName, MODE_PRIVATE );
		SharedPreferences.Editor ed = pre.edit();
		ed.putInt("SoundNotif1",sn1);
		ed.commit();
  }
  /**
   * The toast's default view is cast to a LinearLayout and gets the bucket icon inserted before
   * the text.
   */
  public void showToast(int pos,String mes){
		int n = sozaiIcon(pos);
			if(toast1!=null){
				// Cancelling the previous toast keeps quick taps from queueing toasts.
				toast1.cancel();
			}
			toast1 = Toast.makeText(getApplicationContext(),
			mes,
			Toast.LENGTH_SHORT);
			toast1.setGravity( Gravity.CENTER, 0, 0);

			
			LinearLayout	layout = (LinearLayout)toast1.getView();
			ImageView image = new ImageView(getApplicationContext());
		image.setImageResource(R.drawable.ic_nfmn00+n);
			layout.addView(image,  0);
		  toast1.show();
			playMp3(pos);
			}
  
	public void playMp3( int sn1){ 
		NotificationManager notyf;
		int NOTYFCATION_UNIQUE2= 2 ;   
		notyf = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence   tickerText = "";
		
		Notification notification = new Notification(0, tickerText, System.currentTimeMillis());
	    Uri notificationSound;
        notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		    // Sound 0 keeps the system default; n of 1 or more uses raw mp300 plus n-1, so 4 gives
		    // mp300+3.
		    if ( sn1 >= 1 ){
			    String uriOfNotificationSound = "android.resource://"+ getPackageName() +"/";
			    notificationSound = Uri.parse(uriOfNotificationSound + (R.raw.mp300+sn1-1));
		    }
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.sound = notificationSound;
            // Cancelling first makes the sound replay while id 2 is still posted.
            notyf.cancel(NOTYFCATION_UNIQUE2);
			notyf.notify(NOTYFCATION_UNIQUE2, notification);
		
	}
	/**
	 * Maps a sound number to one of four buckets: 0 gives 0, 1 to 4 give 1, 5 to 8 give 2, above 8
	 * gives 3. Example: 6 passes the 8 test but not the 4 test, so 2; a negative number passes
	 * both and gives 1.
	 */
	public int sozaiIcon(int sn1){ 
		int n = 3;
		if ( sn1 <= 8 ) n = 2;
		if ( sn1 <= 4 ) n = 1;
		if ( sn1 == 0 ) n = 0;
		return n;
	}



@SuppressLint("HandlerLeak")
private Handler clickHandler = new Handler() {
    
    public void handleMessage(Message msg){
        iconButton_Click();
    }
};

private void iconButton_Click(){
    int sn1 = this.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("SoundNotif1",0);
    int sozai = sozaiIcon(sn1);

    // Sound 0 opens nothing; otherwise record00 plus the bucket gives the string parsed as the
    // URI, so sound 7 uses record00+2.
    if ( sn1 > 0 ){
		String sozaiUri = getString(R.string.record00+sozai);
		Uri uri = Uri.parse(sozaiUri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
    }
}

private View.OnClickListener iconButtonOnClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
        clickHandler.sendEmptyMessage(0);
    }
};
  
}
