package ellaria.Wifi.Widgethd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ellaria.Wifi.Widgethd_preferences", Context.MODE_PRIVATE);
	}

	/** Starts the launcher activity of the manifest the way a launcher does. */
	static ActivityController<Configuration> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Configuration.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Configuration.class, intent).setup();
	}

	static boolean checked(Activity a, int n) {
		return ((CheckBox) a.findViewById(R.id.checkBox1 + 2 * (n - 1))).isChecked();
	}

	@Test
	public void opensWithStoredSettingsRestored() {
		prefs().edit().putBoolean("Switch1", true).putBoolean("Switch2", true).putBoolean("Switch5", true)
				.putInt("SelectIcon", 3).putInt("SoundNotif1", 5).commit();
		Configuration a = launch().get();
		assertEquals(a.getString(R.string.conf_name), ((TextView) a.findViewById(R.id.menu_text)).getText().toString());
		for (int n = 1; n <= 10; n++) assertEquals("box " + n, n == 1 || n == 2 || n == 5, checked(a, n));
		assertEquals("04 Yellow", ((TextView) a.findViewById(R.id.textView17)).getText().toString());
		assertEquals(R.drawable.ic_icon00 + 3, shadowOf(((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
		assertEquals("#Tone C#", ((Button) a.findViewById(R.id.button4)).getText().toString());
		assertTrue(a.findViewById(R.id.adView).isShown());
		assertFalse(a.findViewById(R.id.button3).isEnabled());
	}
}
