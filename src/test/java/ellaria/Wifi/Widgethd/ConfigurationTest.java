/*
 * Drives the Configuration settings screen under Robolectric and checks what each control does to
 * the screen, the default preferences, notifications, toasts, dialogs and started activities. Each
 * test writes the preferences it needs first and launches afterwards, because the activity reads
 * them while it is set up. The static helpers here are also imported by ListActivitiesTest and
 * WidgetsTest, so changing them changes those tests too.
 */
package ellaria.Wifi.Widgethd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	static SharedPreferences prefs() {
		// The name is the one PreferenceManager gives default preferences (package name plus
		// "_preferences"), so this is the store the app's screens read and write.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ellaria.Wifi.Widgethd_preferences", Context.MODE_PRIVATE);
	}

	/** Starts the launcher activity of the manifest the way a launcher does. */
	static ActivityController<Configuration> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so the test fails here if Configuration
		// stops being the launcher entry; setup() takes the activity through create, start, resume
		// and first layout.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Configuration.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Configuration.class, intent).setup();
	}

	static boolean checked(Activity a, int n) {
		return box(a, n).isChecked();
	}

	@Test
	public void opensWithStoredSettingsRestored() {
		// Switches 1, 2 and 5 with icon index 3 and sound index 5: below, exactly boxes 1, 2 and 5
		// must be checked, the label reads "04 Yellow" (index 3 counted from one), the image is
		// ic_icon00 + 3 and sound 5 shows "#Tone C#".
		prefs().edit().putBoolean("Switch1", true).putBoolean("Switch2", true).putBoolean("Switch5", true)
				.putInt("SelectIcon", 3).putInt("SoundNotif1", 5).commit();
		Configuration a = launch().get();
		assertEquals(a.getString(R.string.conf_name), ((TextView) a.findViewById(R.id.menu_text)).getText().toString());
		for (int n = 1; n <= 10; n++) assertEquals("box " + n, n == 1 || n == 2 || n == 5, checked(a, n));
		assertEquals("04 Yellow", ((TextView) a.findViewById(R.id.textView17)).getText().toString());
		assertEquals(R.drawable.ic_icon00 + 3, ListActivitiesTest.image(a.findViewById(R.id.imageView2)));
		assertEquals("#Tone C#", ((Button) a.findViewById(R.id.button4)).getText().toString());
		assertTrue(a.findViewById(R.id.adView).isShown());
		assertFalse(a.findViewById(R.id.button3).isEnabled());
	}

	static void set(String... keys) {
		SharedPreferences.Editor ed = prefs().edit();
		for (String k : keys) ed.putBoolean(k, true);
		// commit writes synchronously, so the values are stored before the caller launches or
		// reads.
		ed.commit();
	}

	static CheckBox box(Activity a, int n) {
		// Assumes the ten check box ids are generated two apart, so box 4 is checkBox1 + 6; n runs
		// from 1 to 10, and a layout change that breaks the spacing makes this cast some other
		// view.
		return (CheckBox) a.findViewById(R.id.checkBox1 + 2 * (n - 1));
	}

	static AlertDialog dialog() {
		// Null when no dialog was shown in this test, which is how tests assert that none opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** One press of the Back key, then the frames that a device draws in the next 320 ms. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		View root = a.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Twenty 16 ms steps (0 to 304) advance the main looper and draw the decor view each time,
		// so posted work and scroll animation progress as on a device; the view must be laid out,
		// since createBitmap rejects a zero width or height.
		for (int ms = 0; ms < 320; ms += 16) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(frame);
		}
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs what the button's listener posted before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void eachBoxIsSavedUnderItsSwitch() {
		Configuration a = launch().get();
		for (int n = 1; n <= 10; n++) {
			box(a, n).performClick();
			// Whatever the dependency rules do after a click, the stored Switchn must match box n;
			// boxes 1 and 10 start unchecked, so one click each must leave both stored true.
			assertTrue("Switch" + n, prefs().getBoolean("Switch" + n, false) == box(a, n).isChecked());
		}
		assertTrue(prefs().getBoolean("Switch1", false));
		assertTrue(prefs().getBoolean("Switch10", false));
	}

	@Test
	public void uncheckingABoxClearsItsDependants() {
		set("Switch1", "Switch2", "Switch3", "Switch4", "Switch5", "Switch6", "Switch7", "Switch8");
		Configuration a = launch().get();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// With switches 1 to 8 stored, unchecking box 1 clears box 4 and Switch4 but leaves box 6.
		box(a, 1).performClick();
		assertFalse(checked(a, 4));
		assertFalse(prefs().getBoolean("Switch4", true));
		assertTrue(checked(a, 6));
		// Notification 5 is posted first so the check below shows that unchecking box 3 cancels
		// the app's notifications, and clears box 8 while boxes 5 and 7 stay.
		nm.notify(5, new android.app.Notification());
		box(a, 3).performClick();
		assertFalse(checked(a, 8));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(checked(a, 5) && checked(a, 7));
		// Unchecking box 2 clears every box that needs it: 3, 5, 6, 7 and 8, in the preferences
		// too.
		box(a, 2).performClick();
		for (int n : new int[] {3, 5, 6, 7, 8}) {
			assertFalse("box " + n, checked(a, n));
			assertFalse("Switch" + n, prefs().getBoolean("Switch" + n, true));
		}
	}

	@Test
	public void aBoxStaysOffWithoutTheBoxItNeeds() {
		Configuration a = launch().get();
		// With nothing stored, boxes 3 to 8 refuse to check, and boxes 7 and 8 must not open their
		// dialogs.
		for (int n : new int[] {3, 4, 5, 6, 7, 8}) {
			box(a, n).performClick();
			assertFalse("box " + n, checked(a, n));
			assertFalse("Switch" + n, prefs().getBoolean("Switch" + n, true));
		}
		assertNull(dialog());
		// After box 2, boxes 6 and 3 can be checked; box 8 needs box 3 as well, so it comes last.
		box(a, 2).performClick();
		box(a, 6).performClick();
		box(a, 3).performClick();
		assertTrue(checked(a, 6) && checked(a, 3));
		box(a, 8).performClick();
		assertTrue(checked(a, 8));
	}

	@Test
	public void buttonsAndBarFollowSwitch3AndSwitch5() {
		Configuration a = launch().get();
		View btn3 = a.findViewById(R.id.button3), btn4 = a.findViewById(R.id.button4);
		View btn5 = a.findViewById(R.id.button5), bar = a.findViewById(R.id.VolSeekBar);
		// Nothing stored, so both chooser buttons, the play button and the bar start off, and box
		// 3's text is grey 0xFF808080 until box 2 makes it white.
		assertFalse(btn3.isEnabled() || btn4.isClickable() || btn5.isEnabled() || bar.isEnabled());
		assertEquals(0xFF808080, box(a, 3).getCurrentTextColor());
		box(a, 2).performClick();
		assertEquals(Color.WHITE, box(a, 3).getCurrentTextColor());
		box(a, 3).performClick();
		assertTrue(btn3.isEnabled());
		// Switch5 drives button4's clickable flag and the enabled flag of button5 and the bar;
		// unchecking box 2 then clears Switch3 and Switch5, turning all four off.
		box(a, 5).performClick();
		assertTrue(btn4.isClickable() && btn5.isEnabled() && bar.isEnabled());
		box(a, 2).performClick();
		assertFalse(btn3.isEnabled() || btn4.isClickable() || btn5.isEnabled() || bar.isEnabled());
	}

	@Test
	public void box7PicksTheToastColour() {
		set("Switch2");
		Configuration a = launch().get();
		box(a, 7).performClick();
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.ColorCollection), shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(2);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(a.getString(R.string.notif_text3), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.parseColor("#00FFFF"), ((TextView) toast.getView().findViewById(android.R.id.message)).getCurrentTextColor());
		press(d, AlertDialog.BUTTON_POSITIVE);
		// OK stores the clicked item index, 2, as ToastColor and keeps box 7 checked.
		assertEquals(2, prefs().getInt("ToastColor", 0));
		assertTrue(checked(a, 7));
		// The first click unchecks box 7, the second checks it again and reopens the dialog;
		// Cancel must undo the check in the box and in Switch7.
		box(a, 7).performClick();
		box(a, 7).performClick();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(checked(a, 7));
		assertFalse(prefs().getBoolean("Switch7", true));
	}

	@Test
	public void box8PicksTheTapAction() {
		set("Switch2", "Switch3");
		Configuration a = launch().get();
		box(a, 8).performClick();
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.TappCollection), shadowOf(d).getTitle().toString());
		// Item 1 with OK stores NotifText1 as 1; as with box 7, cancelling the reopened dialog
		// unchecks box 8.
		shadowOf(d).clickOnItem(1);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("NotifText1", 0));
		box(a, 8).performClick();
		box(a, 8).performClick();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(checked(a, 8));
	}

	@Test
	public void timerBoxesPickTheSecondsAndExcludeEachOther() {
		set("Switch10");
		Configuration a = launch().get();
		// Item 3 with OK stores sec 3 and checks box 9 while clearing box 10 and Switch10, so the
		// two boxes never stay on together.
		box(a, 9).performClick();
		AlertDialog d = dialog();
		assertEquals(a.getString(0x7f07009c), shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(3);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, prefs().getInt("sec", 0));
		assertTrue(checked(a, 9));
		assertFalse(checked(a, 10));
		assertFalse(prefs().getBoolean("Switch10", true));
		box(a, 10).performClick();
		d = dialog();
		assertEquals(a.getString(0x7f07009d), shadowOf(d).getTitle().toString());
		// Cancelling box 10's dialog leaves it off and must not touch box 9.
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(checked(a, 10));
		assertTrue(checked(a, 9));
	}

	@Test
	public void noDialogOpensWhileStoredStatesAreRestored() {
		set("Switch1", "Switch2", "Switch3", "Switch7", "Switch8", "Switch9");
		Configuration a = launch().get();
		// The stored switches check boxes 7, 8 and 9 without opening the dialogs a click would.
		assertTrue(checked(a, 7) && checked(a, 8) && checked(a, 9));
		assertNull(dialog());
	}

	@Test
	public void buttonsOpenTheChoosersPlayTheSoundAndClose() {
		Configuration a = launch().get();
		a.findViewById(R.id.button3).performClick();
		a.findViewById(R.id.button4).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		set("Switch3", "Switch5");
		prefs().edit().putInt("SoundNotif1", 4).commit();
		a.findViewById(R.id.button3).performClick();
		assertEquals(ListActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button4).performClick();
		assertEquals(ListActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button5).performClick();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sound index 4 is played through notification 2 as resource 0x7f050001 + 3, one below the
		// index; index 0 falls back to the default notification sound.
		assertEquals(Uri.parse("android.resource://ellaria.Wifi.Widgethd/" + (0x7f050001 + 3)), shadowOf(nm).getNotification(2).sound);
		prefs().edit().putInt("SoundNotif1", 0).commit();
		a.findViewById(R.id.button5).performClick();
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), shadowOf(nm).getNotification(2).sound);
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void volumeBarSetsTheNotificationVolumeNeverBelowOne() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
		Configuration a = launch().get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.VolSeekBar);
		assertEquals(4, bar.getProgress());
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		l.onStopTrackingTouch(bar);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		bar.setProgress(6);
		l.onStopTrackingTouch(bar);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		bar.setProgress(0);
		l.onStopTrackingTouch(bar);
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(1, bar.getProgress());
	}

	@Test
	public void advancedViewTogglesTheBoxesFromEitherMenu() {
		Configuration a = launch().get();
		// Item 1 of the image menu stores adv true and hides each box's row; options item menu3
		// stores false and shows them again.
		a.findViewById(R.id.imageViewM).performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(prefs().getBoolean("adv", false));
		for (int n = 1; n <= 10; n++) assertEquals(View.GONE, ((View) box(a, n).getParent()).getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu3);
		assertFalse(prefs().getBoolean("adv", true));
		for (int n = 1; n <= 10; n++) assertEquals(View.VISIBLE, ((View) box(a, n).getParent()).getVisibility());
	}

	@Test
	public void deleteSettingsAsksThenDeletesThePreferencesAndStartsAfresh() {
		set("Switch1");
		ActivityController<Configuration> c = launch();
		Configuration a = c.get();
		shadowOf(a).clickMenuItem(R.id.menu1);
		AlertDialog d = dialog();
		assertEquals(a.getString(0x7f070092), shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.imageViewM).performClick();
		// Item 0 of the image menu leads to the same confirmation as menu1; OK finishes the
		// activity and leaves shared_prefs empty.
		shadowOf(dialog()).clickOnItem(0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		File dir = new File(a.getApplicationInfo().dataDir, "shared_prefs");
		assertEquals(0, dir.list().length);
		// Destroying starts Configuration again; with the cache dropped the new launch reads from
		// disk and must show box 1 unchecked although Switch1 was set.
		c.pause().stop().destroy();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(Configuration.class.getName(), again.getComponent().getClassName());
		// onDestroy kills the process, and with it the preferences held in memory; Robolectric keeps it.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ContextImpl"), "sSharedPrefsCache", null);
		assertFalse(checked(Robolectric.buildActivity(Configuration.class, again).setup().get(), 1));
	}

	@Test
	public void backScrollsDownThenAsksToExit() {
		ActivityController<Configuration> c = launch();
		Configuration a = c.get();
		ScrollView sv = (ScrollView) a.findViewById(R.id.scrollView0);
		// The first Back only scrolls down; the second asks to exit, where Cancel keeps the
		// activity and OK finishes it.
		back(a);
		assertNull(dialog());
		assertTrue(sv.getScrollY() > 0);
		back(a);
		AlertDialog d = dialog();
		assertNotNull(d);
		assertEquals(a.getString(0x7f07008d), shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		back(a);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void comingBackShowsTheIconAndSoundChosenMeanwhile() {
		ActivityController<Configuration> c = launch();
		// Values changed while stopped must show on return: icon 9 as "10 Blue", sound 12 as
		// "#Tone G#".
		c.pause().stop();
		prefs().edit().putInt("SelectIcon", 9).putInt("SoundNotif1", 12).commit();
		c.restart().resume();
		Configuration a = c.get();
		assertEquals("10 Blue", ((TextView) a.findViewById(R.id.textView17)).getText().toString());
		assertEquals("#Tone G#", ((Button) a.findViewById(R.id.button4)).getText().toString());
	}
}
