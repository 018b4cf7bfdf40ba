/*
 * Tests the icon chooser ListActivity1 and the sound chooser ListActivity2, reached as a user
 * reaches them: open() launches Configuration, clicks a button, stops the settings screen and
 * builds the activity the recorded intent names. The settings controller stays in a field so a
 * test can bring it back and see the choice there. Each test checks the rows, the header, the
 * stored index and the notification or toast a choice produces.
 */
package ellaria.Wifi.Widgethd;

import static ellaria.Wifi.Widgethd.ConfigurationTest.back;
import static ellaria.Wifi.Widgethd.ConfigurationTest.launch;
import static ellaria.Wifi.Widgethd.ConfigurationTest.prefs;
import static ellaria.Wifi.Widgethd.ConfigurationTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListActivitiesTest {
	/**
	 * Set by every open(); the stopped settings controller, ready for restart and resume.
	 */
	ActivityController<Configuration> settings;

	/** Opens a chooser from the settings screen through its button, as a user does: a tap puts the screen in touch mode. */
	@SuppressWarnings("unchecked")
	<T extends Activity> ActivityController<T> open(int button) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		settings = launch();
		Configuration conf = settings.get();
		conf.findViewById(button).performClick();
		// Stopping settings mirrors the chooser covering it; the chooser is built from the very
		// intent the click recorded, so its extras reach it.
		settings.pause().stop();
		Intent intent = shadowOf(conf).getNextStartedActivity();
		ActivityController<T> c;
		try {
			c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Runs work the chooser posted with a delay during creation before the test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return c;
	}

	static int image(View v) {
		// The resource id the ImageView's drawable was loaded from; the view must be an ImageView
		// whose drawable came from a resource.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static NotificationManager nm() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void tap(ListView list, int position) {
		// Position doubles as item id; getChildAt only returns laid-out rows, so the tests first
		// assert that all rows are children, then idle to run what the item listener posted.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iconChooserListsMarksAndSavesTheIcon() {
		set("Switch2", "Switch3");
		// Icon 4 must show in the header as ic_icon00 + 4 and "05 Lime", and only row 4 carries
		// the ic_btn1 mark; rows are labelled from one, so row 0 reads "01 ".
		prefs().edit().putInt("SelectIcon", 4).commit();
		ActivityController<ListActivity1> c = open(R.id.button3);
		ListActivity1 a = c.get();
		assertEquals(R.drawable.ic_icon00 + 4, image(a.findViewById(R.id.c_icon)));
		assertEquals("05 Lime", text(a.findViewById(R.id.c_iname)));
		ListView list = (ListView) a.findViewById(R.id.listview1);
		assertEquals(20, list.getChildCount());
		for (int i = 0; i < 20; i++) {
			View row = list.getChildAt(i);
			assertEquals(String.format("%02d ", i + 1), text(row.findViewById(R.id.iflag)));
			assertEquals(R.drawable.ic_icon00 + i, image(row.findViewById(R.id.icon)));
			assertEquals(i == 4 ? R.drawable.ic_btn1 : R.drawable.ic_btn0, image(row.findViewById(R.id.imageBtn1)));
		}
		assertEquals("Blue", text(list.getChildAt(9).findViewById(R.id.iname)));
		// Tapping row 11 stores 11, shows "12 Violet" and moves the mark from row 4 to row 11; the
		// settings screen shows it once resumed.
		tap(list, 11);
		assertEquals(11, prefs().getInt("SelectIcon", 0));
		assertEquals(R.drawable.ic_icon00 + 11, image(a.findViewById(R.id.c_icon)));
		assertEquals("12 Violet", text(a.findViewById(R.id.c_iname)));
		assertEquals(R.drawable.ic_btn0, image(list.getChildAt(4).findViewById(R.id.imageBtn1)));
		assertEquals(R.drawable.ic_btn1, image(list.getChildAt(11).findViewById(R.id.imageBtn1)));
		c.pause().stop().destroy();
		settings.restart().resume();
		assertEquals("12 Violet", text(settings.get().findViewById(R.id.textView17)));
	}

	@Test
	public void testNotificationShowsTheChosenIconAndGoesWhenLeaving() {
		set("Switch2", "Switch3", "Switch5");
		prefs().edit().putInt("SelectIcon", 7).putInt("SoundNotif1", 6).commit();
		ActivityController<ListActivity1> c = open(R.id.button3);
		ListActivity1 a = c.get();
		// button6 posts ongoing notification 1 with icon ic_icon00 + 7 and plays sound 6 as
		// resource 0x7f050001 + 5 through notification 2, with no toast; pausing cancels
		// notification 1.
		a.findViewById(R.id.button6).performClick();
		Notification n = shadowOf(nm()).getNotification(1);
		assertEquals(R.drawable.ic_icon00 + 7, n.getSmallIcon().getResId());
		assertEquals(a.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals(a.getString(R.string.notif_text3), shadowOf(n).getContentText().toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Uri.parse("android.resource://ellaria.Wifi.Widgethd/" + (0x7f050001 + 5)), shadowOf(nm()).getNotification(2).sound);
		assertNull(ShadowToast.getLatestToast());
		c.pause();
		assertNull(shadowOf(nm()).getNotification(1));
	}

	@Test
	public void testNotificationWithSwitch7IsAColouredToast() {
		set("Switch2", "Switch3", "Switch7");
		prefs().edit().putInt("ToastColor", 1).commit();
		ListActivity1 a = this.<ListActivity1>open(R.id.button3).get();
		// With Switch7 the same button shows a toast instead, yellow for ToastColor 1, and
		// notification 2 is not posted.
		a.findViewById(R.id.button6).performClick();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(a.getString(R.string.notif_text3), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.YELLOW, ((TextView) toast.getView().findViewById(android.R.id.message)).getCurrentTextColor());
		assertNull(shadowOf(nm()).getNotification(2));
	}

	@Test
	public void soundChooserListsMarksSavesAndPlaysTheSound() {
		set("Switch2", "Switch5");
		prefs().edit().putInt("SoundNotif1", 3).commit();
		ListActivity2 a = this.<ListActivity2>open(R.id.button4).get();
		String[] names = a.getResources().getStringArray(R.array.mp3_array);
		assertEquals(R.drawable.ic_nfmn10 + 1, image(a.findViewById(R.id.s_icon)));
		assertEquals(names[3], text(a.findViewById(R.id.s_iname)));
		ListView list = (ListView) a.findViewById(R.id.listview2);
		assertEquals(13, list.getChildCount());
		// Row icons come in groups: row 0 alone, then rows 1 to 4, 5 to 8 and 9 to 12; the header
		// uses ic_nfmn10 plus the group, so sound 3 shows ic_nfmn10 + 1.
		int[] groups = {0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
		for (int i = 0; i < 13; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], text(row.findViewById(R.id.iname)));
			assertEquals(R.drawable.ic_nfmn00 + groups[i], image(row.findViewById(R.id.icon)));
			assertEquals(i == 3 ? R.drawable.ic_btn1 : R.drawable.ic_btn0, image(row.findViewById(R.id.imageBtn2)));
		}
		// Tapping row 9 stores 9, shows group 3 in the header and in a toast with the sound's
		// name, plays resource 0x7f050001 + 8 and moves the mark; row 0 plays the default sound.
		tap(list, 9);
		assertEquals(9, prefs().getInt("SoundNotif1", 0));
		assertEquals(R.drawable.ic_nfmn10 + 3, image(a.findViewById(R.id.s_icon)));
		assertEquals(names[9], text(a.findViewById(R.id.s_iname)));
		LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertEquals(R.drawable.ic_nfmn00 + 3, image(toast.getChildAt(0)));
		assertEquals(names[9], ShadowToast.getTextOfLatestToast());
		assertEquals(Uri.parse("android.resource://ellaria.Wifi.Widgethd/" + (0x7f050001 + 8)), shadowOf(nm()).getNotification(2).sound);
		assertEquals(R.drawable.ic_btn0, image(list.getChildAt(3).findViewById(R.id.imageBtn2)));
		assertEquals(R.drawable.ic_btn1, image(list.getChildAt(9).findViewById(R.id.imageBtn2)));
		tap(list, 0);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), shadowOf(nm()).getNotification(2).sound);
	}

	@Test
	public void soundHeaderOpensTheSourceOfAChosenSoundOnly() {
		set("Switch2", "Switch5");
		prefs().edit().putInt("SoundNotif1", 6).commit();
		ListActivity2 a = this.<ListActivity2>open(R.id.button4).get();
		// With sound 6 the header icon opens record02 with ACTION_VIEW; after row 0 is chosen it
		// starts nothing.
		a.findViewById(R.id.s_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(a.getString(R.string.record02)), view.getData());
		tap((ListView) a.findViewById(R.id.listview2), 0);
		a.findViewById(R.id.s_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eitherChooserOpensAtTheTopAndBackScrollsDownThenCloses() {
		set("Switch2", "Switch3", "Switch5");
		for (int button : new int[] {R.id.button3, R.id.button4}) {
			Activity a = open(button).get();
			ScrollView scroll = (ScrollView) a.findViewById(button == R.id.button3 ? R.id.scrollView1 : R.id.scrollView2);
			// Each chooser opens at the top; the first Back scrolls to the bottom, content height
			// minus view height, and keeps it open, the second finishes it.
			assertEquals(0, scroll.getScrollY());
			back(a);
			assertFalse(a.isFinishing());
			assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
			back(a);
			assertTrue(a.isFinishing());
		}
	}
}
