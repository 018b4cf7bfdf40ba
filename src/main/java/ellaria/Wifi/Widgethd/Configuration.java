/*
 * A settings screen that keeps its options in the private SharedPreferences file named by prefName
 * and redraws its controls from that file. onCreate binds the views and listeners. onResume
 * restores ten checkboxes from the keys Switch1 to Switch10. Each checkbox change is saved, passed
 * on to the boxes that depend on it, and shown through changeBtncolor and changeSpncolor. Some
 * boxes open a choice dialog whose cancel button clears the box again, and isFirst keeps those
 * dialogs closed during the first restore. The options menu and the menu image both toggle the
 * advanced flag or offer to delete every preference file, after which the screen relaunches itself
 * and onDestroy kills the process.
 */
package ellaria.Wifi.Widgethd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Serves as the click listener for the buttons and the menu image, and as the checked-change
 * listener for all ten checkboxes; each handler tells its sources apart by view ID.
 */
public class Configuration extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

		//グローバル定数
		private final String		path		= Environment.getExternalStorageDirectory().getPath()+"/Pictures";
		private final String		prefName	= "ellaria.Wifi.Widgethd_preferences";
		/**
		 * Only tested for existence in changeBtncolor, where it picks the text colour of button2.
		 */
		private String   			wifiDirs	= path + "/WiFi";
		/**
		 * Request code passed with both list screens started from onClick.
		 */
		private final int           REQUEST_RETURN = 20150120;
		/**
		 * Colour scheme used by changeBtncolor and changeSpncolor: white for checkboxes that can
		 * take effect, blue for usable buttons, grey for disabled or dependent items.
		 */
		private final int           textwhite  = Color.WHITE;
		private final int           textblue   = 0xFF0066CC;
		private final int           textglay   = 0xFF808080;

		//プログレス用変数
		private ProgressDialog progressDialog;

		//コンテキスト変数
		public	Context		context;

		//オブジェクト変数
		public	int			oldwhich;
		/**
		 * Bound in setBtnAndSpinner; ckbN is the view for the preference key SwitchN.
		 */
		private CheckBox	ckb1,ckb2,ckb3,ckb4,ckb5,ckb6,ckb7,ckb8,ckb9,ckb10;
		private Button		btn1,btn2,btn3,btn4,btn5;
		private SeekBar		skb1;
		private ImageView	menuBtn;
		public	ImageView	imgView;
		/**
		 * Set by reStatActivity just before finish, so onDestroy relaunches this screen before
		 * killing the process.
		 */
		public boolean      restartFlag = false;
		/**
		 * True while an alertMsg dialog is open, so Back and the delete menu item do not stack a
		 * second prompt; only the dialog's negative button clears it.
		 */
		public boolean      isAlert = false;
		/**
		 * Stays true until the end of the first onResume, so checkbox changes made by that restore
		 * save state without opening the choice dialogs.
		 */
		public boolean      isFirst = true;
		//トースト用
		public Toast		toast1 = null;
		/**
		 * Scroll offset recorded by the last Back press; 9999 means no bottom is recorded, so the
		 * next Back scrolls instead of prompting.
		 */
		public int			posY   = 9999;
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each press acts once, on its key up. Back first scrolls to the bottom and records that
		// position. A second Back at the same position asks to exit, and once the dialog is up, Back
		// goes to the default handling. posY = 9999 forces the scroll step again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			ScrollView scrollview=(ScrollView)findViewById(R.id.scrollView0);
			if (scrollview.getScrollY() != posY) {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				posY = Math.max(0, scrollview.getChildAt(0).getHeight() - scrollview.getHeight());	// where the smooth scroll ends
				isAlert  = false;
				// Returning false skips super, so this key-up is not passed to the default Back
				// handling and the activity stays open.
				return false;
		    } else if (!isAlert) {
				alertMsg(this,2);
				return false;
		    }
		}
		return super.dispatchKeyEvent(event);
	}//ダブルタップ対応
	
		public void onStop() {
			super.onStop();
		}
		public void onStart() {
			super.onStart();
		}
		/**
		 * Refreshes the sound name and icon, because those preference values can change while this
		 * screen is stopped.
		 */
		public void onRestart() {
			super.onRestart();
			setBtn4text();
			setIcon();
		}
		public void onPause() {
			super.onPause();
		}
		/**
		 * Every destroy ends the whole process; when restartFlag is set, a new instance of this
		 * class is started first.
		 */
		public void onDestroy() {
			super.onDestroy();
			// The flag is cleared before the new instance starts, so the relaunch happens only
			// once.
			if(restartFlag){
				restartFlag = false;
				Intent intent = new Intent();
				intent.setClass(this, this.getClass());
				startActivity(intent);
			}
			android.os.Process.killProcess(android.os.Process.myPid());    
		}
	/**
	 * setBtnAndSpinner must run first, because the later calls use the btn, ckb and skb1 fields it
	 * assigns.
	 */
	@Override
	public void onCreate(Bundle bn) {
		super.onCreate(bn);
		setBtnAndSpinner();
		setSeekListener();
		setBtn4text();
		setIcon();
		setAdvanced();
	}
		
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.items, menu);
			return(super.onCreateOptionsMenu(menu));
		}///オプションメニュー作成
		
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			switch(item.getItemId()) {
				case R.id.menu1: // 設定削除ボタン選択時の処理
					// Skipped while another alert is open, so repeated menu taps do not stack
					// delete prompts.
					if(!isAlert){
						alertMsg(this,7);
					}
				break;
				case R.id.menu3: // 詳細表示ボタン選択時の処理
					boolean adv = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("adv", false);
					// Inverts the stored flag. For example, a missing "adv" reads as false and is
					// saved as true, which hides the option rows.
					saveAdvanced(adv?false:true);
					setAdvanced();
					// The content height changes after the toggle, so the recorded bottom is
					// discarded and the next Back scrolls again.
					posY   = 9999;
				break;
			}
			return(true);
		}//メニュー選択時の処理
		
	public void setTitleBar(){
		// The custom title feature has to be requested before setContentView; the title layout is
		// then set and its text filled in.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.config00); 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView text;
		text = (TextView)findViewById(R.id.menu_text);
		text.setText(getString(R.string.conf_name));
	}
		
		public void onResume() {
			super.onResume();
			//チェックボックス復帰
			boolean flg1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch1",false);
			CheckBox chkBox1  	= (CheckBox)findViewById(R.id.checkBox1);
			chkBox1.setChecked(flg1);
			boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
			CheckBox chkBox2  	= (CheckBox)findViewById(R.id.checkBox2);
			chkBox2.setChecked(flg2);
			boolean flg3 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch3",false);
			CheckBox chkBox3  	= (CheckBox)findViewById(R.id.checkBox3);
			chkBox3.setChecked(flg3);
			boolean flg4 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch4",false);
			CheckBox chkBox4  	= (CheckBox)findViewById(R.id.checkBox4);
			chkBox4.setChecked(flg4);
			boolean flg5 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch5",false);
			CheckBox chkBox5  	= (CheckBox)findViewById(R.id.checkBox5);
			chkBox5.setChecked(flg5);
			boolean flg6 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch6",false);
			CheckBox chkBox6  	= (CheckBox)findViewById(R.id.checkBox6);
			chkBox6.setChecked(flg6);
			boolean flg7 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch7",false);
			CheckBox chkBox7  	= (CheckBox)findViewById(R.id.checkBox7);
			chkBox7.setChecked(flg7);
			boolean flg8 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch8",false);
			CheckBox chkBox8  	= (CheckBox)findViewById(R.id.checkBox8);
			chkBox8.setChecked(flg8);
			boolean flg9 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch9",false);
			CheckBox chkBox9  	= (CheckBox)findViewById(R.id.checkBox9);
			chkBox9.setChecked(flg9);
			boolean flg10= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch10",false);
			CheckBox chkBox10  	= (CheckBox)findViewById(R.id.checkBox10);
			chkBox10.setChecked(flg10);
			//ボタンの色＆用意用
			changeBtncolor();
			// Colours and enabled states are recomputed after all ten boxes are restored, so they
			// match the stored flags.
			changeSpncolor();
			// From here on, checking boxes 7 to 10 by hand opens their choice dialogs.
			isFirst  = false;
		}
		
	@Override
	public void onClick(View v) {
		// Buttons 3 and 4 act only when their stored switches are on; button3 is also disabled in
		// changeBtncolor, while button4 only loses clickability.
		boolean flg3 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch3",false);
		boolean flg5 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch5",false);
		int sn1 		= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("SoundNotif1",1);
		// Rewrites SoundNotif1 with its current value, or with 1 when the key is missing, so the
		// key exists after any click.
		saveSoundNotif(sn1);
		//フィルタで、処理を変える
		if( v.getId() == R.id.button1 ){ this.finish(); }
		//通知アイコンの選択用
		if( v.getId() == R.id.button3 && flg3 ){
			// The list activity component is enabled first so the explicit launch on the next
			// lines can resolve it.
			enableListview(this,1);
			Intent intent = new Intent(this, ListActivity1.class);
			startActivityForResult(intent,REQUEST_RETURN);
		}
		if( v.getId() == R.id.button4 && flg5 ){
			enableListview(this,2);
			Intent intent = new Intent(this, ListActivity2.class);
			startActivityForResult(intent,REQUEST_RETURN);
		}
		//試聴用
		if( v.getId() == R.id.button5 ){
			// Previews the stored sound index; setSeekListener sets the volume it plays at.
			playMp3(sn1);
		}
		//メニューを選択
		if( v.getId() == R.id.imageViewM ){
		        // The item order must match the switch cases below: index 0 deletes the settings
		        // and index 1 toggles the advanced view, as in onOptionsItemSelected.
		        String[] menuItems = {
		            getString(R.string.menu1_text),
		            getString(R.string.menu3_text)
		        };
		        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
		        alert.setTitle(getString(R.string.menu0_text));
		        alert.setItems(menuItems,new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int item) {
						switch(item) {
							case 0: // 設定削除ボタン選択時の処理
								alertMsg(Configuration.this,7);
							break;
							case 1: // 詳細表示ボタン選択時の処理
								boolean adv = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("adv", false);
								saveAdvanced(adv?false:true);
								setAdvanced();
								posY   = 9999;
							break;
						}
		            }
		        });
		        alert.show();
		}
	}//クリック処理
	
	public void setBtnAndSpinner(){
		// setTitleBar requests the window feature and sets the layout; setAD then sets the layout
		// again, so every findViewById below runs against the layout that stays on screen.
		setTitleBar();
		setAD();
		//クリックイベントの設置
		menuBtn = (ImageView)findViewById(R.id.imageViewM);
		menuBtn.setOnClickListener(this);
		//クリックイベントの設置
		ckb1 = (CheckBox)findViewById(R.id.checkBox1);
		ckb1.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb2 = (CheckBox)findViewById(R.id.checkBox2);
		ckb2.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb3 = (CheckBox)findViewById(R.id.checkBox3);
		ckb3.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb4 = (CheckBox)findViewById(R.id.checkBox4);
		ckb4.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb5 = (CheckBox)findViewById(R.id.checkBox5);
		ckb5.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb6 = (CheckBox)findViewById(R.id.checkBox6);
		ckb6.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb7 = (CheckBox)findViewById(R.id.checkBox7);
		ckb7.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb8 = (CheckBox)findViewById(R.id.checkBox8);
		ckb8.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb9 = (CheckBox)findViewById(R.id.checkBox9);
		ckb9.setOnCheckedChangeListener(this);
		//クリックイベントの設置
		ckb10 = (CheckBox)findViewById(R.id.checkBox10);
		ckb10.setOnCheckedChangeListener(this);
		//ボリュームバーの取得
		skb1 = (SeekBar)findViewById(R.id.VolSeekBar);
		//ボタンのクリックイベントの設置
		btn1 = (Button)findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		btn2 = (Button)findViewById(R.id.button2);
		btn2.setOnClickListener(this);
		btn3 = (Button)findViewById(R.id.button3);
		btn3.setOnClickListener(this);
		btn5 = (Button)findViewById(R.id.button5);
		btn5.setOnClickListener(this);
		btn4 = (Button)findViewById(R.id.button4);
		btn4.setOnClickListener(this);
	}
		
		/**
		 * Inflates the layout and starts an ad request for the adView in it, using a default
		 * request with no extra parameters.
		 */
		public void setAD() { 
			//リソースからレイアウトを展開
			setContentView(R.layout.config00); 

			// 広告ビューの取得
			AdView adView = (AdView) this.findViewById(R.id.adView);

			// 広告リクエストを構築
			AdRequest adRequest = new AdRequest.Builder().build();

			// 広告の読み込み
			adView.loadAd(adRequest);
		}

		
	@Override
	public void onCheckedChanged(CompoundButton box, boolean bl) {
				// Unchecking box 1 clears box 4, which depends on it.
				if( box.getId() == R.id.checkBox1 ){
					  if ( !box.isChecked() ) { setCheckBoxFalse(4); }
				}
				// Unchecking box 2 clears its dependents 3, 5, 7 and 8. Each setCheckBoxFalse
				// fires this handler again, so clearing box 3 also clears box 8 and cancels all
				// notifications.
				if( box.getId() == R.id.checkBox2 ){
					  if ( !box.isChecked() ){
						  setCheckBoxFalse(3);
						  setCheckBoxFalse(5);
						  setCheckBoxFalse(7);
						  setCheckBoxFalse(8);
					  }
				}
				//チェックボックス連動用
				if( box.getId() == R.id.checkBox3 ){
					// Reads Switch2 from storage rather than from the view; this is current
					// because every change to box 2 is saved at the end of this handler.
					boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
					if(!flg2){ setCheckBoxFalse(3); }
				}
				if( box.getId() == R.id.checkBox3 && !box.isChecked() ){
					setCheckBoxFalse(8);
					// Turning off box 3 removes every notification this app has posted.
					NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
				}//タップで消す
				if( box.getId() == R.id.checkBox4 ){
					boolean flg1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch1",false);
					if(!flg1){ setCheckBoxFalse(4); }
				}
				if( box.getId() == R.id.checkBox5 ){
					boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
					if(!flg2){ setCheckBoxFalse(5); }
				}
				if( box.getId() >= R.id.checkBox6 ){
					boolean flg1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch1",false);
					boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
					if(!flg1 && !flg2 ){ setCheckBoxFalse(6); }
				}//チェックボックス連動用
				if( box.getId() == R.id.checkBox7 ){
					boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
					if(!flg2){ setCheckBoxFalse(7); }
				}
				// The flag is saved before the dialog opens; if the dialog is cancelled,
				// setCheckBoxFalse(7) unchecks the box and saves false.
				if( box.getId() == R.id.checkBox7 && box.isChecked() ){
					saveFlg(7,true);
					if(!isFirst)setColorDialog();
				}
				if( box.getId() == R.id.checkBox8 ){
					boolean flg3 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch3",false);
					if(!flg3){ setCheckBoxFalse(8); }
				}
				if( box.getId() == R.id.checkBox8 && box.isChecked() ){
					saveFlg(8,true);
					if(!isFirst)setTappActDialog();
				}//がちゃがちゃ
				// Boxes 9 and 10 share one timer dialog; the argument picks its title and which of
				// the two boxes is cleared afterwards.
				if( box.getId() == R.id.checkBox9 && box.isChecked() ){
					saveFlg(9,true);
					if(!isFirst)setTimerSecDialog(1);
				}
				if( box.getId() == R.id.checkBox10 && box.isChecked() ){
					saveFlg(10,true);
					if(!isFirst)setTimerSecDialog(2);
				}//がちゃがちゃ
				// This generic step applies to every checkbox after the special cases above, and
				// relies on the ten checkbox IDs lying between checkBox1 and checkBox10.
				if( (box.getId() >= R.id.checkBox1) && (box.getId() <= R.id.checkBox10) ){
					boolean flg = box.isChecked();
					// Relies on the checkbox IDs being two apart. For example, checkBox4 is
					// checkBox1 + 6, and 6 / 2 + 1 = 4, so the value is saved as Switch4.
					int num = (((box.getId() - R.id.checkBox1)/2)+1);
					saveFlg(num,flg);
					//ボタンの色＆用意用
					changeBtncolor();
					changeSpncolor();
    				// Box 6 needs box 1 or box 2, so it is cleared once both are off.
    				boolean flg1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch1",false);
    				boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
    				if(!flg1 && !flg2 ){ setCheckBoxFalse(6); }//連動用
    			}
	}//チェックボックスのイベント処理
	
		//チェックボックスの判定とデータ保存用
		public void saveFlg(int num,boolean flg){
			// Stores the flag under "Switch" plus the number, for example num 7 gives "Switch7".
			// commit writes synchronously, so later reads in the same handler see the new value.
			SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			String name = "Switch"+String.valueOf(num);
			ed.putBoolean(name,flg);
			ed.commit();
		}
		//チェックをはずす
		public void setCheckBoxFalse(int cb){
			boolean flg = false;
			// Maps a box number to its view ID on the same two-step spacing. For example, cb 3
			// gives checkBox1 + 4. Both the view and the stored flag are set to false.
			CheckBox chkBox = (CheckBox)findViewById(R.id.checkBox1+((cb-1)*2));
			chkBox.setChecked(flg);
			saveFlg(cb,flg);
		}
		//リスト画面のコンポーネントを有効化
		public void enableListview(Context cnt,int L){
			// Sets the chosen list activity to enabled without killing the app; L 1 selects
			// ListActivity1 and any other value selects ListActivity2.
			int newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			PackageManager pm = cnt.getPackageManager();
			ComponentName cn;
			if(L==1){ cn = new ComponentName(cnt,ListActivity1.class); }
			else    { cn = new ComponentName(cnt,ListActivity2.class); }
			pm.setComponentEnabledSetting(cn,newState, PackageManager.DONT_KILL_APP );
		}
		//ボタンの色を設定
		public void changeBtncolor(){
			boolean flg1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch1",false);
			boolean flg2 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch2",false);
			boolean flg3 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch3",false);
			String	pngPath		= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getString("pngPath","");
			int		pngFlag		= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("pngFlag",0);
			int		otherFlag	= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("otherFlag",0);
			File dirs = new File(wifiDirs);
			// The default colour of button2 depends only on whether the WiFi folder exists; the
			// later checks can override it.
			if( dirs.exists() ){ btn2.setTextColor(textglay); } else { btn2.setTextColor(textblue); }
			// When both flags are 1, "NG" shows the error text in red, any value other than "OK"
			// is shown as blue text, and "OK" leaves the colours from above unchanged.
			if(pngFlag == 1 && otherFlag == 1){
				if      (pngPath.equals("NG")) { btn2.setTextColor(Color.RED); btn2.setText(R.string.btn2NG_text); }
				else if (!pngPath.equals("OK")) { btn2.setTextColor(textblue);  btn2.setText(pngPath); }
			}
			// A pngFlag of 2 always shows the stored path in grey, whatever otherFlag is.
			if(pngFlag == 2){ btn2.setTextColor(textglay);  btn2.setText(pngPath); }
			// Greys out the dependent items in the same way onCheckedChanged clears them: box 4
			// follows Switch1, boxes 3, 5, 7 and 8 follow Switch2, and box 6 needs either.
			if(!flg3){ btn3.setTextColor(textglay); btn3.setEnabled(false); } else { btn3.setTextColor(textblue); btn3.setEnabled(true); }
			if(!flg1){ ckb4.setTextColor(textglay); } else { ckb4.setTextColor(textwhite); }
			if(!flg2){ ckb3.setTextColor(textglay);ckb5.setTextColor(textglay);ckb7.setTextColor(textglay);ckb8.setTextColor(textglay); }
			else     { ckb3.setTextColor(textwhite);ckb5.setTextColor(textwhite);ckb7.setTextColor(textwhite);ckb8.setTextColor(textwhite);}
			if(!(flg1 || flg2)){ ckb6.setTextColor(textglay); } else { ckb6.setTextColor(textwhite); }
		}
		//スピンボタンの処理
		public void changeSpncolor(){
			boolean flg5 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("Switch5",false);
			// Switch5 controls the sound picker, the preview button and the volume bar together.
			if( flg5 ){ btn4.setClickable(true); btn5.setEnabled(true); skb1.setEnabled(true); btn4.setTextColor(textblue); }
			else      { btn4.setClickable(false);btn5.setEnabled(false);skb1.setEnabled(false);btn4.setTextColor(textglay); }
		}
		//詳細表示の設定
		public void setAdvanced(){
			boolean adv = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean("adv", false);
			// Advanced on hides the ten option rows and advanced off shows them.
			int vis = (adv)?View.GONE:View.VISIBLE;
			LinearLayout L;
			// button2 and LayoutBox0 are hidden whatever the flag says.
			btn2.setVisibility(View.GONE);
			L = (LinearLayout)findViewById(R.id.LayoutBox0);
			L.setVisibility(View.GONE);//常に隠す
			L = (LinearLayout)findViewById(R.id.LayoutBox1);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox2);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox3);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox4);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox5);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox6);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox7);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox8);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox9);
			L.setVisibility(vis);
			L = (LinearLayout)findViewById(R.id.LayoutBox10);
			L.setVisibility(vis);
		}
		
		public void setIcon(){
			// The stored index is added to the first icon and name resource IDs. For example,
			// SelectIcon 3 gives ic_icon00 + 3 and iname00 + 3.
			int ic1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("SelectIcon",0);
			ImageView		imgView = (ImageView)findViewById(R.id.imageView2);
			TextView		txtView = (TextView)findViewById(R.id.textView17);
			//アイコン画像と名前は連番のリソースIDから選ぶ
			imgView.setImageResource(R.drawable.ic_icon00+ic1);
			txtView.setText(getString(R.string.iname00+ic1));
		}//アイコンの表示

		public void setBtn4text(){
			int sn1		= getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("SoundNotif1",1);
			String[] items = getResources().getStringArray(R.array.mp3_array);
			// SoundNotif1 indexes mp3_array directly and defaults to 1, the second entry; an index
			// past the array end would throw here.
			String text = items[sn1];
			// The lang resource selects the label style, either a trailing arrow or a leading "#".
			if(getString(R.string.lang).equals("日本語")){
				btn4.setText(text+" ▼");
			} else {
				btn4.setText("#"+text);
			}
		}//サウンド名の表示

		public void setColorDialog(){
				int color = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("ToastColor",0);
				//ダイアログの定義
				final CharSequence[] Items = getResources().getStringArray(R.array.color_array);
				final CharSequence[] codes = getResources().getStringArray(R.array.code_array);
				// oldwhich is shared by the three choice dialogs; each dialog resets it to its own
				// stored value when it opens and reads it back when confirmed.
				oldwhich = color;
				AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
				alert.setTitle(getString(R.string.ColorCollection));
				// Each tap previews the choice: any earlier preview toast is cancelled, and a
				// centred toast is shown whose text uses the colour code at the same index of
				// code_array.
				alert.setSingleChoiceItems(Items, oldwhich, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						oldwhich = which;
						if(toast1!=null)toast1.cancel();
						toast1 = Toast.makeText(Configuration.this,getString(R.string.notif_text3),Toast.LENGTH_SHORT);
						TextView tv = (TextView)toast1.getView().findViewById(android.R.id.message);
						tv.setTextColor(Color.parseColor(codes[oldwhich].toString()));
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
				});
				// Only the positive button saves the choice; moving the selection without
				// confirming changes nothing in storage.
				alert.setPositiveButton(getString(R.string.msg2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveColorNum(oldwhich);
					}
				});
				// Cancelling unchecks box 7, so the option is never left on without a confirmed
				// colour.
				alert.setNegativeButton(getString(R.string.msg8), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setCheckBoxFalse(7);
					}
				});
				// The dialog can't be dismissed by Back or an outside tap, so it closes only
				// through one of its two buttons.
				alert.setCancelable(false);
				alert.show();
		}//トースト色の選択ダイアログの定義

		public void setTimerSecDialog(final int flg){
				// Both timer boxes read and write the same "sec" key, so they share one stored
				// choice.
				final int sec = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("sec",0);
				//ダイアログの定義
				final CharSequence[] Items = getResources().getStringArray(R.array.seconds_array);
				oldwhich = sec;
				AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
				//タイトルは連番の文字列リソースから選ぶ
				alert.setTitle(getString(R.string.timer_title1+flg-1));
				alert.setSingleChoiceItems(Items, oldwhich, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						oldwhich = which;
					}
				});
				alert.setPositiveButton(getString(R.string.msg2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveTimerNum(oldwhich);
						// Boxes 9 and 10 exclude each other: confirming flg 1 (box 9) clears box
						// 10, and confirming flg 2 clears box 9.
						if (flg==1){ setCheckBoxFalse(10); } else { setCheckBoxFalse( 9); }
					}
				});
				alert.setNegativeButton(getString(R.string.msg8), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the box that opened the dialog: flg 1 gives box 9 and flg 2 gives
						// box 10.
						setCheckBoxFalse(flg+9-1);
					}
				});
				alert.setCancelable(false);
				alert.show();
		}//タイマーの選択

		/**
		 * Same pattern as setColorDialog, without a preview; it stores NotifText1, and cancelling
		 * clears box 8.
		 */
		public void setTappActDialog(){
				int nt1 = getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt("NotifText1",0);
				//ダイアログの定義
				final CharSequence[] Items = getResources().getStringArray(R.array.tapp_array);
				oldwhich = nt1;
				AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
				alert.setTitle(getString(R.string.TappCollection));
				alert.setSingleChoiceItems(Items, oldwhich, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						oldwhich = which;
					}
				});
				alert.setPositiveButton(getString(R.string.msg2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveTappNum(oldwhich);
					}
				});
				alert.setNegativeButton(getString(R.string.msg8), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setCheckBoxFalse(8);
					}
				});
				alert.setCancelable(false);
				alert.show();
		}//タップ動作の選択

		public void setSeekListener(){
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			SeekBar seekBar = (SeekBar) findViewById(R.id.VolSeekBar);
			int nv=am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// The bar starts at the current notification stream volume and is limited to 0 to 10.
			seekBar.setProgress(nv);
			seekBar.setMax(10);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	            int Value = seekBar.getProgress();
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					Value = seekBar.getProgress();
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The notification volume is never set below 1 from here. Value starts at the bar's
					// progress and keeps the last progress seen by onProgressChanged.
					if(Value<1){Value = 1;}
					seekBar.setProgress(Value);
					am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, Value, 0);
				}
			});
		}
		
		//サウンド通知の試聴
		public void playMp3(int sn1){
			// Plays the chosen sound by posting a notification with no icon or ticker text.
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence tickerText = "";
			long     when           = System.currentTimeMillis();
			Notification ntf      = new Notification(0, tickerText, when);
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			//音源は連番のrawリソースから選ぶ
			if(sn1>=1){uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + (R.raw.mp300 + sn1 - 1) ); }
			ntf.flags     |= Notification.FLAG_AUTO_CANCEL ;
			ntf.sound      = uri;
			// ID 2 is cancelled and then posted again, so each press plays the sound again.
			nm.cancel(2);
			nm.notify(2, ntf);
		}
	    /**
	     * flag selects both the message and the positive action; callers pass 2 for the exit
	     * prompt and 7 for the delete prompt.
	     */
	    private void alertMsg(Context cnt,int flag){
			isAlert  = true;
			AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
			bldr.setTitle(cnt.getString(R.string.conf_text0));
			bldr.setIcon(R.string.app_msg);
			//メッセージは連番の文字列リソースから選ぶ
			String msg = cnt.getString(2131165324+flag-1);
			bldr.setCancelable(false);
			bldr.setMessage(msg);
			bldr.setPositiveButton(cnt.getString(R.string.msg7) ,new DialogInterface.OnClickListener(){
		      public void onClick(DialogInterface dialog, int which) {
			    // Choosing 2 closes the screen, and choosing 7 deletes all preference files and
			    // restarts the screen; isAlert is not cleared on this path.
			    switch (flag){
			    case 2:
					finish();
			    	break;
			    case 7:
			      deletePref(cnt);
			    	break;
			    }
		      }
		    });
			bldr.setNegativeButton(cnt.getString(R.string.msg8) ,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					isAlert  = false;
				}
			});
			Dialog dlg = bldr.create();
			dlg.show();
	    }
	    //トースト処理
		public void showToast(Context cnt ,String msg){
			Toast toast = Toast.makeText(cnt, msg, Toast.LENGTH_SHORT);
			toast.show();
		}//トーストを表示
		//プログレス表示
		public void showProgres(Context cnt,String msg){
			// A new spinner dialog replaces the reference in progressDialog each call; the user
			// can cancel it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		//ダイアログメッセージ
		public void showDialogMsg(Context cnt,String msg,int err) {
			AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
			bldr.setTitle(R.string.app_name);
			bldr.setIcon(R.string.app_msg);
			// err 1 replaces the default title and icon with the error versions; any other value
			// keeps the app name.
			if( err == 1 ){ bldr.setTitle(R.string.msg_err); bldr.setIcon(R.string.app_err); }
			bldr.setMessage(msg);
			Dialog dlg = bldr.create();
			dlg.show();
		}//メッセージダイアログ
	/**
	 * Like saveColorNum, saveTappNum, saveTimerNum and saveAdvanced below, this writes one fixed
	 * key to prefName and commits synchronously.
	 */
	public void saveSoundNotif(int sn1){
			SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			String name = "SoundNotif1";
			ed.putInt(name,sn1);
			ed.commit();
	}
	public void saveColorNum(int color){
		SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		String name = "ToastColor";
		ed.putInt(name,color);
		ed.commit();
	}
	public void saveTappNum(int nt1){
		SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		String name = "NotifText1";
		ed.putInt(name,nt1);
		ed.commit();
	}
	public void saveTimerNum(int sec){
		SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		String name = "sec";
		ed.putInt(name,sec);
		ed.commit();
	}
	public void saveAdvanced(boolean adv){
		SharedPreferences pre= getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		String name = "adv";
		ed.putBoolean(name,adv);
		ed.commit();
	}
		public void deletePref(Context cnt){
			try {
				NotificationManager nm = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification with ID 0 before the preferences are deleted.
				nm.cancel(0);
				ApplicationInfo info = cnt.getPackageManager().getApplicationInfo(cnt.getPackageName(), 0);
				// The path is the app's data directory with shared_prefs appended; each file in it
				// is deleted, not only the file named by prefName.
				File dir = new File(info.dataDir . concat(File.separator) . concat("shared_prefs") . concat(File.separator));
				if(dir.isDirectory()){
			    	String[] fileNames = dir.list();
			    	for(String file : fileNames) {
			    		File f = new File(dir, file);
			    		f.delete();
			    	}
				}
			}catch(PackageManager.NameNotFoundException e){ showDialogMsg(this,getString(R.string.msg18),1); }
			reStatActivity(cnt);
		}
		/**
		 * The flag must be set before finish, because onDestroy reads it to decide whether to
		 * relaunch this screen before killing the process.
		 */
		public void reStatActivity(Context cnt){
			restartFlag = true;
			this.finish();
		}

}//設定用アクティビティ
