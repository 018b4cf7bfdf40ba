// Stand-in for the ad service's banner view, which is not rebuilt here: it loads no ads and shows a
// plain placeholder strip where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Subclasses TextView, unlike the real banner view, which is a ViewGroup.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	/** Takes the request; there is no ad service to send it to. */
	public void loadAd(AdRequest request) {
	}
}
