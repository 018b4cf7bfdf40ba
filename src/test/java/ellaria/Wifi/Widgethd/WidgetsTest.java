/*
 * Tests the widget classes, which come in four variants named with suffixes 00 to 03 (WifiWidget,
 * WifiReciever, WidgetReciever, WidgetService). Helpers load a class by suffix, place and remove
 * widgets through ShadowAppWidgetManager, call a receiver's onReceive directly and run the
 * services it started, because Robolectric only records started services. A typical test sets
 * preferences and Wi-Fi state, delivers a broadcast, runs the services and checks the widget's
 * remote view, notifications, toasts, preferences and the radio. ShadowStuckWifiManager lets a
 * test refuse radio switches and fails when the main thread polls the radio without time passing.
 */
package ellaria.Wifi.Widgethd;

import static ellaria.Wifi.Widgethd.ConfigurationTest.prefs;
import static ellaria.Wifi.Widgethd.ConfigurationTest.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	static final String PKG = "ellaria.Wifi.Widgethd.";
	static final String ACTIVATE = PKG + "ACTION_WIDGET_ACTIVATE";
	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager awm = AppWidgetManager.getInstance(app);
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	static Class<?> cls(String name, int wd) {
		// cls("WidgetService", 2) loads ellaria.Wifi.Widgethd.WidgetService02.
		return ReflectionHelpers.loadClass(WidgetsTest.class.getClassLoader(), PKG + name + "0" + wd);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places a widget; Robolectric tells only its first provider ever that it is enabled, a device each. */
	@SuppressWarnings("unchecked")
	int place(int wd) {
		// The flag is false only before the provider's first widget, so the shadow sends the
		// enabled broadcast then and not for a second widget; the idle runs what onEnabled and
		// onUpdate posted.
		boolean placed = awm.getAppWidgetIds(new ComponentName(app, cls("WifiWidget", wd))).length > 0;
		ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "isWidgetsEnabled", placed);
		int id = shadowOf(awm).createWidget((Class<? extends AppWidgetProvider>) cls("WifiWidget", wd), 0x7f030004 + wd);
		idle();
		return id;
	}

	/** What the launcher and the system do when a widget is removed. */
	void remove(int id, int wd) {
		// Dropping the id from the shadow's widgetInfos map removes it from getAppWidgetIds;
		// DISABLED goes to the provider only once its last widget is gone.
		Map<?, ?> widgets = ReflectionHelpers.getField(shadowOf(awm), "widgetInfos");
		widgets.remove(id);
		ComponentName provider = new ComponentName(app, cls("WifiWidget", wd));
		if (awm.getAppWidgetIds(provider).length == 0) app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		idle();
	}

	boolean enabled(String name, int wd) {
		// Only an explicit ENABLED counts, so a receiver left in the manifest's default state
		// reads false.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, cls(name, wd))) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	/** The system runs each service of design wd that was started. */
	@SuppressWarnings("unchecked")
	void runServices(int wd) {
		// Drains every recorded start; starts for other variants are discarded, not kept for
		// later.
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) {
			if (in.getComponent().getClassName().equals(PKG + "WidgetService0" + wd)) {
				Robolectric.buildService((Class<? extends Service>) cls("WidgetService", wd), in).create().startCommand(0, 1);
			}
		}
	}

	Intent serviceIntentFor(int wd, Intent broadcast) {
		// Cleared first so the start read afterwards comes from this delivery; null when the
		// receiver started nothing.
		shadowOf(app).clearStartedServices();
		deliver(wd, broadcast);
		Intent in = shadowOf(app).getNextStartedService();
		if (in != null) assertEquals(PKG + "WidgetService0" + wd, in.getComponent().getClassName());
		return in;
	}

	/** Delivers a broadcast to one design's Wi-Fi receiver, as the system does for the enabled one. */
	void deliver(int wd, Intent broadcast) {
		// A new receiver each time, so no receiver instance state carries between deliveries.
		try {
			((BroadcastReceiver) cls("WifiReciever", wd).getConstructor().newInstance()).onReceive(app, broadcast);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int image(int id) {
		// Reads imageView1 from the remote view the shadow last applied to that widget.
		return ListActivitiesTest.image(shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1));
	}

	void connect(String ssid, float level) {
		// RSSI is fixed at -50; the level the receivers report follows the percentage, 0.5 giving
		// 2 and 1.0 giving 4 in the tests below.
		shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).setRssi(-50).build());
		ShadowWifiManager.setSignalLevelInPercent(level);
	}

	/** A radio that ignores every request to switch to {@code refused}, as one in airplane mode does. */
	@Implements(WifiManager.class)
	public static class ShadowStuckWifiManager extends ShadowWifiManager {
		/**
		 * refused null lets every switch through; asked counts isWifiEnabled calls made at the
		 * same uptime, askedAt.
		 */
		static Boolean refused;
		static long askedAt, asked;

		@Implementation
		protected boolean setWifiEnabled(boolean enabled) {
			// With refused null the equals is false and the switch goes through; refused false
			// makes setWifiEnabled(false) return false and leaves the radio on.
			return !Boolean.valueOf(enabled).equals(refused) && super.setWifiEnabled(enabled);
		}

		/** Time stands still while the main thread spins, so a thousand asks at one instant are a hang. */
		@Implementation
		protected boolean isWifiEnabled() {
			if (askedAt != SystemClock.uptimeMillis()) asked = 0;
			askedAt = SystemClock.uptimeMillis();
			if (++asked > 1000) throw new AssertionError("the main thread spins until the radio switches");
			return super.isWifiEnabled();
		}
	}

	@Test
	public void placingAndRemovingWidgetsSwitchesReceiversAlarmAndNotifications() {
		int[] ids = new int[4];
		for (int wd = 0; wd < 4; wd++) {
			assertFalse(enabled("WifiReciever", wd) || enabled("WidgetReciever", wd));
			ids[wd] = place(wd);
			assertTrue(enabled("WifiReciever", wd) && enabled("WidgetReciever", wd));
			// Placing each variant enables both its receivers and sends ACTIVATE as its last
			// broadcast.
			assertEquals(ACTIVATE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		}
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Four variants share one repeating hourly alarm that fires ACTIVATE.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(am).getScheduledAlarms().get(0).interval);
		assertEquals(ACTIVATE, shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
		for (int n = 0; n < 3; n++) nm.notify(n, new Notification());
		shadowOf(awm).setAllowedToBindAppWidgets(true);
		// A widget of another package is bound as id 99, so only the app's own widgets may keep
		// the alarm and notifications alive.
		assertTrue(awm.bindAppWidgetIdIfAllowed(99, new ComponentName("com.example.clock", "com.example.clock.ClockWidget")));
		for (int wd = 0; wd < 4; wd++) {
			remove(ids[wd], wd);
			assertFalse(enabled("WifiReciever", wd) || enabled("WidgetReciever", wd));
			// The three notifications and the alarm survive until the last variant is removed.
			assertEquals(wd < 3 ? 3 : 0, shadowOf(nm).size());
			assertEquals(wd < 3 ? 1 : 0, shadowOf(am).getScheduledAlarms().size());
		}
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void wifiReceiversStartTheirServiceWithStateLevelAndSsid() {
		connect("Home Net", 0.5f);
		for (int wd = 0; wd < 4; wd++) {
			Intent in = serviceIntentFor(wd, new Intent(ACTIVATE));
			assertEquals(WifiManager.WIFI_STATE_ENABLED, in.getIntExtra("state", -1));
			assertEquals(2, in.getIntExtra("rssi", -1));
			// "Home Net" arrives as "HomeNet" and level 0.5 as rssi 2; with a party extra of 3 the
			// service gets state 9 and rssi 3.
			assertEquals("HomeNet", in.getStringExtra("ssid"));
			in = serviceIntentFor(wd, new Intent(ACTIVATE).putExtra("party", 3));
			assertEquals(9, in.getIntExtra("state", -1));
			assertEquals(3, in.getIntExtra("rssi", -1));
		}
	}

	@Test
	public void wifiReceiversReportConnectingRssiOnlyWhenOnAndOffStates() {
		for (int wd = 0; wd < 4; wd += 2) {
			connect("Home", 0f);
			// Runs variants 0 and 2 only; level 0 reports ENABLING for both state and network
			// changes, level 1 ENABLED.
			assertEquals(WifiManager.WIFI_STATE_ENABLING, serviceIntentFor(wd, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).getIntExtra("state", -1));
			assertEquals(WifiManager.WIFI_STATE_ENABLING, serviceIntentFor(wd, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).getIntExtra("state", -1));
			connect("Home", 1f);
			assertEquals(WifiManager.WIFI_STATE_ENABLED, serviceIntentFor(wd, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).getIntExtra("state", -1));
			assertEquals(4, serviceIntentFor(wd, new Intent(WifiManager.RSSI_CHANGED_ACTION)).getIntExtra("rssi", -1));
			wifi.setWifiEnabled(false);
			// With the radio off an RSSI change starts no service, while a network change reports
			// DISABLED.
			assertNull(serviceIntentFor(wd, new Intent(WifiManager.RSSI_CHANGED_ACTION)));
			assertEquals(WifiManager.WIFI_STATE_DISABLED, serviceIntentFor(wd, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).getIntExtra("state", -1));
			// Radio back on so the next variant starts from the same state.
			wifi.setWifiEnabled(true);
		}
	}

	@Test
	public void servicesDrawTheStateOnEveryWidgetOfTheirDesignWithItsTapIntent() {
		set("Switch1");
		for (int wd = 0; wd < 4; wd++) {
			// Two widgets of one variant; the first run consumes the start from placing, so the
			// later run handles only ACTIVATE.
			int first = place(wd), second = place(wd);
			runServices(wd);
			prefs().edit().putInt("tap", 1).commit();
			connect("Home", 0.75f);
			deliver(wd, new Intent(ACTIVATE));
			runServices(wd);
			// Level 0.75 draws image 0x7f020030 + 6 * wd + 3 on both widgets, 0x7f020030 + 15 for
			// variant 2, and resets tap from 1 to 0.
			assertEquals(0x7f020030 + 6 * wd + 3, image(first));
			assertEquals(0x7f020030 + 6 * wd + 3, image(second));
			assertEquals(0, prefs().getInt("tap", 1));
			// Clicking broadcasts ACTION_WIDGET_TAPPED_0 plus the suffix with the widget id, and
			// after idle the second widget shows 6 * wd + 5 above the base.
			shadowOf(awm).getViewFor(second).findViewById(R.id.imageView1).performClick();
			Intent tap = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
			assertEquals(PKG + "ACTION_WIDGET_TAPPED_0" + wd, tap.getAction());
			assertEquals(second, tap.getIntExtra("id", -1));
			idle();
			assertEquals(0x7f020030 + 6 * wd + 5, image(second));
			wifi.setWifiEnabled(true);
		}
	}

	@Test
	public void serviceImagesForEachState() {
		int id = place(2);
		String[] states = {"0:5", "1:5", "2:0", "4:0", "3:0"};
		for (String s : states) {
			Intent in = new Intent().putExtra("state", Integer.parseInt(s.substring(0, 1))).putExtra("rssi", 0);
			Robolectric.buildService(WidgetService02.class, in).create().startCommand(0, 1);
			// For variant 2 each pair "state:offset" must draw 0x7f020030 + 12 + offset, so "1:5"
			// gives 0x7f020030 + 17.
			assertEquals(s, 0x7f020030 + 12 + Integer.parseInt(s.substring(2)), image(id));
		}
		prefs().edit().putInt("tap", 1).commit();
		// Two identical state 9 runs: with tap 1 stored the first draws base + 12, the second base
		// + 14.
		Robolectric.buildService(WidgetService02.class, new Intent().putExtra("state", 9).putExtra("rssi", 2)).create().startCommand(0, 1);
		assertEquals(0x7f020030 + 12, image(id));
		Robolectric.buildService(WidgetService02.class, new Intent().putExtra("state", 9).putExtra("rssi", 2)).create().startCommand(0, 1);
		assertEquals(0x7f020030 + 14, image(id));
	}

	void startConnecting(int wd) {
		// Level 0 makes placing and running the service store flag 9, the state the countdown
		// tests start from; clearing around it leaves later runs only new starts.
		shadowOf(app).clearStartedServices();
		connect("Home", 0f);
		place(wd);
		runServices(wd);
		assertEquals(9, prefs().getInt("flag", 0));
		shadowOf(app).clearStartedServices();
	}

	@Test
	public void countdownSwitchesWifiOffWhenNoConnectionComes() {
		for (int wd = 0; wd < 4; wd++) {
			// Preferences cleared per variant: countdown via Switch9, toasts via Switch7,
			// ToastColor 3 and sec 0.
			prefs().edit().clear().putBoolean("Switch9", true).putBoolean("Switch7", true).putInt("ToastColor", 3).putInt("sec", 0).commit();
			ShadowToast.reset();
			startConnecting(wd);
			// Within 2.9 s the last five party broadcasts are 1, 2, 3, 4 and 0 while the radio
			// stays on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
			List<Integer> party = new ArrayList<>();
			for (Intent b : shadowOf(app).getBroadcastIntents()) if (b.hasExtra("party")) party.add(b.getIntExtra("party", -1));
			assertEquals(List.of(1, 2, 3, 4, 0), party.subList(party.size() - 5, party.size()));
			assertTrue(wifi.isWifiEnabled());
			// Five more seconds switch the radio off, toast msg20 in green and reset flag to 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertFalse(wifi.isWifiEnabled());
			assertEquals(app.getString(R.string.msg20), ShadowToast.getTextOfLatestToast());
			assertEquals(Color.GREEN, ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getCurrentTextColor());
			assertEquals(0, prefs().getInt("flag", -1));
			wifi.setWifiEnabled(true);
		}
	}

	@Test
	public void countdownRetriesWithSwitch10AndSparesAConnectedOrStoppedOne() {
		prefs().edit().putBoolean("Switch10", true).putBoolean("Switch7", true).commit();
		startConnecting(1);
		// With Switch10, after 8 s the radio is on and msg21 was toasted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.msg21), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		startConnecting(3);
		// Level 1 before the countdown ends keeps the radio on.
		ShadowWifiManager.setSignalLevelInPercent(1f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(wifi.isWifiEnabled());
		startConnecting(0);
		// A state 3 run before the end keeps the radio on even with level 0 afterwards, and no
		// toast appears.
		Robolectric.buildService(WidgetService00.class, new Intent().putExtra("state", 3).putExtra("rssi", 4)).create().startCommand(0, 1);
		ShadowWifiManager.setSignalLevelInPercent(0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(wifi.isWifiEnabled());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void tappingAWidgetTogglesWifiWithSoundAndVibration() {
		set("Switch1", "Switch4", "Switch6");
		for (int wd = 0; wd < 4; wd++) {
			int id = place(wd);
			runServices(wd);
			// With Switch1, 4 and 6 a click switches the radio off, draws base + 6 * wd + 5, plays
			// resource 0x7f05000d + wd, vibrates 50 ms and ends with ACTIVATE.
			shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1).performClick();
			idle();
			assertFalse(wifi.isWifiEnabled());
			assertEquals(0x7f020030 + 6 * wd + 5, image(id));
			assertEquals(Uri.parse("android.resource://ellaria.Wifi.Widgethd/" + (0x7f05000d + wd)), shadowOf(nm).getNotification(2).sound);
			assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			assertEquals(ACTIVATE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
			// Consumes the queued starts so the second click turns the radio back on from a clean
			// queue.
			runServices(wd);
			shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1).performClick();
			idle();
			assertTrue(wifi.isWifiEnabled());
			runServices(wd);
		}
	}

	@Test
	@Config(shadows = ShadowStuckWifiManager.class)
	public void aRadioThatIgnoresTheSwitchEndsTheWaitOfTapsAndCountdowns() {
		set("Switch1", "Switch7", "Switch10");
		for (int wd = 0; wd < 4; wd++) {
			for (boolean refused : new boolean[] {false, true}) {
				// Cleared to set the start state, then set so only the opposite switch is refused:
				// false keeps the radio on, true keeps it off.
				ShadowStuckWifiManager.refused = null;
				wifi.setWifiEnabled(!refused);
				ShadowStuckWifiManager.refused = refused;
				int id = place(wd);
				runServices(wd);
				shadowOf(app).clearBroadcastIntents();
				shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1).performClick();
				idle();
				assertEquals(!refused, wifi.isWifiEnabled());
				// Even when the radio ignores the tap, waiting must end and ACTIVATE be sent, with
				// no spinning caught by the shadow.
				assertEquals(ACTIVATE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
				ShadowStuckWifiManager.refused = null;
				wifi.setWifiEnabled(true);
				ShadowStuckWifiManager.refused = refused;
				ShadowToast.reset();
				// The countdown too must give up after 8 s with msg21; the radio ends on when
				// turning off is refused and off when turning on is refused.
				startConnecting(wd);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
				assertEquals(!refused, wifi.isWifiEnabled());
				assertEquals(app.getString(R.string.msg21), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void tapsAreIgnoredWithoutSwitch1OrWhileATapIsPending() {
		int id = place(3);
		runServices(3);
		shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1).performClick();
		// Without Switch1 a click changes nothing.
		idle();
		assertTrue(wifi.isWifiEnabled());
		set("Switch1");
		// A pending tap, tap 1, also makes a click change nothing and play no sound.
		prefs().edit().putInt("tap", 1).commit();
		shadowOf(awm).getViewFor(id).findViewById(R.id.imageView1).performClick();
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertNull(shadowOf(nm).getNotification(2));
	}

	Intent stateChange() {
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	}

	@Test
	public void connectingNotifiesOnceAndDisconnectForgets() {
		set("Switch2", "Switch3", "Switch5", "Switch6");
		prefs().edit().putInt("SoundNotif1", 2).commit();
		for (int wd = 0; wd < 4; wd++) {
			connect("Home", 1f);
			deliver(wd, stateChange());
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals("Connected to Home", shadowOf(n).getContentTitle().toString());
			assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentText().toString());
			// Sound 2 plays resource 0x7f050001 + 1, with vibration pattern 0, 100, 50, 100.
			assertEquals(Uri.parse("android.resource://ellaria.Wifi.Widgethd/" + (0x7f050001 + 1)), shadowOf(nm).getNotification(2).sound);
			assertArrayEquals(new long[] {0, 100, 50, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
			nm.cancelAll();
			deliver(wd, stateChange());
			// The same SSID again posts nothing, since "Home" is still stored.
			assertEquals(0, shadowOf(nm).size());
			assertEquals("Home", prefs().getString("ssid", ""));
			connect("Work$1", 1f);
			deliver(wd, stateChange());
			// The "$1" must reach the title literally, as in a regex replacement it would be a
			// group reference.
			assertEquals("Connected to Work$1", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
			wifi.setWifiEnabled(false);
			deliver(wd, stateChange());
			assertNull(shadowOf(nm).getNotification(0));
			// Disconnecting cancels notification 0 and stores ssid as empty.
			assertEquals("", prefs().getString("ssid", "-"));
			wifi.setWifiEnabled(true);
			nm.cancelAll();
		}
	}

	@Test
	public void ongoingNoticeCarriesTheChosenIconTextAndTapAction() {
		set("Switch2", "Switch3", "Switch8");
		prefs().edit().putInt("SelectIcon", 6).commit();
		for (int wd = 0; wd < 4; wd++) {
			// ssid is cleared so each delivery counts as a new connection; NotifText1 alternates 0
			// and 1 with the variant.
			prefs().edit().putInt("NotifText1", wd % 2).putString("ssid", "").commit();
			connect("Cafe", 1f);
			deliver(wd, stateChange());
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals(R.drawable.ic_icon00 + 6, n.getSmallIcon().getResId());
			assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			assertEquals("Connected to Cafe", shadowOf(n).getContentTitle().toString());
			assertEquals(app.getString(R.string.notif_text1 + wd % 2), shadowOf(n).getContentText().toString());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			// Text index 0 taps open Configuration, index 1 opens the Wi-Fi picker; the text id is
			// notif_text1 plus the index.
			if (wd % 2 == 0) assertEquals(new ComponentName(app, Configuration.class), tap.getComponent());
			else assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, tap.getAction());
		}
	}

	@Test
	public void plainNoticeStaysUnlessAToastReplacesIt() {
		prefs().edit().putInt("ToastColor", 4).commit();
		for (int wd = 0; wd < 4; wd++) {
			set("Switch2", "Switch7");
			prefs().edit().putString("ssid", "").commit();
			connect("Lab", 1f);
			deliver(wd, stateChange());
			// With Switch7 the connection is a toast in #FF80C0 for ToastColor 4, and no
			// notification 0 is posted.
			assertEquals("WiFi Connected to Lab", ShadowToast.getTextOfLatestToast());
			assertEquals(Color.parseColor("#FF80C0"), ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getCurrentTextColor());
			assertNull(shadowOf(nm).getNotification(0));
			prefs().edit().putBoolean("Switch7", false).putString("ssid", "").commit();
			deliver(wd, stateChange());
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals("Connected to Lab", shadowOf(n).getContentTitle().toString());
			assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
			// Without Switch7 a plain, non-ongoing notification appears, its icon compared by the
			// resource it was loaded from.
			assertEquals(shadowOf(app.getDrawable(R.drawable.ic_notf4)).getCreatedFromResId(), shadowOf(n.getSmallIcon().loadDrawable(app)).getCreatedFromResId());
			nm.cancelAll();
		}
	}
}
