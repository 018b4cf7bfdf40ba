/*
 * Replaces Toast.makeText: ShadowToast still builds and records the toast, then the platform
 * transient notification layout is inflated, given the text and set as its view, so tests can find
 * the message view and read its colour.
 */
package ellaria.Wifi.Widgethd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as a device hands it to an app that targets SDK 29 or lower: with its view, whose
 * message the app colours. Robolectric's own text toast has no view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// Inflated without a parent, so it has no layout params until the toast is shown.
		View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
		((TextView) view.findViewById(android.R.id.message)).setText(text);
		toast.setView(view);
		return toast;
	}
}
